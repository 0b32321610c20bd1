package com.welnoto.ischool.util;

/**
 * Where the app keeps its files on the shared storage.
 */
public class FileUtils {
    public static String getFileBasePath() {
        return "welnoto/ischool";
    }
}
