/*
 * Shows a topic with its comments and lets the user add one. init reads the topic id, sets up an
 * adapter over rows and calls load, which puts the topic itself first in rows and its comments
 * after it. Sending a comment uploads any chosen photos first, posts the comment with the returned
 * URLs, then reloads. The send button is disabled during a send and enabled again by success or by
 * failed. If the current user wrote the topic, a delete button is offered; a delete sets deleted,
 * sets the result and finishes.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.event.CircleDeleteEvent;
import com.welnoto.ischool.extension.ViewExtensionsKt;
import com.welnoto.ischool.model.TopicComment;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.ubb.Ubb;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A topic above its comments, and a comment to write with photos from the album. Opened with the
 * topic's id and its position in the caller's list; after a comment or the delete of one's own
 * topic it returns RESULT_OK with extra_topic_position and extra_topic_deleted. A deleted topic is
 * also posted as a CircleDeleteEvent once this screen is destroyed, after the caller has dropped its
 * row, so the other lists reload.
 */
public class CircleDetailActivity extends ActivityBase {
    /**
     * The keys TOPIC_ID, TOPIC_SHOW_INPUT and TOPIC_POS are appended to this prefix, so a caller
     * must put its extras under the same full names.
     */
    private static final String EXTRA = "com.welnoto.ischool.mvp.config.GlobalConfig.";

    @BindView(R.id.circle_detail_recycler)
    IRecyclerView mRecyclerView;
    @BindView(R.id.circle_detail_title)
    TitleView mTitleView;
    @BindView(R.id.circle_detail_comment_full)
    EditText mEtCommentFull;
    @BindView(R.id.attach_layout)
    RelativeLayout mRlAttachLayout;
    @BindView(R.id.send_comment_photos)
    BGASortableNinePhotoLayout mBGAPhotos;
    @BindView(R.id.image_chooser)
    IconTextView mItvImageChooser;
    @BindView(R.id.circle_detail_comment)
    TextView mTextComment;
    @BindView(R.id.circle_detail_btn_send)
    Button mBtnSendComment;

