/*
 * Links the seven view fields of ChooseHonorActivity to their layout views and unlinks them again.
 * The one-argument constructor searches the activity's decor view, while the two-argument one
 * searches any given root. unbind nulls every field and throws on a second call, because the first
 * call clears target.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

import org.angmarch.views.NiceSpinner;

public class ChooseHonorActivity_ViewBinding implements Unbinder {
  private ChooseHonorActivity target;

  public ChooseHonorActivity_ViewBinding(ChooseHonorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChooseHonorActivity_ViewBinding(ChooseHonorActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and it puts
    // the quoted field name in the error message.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.choose_honor_title, "field 'mTitleView'", TitleView.class);
    target.mSpinnerHonorType = Utils.findRequiredViewAsType(source, R.id.spinner_honor_type, "field 'mSpinnerHonorType'", NiceSpinner.class);
    target.mSpinnerHonorCategory = Utils.findRequiredViewAsType(source, R.id.spinner_honor_category, "field 'mSpinnerHonorCategory'", NiceSpinner.class);
    target.mSpinnerHonorOwner = Utils.findRequiredViewAsType(source, R.id.spinner_honor_owner, "field 'mSpinnerHonorOwner'", NiceSpinner.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.honor_refresh, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.honor_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mConfirmButton = Utils.findRequiredViewAsType(source, R.id.confirm_button, "field 'mConfirmButton'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ChooseHonorActivity target = this.target;
    // target is cleared just below, so a repeated unbind lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mSpinnerHonorType = null;
    target.mSpinnerHonorCategory = null;
    target.mSpinnerHonorOwner = null;
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mConfirmButton = null;
  }
}
