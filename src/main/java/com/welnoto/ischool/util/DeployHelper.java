package com.welnoto.ischool.util;

import android.net.Uri;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;

/**
 * Where the school and IM servers are: the settings in res/values/deploy.xml, which the system
 * properties deploy.api, deploy.im.host and deploy.im.port override.
 */
public class DeployHelper {
    public static String getAPI() {
        return System.getProperty("deploy.api", App.getAppContext().getString(R.string.deploy_api));
    }

    public static String getDomain() {
        return Uri.parse(getAPI()).getHost();
    }

    public static String getIMHost() {
        return System.getProperty("deploy.im.host", App.getAppContext().getString(R.string.deploy_im_host));
    }

    public static int getIMPort() {
        return Integer.parseInt(System.getProperty("deploy.im.port", App.getAppContext().getString(R.string.deploy_im_port)));
    }
}
