/*
 * Finds the title bar, list and empty view in ChildScoreActivity's layout and assigns them to its
 * fields, then sets all three to null on unbind. Each id comes from the same R class that the
 * field's @BindView names, which is why the empty view's id is fully qualified.
 */
package com.welnoto.ischool.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aspsine.irecyclerview.IRecyclerView;
import com.hkyc.shouxinparent.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

public class ChildScoreActivity_ViewBinding implements Unbinder {
  private ChildScoreActivity target;

  public ChildScoreActivity_ViewBinding(ChildScoreActivity target) {
    // With only the activity given, its window decor view is the root searched for the views.
    this(target, target.getWindow().getDecorView());
  }

  public ChildScoreActivity_ViewBinding(ChildScoreActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recycler'", IRecyclerView.class);
    // A missing view or a view of the wrong type raises an error that quotes the description
    // string.
    target.emptyView = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.child_score_emptyView, "field 'emptyView'", ListEmptyView.class);
  }

  @Override
  public void unbind() {
    ChildScoreActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.recycler = null;
    target.emptyView = null;
  }
}
