/*
 * Starts activities from a class and an optional map of extras, either plainly or for a result;
 * SchemeParserManager uses it to open web pages. putExtras copies each map entry according to its
 * runtime type.
 */
package com.welnoto.ischool.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;
import java.util.Map;

/**
 * Starts screens with their extras.
 */
public class IntentUtil {
    public static void newIntent(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    /**
     * A null params map starts the screen with no extras.
     */
    public static void newIntent(Context context, Class<?> cls, Map<String, Object> params) {
        context.startActivity(putExtras(new Intent(context, cls), params));
    }

    /**
     * When forResult is false, requestCode is not used.
     */
    public static void newIntent(Activity activity, Class<?> cls, Map<String, Object> params, int requestCode, boolean forResult) {
        Intent intent = putExtras(new Intent(activity, cls), params);
        if (forResult) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void newIntentForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    public static void playVideo(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        context.startActivity(intent);
    }

    private static Intent putExtras(Intent intent, Map<String, Object> params) {
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                // String, Boolean, Integer and Long are tested before Serializable because each of
                // them is Serializable too, and this order picks the typed putExtra overload for
                // them.
                if (value instanceof String) {
                    intent.putExtra(entry.getKey(), (String) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra(entry.getKey(), (Boolean) value);
                } else if (value instanceof Integer) {
                    intent.putExtra(entry.getKey(), (Integer) value);
                } else if (value instanceof Long) {
                    intent.putExtra(entry.getKey(), (Long) value);
                } else if (value instanceof Serializable) {
                    intent.putExtra(entry.getKey(), (Serializable) value);
                }
            }
        }
        return intent;
    }
}
