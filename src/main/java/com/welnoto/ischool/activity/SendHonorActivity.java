/*
 * Composes and publishes honor posts: the user picks students and one or more honors through two
 * result-returning screens, may add photos or a video, and the title bar's publish button becomes
 * active only once both picks exist. Publishing compresses the images or the video, uploads every
 * attachment in one request, then creates one topic per chosen honor, all sharing the same
 * attachments, award string and typed text. The base class reports each topic through
 * sendTopicSuccess or sendTopicFailed, and both count into sendCount so the screen closes only
 * after every honor has reported. The picked ids and honors live in fields that onActivityResult
 * replaces and checkCanSend reads.
 */
package com.welnoto.ischool.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.vincent.videocompressor.VideoCompress;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.event.SendCircleEvent;
import com.welnoto.ischool.event.SendTopicSuccessEvent;
import com.welnoto.ischool.model.Honor;
import com.welnoto.ischool.mvp.module.honor.HonorChooseStudentActivity;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.LottieLoading;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class SendHonorActivity extends SendTopicBaseActivity {

    /**
     * Request codes for the student picker and the honor picker; onActivityResult switches on them
     * to tell which screen returned.
     */
    public static final int REQUEST_CODE_PERSON = 4096;
    public static final int REQUEST_CODE_HONOR = 4352;
    @BindView(R.id.send_honor_title)
    TitleView mTitleView;
    @BindView(com.hkyc.shouxinparent.ischool.R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.send_honor_img)
    RelativeLayout mRlHonorImg;
    @BindView(R.id.send_honor_content)
    TextView mTvHonorContent;
    @BindView(R.id.send_honor_icon1)
    ImageView mIvHonorIcon1;
    @BindView(R.id.send_honor_icon2)
    ImageView mIvHonorIcon2;
    @BindView(R.id.send_honor_icon3)
    ImageView mIvHonorIcon3;
    @BindView(R.id.send_honor_icon4)
    ImageView mIvHonorIcon4;
    @BindView(R.id.send_honor_icon5)
    ImageView mIvHonorIcon5;
    @BindView(R.id.send_honor_person_layout)
    RelativeLayout mRlHonorPerson;
    @BindView(R.id.send_honor_person)
    TextView mTvHonorPerson;
    @BindView(R.id.send_honor_photos)
    BGASortableNinePhotoLayout mPhotoLayout;
    @BindView(R.id.send_topic_voice)
    IconTextView mIconVoice;
    @BindView(R.id.send_honor_more)
    IconTextView mIconMore;

    /**
     * Honors chosen in the honor picker; its size is how many topics one publish creates and how
     * many callbacks sendCount waits for.
     */
    private List<Honor> mHonors;
    /**
     * Student ids returned by the picker; joined with commas into the award string on publish, and
     * a null or empty list keeps the publish button inactive.
     */
    private List<Long> mChildIds;
    /**
     * Group ids returned by the student picker; they are only handed back to the picker when it
     * reopens, while publishing uses the last selected group.
     */
    private List<Long> mGroupIds;
    /**
     * Counts success and failure callbacks across the per-honor topic requests, starting at 0.
     */
    private int sendCount = 0;


    @Override
    protected void init(Bundle savedInstanceState) {
        mIconVoice.setVisibility(View.GONE);
        mChildIds = new ArrayList<>();
        mGroupIds = new ArrayList<>();
        mHonors = new ArrayList<>();
        initData(mPhotoLayout, this);

        mTitleView.setTitle(ResourceHelper.getString(R.string.send_honor_title));
        mTitleView.setLeftButtonText(getResourceString(R.string.icon_back));
        mTitleView.setLeftButtonOnClickListener(v -> {
            showQuitDialog();
        });
        mTitleView.setRightButtonText("发布");
        mTitleView.changeRightButtonTextColor(getResourceColor(R.color.blue1));
        mTitleView.setRightButtonOnClickListener(null);

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_send_honor;
    }

    @Override
    protected void sendTopicSuccess(long topicId) {
        EventBus.getDefault().post(new SendCircleEvent(0));
        EventBus.getDefault().post(new SendTopicSuccessEvent(0));
        if(++sendCount < mHonors.size()){
            return;
        }

        // stopLoading is skipped if the activity is already finishing.
        if(!this.isFinishing()){
            stopLoading();
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void sendTopicFailed() {
        if(++sendCount < mHonors.size()){
            return;
        }

        if(!this.isFinishing()){
            stopLoading();
        }
        setResult(Activity.RESULT_OK);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_CODE_PERSON:
                if(resultCode != 100){
                    return;
                }
                String studentName = data.getStringExtra("extra_student_name");
                // The returned lists replace the old ones rather than merging with them; the
                // picker receives the previous ids when it opens.
                mChildIds = (List<Long>) data.getSerializableExtra("extra_student_ids");
                mGroupIds = (List<Long>) data.getSerializableExtra("extra_group_ids");
                if(!TextUtils.isEmpty(studentName)){
                    mTvHonorPerson.setText(studentName);
                }
                // After a student pick with no honors chosen yet, the honor picker opens straight
                // away.
                if(mHonors.isEmpty()){
                    chooseHonor();
                }
                checkCanSend();
                break;
            case REQUEST_CODE_HONOR:
                if(resultCode != 100){
                    return;
                }
                // Its size later decides how many topics are created.
                mHonors = (List<Honor>) data.getSerializableExtra("result_honor_list");
                if(mHonors.isEmpty()){
                    mTvHonorContent.setVisibility(View.VISIBLE);
                } else {
                    mTvHonorContent.setVisibility(View.GONE);
                }
                // Five icon slots exist; a sixth or later honor is only hinted at by the more
                // icon. Example: 7 honors show icons 1 to 5 plus the more icon.
                if(mHonors.size() > 5){
                    mIconMore.setVisibility(View.VISIBLE);
                } else {
                    mIconMore.setVisibility(View.GONE);
                }
                // All five slots are hidden first so a shorter new list does not leave icons from
                // the previous pick visible.
                mIvHonorIcon1.setVisibility(View.GONE);
                mIvHonorIcon2.setVisibility(View.GONE);
                mIvHonorIcon3.setVisibility(View.GONE);
                mIvHonorIcon4.setVisibility(View.GONE);
                mIvHonorIcon5.setVisibility(View.GONE);
                // Indices 5 and above match no case and are skipped.
                for(int i = 0; i < mHonors.size(); i++){
                    switch (i){
                        case 0:
                            mIvHonorIcon1.setVisibility(View.VISIBLE);
                            GlideUtil.setRawImage(mHonors.get(i).icon, mIvHonorIcon1);
                            break;
                        case 1:
                            mIvHonorIcon2.setVisibility(View.VISIBLE);
                            GlideUtil.setRawImage(mHonors.get(i).icon, mIvHonorIcon2);
                            break;
                        case 2:
                            mIvHonorIcon3.setVisibility(View.VISIBLE);
                            GlideUtil.setRawImage(mHonors.get(i).icon, mIvHonorIcon3);
                            break;
                        case 3:
                            mIvHonorIcon4.setVisibility(View.VISIBLE);
                            GlideUtil.setRawImage(mHonors.get(i).icon, mIvHonorIcon4);
                            break;
                        case 4:
                            mIvHonorIcon5.setVisibility(View.VISIBLE);
                            GlideUtil.setRawImage(mHonors.get(i).icon, mIvHonorIcon5);
                            break;
                    }
                }
                checkCanSend();
                break;
        }
    }



    /**
     * Shared by the title back button and the hardware back key; confirming finishes without
     * sending, cancelling does nothing.
     */
    private void showQuitDialog(){
        new AlertDialog(this)
                .builder()
                .setTitle(ResourceHelper.getString(R.string.warnning))
                .setMsg(ResourceHelper.getString(R.string.quit_edit_warnning))
                .setPositiveButton("确认退出",
                        v -> finish()
                )
                .setNegativeButton("取消", v->{})
                .show();
    }



    private void choosePerson() {
        // Opens the picker for the last selected group and passes the current child and group ids.
        HonorChooseStudentActivity.Companion.startChoose(this, REQUEST_CODE_PERSON, RuntimeConfig.getInstance().getLastSelectedGroup().gid, mChildIds, mGroupIds);
    }

    private void chooseHonor(){
        // Passes the current honor list to the picker.
        ChooseHonorActivity.startSelectHonor(this, mHonors, REQUEST_CODE_HONOR);
    }

    /**
     * 检查是否可以发送
     */
    private void checkCanSend() {
        // The button works only when at least one student and one honor are chosen; otherwise its
        // listener is removed so taps do nothing.
        if(mChildIds == null || mChildIds.size() == 0 || mHonors.isEmpty()) {
            mTitleView.changeRightButtonTextColor(getResourceColor(R.color.blue1));
            mTitleView.setRightButtonOnClickListener(null);
        }else{
            mTitleView.changeRightButtonTextColor(getResourceColor(R.color.white1));
            mTitleView.setRightButtonOnClickListener(v -> {
                // isClicked blocks repeat taps: it is cleared here and set back to true in the
                // upload callbacks.
                if(isClicked){
                    isClicked = false;

                    List<Long> groupIds = new ArrayList<>();
                    // Topics always go to the last selected group, not to mGroupIds.
                    groupIds.add(RuntimeConfig.getInstance().getLastSelectedGroup().gid);
                    StringBuilder awardSb = new StringBuilder();
                    // Builds a comma list of student ids and then removes the trailing comma; ids
                    // 12 and 34 give "12,34". The list is non-empty here, so there is always a
                    // comma to remove.
                    for (Long childId : mChildIds) {
                        awardSb.append(childId + ",");
                    }
                    awardSb.deleteCharAt(awardSb.length() - 1);
                    tryCompressFile(groupIds, awardSb.toString());
                }
            });
        }
    }

    /**
     * A video that is shown and has a path in its tag is sent in place of the images; it is added
     * as-is or compressed first, and every route ends in updateAttach. mFiles is cleared first so
     * files from an earlier attempt are not sent again.
     */
    private void tryCompressFile(final List<Long> groupIds, final String award) {
        mFiles.clear();
        if(mVideoView.getVisibility()==View.VISIBLE&&mVideoView.getTag()!=null){
            //是视频,直接上传,
            if (!needCompressVideo) {
                showLoading(this);
                mFiles.add(new File((String) mVideoView.getTag()));
                updateAttach(groupIds,award);
            } else {
                //压缩视频
                final String destPath = LocalStorageHelper.createTempFile(".mp4").getAbsolutePath();
                VideoCompress.compressVideoMedium((String) mVideoView.getTag(), destPath, new VideoCompress.CompressListener() {
                    // One dialog owned by this listener serves onStart, onProgress and both finish
                    // callbacks.
                    private LottieLoading loading = new LottieLoading(R.string.video_loading_text);

                    private void showDownloadDialog() {
                        Dialog dialog = loading.showLoading(SendHonorActivity.this, R.raw.video_loading);
                        // The dialog is shown only while the activity's window is on screen.
                        if (SendHonorActivity.this.getWindow().getDecorView().isShown()) {
                            dialog.show();
                        }
                    }

                    @Override
                    public void onStart() {
                        showDownloadDialog();
                    }

                    @Override
                    public void onSuccess() {
                        loading.dismiss();
                        showLoading(SendHonorActivity.this);
                        ToastyUtil.showInfo("视频压缩成功，正在上传");
                        mFiles.add(new File(destPath));
                        updateAttach(groupIds, award);
                    }

                    @Override
                    public void onFail() {
                        loading.dismiss();
                        showLoading(SendHonorActivity.this);
                        ToastyUtil.showWarning("视频压缩失败，正在上传原视频");
                        mFiles.add(new File((String) mVideoView.getTag()));
                        updateAttach(groupIds, award);
                    }

                    @Override
                    public void onProgress(float percent) {
                        loading.updateProgress(percent);
                    }
                });
            }
        }else {
            // Each selected image is compressed; one that throws is skipped and counted in
            // errorNum, so fewer images than were picked may be uploaded.
            showLoading(this);
            for (int i = 0; i < selImageList.size(); i++) {
                String path = selImageList.get(i);

                File file = new File(path);

                try {
                    File compressedImageFile = mCompressor.compressToFile(file);

                    LogUtils.a("Test_SendTopicBase", String.format(Locale.CHINA, "第%d张，压缩前Size : %s", i, getReadableFileSize(file.length())));
                    LogUtils.a("Test_SendTopicBase", String.format(Locale.CHINA, "第%d张，压缩后Size : %s", i, getReadableFileSize(compressedImageFile.length())));

                    mFiles.add(compressedImageFile);

                } catch (Exception e) {
                    errorNum++;
                    e.printStackTrace();
                }
            }
            updateAttach(groupIds, award);
        }
    }

    /**
     * Adds the audio file if one exists, then sends with no attachments when the list is empty, or
     * uploads every file in one request and hands the returned attachment results to sendHonor.
     */
    private void updateAttach(final List<Long> groupIds, final String award) {
        Log.e("Test_SendTopicBase", "需要上传图片的集合size:" + mFiles.size());
        if (mAudioFile != null) {
            mFiles.add(mAudioFile);
        }
        if (mFiles.size() == 0) {
            sendHonor(groupIds, award, null);
            return;
        }
        AppService.getInstance().uploadAttachAsync(mFiles, new IAsyncCallback<ApiDataResult<UploadAttachResult[]>>() {
            @Override
            public void onError(ErrorInfo ei) {
                isClicked = true;
                stopLoading();
                ToastyUtil.showError("上传文件失败:" + ei.error.getMessage());
            }

            @Override
            public void onComplete(ApiDataResult<UploadAttachResult[]> res) {
                // Re-enables the publish button; a null response or null data still sends the
                // honors, only without attachments.
                isClicked = true;
                if (res == null || res.data == null) {
                    ToastyUtil.showError("上传文件失败!");
                    sendHonor(groupIds, award, null);
                } else {
                    Log.e("Test_SendTopicBase", "文件上传成功");
                    sendHonor(groupIds, award, res.data);
                }

                // Deletes each file in mFiles that still exists, after sendHonor has been handed
                // the results.
                for (File file : mFiles) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        });
    }

    /**
     * Creates one topic per honor, each with the same attachments and award string; each result
     * comes back through sendTopicSuccess or sendTopicFailed.
     */
    private void sendHonor(List<Long> groupIds, String award, UploadAttachResult[] attachResults) {
        for(Honor honor : mHonors){
            String rawHonor = honor.content;
            StringBuilder templateSb = new StringBuilder();

            // Content is split on colons; when the first part equals one of the two honor type
            // strings, that type's prefix and the second part in quotes followed by "!" and spaces
            // go before the typed text. Content with no colon or another type gets no prefix.
            // Example: "T:Star" with T equal to honor_type1 gives prefix1 + "\"Star\"!    " +
            // text.
            String[] split = rawHonor.split(":");
            if(split != null && split.length >= 2){
                if (split[0].equals(ResourceHelper.getString(R.string.honor_type1))){
                    templateSb.append(ResourceHelper.getString(R.string.honor_create_1_prefix));
                    templateSb.append("\"");
                    templateSb.append(split[1]);
                    templateSb.append("\"");
                    templateSb.append("!    ");
                } else if (split[0].equals(ResourceHelper.getString(R.string.honor_type2))){
                    templateSb.append(ResourceHelper.getString(R.string.honor_create_2_prefix));
                    templateSb.append("\"");
                    templateSb.append(split[1]);
                    templateSb.append("\"");
                    templateSb.append("!    ");
                }
            }

            //拼接 , 动态固定前缀 + 文本框 + 批语
            templateSb.append(mEditText.getText());
            // honor.id ties each topic to its honor; the other arguments are fixed for this kind
            // of post.
            createTopicAsync(groupIds, 4, 1, "发圈子", templateSb.toString(), attachResults, award, false, false, 0L, honor.id, 0, null, null);
        }
    }

    @OnClick({R.id.send_honor_img, R.id.send_honor_person_layout, R.id.send_topic_photo, R.id.send_topic_pics, R.id.send_topic_video})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_honor_img:
                chooseHonor();
                break;
            case R.id.send_honor_person_layout:
                choosePerson();
                break;
            case R.id.send_topic_photo:
                takePicture(this);
                break;
            case R.id.send_topic_pics:
                photoClick(this);
                break;
            case R.id.send_topic_video:
                videoClick();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            showQuitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
