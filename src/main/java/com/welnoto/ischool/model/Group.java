package com.welnoto.ischool.model;

import java.io.Serializable;

/**
 * A class the user belongs to.
 */
public class Group implements Serializable {
    public long gid;
    public String nickName;
    public String school;
}
