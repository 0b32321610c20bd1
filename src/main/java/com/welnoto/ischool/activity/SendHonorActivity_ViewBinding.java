/*
 * Binds SendHonorActivity's annotated fields and its onClick handler to views in its layout, on
 * top of the base class's binding. The constructor finds each required view by id, stores it in
 * the activity's field, and gives the five clickable views a debouncing listener that forwards to
 * onClick, keeping those views in fields. unbind clears the activity's fields, removes those
 * listeners and then calls the base unbind; a second call throws.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

public class SendHonorActivity_ViewBinding extends SendTopicBaseActivity_ViewBinding {
  /**
   * Held so unbind can clear its fields; set to null by unbind, which is how a repeat unbind is
   * detected.
   */
  private SendHonorActivity target;

  /**
   * Views that carry a click listener, kept so unbind can remove each one.
   */
  private View rlHonorImgView;
  private View rlHonorPersonView;
  private View picsView;
  private View photoView;
  private View videoView;

  /**
   * Searches from the window's decor view, so the activity's content view must already be set.
   */
  public SendHonorActivity_ViewBinding(SendHonorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SendHonorActivity_ViewBinding(final SendHonorActivity target, View source) {
    // The base binding runs first, so inherited fields are bound before this class's own.
    super(target, source);

    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.send_honor_title, "field 'mTitleView'", TitleView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.hkyc.shouxinparent.ischool.R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    // Looked up as a plain View first because this view both fills a field and gets a click
    // listener.
    view = Utils.findRequiredView(source, R.id.send_honor_img, "field 'mRlHonorImg' and method 'onClick'");
    target.mRlHonorImg = Utils.castView(view, R.id.send_honor_img, "field 'mRlHonorImg'", RelativeLayout.class);
    rlHonorImgView = view;
    // Each click forwards to the single onClick, which switches on the view id; the debouncing
    // listener drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvHonorContent = Utils.findRequiredViewAsType(source, R.id.send_honor_content, "field 'mTvHonorContent'", TextView.class);
    target.mIvHonorIcon1 = Utils.findRequiredViewAsType(source, R.id.send_honor_icon1, "field 'mIvHonorIcon1'", ImageView.class);
    target.mIvHonorIcon2 = Utils.findRequiredViewAsType(source, R.id.send_honor_icon2, "field 'mIvHonorIcon2'", ImageView.class);
    target.mIvHonorIcon3 = Utils.findRequiredViewAsType(source, R.id.send_honor_icon3, "field 'mIvHonorIcon3'", ImageView.class);
    target.mIvHonorIcon4 = Utils.findRequiredViewAsType(source, R.id.send_honor_icon4, "field 'mIvHonorIcon4'", ImageView.class);
    target.mIvHonorIcon5 = Utils.findRequiredViewAsType(source, R.id.send_honor_icon5, "field 'mIvHonorIcon5'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.send_honor_person_layout, "field 'mRlHonorPerson' and method 'onClick'");
    target.mRlHonorPerson = Utils.castView(view, R.id.send_honor_person_layout, "field 'mRlHonorPerson'", RelativeLayout.class);
    rlHonorPersonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvHonorPerson = Utils.findRequiredViewAsType(source, R.id.send_honor_person, "field 'mTvHonorPerson'", TextView.class);
    target.mPhotoLayout = Utils.findRequiredViewAsType(source, R.id.send_honor_photos, "field 'mPhotoLayout'", BGASortableNinePhotoLayout.class);
    target.mIconVoice = Utils.findRequiredViewAsType(source, R.id.send_topic_voice, "field 'mIconVoice'", IconTextView.class);
    target.mIconMore = Utils.findRequiredViewAsType(source, R.id.send_honor_more, "field 'mIconMore'", IconTextView.class);
    // These three buttons have no field in this class; only their listeners are bound.
    view = Utils.findRequiredView(source, R.id.send_topic_pics, "method 'onClick'");
    picsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_topic_photo, "method 'onClick'");
    photoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_topic_video, "method 'onClick'");
    videoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SendHonorActivity target = this.target;
    // A second unbind throws here rather than failing later on null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mRecyclerView = null;
    target.mRlHonorImg = null;
    target.mTvHonorContent = null;
    target.mIvHonorIcon1 = null;
    target.mIvHonorIcon2 = null;
    target.mIvHonorIcon3 = null;
    target.mIvHonorIcon4 = null;
    target.mIvHonorIcon5 = null;
    target.mRlHonorPerson = null;
    target.mTvHonorPerson = null;
    target.mPhotoLayout = null;
    target.mIconVoice = null;
    target.mIconMore = null;

    // Removing the listeners stops these views from keeping a reference to the activity.
    rlHonorImgView.setOnClickListener(null);
    rlHonorImgView = null;
    rlHonorPersonView.setOnClickListener(null);
    rlHonorPersonView = null;
    picsView.setOnClickListener(null);
    picsView = null;
    photoView.setOnClickListener(null);
    photoView = null;
    videoView.setOnClickListener(null);
    videoView = null;

    // Inherited fields are cleared last, after this class's own.
    super.unbind();
  }
}
