package com.welnoto.ischool.util;

public class DeployHelper {
    public static String getIMHost() {
        return System.getProperty("deploy.im.host", "127.0.0.1");
    }

    public static int getIMPort() {
        return Integer.getInteger("deploy.im.port", 5222);
    }
}
