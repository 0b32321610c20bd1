/*
 * Links CircleDetailActivity's view fields to its layout and routes taps on three of those views
 * to chooseImage, editComment and sendComment. Those three views are also held in this class so
 * that unbind, after nulling the activity's fields, can detach their listeners. A second unbind
 * throws because the first one clears target.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aspsine.irecyclerview.IRecyclerView;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

public class CircleDetailActivity_ViewBinding implements Unbinder {
  private CircleDetailActivity target;

  /**
   * Held only so unbind can remove the click listener that was set on this view.
   */
  private View imageChooserView;
  private View commentView;
  private View sendCommentView;

  public CircleDetailActivity_ViewBinding(CircleDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final so the anonymous listeners below can call its methods.
   */
  public CircleDetailActivity_ViewBinding(final CircleDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.circle_detail_recycler, "field 'mRecyclerView'", IRecyclerView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.circle_detail_title, "field 'mTitleView'", TitleView.class);
    target.mEtCommentFull = Utils.findRequiredViewAsType(source, R.id.circle_detail_comment_full, "field 'mEtCommentFull'", EditText.class);
    target.mRlAttachLayout = Utils.findRequiredViewAsType(source, R.id.attach_layout, "field 'mRlAttachLayout'", RelativeLayout.class);
    target.mBGAPhotos = Utils.findRequiredViewAsType(source, R.id.send_comment_photos, "field 'mBGAPhotos'", BGASortableNinePhotoLayout.class);
    // The description names both the field and the method, so a missing view reports both in its
    // error.
    view = Utils.findRequiredView(source, R.id.image_chooser, "field 'mItvImageChooser' and method 'chooseImage'");
    target.mItvImageChooser = Utils.castView(view, R.id.image_chooser, "field 'mItvImageChooser'", IconTextView.class);
    imageChooserView = view;
    // DebouncingOnClickListener ignores further clicks until the next frame, so a quick double tap
    // runs chooseImage only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.circle_detail_comment, "field 'mTextComment' and method 'editComment'");
    target.mTextComment = Utils.castView(view, R.id.circle_detail_comment, "field 'mTextComment'", TextView.class);
    commentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editComment();
      }
    });
    view = Utils.findRequiredView(source, R.id.circle_detail_btn_send, "field 'mBtnSendComment' and method 'sendComment'");
    target.mBtnSendComment = Utils.castView(view, R.id.circle_detail_btn_send, "field 'mBtnSendComment'", Button.class);
    sendCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendComment();
      }
    });
  }

  @Override
  public void unbind() {
    CircleDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mTitleView = null;
    target.mEtCommentFull = null;
    target.mRlAttachLayout = null;
    target.mBGAPhotos = null;
    target.mItvImageChooser = null;
    target.mTextComment = null;
    target.mBtnSendComment = null;

    // The listeners hold the final target, so detaching them drops the views' path back to the
    // activity.
    imageChooserView.setOnClickListener(null);
    imageChooserView = null;
    commentView.setOnClickListener(null);
    commentView = null;
    sendCommentView.setOnClickListener(null);
    sendCommentView = null;
  }
}
