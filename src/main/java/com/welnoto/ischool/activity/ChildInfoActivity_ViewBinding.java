/*
 * Finds the title bar and recycler view in ChildInfoActivity's layout and assigns them to its
 * fields, then sets them to null again on unbind.
 */
package com.welnoto.ischool.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hkyc.shouxinparent.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class ChildInfoActivity_ViewBinding implements Unbinder {
  private ChildInfoActivity target;

  public ChildInfoActivity_ViewBinding(ChildInfoActivity target) {
    // With only the activity given, its window decor view is the root searched for the views.
    this(target, target.getWindow().getDecorView());
  }

  public ChildInfoActivity_ViewBinding(ChildInfoActivity target, View source) {
    this.target = target;

    // The description string names the field in the error raised if the view is missing or of the
    // wrong type.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ChildInfoActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.recyclerView = null;
  }
}
