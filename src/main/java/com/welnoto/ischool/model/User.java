package com.welnoto.ischool.model;

import java.io.Serializable;

/**
 * A user of the school platform: parent, teacher, child or public account.
 */
public class User implements Serializable {
    public long uid;
    public String userName;
    public String icon;
    public String signature;
    public String mobile;
    /** 1 male, 0 female, anything else not told. */
    public int gender = -1;
}
