/*
 * Builds attachment URLs: absolute puts the API base in front of a relative path, and sized then
 * appends a size parameter.
 */
package com.welnoto.ischool.util;

/**
 * URLs of an attachment on the school server, by size. A relative path is under the API.
 */
public class AttachHelper {
    public static String getMmlogoUrl(String url) {
        return sized(url, "mmlogo");
    }

    public static String getMiddleUrl(String url) {
        return sized(url, "middle");
    }

    public static String getBigUrl(String url) {
        return sized(url, "big");
    }

    public static String getMp4Url(String url) {
        return absolute(url);
    }

    private static String sized(String url, String size) {
        String full = absolute(url);
        // The separator follows any existing query, so a.jpg?v=1 becomes a.jpg?v=1&size=big; a
        // null or empty input stays empty, without the parameter.
        return full.isEmpty() ? full : full + (full.contains("?") ? "&" : "?") + "size=" + size;
    }

    private static String absolute(String url) {
        if (url == null || url.isEmpty()) {
            return "";
        }
        return url.startsWith("http://") || url.startsWith("https://") ? url : DeployHelper.getAPI() + url;
    }
}
