/*
 * Finds QACommunityActivity's views under a given root, stores them in its fields and wires its
 * buttons to its click handlers; unbind() undoes both. The ask button and "button" call handlers
 * that take no argument. The three spinner buttons share one listener that passes the tapped view
 * on, so onClick(View) must tell them apart by that view. Bindings can be cleared only once.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aspsine.irecyclerview.IRecyclerView;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.SpinnerButton;
import com.welnoto.ischool.view.TitleView;

public class QACommunityActivity_ViewBinding implements Unbinder {
  private QACommunityActivity target;

  /**
   * Uses the window's decor view as the root, so the activity's content view must already be set
   * or every lookup below fails.
   */
  public QACommunityActivity_ViewBinding(QACommunityActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public QACommunityActivity_ViewBinding(final QACommunityActivity target, View source) {
    this.target = target;

    // Each lookup throws when the id is absent or the view has another type, and the quoted text
    // names the field in that error; this title bar's id comes from a different package's R class.
    target.titleBar = Utils.findRequiredViewAsType(source, com.hkyc.shouxinparent.ischool.R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.qa_recycler, "field 'recycler'", IRecyclerView.class);
    target.mBtnAsk = Utils.findRequiredViewAsType(source, R.id.btn_ask, "field 'mBtnAsk' and method 'onViewClicked'", Button.class);
    // The debouncing listener drops repeated taps in quick succession, so one tap starts the ask
    // flow once.
    target.mBtnAsk.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button' and method 'onClick'", Button.class);
    target.button.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    // One listener serves all three spinners; the handler receives the tapped view to choose which
    // list order or filter applies.
    DebouncingOnClickListener spinners = new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    };
    target.btnSipnnerType = Utils.findRequiredViewAsType(source, R.id.btn_sipnner_type, "field 'btnSipnnerType' and method 'onClick'", SpinnerButton.class);
    target.btnSipnnerType.setOnClickListener(spinners);
    target.btnSipnnerHot = Utils.findRequiredViewAsType(source, R.id.btn_sipnner_hot, "field 'btnSipnnerHot' and method 'onClick'", SpinnerButton.class);
    target.btnSipnnerHot.setOnClickListener(spinners);
    target.btnSipnnerTime = Utils.findRequiredViewAsType(source, R.id.btn_sipnner_time, "field 'btnSipnnerTime' and method 'onClick'", SpinnerButton.class);
    target.btnSipnnerTime.setOnClickListener(spinners);
    target.layoutBtn = Utils.findRequiredViewAsType(source, R.id.layout_btn, "field 'layoutBtn'", LinearLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.circle_score_emptyView, "field 'emptyView'", ListEmptyView.class);
  }

  @Override
  public void unbind() {
    QACommunityActivity target = this.target;
    // A second unbind finds target already null and throws rather than touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Listeners are cleared before the fields are nulled, because the fields are the only way to
    // reach those views here.
    target.mBtnAsk.setOnClickListener(null);
    target.button.setOnClickListener(null);
    target.btnSipnnerType.setOnClickListener(null);
    target.btnSipnnerHot.setOnClickListener(null);
    target.btnSipnnerTime.setOnClickListener(null);
    // Nulling every field leaves the activity with no view references after unbind; code that runs
    // later finds null.
    target.titleBar = null;
    target.recycler = null;
    target.mBtnAsk = null;
    target.button = null;
    target.btnSipnnerType = null;
    target.btnSipnnerHot = null;
    target.btnSipnnerTime = null;
    target.layoutBtn = null;
    target.emptyView = null;
  }
}
