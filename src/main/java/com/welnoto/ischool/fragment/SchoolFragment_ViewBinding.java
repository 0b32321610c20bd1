/*
 * Fills the school fragment's view fields from the inflated view. Clicks on btnActivity,
 * tvSchoolActivityWhole, btnQA and tvSchoolQAWhole all go to the fragment's onClick through one
 * shared listener. unbind removes those four listeners and nulls every field, and it may run only
 * once.
 */
package com.welnoto.ischool.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListViewForScrollView;
import com.welnoto.ischool.view.TitleView;

public class SchoolFragment_ViewBinding implements Unbinder {
  private SchoolFragment target;

  public SchoolFragment_ViewBinding(final SchoolFragment target, View source) {
    this.target = target;

    // ButterKnife's debouncing listener ignores a click that arrives before its reset is posted to
    // the main thread. That flag is shared by all such listeners, so the four views also debounce
    // one another.
    DebouncingOnClickListener onClick = new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    };
    // findRequiredViewAsType throws IllegalStateException when the id is absent or the view has
    // another type; the quoted text names the field in that message.
    target.titleBar = Utils.findRequiredViewAsType(source, com.hkyc.shouxinparent.ischool.R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.btnActivity = Utils.findRequiredViewAsType(source, R.id.btn_activity, "field 'btnActivity' and method 'onClick'", LinearLayout.class);
    target.btnActivity.setOnClickListener(onClick);
    target.layoutSchoolAct = Utils.findRequiredViewAsType(source, R.id.layout_school_act, "field 'layoutSchoolAct'", LinearLayout.class);
    target.layoutSchoolActivityNo = Utils.findRequiredViewAsType(source, R.id.layout_school_activity_no, "field 'layoutSchoolActivityNo'", LinearLayout.class);
    target.tvSchoolActivityWhole = Utils.findRequiredViewAsType(source, R.id.tv_school_activity_whole, "field 'tvSchoolActivityWhole' and method 'onClick'", TextView.class);
    target.tvSchoolActivityWhole.setOnClickListener(onClick);
    target.btnQA = Utils.findRequiredViewAsType(source, R.id.btn_QA, "field 'btnQA' and method 'onClick'", LinearLayout.class);
    target.btnQA.setOnClickListener(onClick);
    target.layoutSchoolQa = Utils.findRequiredViewAsType(source, R.id.layout_school_qa, "field 'layoutSchoolQa'", LinearLayout.class);
    // Reads id layout_school_qa_no2, so a change to that layout id must be matched here.
    target.layoutSchoolQaNo = Utils.findRequiredViewAsType(source, R.id.layout_school_qa_no2, "field 'layoutSchoolQaNo'", LinearLayout.class);
    target.tvSchoolQAWhole = Utils.findRequiredViewAsType(source, R.id.tv_school_QA_whole, "field 'tvSchoolQAWhole' and method 'onClick'", TextView.class);
    target.tvSchoolQAWhole.setOnClickListener(onClick);
    target.recyclerAct = Utils.findRequiredViewAsType(source, R.id.recycler_act, "field 'recyclerAct'", RecyclerView.class);
    target.recyclerQa = Utils.findRequiredViewAsType(source, R.id.recycler_qa, "field 'recyclerQa'", ListViewForScrollView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    SchoolFragment target = this.target;
    // A second unbind throws, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Listeners are removed before the fields are nulled, because the fields are the only way to
    // reach the views. Removing them stops the views from still calling into the fragment.
    target.btnActivity.setOnClickListener(null);
    target.tvSchoolActivityWhole.setOnClickListener(null);
    target.btnQA.setOnClickListener(null);
    target.tvSchoolQAWhole.setOnClickListener(null);
    target.titleBar = null;
    target.btnActivity = null;
    target.layoutSchoolAct = null;
    target.layoutSchoolActivityNo = null;
    target.tvSchoolActivityWhole = null;
    target.btnQA = null;
    target.layoutSchoolQa = null;
    target.layoutSchoolQaNo = null;
    target.tvSchoolQAWhole = null;
    target.recyclerAct = null;
    target.recyclerQa = null;
    target.scrollView = null;
  }
}
