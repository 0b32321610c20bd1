package com.welnoto.ischool.model;

import java.util.List;

/**
 * A child of the parent, with the classes it is in.
 */
public class ChildInfo {
    public long uid;
    public String username;
    public String icon;
    public List<Group> ownClasses;
}
