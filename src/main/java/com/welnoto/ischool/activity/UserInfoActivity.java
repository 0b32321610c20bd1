/*
 * Shows and edits the signed-in user's profile: avatar, name, signature, phone, gender and
 * password, and offers sign-out. init caches the current LoginUser, and updateUI, which runs on
 * every onResume, copies its fields into the bound row views. Name, signature and phone are edited
 * in other activities whose results come back through onActivityResult under request codes 2001,
 * 2000 and 90. Gender is changed in a list dialog that calls the server directly. The avatar runs
 * from selectPhoto through the camera or album (each behind a permission prompt) to a crop step
 * and an upload, whose success handler scuess refreshes the image, the cached user and the local
 * database.
 */
package com.welnoto.ischool.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.NettyPushService;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.SetAvatarResult;
import com.welnoto.ischool.mvp.module.login.NewLoginActivity;
import com.welnoto.ischool.mvp.module.password.CheckPasswordActivity;
import com.welnoto.ischool.mvp.module.userinfo.EditNameActivity;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.TextUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.EditDialog;
import com.welnoto.ischool.view.ListDialog;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.webview.SchoolWebViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserInfoActivity extends ActivityBase{

    @BindView(R.id.iv_userinfo_avatar)
    ImageView ivUserinfoAvatar;
    @BindView(R.id.btn_user_name)
    CompositeButtonView btnUserName;
    @BindView(R.id.btn_user_sign)
    CompositeButtonView btnUserSign;
    @BindView(R.id.btn_user_phone)
    CompositeButtonView btnUserPhone;
    @BindView(com.hkyc.shouxinparent.ischool.R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.btn_user_gender)
    CompositeButtonView btnUserGender;
    @BindView(R.id.btn_user_password)
    CompositeButtonView btnUserPassword;
    @BindView(R.id.btn_user_avatar)
    LinearLayout btnUserAvatar;

    /**
     * Read only in the title bar's back listener, where it decides whether result code 123 is
     * reported to the calling screen before finishing.
     */
    private boolean needUpdate;

    private LoginUser loginUser;

    /**
     * Camera output location returned by PhotoUtil.camera; it has to stay set until the
     * REQUEST_CAMERA result arrives, because that result carries no image and the crop step is fed
     * from this URI.
     */
    private Uri tempuri;
    /**
     * Crop output location returned by PhotoUtil.startPhotoZoom; the REQUEST_ZOOM branch reads the
     * final image from it and ignores the result while it is null.
     */
    private Uri zoomuri;
    protected RxPermissions rxPermissions;
    private static final int REQUECT_CODE_SDCARD = 2;
    /**
     * Set by scuess to the avatar URL from the latest successful upload.
     */
    private String mNewIconUrl = "";

    @Override
    protected void init(Bundle bundle) {
        // Created in init so that takePicture and selectFromAlbum can later query and request
        // runtime permissions through it.
        rxPermissions = new RxPermissions(this);
        titleBar.setTitle(R.string.user_info);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (needUpdate) {
                    setResult(123);
                }
                finish();
            }
        });
        // Shared cached user: handlers below patch this object in place after a server call
        // succeeds, so the next updateUI shows the new values without fetching the user again.
        loginUser = AppService.getInstance().getCurrentUser();
    }

    @OnClick({R.id.btn_user_avatar, R.id.btn_user_name, R.id.btn_user_phone, R.id.btn_user_sign, R.id.btn_user_gender, R.id.btn_user_password,R.id.btn_setting_signout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_user_avatar:
               // Opens the two-choice camera or album picker; the chosen path ends in the
               // REQUEST_ZOOM branch of onActivityResult.
               selectPhoto();
                break;
            case R.id.btn_user_name:
                HashMap<String, Object> params = new HashMap<>();
                params.put("name", loginUser.userName);
                // The current name goes out as the "name" extra; the edited value comes back in
                // onActivityResult under request code 2001.
                IntentUtil.newIntent(this, EditNameActivity.class, params, 2001, true);
                break;
            case R.id.btn_user_phone:
                // In the CMHSCHOOL project variant the phone row does nothing, so the number
                // cannot be changed from this screen there.
                if (ProjectVersion.isCMHSCHOOL()){
                    return;
                }
                HashMap<String, Object> phoneParams = new HashMap<>();
                phoneParams.put("phone", loginUser.mobile);
                // The edited number returns in onActivityResult under request code 90 in the
                // "phone" extra.
                IntentUtil.newIntent(this, EditMobileActivity.class, phoneParams, 90, true);
                break;
            case R.id.btn_user_sign:
                HashMap<String, Object> signParams = new HashMap<>();
                signParams.put("Signature", loginUser.signature);
                // The "Signature" key is the same extra name read back under request code 2000.
                IntentUtil.newIntent(this, EditSignActivity.class, signParams, 2000, true);
                break;
            case R.id.btn_user_gender:
                // Order matters: index 0 is secret, 1 female, 2 male, because showListDialog sends
                // position minus one, giving -1, 0 and 1, the same codes updateUI maps back to
                // labels.
                List<String> list = new ArrayList<>();
                list.add(getString(R.string.gender_secret));
                list.add(getString(R.string.gender_female));
                list.add(getString(R.string.gender_male));
                showListDialog("性别", list, btnUserGender);
                break;
            case R.id.btn_user_password:
                CheckPasswordActivity.Companion.start(this);
                break;
            case R.id.btn_setting_signout:
                // Sign-out is not immediate; exit asks for confirmation first.
                exit();
                break;
        }
    }

    /**
     * 退出账号
     */
    private void exit() {
        // Only the positive button acts; the negative listener is empty, so cancelling just closes
        // the dialog.
        new AlertDialog(this).builder()
                .setMsg("是否确认注销该账号")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Local state is cleared before the login screen starts, so that screen
                        // sees no cached user or stored password.
                        logout();//清理用户信息
                        HashMap<String, Object> params = new HashMap<>();
                        // Tells the login activity this is not a first launch.
                        params.put("com.welnoto.ischool.mvp.module.login.NewLoginActivity.IS_FIRST_IN", false);
                        IntentUtil.newIntent(UserInfoActivity.this, NewLoginActivity.class, params);
                        // The broadcast lets the home screen react to the logout, and finish takes
                        // this screen off the back stack.
                        BroadcastUtil.sendBroadcast(new Intent("com.welnoto.ischool.mvp.module.home.HomeActivity.LOGOUT_ACTION"));
                        finish();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_userinfo;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume re-applies loginUser to the views each time the user comes back
        // from an edit screen or the camera.
        updateUI();
    }

    private void updateUI() {
        // Falls back to asking AppService again if init's lookup returned null.
        if(loginUser == null) {
            loginUser = AppService.getInstance().getCurrentUser();
        }
        // An empty name leaves whatever text the row already has.
        if (!TextUtils.isEmpty(loginUser.userName)){
            btnUserName.setContentText(loginUser.userName);
        }
        if (!TextUtils.isEmpty(loginUser.signature)){
            btnUserSign.setContentText(loginUser.signature);
        }
        // An empty or null signature shows the "say something" prompt instead of a blank row.
        if (loginUser.signature != null && !loginUser.signature.isEmpty()) {
            btnUserSign.setContentText(loginUser.signature);
        } else {
            btnUserSign.setContentText(ResourceHelper.getString(R.string.activity_personal_info_say_something));
        }
        String phone = loginUser.mobile;
        // Masking keeps everything but the last 8 characters, then four stars, then the last 4:
        // for 11-digit 13812345678 that is 138 + **** + 5678, giving 138****5678. Numbers that
        // TextUtil.isMobile rejects are shown unmasked, and null shows as an empty string.
        if (!TextUtils.isEmpty(phone) && TextUtil.isMobile(phone)){
            phone = phone.substring(0,phone.length()-8)+"****"+phone.substring(phone.length()-4,phone.length());
        }
        btnUserPhone.setContentText(phone == null ? "" : phone);

        // Gender codes are 1 male, 0 female and -1 secret; any other value leaves the row's text
        // unchanged.
        if (loginUser.gender == 1){
            btnUserGender.setContentText(getString(R.string.gender_male));
        }else if (loginUser.gender == 0){
            btnUserGender.setContentText(getString(R.string.gender_female));
        }else if (loginUser.gender == -1){
            btnUserGender.setContentText(getString(R.string.gender_secret));
        }
        // The avatar loads only when icon is non-null, with a circle crop, the default avatar as
        // placeholder and error image, and a 500 ms cross-fade.
        if(loginUser.icon != null){
            Glide.with(this)
                    .load(AttachHelper.getMmlogoUrl(loginUser.icon))
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .circleCrop()
                    .transition(DrawableTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder(500).setCrossFadeEnabled(true).build()))
                    .into(ivUserinfoAvatar);
        }
    }

    private void logout() {
        // The saved password is blanked and written out so the next launch cannot sign back in
        // with it.
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setLastLoginUserPwd("");
        appConfig.save();
        // Resetting these singletons drops the per-user configuration, so the next login starts
        // from fresh instances.
        UserConfig.resetInstance();
        RuntimeConfig.resetInstance();
        // logoutAsync runs on the current AppService instance with a null callback before
        // resetInstance discards that instance, so its outcome is never observed here.
        AppService.getInstance().logoutAsync(null);
        AppService.resetInstance();
        UserDbService.resetInstance();
        // Also stops the push connection, clears the web view cache and tells the analytics SDK
        // that the profile signed off.
        NettyPushService.stop(this);
        SchoolWebViewHelper.clearWebViewCache(this);
        MobclickAgent.onProfileSignOff();
    }

    /**
     * Builds a list dialog 80% of the screen width, so a 1080 px screen gives 864 px. Whatever
     * list and button are passed, the item click always sends a gender update, so position must
     * line up with the gender codes.
     */
    public void showListDialog(String title, final List<String> list, final CompositeButtonView buttonView) {
        final ListDialog listDialog = new ListDialog(this);
        int width = (int) (ScreenUtil.getScreenWidth(this) * 0.8);
        listDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        listDialog.setTitle(title);
        listDialog.setContentListAdapter(new BaseListAdapter<String>(this, list, R.layout.layout_item_list) {
            @Override
            public void convert(BaseListViewHolder holder, String item, int position) {
                // Each item is a single text row filled from the list string.
                holder.setText(com.hkyc.shouxinparent.ischool.R.id.textView, item);
            }

        });
        listDialog.setListItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position - 1 converts the list index to the gender code: secret 0 to -1, female
                // 1 to 0, male 2 to 1.
                AppService.getInstance().setGenderAsync((position - 1), new AsyncCallbackWrapper<ApiResult>() {
                    @Override
                    public void onComplete(ApiResult apiResult) {
                        // The dialog stays open until the server answers; on success the row text
                        // and cached gender are updated and a success toast shows, otherwise the
                        // dialog closes and the server's message is shown.
                        if (apiResult.resultCode == 0) {
                            buttonView.setContentText(list.get(position));
                            loginUser.gender = position - 1;
                            listDialog.dismiss();
                            ToastyUtil.showSuccess(ResourceHelper.getString(R.string.modification_toast));
                        } else {
                            listDialog.dismiss();
                            ToastyUtil.showError(apiResult.resultMsg);
                        }
                    }
                });
            }
        });
        listDialog.show();
    }

    /**
     * Real-name edit dialog at 80% of the screen width, with text input; validation runs when the
     * positive button is pressed and the dialog stays open while the input is rejected.
     */
    public void showEditDialog(String title, final CompositeButtonView view) {
        int width = (int) (ScreenUtil.getScreenWidth(this) * 0.8);
        final EditDialog myDialog = new EditDialog(this);
        myDialog.setTitle(title);
        myDialog.setInputType(InputType.TYPE_CLASS_TEXT);
        myDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        myDialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = myDialog.getText();
                // The name must pass TextUtil.isChinese and be 2 to 8 characters long inclusive: a
                // 3-character name goes on to the request, while 1 or 9 characters show a length
                // toast and return.
                if (!TextUtil.isChinese(name)) {
                    Toast.makeText(UserInfoActivity.this,getResources().getString(R.string.edit_name_activity_toast_chinese_name),Toast.LENGTH_SHORT).show();
                    return;
                }
                if(name.length() >= 2 && name.length() <= 8){
                }else {
                    Toast.makeText(UserInfoActivity.this,getResources().getString(R.string.edit_name_activity_toast_name_length),Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(UserInfoActivity.this, getString(R.string.edit_name_empty), Toast.LENGTH_SHORT).show();
                } else {
                    if (name.length() < 2 || name.length() > 8) {
                        Toast.makeText(UserInfoActivity.this, getString(R.string.edit_name_error), Toast.LENGTH_SHORT).show();
                    } else {
                        // On success the row text and loginUser.userName take the new name; on a
                        // server error code or a failed call a message is shown. The dialog is
                        // dismissed in every callback path.
                        AppService.getInstance().setRealNameAsync(name, new IAsyncCallback<ApiResult>() {
                            @Override
                            public void onComplete(ApiResult apiResult) {
                                stopLoading();
                                if (apiResult.resultCode == 0) {
                                    btnUserName.setContentText(name);
                                    loginUser.userName = name;
                                    myDialog.dismiss();
                                } else {
                                    ToastyUtil.showError(apiResult.resultMsg);
                                    myDialog.dismiss();
                                }

                            }

                            @Override
                            public void onError(ErrorInfo error) {
                                stopLoading();
                                Toasty.error(UserInfoActivity.this, getString(R.string.bind_moblie_toast4), Toast.LENGTH_SHORT, true).show();
                                myDialog.dismiss();
                            }
                        });
                    }
                }
            }
        });
        // Cancelling dismisses without any request.
        myDialog.setOnNegativeListener(v -> myDialog.dismiss());
        myDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the request codes used when launching: 2001 name, 2000 signature, 90
        // phone, and the PhotoUtil codes for the avatar chain.
        switch (requestCode) {
            case 2001:
                // A missing intent or an empty name leaves the row unchanged; only the row text is
                // set in this branch.
                if(data != null) {
                    String name = data.getStringExtra("name");
                    if (!TextUtils.isEmpty(name)) {
                        btnUserName.setContentText(name);
                    }
                }
                break;
            case 2000:
                if (data != null) {
                    // An empty or missing signature in the result shows the placeholder prompt,
                    // matching updateUI's fallback.
                    String sign = data.getStringExtra("Signature");
                    if (!TextUtils.isEmpty(sign)) {
                        btnUserSign.setContentText(sign);
                    } else {
                        btnUserSign.setContentText("写点什么吧...");
                    }
                }
                break;
            case 90:
                if (data != null) {
                    String phone = data.getStringExtra("phone");
                    if (!TextUtils.isEmpty(phone)) {
                        // The new number is written to loginUser and saved as AppConfig's last
                        // login user name, then shown with the same masking as updateUI.
                        loginUser.mobile = phone;
                        String showPhone = phone;
                        if(TextUtil.isMobile(phone)){
                            showPhone = phone.substring(0,phone.length()-8)+"****"+phone.substring(phone.length()-4,phone.length());
                        }
                        btnUserPhone.setContentText(showPhone);
                        AppConfig.getInstance().setLastLoginUserName(loginUser.mobile);
                        AppConfig.getInstance().save();
                    } else {
                        // A result that carries an empty phone gets an error toast and nothing is
                        // stored.
                        Toasty.error(this, ResourceHelper.getString(R.string.bind_moblie_toast4), Toast.LENGTH_SHORT, true).show();
                    }
                }
                break;
            case PhotoUtil.REQUEST_CAMERA:
                // The camera result carries no data because the photo was written to tempuri, so
                // only cancellation is checked before cropping.
                if (resultCode == Activity.RESULT_CANCELED)
                    return;
                zoomuri = PhotoUtil.startPhotoZoom(this, tempuri);
                break;
            case PhotoUtil.REQUEST_ALBUM:
                // The album returns the chosen image's URI in the intent data, which is sent
                // straight to the crop step.
                if (data != null && data.getData() != null) {
                    zoomuri = PhotoUtil.startPhotoZoom(this, data.getData());
                }
                break;

            case PhotoUtil.REQUEST_ZOOM:
                // The crop result is used only when zoomuri is set and the result is RESULT_OK; an
                // empty resolved path ends the flow with no message.
                if (zoomuri != null && resultCode == Activity.RESULT_OK) {
                    final String path = PhotoUtil.getImageUrlFromActivityResult(this, zoomuri);
                    if (!TextUtils.isEmpty(path)) {
                        AppService.getInstance().setIconAsync(new File(path), new IAsyncCallback<ApiDataResult<SetAvatarResult>>() {
                            @Override
                            public void onError(ErrorInfo error) {
                                // A failed upload call shows the generic modification error.
                                ToastyUtil.showError(ResourceHelper.getString(R.string.modification_error));
                            }

                            @Override
                            public void onComplete(final ApiDataResult<SetAvatarResult> apiResult) {
                                // A null result or a nonzero result code shows an error toast; a
                                // zero code leads to scuess whether or not userTaskAward is
                                // present.
                                if (apiResult != null) {
                                    if (apiResult.resultCode == 0) {
                                        if (apiResult.data != null && apiResult.data.userTaskAward != null) {
                                            scuess(apiResult);
                                        } else {
                                            scuess(apiResult);
                                        }
                                    } else {
                                        ToastyUtil.showError(apiResult == null ? ResourceHelper.getString(R.string.modification_error) : apiResult.resultMsg);
                                    }
                                } else {
                                    ToastyUtil.showError(ResourceHelper.getString(R.string.modification_error));
                                }
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Entry order fixes the dispatch below: position 0 takes a photo, position 1 picks from the
     * album.
     */
    private void selectPhoto() {
        List<String> data = new ArrayList<>();
        data.add(ResourceHelper.getString(R.string.take_photos));
        data.add(ResourceHelper.getString(R.string.choose_photos));

        showDialog((parent, view, position, id) -> {
            switch (position) {
                case 0:
                    takePicture();
                    break;
                case 1:
                    selectFromAlbum();
                    break;
                default:
                    break;
            }
        }, data);
    }

    private void selectFromAlbum() {
        // With storage permission already granted the album opens at once; otherwise an
        // explanation dialog comes first, its button requests the permission, and a denial shows
        // the storage warning.
        if (rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PhotoUtil.getIconFromPhoto(this);
        } else {
            new AlertDialog(this).builder().setTitle("请授予存储权限").setMsg("用于保存、读取相册等场景")
                    .setPositiveButton("好的", view -> rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(granted -> {
                                if (granted) {
                                    PhotoUtil.getIconFromPhoto(this);
                                } else {
                                    showWarningDialog(R.string.permission_storage);
                                }
                            })).show();
        }
    }

    private void takePicture() {
        // Same pattern as the album: tempuri is assigned only once the camera is actually
        // launched, and a denial shows the camera warning.
        if (rxPermissions.isGranted(Manifest.permission.CAMERA)) { // 已经获取到权限
            tempuri = PhotoUtil.camera(this);
        } else {
            new AlertDialog(this).builder().setTitle("请授予相机权限").setMsg("用于拍摄、录制视频等场景")
                    .setPositiveButton("好的", view -> rxPermissions.request(Manifest.permission.CAMERA)
                            .subscribe(granted -> {
                                if (granted) {
                                    tempuri = PhotoUtil.camera(this);
                                } else {
                                    showWarningDialog(R.string.permission_camera);
                                }
                            })).show();
        }
    }

    /**
     * One-button notice that shows the given string resource; its button only closes it.
     */
    public void showWarningDialog(int resId) {
        new AlertDialog(this).builder()
                .setCancelable(true)
                .setTitle("提示")
                .setMsg(getString(resId))
                .setPositiveButton("好的", view -> {
                }).show();
    }

    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        // The dialog is shown only when canUpdateUI() allows it, but it is returned either way.
        if (canUpdateUI()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Expects a zero result code and a non-null data, since it reads data.avatar directly.
     */
    private void scuess(final ApiDataResult<SetAvatarResult> apiResult) {
        mNewIconUrl = apiResult.data.avatar;
        // 更新成功后，更新本地存储数据
        loginUser.icon = apiResult.data.avatar;
        // Loads the new avatar with the same crop, placeholders and cross-fade as updateUI, so
        // both paths look the same.
        Glide.with(this)
                .load(AttachHelper.getMmlogoUrl(apiResult.data.avatar))
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .circleCrop()
                .transition(DrawableTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder(500).setCrossFadeEnabled(true).build()))
                .into(ivUserinfoAvatar);

        ToastyUtil.showSuccess(ResourceHelper.getString(R.string.modification_toast));

        // The stored user row is updated only when a current-user database instance exists; the
        // call passes no callback, so its outcome is not checked.
        if (UserDbService.getCurrentUserInstance() != null) {
            UserDbService.getCurrentUserInstance().updateUserIconAsync(loginUser.uid, loginUser.icon, null);
        }

    }
}
