package com.welnoto.ischool.util;

public class Tools {
    /**
     * The full address of a page of the school's web site.
     */
    public static String getWebViewUrl(String path) {
        return DeployHelper.getAPI() + path;
    }
}
