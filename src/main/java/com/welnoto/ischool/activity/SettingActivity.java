/*
 * Settings screen with notification sound and vibration toggles, the app version, a record number,
 * links to web pages and sub-screens, and sign-out. On Android O and later the toggles mirror the
 * app's notification channel, and clicking one opens the system channel settings; onResume
 * re-reads the channel on return. On older systems the toggles read and write AppConfig directly.
 * The annotated onClick dispatches every button by view id, and sign-out goes through a confirm
 * dialog and then logout, which resets config and service singletons and stops background work
 * before the login screen opens.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.Environment;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.NettyPushService;
import com.welnoto.ischool.mvp.module.login.NewLoginActivity;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.NotificationUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.Tools;
import com.welnoto.ischool.util.UpdateUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.webview.SchoolWebViewHelper;

import java.util.HashMap;

public class SettingActivity extends ActivityBase {

    public static final String LOGOUT_ACTION  = "com.welnoto.logout.action";
    /**
     * This id comes from the com.hkyc.shouxinparent.ischool R class, as in the binding class. The
     * other ids come from com.welnoto.ischool.R.
     */
    @BindView(com.hkyc.shouxinparent.ischool.R.id.titleBar)
    TitleView          titleBar;
    @BindView(R.id.checkBox_setting_sound)
    CheckBox           checkBoxSettingSound;
    @BindView(R.id.checkBox_setting_shock)
    CheckBox           checkBoxSettingShock;
    @BindView(R.id.btn_setting_sms)
    CompositeButtonView btnSettingSms;
    @BindView(R.id.btn_setting_version)
    CompositeButtonView btnSettingVersion;
    @BindView(R.id.btn_setting_record)
    CompositeButtonView btnSettingRecord;
    @BindView(R.id.btn_setting_help)
    CompositeButtonView btnSettingHelp;
    @BindView(R.id.btn_setting_suggest)
    CompositeButtonView btnSettingSuggest;
    @BindView(R.id.btn_setting_about)
    CompositeButtonView btnSettingAbout;
    @BindView(R.id.btn_setting_signout)
    Button              btnSettingSignout;
    @BindView(R.id.layout_setting_sms)
    LinearLayout        layoutSettingSms;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_setting;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(R.string.setting);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSettingVersion.setContentText("V " + Environment.getPackageVersionName());
        // On O and later the channel, not AppConfig, decides the state: a channel with no sound
        // URI counts as sound off, and shouldVibrate gives the vibration state. Both reads look
        // the channel up by a literal id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            checkBoxSettingSound.setChecked(NotificationUtil.getNotificationManager().getNotificationChannel("com.hkyc.shouxinparent.ischool.service").getSound() != null);
            checkBoxSettingShock.setChecked(NotificationUtil.getNotificationManager().getNotificationChannel("com.hkyc.shouxinparent.ischool.service").shouldVibrate());
        } else {
            checkBoxSettingSound.setChecked(AppConfig.getInstance().getAlerting());
            checkBoxSettingShock.setChecked(AppConfig.getInstance().getVibrate());
        }

        // State is set above before any listener is attached, so the initial setChecked calls
        // trigger no listener. On O and later a click only opens the system page for the channel
        // returned by NotificationUtil; onResume overwrites the box's own toggled state when the
        // user comes back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            checkBoxSettingSound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
                    intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, NotificationUtil.getNotificationChannel().getId());
                    startActivity(intent);
                }
            });
            checkBoxSettingShock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
                    intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, NotificationUtil.getNotificationChannel().getId());
                    startActivity(intent);
                }
            });
        } else {
            // Below O each change is stored and saved immediately, so the preference survives a
            // restart without any further step.
            checkBoxSettingSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppConfig.getInstance().setAlerting(isChecked);
                    AppConfig.getInstance().save();
                }
            });
            checkBoxSettingShock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppConfig.getInstance().setVibrate(isChecked);
                    AppConfig.getInstance().save();
                }
            });
        }
        // This second call decides the text finally shown: "V" followed directly by the version
        // name, with no space.
        btnSettingVersion.setContentText("V" + Environment.getPackageVersionName());
        // Parent builds get the first record number and teacher builds the second; any other build
        // shows an empty string.
        String recordNumber = "";
        if (ProjectVersion.isParent()) {
            recordNumber = "蜀ICP备17041678号-6A";

        } else if (ProjectVersion.isTeacher()) {
            recordNumber = "蜀ICP备17041678号-7A";
        }
        btnSettingRecord.setContentText(recordNumber);

        // That build variant gets no sign-out button, so exit cannot be reached from this screen.
        if (ProjectVersion.isCMHSCHOOL()) {
            btnSettingSignout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the system channel settings lands here, so both checkboxes are re-read to
        // reflect what the user changed there. Below O the boxes already hold their own saved
        // state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            checkBoxSettingSound.setChecked(NotificationUtil.getNotificationManager().getNotificationChannel("com.hkyc.shouxinparent.ischool.service").getSound() != null);
            checkBoxSettingShock.setChecked(NotificationUtil.getNotificationManager().getNotificationChannel("com.hkyc.shouxinparent.ischool.service").shouldVibrate());
        }
    }

    /**
     * Bound for nine views; chat, protocol and privacy have no fields and are reached only through
     * this handler. The web entries put a "title" into maps and open a path built by
     * Tools.getWebViewUrl through SchemeParserManager. The version row hands off to UpdateUtil.
     */
    @OnClick({R.id.btn_setting_sms, R.id.btn_setting_help,
            R.id.btn_setting_suggest, R.id.btn_setting_about, R.id.btn_setting_version, R.id.btn_setting_signout, R.id.btn_setting_chat, R.id.btn_setting_protocol, R.id.btn_setting_privacy})
    public void onClick(View view) {
        // A new map is made on each click, and each web case clears it before adding the title, so
        // only that one title is passed on.
        HashMap<String, Object> maps = new HashMap<>();
        switch (view.getId()) {
            case R.id.btn_setting_sms:
                IntentUtil.newIntent(this, SmsSettingActivity.class);
                break;
            case R.id.btn_setting_chat:
                IntentUtil.newIntent(this, ChatPermissionActivity.class);
                break;
            case R.id.btn_setting_privacy:
                maps.clear();
                maps.put("title", ResourceHelper.getString(R.string.setting_privacy));
                SchemeParserManager.showScheme(this, Tools.getWebViewUrl("/deploy/html/statement"), maps);
                break;
            case R.id.btn_setting_protocol:
                maps.clear();
                maps.put("title", ResourceHelper.getString(R.string.setting_protocol));
                SchemeParserManager.showScheme(this, Tools.getWebViewUrl("/deploy/html/agreement"), maps);
                break;
            case R.id.btn_setting_help:
                maps.clear();
                maps.put("title", ResourceHelper.getString(R.string.setting_help));
                SchemeParserManager.showScheme(this, Tools.getWebViewUrl("/deploy/html/help"), maps);
                break;
            case R.id.btn_setting_suggest:
                maps.clear();
                maps.put("title", ResourceHelper.getString(R.string.setting_suggest));
                SchemeParserManager.showScheme(this, Tools.getWebViewUrl("/deploy/html/advice"), maps);
                break;
            case R.id.btn_setting_about:
                maps.clear();
                maps.put("title", ResourceHelper.getString(R.string.setting_about));
                SchemeParserManager.showScheme(this, Tools.getWebViewUrl("/deploy/html/about"), maps);
                break;
            case R.id.btn_setting_version:
                UpdateUtil.update(this, true);
                break;
            case R.id.btn_setting_signout:
                exit();
                break;
        }
    }

    /**
     * Signing out needs a confirmation; the cancel handler does nothing.
     */
    private void exit() {
        AlertDialog dialog = new AlertDialog(this)
                .builder()
                .setMsg("是否确认退出")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // logout runs first, so stored credentials and singletons are reset before
                        // the login screen is started with IS_FIRST_IN false. The broadcast lets a
                        // listening home screen react, and finish removes this screen.
                        logout();
                        HashMap<String, Object> maps = new HashMap<>();
                        maps.put("com.welnoto.ischool.mvp.module.login.NewLoginActivity.IS_FIRST_IN", false);
                        IntentUtil.newIntent(SettingActivity.this, NewLoginActivity.class, maps);
                        //发送退出登录的广播
                        BroadcastUtil.sendBroadcast(new Intent("com.welnoto.ischool.mvp.module.home.HomeActivity.LOGOUT_ACTION"));
                        finish();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        dialog.show();
    }

    /**
     * Tears down the signed-in session. It blanks the saved password, drops the user and runtime
     * config singletons, and calls logoutAsync on the account service without a callback. It then
     * discards the service and user database singletons, stops the push service, clears the web
     * view cache and signs the analytics profile off.
     */
    private void logout() {
        final AppConfig appConfig = AppConfig.getInstance();

        // Only the password is blanked among the AppConfig values set here; save persists that
        // change.
        appConfig.setLastLoginUserPwd("");
        appConfig.save();
        UserConfig.resetInstance();
        RuntimeConfig.resetInstance();

        //账户Service
        AppService.getInstance().logoutAsync(null);
        // logoutAsync is issued on the existing instance just above. Resetting afterwards keeps
        // that call from going through a fresh instance.
        AppService.resetInstance();
        UserDbService.resetInstance();

        //停止推送服务
        NettyPushService.stop(this);

        //清除webView的缓存
        SchoolWebViewHelper.clearWebViewCache(this);

        // 友盟登出
        MobclickAgent.onProfileSignOff();
    }
}
