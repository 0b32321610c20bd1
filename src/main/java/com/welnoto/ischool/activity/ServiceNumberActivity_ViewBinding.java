/*
 * Finds ServiceNumberActivity's title view and recycler under a root and stores them; unbind()
 * clears both. The one-argument constructor uses the window's decor view as the root, so the
 * layout must already be set. A second unbind throws.
 */
package com.welnoto.ischool.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class ServiceNumberActivity_ViewBinding implements Unbinder {
  private ServiceNumberActivity target;

  /**
   * Needs the activity's content view set before this runs, or both lookups fail.
   */
  public ServiceNumberActivity_ViewBinding(ServiceNumberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ServiceNumberActivity_ViewBinding(ServiceNumberActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.service_number_title, "field 'mTitleView'", TitleView.class);
    // Throws when the recycler id is absent or is not a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.service_number_recycler, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ServiceNumberActivity target = this.target;
    // target is nulled first, so any later unbind is refused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mRecyclerView = null;
  }
}
