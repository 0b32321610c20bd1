package com.welnoto.ischool.common;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;

/**
 * The build flavour: the setting in res/values/deploy.xml ("parent", the parent app), which the
 * system property deploy.flavor overrides ("teacher" starts the teacher app).
 */
public class ProjectVersion {
    private static String flavor() {
        return System.getProperty("deploy.flavor", App.getAppContext().getString(R.string.deploy_flavor));
    }

    public static boolean isParent() {
        return "parent".equals(flavor());
    }

    public static boolean isTeacher() {
        return "teacher".equals(flavor());
    }

    public static boolean isCMHSCHOOL() {
        return "cmhschool".equals(flavor());
    }
}
