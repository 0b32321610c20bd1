/*
 * Finds SendTopicBaseActivity's text box and video view under the root it is given and stores
 * them; unbind() clears both once. No constructor here takes only the activity, so every caller
 * must pass the root view.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;

public class SendTopicBaseActivity_ViewBinding implements Unbinder {
  private SendTopicBaseActivity target;

  /**
   * Either lookup throws when its id is absent or has another type.
   */
  public SendTopicBaseActivity_ViewBinding(SendTopicBaseActivity target, View source) {
    this.target = target;

    target.mEditText = Utils.findRequiredViewAsType(source, R.id.send_topic_edit, "field 'mEditText'", EditText.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.send_topic_video_view, "field 'mVideoView'", ImageView.class);
  }

  @Override
  public void unbind() {
    SendTopicBaseActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;
    target.mVideoView = null;
  }
}
