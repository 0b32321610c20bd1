package com.welnoto.ischool.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where the app keeps its files on the shared storage.
 */
public class FileUtils {
    public static String getFileBasePath() {
        return "welnoto/ischool";
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
