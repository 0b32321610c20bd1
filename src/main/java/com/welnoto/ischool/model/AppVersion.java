package com.welnoto.ischool.model;

/**
 * The latest version of the app and where to download it.
 */
public class AppVersion {
    public String versionName;
    public String url;
}
