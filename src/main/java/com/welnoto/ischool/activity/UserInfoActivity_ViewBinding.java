/*
 * Finds UserInfoActivity's views under a root, stores eight of them in fields, and wires seven
 * clickable views to one onClick(View) handler that tells them apart by the view. The clickable
 * views are kept in clickViews so unbind() can remove their listeners, including the sign-out
 * button that has no field. unbind() runs once; a second call throws.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.TitleView;

public class UserInfoActivity_ViewBinding implements Unbinder {
  private UserInfoActivity target;

  /**
   * Holds one view per id in ids; its length of seven must equal the number of ids, or the loop
   * overruns it.
   */
  private final View[] clickViews = new View[7];

  public UserInfoActivity_ViewBinding(UserInfoActivity target) {
    // Uses the window's decor view as root, so the layout must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  public UserInfoActivity_ViewBinding(final UserInfoActivity target, View source) {
    this.target = target;

    target.ivUserinfoAvatar = Utils.findRequiredViewAsType(source, R.id.iv_userinfo_avatar, "field 'ivUserinfoAvatar'", ImageView.class);
    target.btnUserName = Utils.findRequiredViewAsType(source, R.id.btn_user_name, "field 'btnUserName'", CompositeButtonView.class);
    target.btnUserSign = Utils.findRequiredViewAsType(source, R.id.btn_user_sign, "field 'btnUserSign'", CompositeButtonView.class);
    target.btnUserPhone = Utils.findRequiredViewAsType(source, R.id.btn_user_phone, "field 'btnUserPhone'", CompositeButtonView.class);
    // This title bar's id comes from a different package's R class than the other ids.
    target.titleBar = Utils.findRequiredViewAsType(source, com.hkyc.shouxinparent.ischool.R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.btnUserGender = Utils.findRequiredViewAsType(source, R.id.btn_user_gender, "field 'btnUserGender'", CompositeButtonView.class);
    target.btnUserPassword = Utils.findRequiredViewAsType(source, R.id.btn_user_password, "field 'btnUserPassword'", CompositeButtonView.class);
    target.btnUserAvatar = Utils.findRequiredViewAsType(source, R.id.btn_user_avatar, "field 'btnUserAvatar'", LinearLayout.class);
    // Six ids match stored fields and are looked up again; btn_setting_signout is only clickable
    // and has no field.
    int[] ids = {R.id.btn_user_avatar, R.id.btn_user_name, R.id.btn_user_phone, R.id.btn_user_sign, R.id.btn_user_gender,
        R.id.btn_user_password, R.id.btn_setting_signout};
    for (int i = 0; i < ids.length; i++) {
      // Each lookup throws when the id is missing, with the quoted method name in the error.
      clickViews[i] = Utils.findRequiredView(source, ids[i], "method 'onClick'");
      // Each view gets its own debouncing listener, and all of them hand the tapped view to the
      // same handler.
      clickViews[i].setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
  }

  @Override
  public void unbind() {
    UserInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of running again.
    this.target = null;

    target.ivUserinfoAvatar = null;
    target.btnUserName = null;
    target.btnUserSign = null;
    target.btnUserPhone = null;
    target.titleBar = null;
    target.btnUserGender = null;
    target.btnUserPassword = null;
    target.btnUserAvatar = null;
    // The stored array still reaches every clickable view after the fields are nulled, including
    // sign-out.
    for (View view : clickViews) {
      view.setOnClickListener(null);
    }
  }
}
