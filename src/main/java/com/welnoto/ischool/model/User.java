package com.welnoto.ischool.model;

import java.io.Serializable;

public class User implements Serializable {
    public long uid;
    public String userName;
    public String icon;
}
