/*
 * Runs the version check through AppService's async callback, so the dialog or toast appears
 * whenever the answer arrives, over the activity passed in. The download address is the server's
 * path joined to the API base by Tools.getWebViewUrl and opened with an ACTION_VIEW intent.
 */
package com.welnoto.ischool.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.Environment;
import com.welnoto.ischool.model.AppVersion;
import com.welnoto.ischool.view.AlertDialog;

/**
 * Asks the school server for the latest version; a newer one is offered for download. With
 * showLatest, being up to date or a failed check is told too.
 */
public class UpdateUtil {
    public static void update(final Activity activity, final boolean showLatest) {
        AppService.getInstance().getAppVersionAsync(new AsyncCallbackWrapper<ApiDataResult<AppVersion>>() {
            @Override
            public void onComplete(ApiDataResult<AppVersion> result) {
                // Only a zero result code counts as success, and result.data is read only then.
                if (result.resultCode == 0 && newer(result.data.versionName, Environment.getPackageVersionName())) {
                    final Uri url = Uri.parse(Tools.getWebViewUrl(result.data.url));
                    new AlertDialog(activity).builder().setTitle(activity.getString(R.string.update_found))
                            .setMsg("V" + result.data.versionName)
                            .setPositiveButton(activity.getString(R.string.update_now), v -> activity.startActivity(new Intent(Intent.ACTION_VIEW, url)))
                            .setNegativeButton(activity.getString(R.string.cancel), v -> {
                            }).show();
                } else if (showLatest) {
                    // A zero code means the app is current; any other code shows the server's own
                    // message.
                    ToastyUtil.showInfo(result.resultCode == 0 ? activity.getString(R.string.update_latest) : result.resultMsg);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                // Network or call failures stay silent unless the user asked for the check.
                if (showLatest) {
                    ToastyUtil.showError(activity.getString(R.string.error_prompt));
                }
            }
        });
    }

    /**
     * Compares dot-separated numeric parts from the left, treating missing parts as 0: 1.2.10
     * against 1.2.9 is newer at 10 > 9, while 1.2 against 1.2.0 is equal and gives false. A
     * non-numeric part throws NumberFormatException.
     */
    private static boolean newer(String latest, String current) {
        String[] a = latest.split("\\."), b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
