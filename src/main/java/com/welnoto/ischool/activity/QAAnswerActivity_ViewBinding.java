/*
 * Binds five view fields of a QAAnswerActivity to views looked up by id under a root view, and
 * clears them all again on unbind. Each lookup goes through ButterKnife's required-view helper,
 * which fails at bind time when a view is absent or of another type, and the string passed names
 * the field in that error.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class QAAnswerActivity_ViewBinding implements Unbinder {
  private QAAnswerActivity target;

  /**
   * Uses the window's decor view as the lookup root, so the activity's content view must already
   * be set when this runs.
   */
  public QAAnswerActivity_ViewBinding(QAAnswerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public QAAnswerActivity_ViewBinding(QAAnswerActivity target, View source) {
    this.target = target;

    target.ivAnswerAvatar = Utils.findRequiredViewAsType(source, R.id.iv_answer_avatar, "field 'ivAnswerAvatar'", ImageView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, com.hkyc.shouxinparent.ischool.R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.answerEdit = Utils.findRequiredViewAsType(source, R.id.answer_edit, "field 'answerEdit'", EditText.class);
    target.ivAnswerName = Utils.findRequiredViewAsType(source, R.id.iv_answer_name, "field 'ivAnswerName'", TextView.class);
    target.tvQuestion = Utils.findRequiredViewAsType(source, R.id.tv_question, "field 'tvQuestion'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is read and the field nulled before the views are released, so a second unbind
    // finds null and throws instead of clearing twice.
    QAAnswerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAnswerAvatar = null;
    target.titleBar = null;
    target.answerEdit = null;
    target.ivAnswerName = null;
    target.tvQuestion = null;
  }
}
