/*
 * Shows the signed-in parent's children as a list in which each row has the child's name, avatar,
 * a score button and a nested list of the child's classes. getDataList fetches the children and
 * refills the shared data list in place, and the adapter was built on that same list. Renaming
 * goes through an EditDialog and setChildInfoAsync, then reloads the list. Changing an avatar
 * follows a fixed order: the row click stores mChildInfo, selectPhoto starts the camera or album
 * after a permission request, and onActivityResult passes the album or camera result to the crop
 * step. The crop result is then uploaded for mChildInfo, and the list reloads.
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
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.hkyc.shouxinparent.ischool.R;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welnoto.ischool.adapter.ChildClassAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.base.RecyclerViewDivider;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.ChildInfo;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.TextUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.EditDialog;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的孩子
 */
public class ChildInfoActivity extends ActivityBase {
    @BindView(R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Uri returned by PhotoUtil.startPhotoZoom; the REQUEST_ZOOM branch reads the cropped image
     * back through it.
     */
    private Uri zoomuri;
    /**
     * Uri returned by PhotoUtil.camera in takePicture; the REQUEST_CAMERA branch hands it to the
     * crop step, so it must be set before the camera result arrives.
     */
    private Uri tempuri;

    /**
     * Created in init and used by takePicture and selectFromAlbum to ask for permissions before
     * starting either source.
     */
    private RxPermissions rxPermissions;

    /**
     * Same list instance the adapter was built with; getDataList clears and refills it instead of
     * replacing it, so the adapter keeps seeing current rows.
     */
    private List<ChildInfo> data;
    private BaseRecyclerAdapter<ChildInfo> adapter;
    /**
     * Child whose avatar button was pressed last; the upload in onActivityResult goes to this
     * child and is skipped while it is null.
     */
    private ChildInfo mChildInfo;

    public static final String ACTION_REMOVE_CLASS = "com.welnoto.ischool.activity.ChildInfoActivity.ACTION_REMOVE_CLASS";


    @Override
    protected void init(Bundle savedInstanceState) {
        // Built with this activity so its permission requests run against this screen.
        rxPermissions = new RxPermissions(this);
        //标题
        titleBar.setTitle(com.welnoto.ischool.R.string.my_child);
        titleBar.setLeftButtonText(getResourceString(com.welnoto.ischool.R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(v -> finish());

        data = new ArrayList<>();
        // convert runs on every bind, so each listener below is set again per bind and captures
        // that row's item and position.
        adapter = new BaseRecyclerAdapter<ChildInfo>(this, data, com.welnoto.ischool.R.layout.layout_item_child) {


            @Override
            public void convert(BaseRecyclerHolder holder, ChildInfo item, int position, boolean isScrolling) {
                CompositeButtonView nameBtn = holder.getView(com.welnoto.ischool.R.id.btn_child_name);
                CompositeButtonView classBtn = holder.getView(com.welnoto.ischool.R.id.btn_child_class);
                nameBtn.setContentText(item.username);
                // Only the empty case sets text here; rows with classes list them in the nested
                // recycler below, and a recycled row's text is cleared.
                if (item.ownClasses.size() == 0) {
                    classBtn.setContentText("暂无相关班级信息");
                } else {
                    classBtn.setContentText("");
                }
                // Draws item.icon as a circular image in the avatar slot.
                holder.setCircleAvatarByUrl(com.welnoto.ischool.R.id.iv_childinfo_avatar, item.icon);
                // The score text is hidden in every row; scores open through the btn_child_score
                // button instead.
                holder.setViewVisible(com.welnoto.ischool.R.id.tv_childinfo_score, View.GONE);
                //孩子姓名
                nameBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dialog width is 80% of the screen width, truncated to int; for example a
                        // 1080 px screen gives 864 px.
                        int width = (int) (ScreenUtil.getScreenWidth(ChildInfoActivity.this) * 0.8);
                        EditDialog myDialog = new EditDialog(ChildInfoActivity.this);
                        myDialog.setTitle("输入姓名");
                        myDialog.setInputType(InputType.TYPE_CLASS_TEXT);
                        Window window = myDialog.getWindow();
                        // Without a window the dialog cannot be sized, so it is never shown.
                        if (window == null) {
                            return;
                        }
                        myDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

                        myDialog.setOnPositiveListener(v -> {
                            String newName = myDialog.getText();

                            // Checks run in order and the first failing one shows its warning and
                            // returns, leaving the dialog open for another try; only a name that
                            // passes all of them reaches the request.
                            if (!TextUtil.isChinese(newName)) {
                                ToastyUtil.showWarning(ResourceHelper.getString(com.welnoto.ischool.R.string.edit_name_activity_toast_chinese_name));
                                return;
                            }

                            if (newName.length() < 2 || newName.length() > 8) {
                                ToastyUtil.showWarning(ResourceHelper.getString(com.welnoto.ischool.R.string.edit_name_activity_toast_name_length));
                                return;
                            }

                            if (TextUtils.isEmpty(newName)) {
                                ToastyUtil.showWarning(ResourceHelper.getString(com.welnoto.ischool.R.string.edit_name_empty));
                                return;
                            }
                            if (newName.length() < 2 || newName.length() > 8) {
                                ToastyUtil.showWarning(ResourceHelper.getString(com.welnoto.ischool.R.string.edit_name_error));
                                return;
                            }

                            // The loading indicator appears only once validation has passed, and
                            // both callbacks stop it.
                            showLoading(ChildInfoActivity.this);

                            // Sends the new name with a null file; the avatar upload in
                            // onActivityResult uses the same call with an empty name and a file.
                            AppService.getInstance().setChildInfoAsync(item.uid, newName, null, new IAsyncCallback<ApiResult>() {
                                @Override
                                public void onError(ErrorInfo errorInfo) {
                                    stopLoading();

                                    ToastyUtil.showError(ResourceHelper.getString(com.welnoto.ischool.R.string.bind_moblie_toast4));
                                    myDialog.dismiss();
                                }

                                @Override
                                public void onComplete(ApiResult result) {
                                    stopLoading();

                                    // A resultCode of 0 counts as success: the local item gets the
                                    // new name at once, then the whole list is fetched again.
                                    if (result.resultCode == 0) {
                                        //刷新界面
                                        item.username = newName;
                                        myDialog.dismiss();
                                        getDataList();
                                        ToastyUtil.showSuccess(ResourceHelper.getString(com.welnoto.ischool.R.string.modification_toast));
                                    } else {
                                        // The server's message is shown and the dialog closes
                                        // whether the call failed or was refused.
                                        ToastyUtil.showWarning(result.resultMsg);

                                        myDialog.dismiss();
                                    }
                                }
                            });

                        });

                        myDialog.setOnNegativeListener(v -> myDialog.dismiss());
                        myDialog.show();
                    }
                });

                // position is captured at bind time, so data.get(position) picks the child in this
                // row.
                holder.setViewOnClickListener(com.welnoto.ischool.R.id.btn_child_avatar, v -> {
                    //头像选择
                    mChildInfo = data.get(position);
                    selectPhoto();
                });

                holder.setViewOnClickListener(com.welnoto.ischool.R.id.btn_child_score, view -> {
                    HashMap<String,Object> params = new HashMap<>();
                    // The key string is the same as ChildScoreActivity's UID constant, which that
                    // screen reads with getLongExtra.
                    params.put("com.welnoto.ischool.activity.ChildScoreActivity.UID",item.uid);
                    IntentUtil.newIntent(ChildInfoActivity.this,ChildScoreActivity.class,params);
                });

                RecyclerView recycler = holder.getView(com.welnoto.ischool.R.id.child_info_recycler);
                //自己的班级
                ChildClassAdapter childClassAdapter = new ChildClassAdapter(ChildInfoActivity.this, item.ownClasses, item);
                recycler.setLayoutManager(new LinearLayoutManager(ChildInfoActivity.this));
                // rebinding reuses the same view, so add the divider only once
                if (recycler.getItemDecorationCount() == 0) {
                    recycler.addItemDecoration(new RecyclerViewDivider(ChildInfoActivity.this, 0));
                }
                recycler.setAdapter(childClassAdapter);

            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // The first load runs only after the adapter is attached, so the rows appear once the
        // reply fills data.
        getDataList();
    }

    /**
     * Offers two choices whose order fixes the click positions: 0 starts the camera and 1 starts
     * the album.
     */
    private void selectPhoto() {
        List<String> items = new ArrayList<>();
        items.add(ResourceHelper.getString(com.welnoto.ischool.R.string.take_photos));
        items.add(ResourceHelper.getString(com.welnoto.ischool.R.string.choose_photos));
        showDialog((adapterView, view, position, id) -> {
            //拍照
            if (position == 0) {
                takePicture();
                //相册
            } else if (position == 1) {
                selectFromAlbum();
            }

        }, items);

    }

    /**
     * Called from init and after each successful rename or avatar upload. On success it replaces
     * all rows and notifies the adapter; on error or a null result the old rows stay and a warning
     * is shown.
     */
    public void getDataList() {
        AppService.getInstance().getChildInfoListAsync(new AsyncCallbackWrapper<ApiDataResult<List<ChildInfo>>>() {
            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                ToastyUtil.showWarning(ResourceHelper.getString(com.welnoto.ischool.R.string.child_info_activity_unknow));
                super.onError(errorInfo);
            }

            @Override
            public void onComplete(ApiDataResult<List<ChildInfo>> result) {
                super.onComplete(result);
                if (result != null && result.data != null) {
                    data.clear();
                    data.addAll(result.data);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastyUtil.showWarning(ResourceHelper.getString(com.welnoto.ischool.R.string.child_info_activity_unknow));
                }
            }
        });
    }


    /**
     * Shows the dialog only while canUpdateUI() allows it, and returns it whether or not it was
     * shown.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, com.welnoto.ischool.R.style.transparentFrameWindowStyle, listener, names);
        if (canUpdateUI())
            dialog.show();
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch hands off to the next step: an album or camera result starts the crop, and
        // the crop result starts the upload.
        switch (requestCode) {
            /*相册*/
            case PhotoUtil.REQUEST_ALBUM:
                // A cancelled album pick brings no data Uri, so nothing is cropped.
                if (null == data || null == data.getData()) {
                    return;
                }
                zoomuri = PhotoUtil.startPhotoZoom(this, data.getData());
                break;
            /*相机*/
            case PhotoUtil.REQUEST_CAMERA:
                // A cancelled camera never reaches the crop step.
                if (resultCode == Activity.RESULT_CANCELED) {
                    return;
                }
                // Crops the photo the camera wrote to tempuri.
                zoomuri = PhotoUtil.startPhotoZoom(this, tempuri);
                break;
            /*最后跳出的界面*/
            case PhotoUtil.REQUEST_ZOOM:
                // Uploads only when the crop finished with RESULT_OK and a crop Uri was recorded
                // earlier.
                if (zoomuri != null && resultCode == Activity.RESULT_OK) {
                    // Turns the crop Uri into a file path and wraps it in a File for upload.
                    String url = PhotoUtil.getImageUrlFromActivityResult(this, zoomuri);
                    LogUtils.a("url = " + url);
                    File finalfile = new File(url);
                    LogUtils.a("finalfile = !null");
                    if (mChildInfo != null) {
                        LogUtils.a("finalfile = !null");
                        // An empty name is sent together with the cropped file; unlike a rename,
                        // no loading indicator is shown.
                        AppService.getInstance().setChildInfoAsync(mChildInfo.uid, "", finalfile, new IAsyncCallback<ApiResult>() {
                            @Override
                            public void onError(ErrorInfo errorInfo) {
                                ToastyUtil.showWarning(ResourceHelper.getString(com.welnoto.ischool.R.string.modification_error));
                            }

                            @Override
                            public void onComplete(ApiResult result) {
                                if (result.resultCode == 0) {
                                    ToastyUtil.showSuccess(ResourceHelper.getString(com.welnoto.ischool.R.string.modification_toast));
                                    // Reloads the list so the new avatar URL is read from the
                                    // server.
                                    getDataList();
                                } else {
                                    ToastyUtil.showWarning(result.resultMsg);
                                }
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * 从相册获取照片
     */
    private void selectFromAlbum() {
        // Album access asks for WRITE_EXTERNAL_STORAGE first; if it is refused, a dialog explains
        // why instead of opening the gallery.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
            if (granted) {
                PhotoUtil.getIconFromPhoto(this);
            } else {
                // Oups permission denied
                showAlertDialog(com.welnoto.ischool.R.string.permission_storage);
            }
        });
    }


    /**
     * 拍照
     */
    private void takePicture() {
        rxPermissions.request(Manifest.permission.CAMERA).subscribe(granted -> {
            if (granted) {
                // Keeps the Uri PhotoUtil.camera returns so the REQUEST_CAMERA result can crop
                // that photo.
                tempuri = PhotoUtil.camera(this);
            } else {
                // Oups permission denied
                showAlertDialog(com.welnoto.ischool.R.string.permission_camera);
            }
        });
    }

    /**
     * msg is a string resource id; the single button only closes the dialog.
     */
    private void showAlertDialog(int msg) {
        new AlertDialog(this).builder()
                .setCancelable(true)
                .setTitle("提示")
                .setMsg(getString(msg))
                .setPositiveButton("好的", v -> {
                }).show();
    }


    @Override
    protected int getContentViewLayoutID() {
        return com.welnoto.ischool.R.layout.activity_childinfo;
    }

}
