/*
 * Binds SettingActivity's view fields and click handling to views found under a given root view,
 * and undoes this on unbind. The constructor looks up each required view and casts it to the
 * field's type. For clickable views it attaches a debouncing listener that forwards to the
 * activity's onClick, and it keeps those views in fields so unbind can detach the listeners.
 * unbind must come after construction and only once: it clears the activity's fields and listeners
 * and then rejects a second call.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hkyc.shouxinparent.ischool.R;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.TitleView;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, which is how a repeated unbind is detected.
   */
  private SettingActivity target;

  /**
   * Views kept only so that unbind can remove their click listeners; chat, protocol and privacy
   * have no matching activity field.
   */
  private View settingSmsView;
  private View settingVersionView;
  private View settingHelpView;
  private View settingSuggestView;
  private View settingAboutView;
  private View settingSignoutView;
  private View settingChatView;
  private View settingProtocolView;
  private View settingPrivacyView;

  public SettingActivity_ViewBinding(SettingActivity activity) {
    // Uses the window's decor view as the search root, so every id must be somewhere in the
    // activity's view tree.
    this(activity, activity.getWindow().getDecorView());
  }

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups throw when an id is missing from source or the view has the wrong
    // type, and the description string names the field in that error.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    // These ids come from com.welnoto.ischool.R. titleBar uses the imported R class.
    target.checkBoxSettingSound = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.checkBox_setting_sound, "field 'checkBoxSettingSound'", CheckBox.class);
    target.checkBoxSettingShock = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.checkBox_setting_shock, "field 'checkBoxSettingShock'", CheckBox.class);
    // When a view is both a field and a click target, it is found once, cast for the field,
    // remembered for unbind and given the listener.
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_setting_sms, "field 'btnSettingSms' and method 'onClick'");
    target.btnSettingSms = Utils.castView(view, com.welnoto.ischool.R.id.btn_setting_sms, "field 'btnSettingSms'", CompositeButtonView.class);
    settingSmsView = view;
    // DebouncingOnClickListener ignores clicks that follow too closely after one already handled,
    // so a quick double tap does not start two screens or dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked view; the activity's onClick switches on its id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_setting_version, "field 'btnSettingVersion' and method 'onClick'");
    target.btnSettingVersion = Utils.castView(view, com.welnoto.ischool.R.id.btn_setting_version, "field 'btnSettingVersion'", CompositeButtonView.class);
    settingVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The record row is display-only and gets no listener.
    target.btnSettingRecord = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.btn_setting_record, "field 'btnSettingRecord'", CompositeButtonView.class);
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_setting_help, "field 'btnSettingHelp' and method 'onClick'");
    target.btnSettingHelp = Utils.castView(view, com.welnoto.ischool.R.id.btn_setting_help, "field 'btnSettingHelp'", CompositeButtonView.class);
    settingHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_setting_suggest, "field 'btnSettingSuggest' and method 'onClick'");
    target.btnSettingSuggest = Utils.castView(view, com.welnoto.ischool.R.id.btn_setting_suggest, "field 'btnSettingSuggest'", CompositeButtonView.class);
    settingSuggestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_setting_about, "field 'btnSettingAbout' and method 'onClick'");
    target.btnSettingAbout = Utils.castView(view, com.welnoto.ischool.R.id.btn_setting_about, "field 'btnSettingAbout'", CompositeButtonView.class);
    settingAboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_setting_signout, "field 'btnSettingSignout' and method 'onClick'");
    target.btnSettingSignout = Utils.castView(view, com.welnoto.ischool.R.id.btn_setting_signout, "field 'btnSettingSignout'", Button.class);
    settingSignoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.layoutSettingSms = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.layout_setting_sms, "field 'layoutSettingSms'", LinearLayout.class);
    // These three views are click targets only, so the description names just the method.
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_setting_chat, "method 'onClick'");
    settingChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_setting_protocol, "method 'onClick'");
    settingProtocolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_setting_privacy, "method 'onClick'");
    settingPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // A second call fails fast instead of working on cleared references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the activity drop its view references after unbind.
    target.titleBar = null;
    target.checkBoxSettingSound = null;
    target.checkBoxSettingShock = null;
    target.btnSettingSms = null;
    target.btnSettingVersion = null;
    target.btnSettingRecord = null;
    target.btnSettingHelp = null;
    target.btnSettingSuggest = null;
    target.btnSettingAbout = null;
    target.btnSettingSignout = null;
    target.layoutSettingSms = null;

    // Removing the listeners breaks the link from each view back to this activity before the
    // references are dropped.
    settingSmsView.setOnClickListener(null);
    settingSmsView = null;
    settingVersionView.setOnClickListener(null);
    settingVersionView = null;
    settingHelpView.setOnClickListener(null);
    settingHelpView = null;
    settingSuggestView.setOnClickListener(null);
    settingSuggestView = null;
    settingAboutView.setOnClickListener(null);
    settingAboutView = null;
    settingSignoutView.setOnClickListener(null);
    settingSignoutView = null;
    settingChatView.setOnClickListener(null);
    settingChatView = null;
    settingProtocolView.setOnClickListener(null);
    settingProtocolView = null;
    settingPrivacyView.setOnClickListener(null);
    settingPrivacyView = null;
  }
}
