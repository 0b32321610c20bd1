package com.welnoto.ischool.common;

/**
 * The build flavour. This build is the parent app.
 */
public class ProjectVersion {
    static String flavor = "parent";

    public static boolean isParent() {
        return "parent".equals(flavor);
    }

    public static boolean isTeacher() {
        return "teacher".equals(flavor);
    }

    public static boolean isCMHSCHOOL() {
        return "cmhschool".equals(flavor);
    }
}
