package com.welnoto.ischool.scheme;

import android.app.Activity;
import android.content.Intent;

import com.welnoto.ischool.activity.WebViewActivity;
import com.welnoto.ischool.util.IntentUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens what a uri names: a web page in WebViewActivity (the params, such as its title, go along as
 * extras), or a school page in its screen.
 */
public class SchemeParserManager {
    public static void showScheme(Activity activity, String uri, Map<String, Object> params) {
        if (uri == null) {
            return;
        }
        String lower = uri.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            Map<String, Object> extras = params == null ? new HashMap<>() : new HashMap<>(params);
            extras.put("url", uri);
            IntentUtil.newIntent(activity, WebViewActivity.class, extras);
        } else if (ISchoolUtil.isSchoolPage(uri)) {
            ISchoolParser.Action action = ISchoolParser.Factory.newInstance().parse(uri);
            Class<?> page = ISchoolPage.Factory.getInstance().getPage(action.commandName);
            if (page != null) {
                activity.startActivity(new Intent(activity, page).putExtra("command_name", action.commandName)
                        .putExtra("command_argument", action.commandArgs));
            }
        }
    }
}