    /**
     * Row 0 is the topic itself and the rest are its comments, in the order load adds them; the
     * adapter shares this list.
     */
    private final List<TopicComment> rows = new ArrayList<>();
    /**
     * Local paths of photos picked from the album, in pick order. sendComment uploads them, and
     * they are cleared once a comment is posted.
     */
    private final List<String> images = new ArrayList<>();
    private BaseRecyclerAdapter<TopicComment> adapter;
    private long topicId;
    /**
     * Set only after a successful delete; onDestroy reads it to decide whether to post the event.
     */
    private boolean deleted;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_circle_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The id is 0 when the caller passes none.
        topicId = getIntent().getLongExtra(EXTRA + "TOPIC_ID", 0);
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle(getString(R.string.circle_detail_title));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseRecyclerAdapter<TopicComment>(this, rows, R.layout.layout_item_comment) {
            @Override
            public void convert(BaseRecyclerHolder holder, TopicComment item, int position, boolean isScrolling) {
                // Each comment's content is UBB text converted with no length limit
                // (Integer.MAX_VALUE). The attachment view is hidden whenever getAttach returns
                // null.
                holder.setAvatarByUrl(R.id.comment_avatar, item.author.icon)
                        .setText(R.id.comment_name, item.author.userName)
                        .setText(R.id.comment_time, TimeUtils.millis2StringIschool(item.createTs))
                        .setText(R.id.comment_content, Ubb.fromUbb(item.content, true, Integer.MAX_VALUE))
                        .setTextMovementMethod(R.id.comment_content)
                        .setViewVisible(R.id.comment_attach, item.getAttach() == null ? View.GONE : View.VISIBLE);
                if (item.getAttach() != null) {
                    holder.setAttach(R.id.comment_attach, CircleDetailActivity.this, item.attaches);
                }
            }
        };
        mRecyclerView.setIAdapter(adapter);
        // A caller can ask for the input to open at once, showing the editor and soft keyboard
        // before the topic has loaded.
        if (getIntent().getBooleanExtra(EXTRA + "TOPIC_SHOW_INPUT", false)) {
            editComment();
        }
        load();
    }

    private void load() {
        AppService.getInstance().getTopicAsync(topicId, new IAsyncCallback<ApiDataResult<TopicV2>>() {
            @Override
            public void onComplete(ApiDataResult<TopicV2> result) {
                if (result.resultCode != 0) {
                    ToastyUtil.showError(result.resultMsg);
                    return;
                }
                // Clearing first makes each reload, such as the one after a comment, replace the
                // rows rather than add them a second time.
                rows.clear();
                rows.add(result.data);
                rows.addAll(result.data.comments);
                adapter.notifyDataSetChanged();
                // Delete is offered only when the topic author's uid equals the logged-in user's
                // uid.
                if (result.data.author.uid == AppService.getInstance().getCurrentUser().uid) {
                    mTitleView.setRightButtonText(getString(R.string.circle_delete));
                    mTitleView.setRightButtonOnClickListener(v -> confirmDelete());
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                ToastyUtil.showError(String.valueOf(error.error.getMessage()));
            }
        });
    }

    void chooseImage() {
        PhotoUtil.getIconFromPhoto(this);
    }

    void editComment() {
        mTextComment.setVisibility(View.GONE);
        mEtCommentFull.setVisibility(View.VISIBLE);
        mRlAttachLayout.setVisibility(View.VISIBLE);
        ViewExtensionsKt.showSKB(mEtCommentFull);
    }

    /** Uploads the chosen photos, if any, then posts the comment with them. */
    void sendComment() {
        String content = mEtCommentFull.getText().toString().trim();
        // Either text or at least one photo is needed; text made only of whitespace counts as
        // empty.
        if (content.isEmpty() && images.isEmpty()) {
            ToastyUtil.showWarning(getString(R.string.circle_comment_empty));
            return;
        }
        // Disabled so a second send cannot start while one is running; comment success and failed
        // enable it again.
        mBtnSendComment.setEnabled(false);
        if (images.isEmpty()) {
            comment(content, Collections.emptyList());
            return;
        }
        // Example: two picked paths become two files in one upload, and the URLs are then passed
        // on in the order of result.data.
        List<File> files = new ArrayList<>();
        for (String path : images) {
            files.add(new File(path));
        }
        AppService.getInstance().uploadAttachAsync(files, new IAsyncCallback<ApiDataResult<UploadAttachResult[]>>() {
            @Override
            public void onComplete(ApiDataResult<UploadAttachResult[]> result) {
                if (result.resultCode != 0) {
                    failed(result.resultMsg);
                    return;
                }
                List<String> urls = new ArrayList<>();
                for (UploadAttachResult attach : result.data) {
                    urls.add(attach.url);
                }
                comment(content, urls);
            }

            @Override
            public void onError(ErrorInfo error) {
                failed(error.error.getMessage());
            }
        });
    }

    /**
     * Posts the comment, passing 0 as the second argument. On success it clears the text and
     * photos, sets RESULT_OK with deleted false so the caller gets the topic position back, then
     * reloads the rows.
     */
    private void comment(String content, List<String> attaches) {
        AppService.getInstance().commentTopicAsync(topicId, 0, content, attaches, new IAsyncCallback<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                if (result.resultCode != 0) {
                    failed(result.resultMsg);
                    return;
                }
                mBtnSendComment.setEnabled(true);
                mEtCommentFull.setText("");
                images.clear();
                // Passing the emptied list clears the photo thumbnails.
                mBGAPhotos.setData(images);
                setResult(false);
                load();
            }

            @Override
            public void onError(ErrorInfo error) {
                failed(error.error.getMessage());
            }
        });
    }

    /**
     * Shared error path for upload and post failures: it enables the button again and shows a
     * fixed prefix followed by msg.
     */
    private void failed(String msg) {
        mBtnSendComment.setEnabled(true);
        ToastyUtil.showError(getString(R.string.circle_comment_failed) + msg);
    }

    private void confirmDelete() {
        new AlertDialog(this).builder().setTitle("警告").setMsg("确定删除这条评价内容吗？")
                .setPositiveButton("确认删除", v -> AppService.getInstance().deleteTopicAsync(topicId, new IAsyncCallback<ApiResult>() {
                    @Override
                    public void onComplete(ApiResult result) {
                        if (result.resultCode != 0) {
                            ToastyUtil.showError(result.resultMsg);
                            return;
                        }
                        // deleted and the result are set before finish, so the caller receives
                        // them and onDestroy posts the event.
                        deleted = true;
                        setResult(true);
                        finish();
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        ToastyUtil.showError(String.valueOf(error.error.getMessage()));
                    }
                })).setNegativeButton("取消", v -> {
                }).show();
    }

    private void setResult(boolean deleted) {
        // Echoes the caller's TOPIC_POS (0 when absent), so the caller can update or drop that
        // row.
        setResult(RESULT_OK, new Intent().putExtra("extra_topic_position", getIntent().getIntExtra(EXTRA + "TOPIC_POS", 0))
                .putExtra("extra_topic_deleted", deleted));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted after super.onDestroy, at the end of this screen's teardown.
        if (deleted) {
            EventBus.getDefault().post(new CircleDeleteEvent());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only album picks that return RESULT_OK add a photo. The path is resolved from the
        // returned Uri, and the thumbnails are reset to the whole list.
        if (requestCode == PhotoUtil.REQUEST_ALBUM && resultCode == RESULT_OK) {
            images.add(PhotoUtil.getImageUrlFromActivityResult(this, data.getData()));
            mBGAPhotos.setData(images);
        }
    }
}
