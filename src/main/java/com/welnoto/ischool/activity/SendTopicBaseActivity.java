/*
 * Gathers the media for a topic and sends the topic's data for the screens built on it. Camera,
 * album and video picks return through onActivityResult, which copies the picked content into a
 * temp file: photos are appended to selImageList and shown in the photo layout, and a video
 * replaces the previous one on mVideoView and sets needCompressVideo by its size. initData must
 * run before any photo result, since that path uses the photo layout. createTopicAsync sends the
 * topic and ends in exactly one of the two abstract callbacks.
 */
package com.welnoto.ischool.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.util.FileUtils;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import id.zelory.compressor.Compressor;

/**
 * The base of the screens that post a topic: its text, and photos (camera or album) or one video,
 * each copied into the app's cache; the screen uploads them and creates the topic.
 */
public abstract class SendTopicBaseActivity extends ActivityBase {
    /**
     * onActivityResult tells a video pick from camera and album results by this request code.
     */
    private static final int REQUEST_VIDEO = 80;
    /** A video larger than this is compressed before it is uploaded. */
    private static final long COMPRESS_SIZE = 3 << 20;

    /**
     * The topic text the screen reads when it sends.
     */
    @BindView(R.id.send_topic_edit)
    EditText mEditText;
    /** Shown with the chosen video, whose path is its tag. */
    @BindView(R.id.send_topic_video_view)
    ImageView mVideoView;

    /** false while a send is running. */
    protected boolean isClicked = true;
    protected final List<File> mFiles = new ArrayList<>();
    /**
     * Paths of the copied photos in the order they were picked; the whole list is handed to the
     * photo layout after each new one.
     */
    protected final List<String> selImageList = new ArrayList<>();
    /**
     * Reflects only the latest picked video, since each pick overwrites it.
     */
    protected boolean needCompressVideo;
    /**
     * Created in initData with the calling activity.
     */
    protected Compressor mCompressor;
    protected int errorNum;
    /** A recorded voice note to send along; the honor screen records none. */
    protected File mAudioFile;
    /**
     * Set by initData; a photo result arriving before initData would find it null.
     */
    private BGASortableNinePhotoLayout photoLayout;
    private Uri cameraUri;

    /**
     * Must run before the user can pick photos; it also creates the compressor.
     */
    protected void initData(BGASortableNinePhotoLayout photoLayout, Activity activity) {
        this.photoLayout = photoLayout;
        mCompressor = new Compressor(activity);
    }

    /**
     * Keeps the Uri the camera writes to, because the camera branch reads from it rather than from
     * the result intent.
     */
    protected void takePicture(Activity activity) {
        cameraUri = PhotoUtil.camera(activity);
    }

    protected void photoClick(Activity activity) {
        PhotoUtil.getIconFromPhoto(activity);
    }

    /**
     * Picks from the device's external video store; the result comes back with REQUEST_VIDEO.
     */
    protected void videoClick() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), REQUEST_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean video = requestCode == REQUEST_VIDEO;
        // Ignores cancelled picks and any request code other than video, camera or album; && binds
        // tighter than ||, so a video result passes the second test.
        if (resultCode != RESULT_OK || !video && requestCode != PhotoUtil.REQUEST_CAMERA && requestCode != PhotoUtil.REQUEST_ALBUM) {
            return;
        }
        // The temp file's extension follows the kind: .mp4 for a video, .jpg for a photo.
        File file = LocalStorageHelper.createTempFile(video ? ".mp4" : ".jpg");
        // Camera results come from the stored cameraUri, album and video results from the intent's
        // data; both streams close when the block ends.
        try (InputStream in = getContentResolver().openInputStream(requestCode == PhotoUtil.REQUEST_CAMERA ? cameraUri : data.getData());
             OutputStream out = new FileOutputStream(file)) {
            FileUtils.copy(in, out);
        } catch (IOException e) {
            // A failed copy drops this pick and shows an error; nothing is added to the lists or
            // the view.
            ToastyUtil.showError(getString(R.string.send_topic_read_failed));
            return;
        }
        if (video) {
            // COMPRESS_SIZE is 3 << 20, that is 3,145,728 bytes, so a 4,000,000-byte video sets
            // the flag and a 3,000,000-byte one clears it.
            needCompressVideo = file.length() > COMPRESS_SIZE;
            // The video's path lives in the view's tag, so a new pick replaces the earlier video.
            mVideoView.setTag(file.getPath());
            mVideoView.setVisibility(View.VISIBLE);
            GlideUtil.setRawImage(file.getPath(), mVideoView);
        } else {
            // Photos accumulate; each result adds one path and refreshes the layout with the full
            // list.
            selImageList.add(file.getPath());
            photoLayout.setData(selImageList);
        }
    }

    /**
     * Divides by 1024 until the value is below 1024 or the unit is GB; 1,572,864 gives 1536 KB,
     * then 1.5, printed as "1.5 MB", and 500 prints "500.0 B".
     */
    protected String getReadableFileSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        double value = size;
        for (; value >= 1024 && unit < units.length - 1; unit++) {
            value /= 1024;
        }
        // Locale.CHINA fixes the decimal separator as a point whatever the device locale.
        return String.format(Locale.CHINA, "%.1f %s", value, units[unit]);
    }

    /**
     * Creates the topic in the groups; then sendTopicSuccess or sendTopicFailed. The honor screens
     * leave the scope, flags, subject, score and the voice and video links at their defaults.
     */
    protected void createTopicAsync(List<Long> groupIds, int topicType, int scope, String title, String content,
                                    UploadAttachResult[] attaches, String award, boolean top, boolean notify, long subjectId,
                                    long honorId, int score, String voiceUrl, String videoUrl) {
        AppService.getInstance().createTopicAsync(groupIds, topicType, title, content, attaches, award, honorId, new IAsyncCallback<ApiDataResult<Long>>() {
            @Override
            public void onComplete(ApiDataResult<Long> result) {
                // Code 0 means success and data carries the new topic's id; any other code shows
                // the server's message.
                if (result.resultCode == 0) {
                    sendTopicSuccess(result.data);
                } else {
                    ToastyUtil.showError(result.resultMsg);
                    sendTopicFailed();
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                // String.valueOf turns a null message into the text "null" instead of throwing.
                ToastyUtil.showError(String.valueOf(error.error.getMessage()));
                sendTopicFailed();
            }
        });
    }

    /**
     * Receives the id of the topic just created.
     */
    protected abstract void sendTopicSuccess(long topicId);

    /**
     * Called after an error toast, whether the server refused or the call failed.
     */
    protected abstract void sendTopicFailed();
}
