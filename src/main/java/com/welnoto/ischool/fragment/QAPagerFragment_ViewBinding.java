/*
 * Finds the QA fragment's list and empty view in the inflated view and assigns them to its fields;
 * unbind clears both fields.
 */
package com.welnoto.ischool.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aspsine.irecyclerview.IRecyclerView;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;

public class QAPagerFragment_ViewBinding implements Unbinder {
  private QAPagerFragment target;

  public QAPagerFragment_ViewBinding(QAPagerFragment target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler_qa, "field 'recycler'", IRecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.qa_pager_emptyView, "field 'emptyView'", ListEmptyView.class);
  }

  @Override
  public void unbind() {
    QAPagerFragment target = this.target;
    // A second unbind throws, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.emptyView = null;
  }
}
