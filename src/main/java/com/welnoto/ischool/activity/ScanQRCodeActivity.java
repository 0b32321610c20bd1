/*
 * Scans a QR code and hands the decoded text to the app's scheme handler, then closes. Startup
 * checks the camera permission and, if needed, asks for it behind a dialog before launching the
 * capture screen with request code 0. The result is normalised and passed to
 * SchemeParserManager.showScheme with a default title. An http or https link is passed on as is
 * only if its host passes isHostInDomain; other links are wrapped in an API URL. The activity
 * finishes after any result, including a cancelled scan.
 */
package com.welnoto.ischool.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dtr.zxing.activity.CaptureActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welnoto.ischool.R;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.DeployHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.view.AlertDialog;

import java.util.HashMap;

public class ScanQRCodeActivity extends ActivityBase {
    protected RxPermissions rxPermissions;
    @Override
    protected void init(Bundle savedInstanceState) {
        // Must be created here, before scanGraphicCode, which reads it at once.
        rxPermissions = new RxPermissions(this);
        scanGraphicCode();
    }

    private void scanGraphicCode() {
        // When the camera is already granted the capture screen starts with no dialog. Otherwise
        // the system request is made only after the user taps the dialog's button.
        if (rxPermissions.isGranted(Manifest.permission.CAMERA)) {
            //跳转二维码识别页面
            startActivityForResult(new Intent(this, CaptureActivity.class), 0);
        } else {
            //权限弹窗
            new AlertDialog(this).builder().setTitle("\u8bf7\u6388\u4e88\u76f8\u673a\u6743\u9650").setMsg("\u7528\u4e8e\u62cd\u6444\u3001\u5f55\u5236\u89c6\u9891\u7b49\u573a\u666f").setPositiveButton("\u597d\u7684", view -> { //接收权限结果
                // The callback receives whether the camera was granted. A refusal shows a warning
                // instead of starting the capture screen.
                rxPermissions.request(Manifest.permission.CAMERA).subscribe(isPass -> {
                    if (isPass) {
                        //跳转二维码识别页面
                        startActivityForResult(new Intent(this, CaptureActivity.class), 0);
                    } else {
                        showWarningDialogBase(getString(R.string.permission_camera)); //没有权限弹窗
                    }
                });
            }).show();
        }
    }
    /**
     * Closes this screen after the base OK handling, so the user does not stay on the empty scan
     * page.
     */
    @Override
    protected void clickOK() {
        super.clickOK();
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The code 0 matches both startActivityForResult calls above. The finish() below runs
        // whatever the code, and also when no data came back.
        if (requestCode == 0) {
            if(data!=null&&data.getExtras() != null){
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String qrStr = bundle.getString("result"); //获取解析到的字符串
                    // A null or empty result becomes "", so toLowerCase cannot throw. The empty
                    // string then goes straight to showScheme.
                    if (TextUtils.isEmpty(qrStr))
                        qrStr = "";
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("title", ResourceHelper.getString(R.string.view_title, false));
                    String lowerQr = qrStr.toLowerCase();
                    if (lowerQr.startsWith("http://") || lowerQr.startsWith("https://")) {
                        Uri uri = Uri.parse(qrStr);
                        String host = uri.getHost();
                        // A host that is, or lies under, the deploy domain or the second listed
                        // domain opens directly. Any other host, or a missing one, is routed
                        // through the API page with the string encoded as its parameter. Non-http
                        // strings skip this step and reach showScheme unchanged.
                        if (host == null || (!isHostInDomain(host, DeployHelper.getDomain()) && !isHostInDomain(host, "campus-app.example")))
                            qrStr = DeployHelper.getAPI() + "/webview/onQRScaned?qrstr=" + Uri.encode(qrStr);
                    }
                    SchemeParserManager.showScheme(this, qrStr, params);
                }
            }
        }
        finish();
    }

    /**
     * Case-insensitive match of a host against a domain or any subdomain of it; one leading dot on
     * the domain is ignored. For example, host "news.school.org" and domain ".school.org" give d =
     * "school.org", and the host ends with ".school.org", so the result is true. "myschool.org"
     * gives false because the match needs the dot. An empty or null domain always gives false. The
     * host must be non-null.
     */
    static boolean isHostInDomain(String host, String domain) {
        if (TextUtils.isEmpty(domain))
            return false;
        String h = host.toLowerCase();
        String d = domain.toLowerCase();
        if (d.startsWith("."))
            d = d.substring(1);
        return h.equals(d) || h.endsWith("." + d);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_scan_qrcode;
    }
}
