/*
 * Finds SchoolActivity's views under a given root and stores them in its fields; unbind() releases
 * them. Only the school icon and the school name get a click listener, and both call changeSchool
 * through one shared instance. The title, motto, banner, six item layouts and twelve section views
 * are bound without listeners. Bindings can be cleared once; a second unbind throws.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.TitleView;

public class SchoolActivity_ViewBinding implements Unbinder {
  private SchoolActivity target;

  /**
   * Takes the window's decor view as root, so the activity's layout must be set before this runs.
   */
  public SchoolActivity_ViewBinding(SchoolActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SchoolActivity_ViewBinding(final SchoolActivity target, View source) {
    this.target = target;

    // Both the icon and the name reuse this one listener, so tapping either starts the same school
    // change.
    DebouncingOnClickListener changeSchool = new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeSchool();
      }
    };
    // Every lookup throws when its id is missing or the view has another type; the quoted text
    // names the field in that error.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.mTitleBar, "field 'mTitleView'", TitleView.class);
    // The description mentions both the field and changeSchool because this view is stored and
    // also wired to that method.
    target.mSchoolIcon = Utils.findRequiredViewAsType(source, R.id.school_icon, "field 'mSchoolIcon' and method 'changeSchool'", CircleImageView.class);
    target.mSchoolIcon.setOnClickListener(changeSchool);
    target.mSchoolNameText = Utils.findRequiredViewAsType(source, R.id.school_name_text, "field 'mSchoolNameText' and method 'changeSchool'", TextView.class);
    target.mSchoolNameText.setOnClickListener(changeSchool);
    target.mSchoolMotto = Utils.findRequiredViewAsType(source, R.id.school_motto, "field 'mSchoolMotto'", TextView.class);
    target.mSchoolBanner = Utils.findRequiredViewAsType(source, R.id.school_banner, "field 'mSchoolBanner'", ImageView.class);
    // The six item layouts are stored only; this binding sets no listener on any of them.
    target.mItem1RL = Utils.findRequiredViewAsType(source, R.id.item1, "field 'mItem1RL'", RelativeLayout.class);
    target.mItem2RL = Utils.findRequiredViewAsType(source, R.id.item2, "field 'mItem2RL'", RelativeLayout.class);
    target.mItem3RL = Utils.findRequiredViewAsType(source, R.id.item3, "field 'mItem3RL'", RelativeLayout.class);
    target.mItem4RL = Utils.findRequiredViewAsType(source, R.id.item4, "field 'mItem4RL'", RelativeLayout.class);
    target.mItem5RL = Utils.findRequiredViewAsType(source, R.id.item5, "field 'mItem5RL'", RelativeLayout.class);
    target.mItem6RL = Utils.findRequiredViewAsType(source, R.id.item6, "field 'mItem6RL'", RelativeLayout.class);
    // Each section (news, dynamic, course, culture, class, introduction) has a text view here and
    // an image view below, all stored without listeners.
    target.mSchoolNewsText = Utils.findRequiredViewAsType(source, R.id.news_text, "field 'mSchoolNewsText'", TextView.class);
    target.mSchoolDynamicText = Utils.findRequiredViewAsType(source, R.id.dynamic_text, "field 'mSchoolDynamicText'", TextView.class);
    target.mSchoolCourseText = Utils.findRequiredViewAsType(source, R.id.course_text, "field 'mSchoolCourseText'", TextView.class);
    target.mSchoolCultureText = Utils.findRequiredViewAsType(source, R.id.culture_text, "field 'mSchoolCultureText'", TextView.class);
    target.mSchoolClassText = Utils.findRequiredViewAsType(source, R.id.class_text, "field 'mSchoolClassText'", TextView.class);
    target.mSchoolIntroductionText = Utils.findRequiredViewAsType(source, R.id.introduction_text, "field 'mSchoolIntroductionText'", TextView.class);
    // The image views for the same six sections follow in the same order as the text views above.
    target.mSchoolNews = Utils.findRequiredViewAsType(source, R.id.imgbtn_news, "field 'mSchoolNews'", ImageView.class);
    target.mSchoolDynamic = Utils.findRequiredViewAsType(source, R.id.imgbtn_dynamic, "field 'mSchoolDynamic'", ImageView.class);
    target.mSchoolCourse = Utils.findRequiredViewAsType(source, R.id.imgbtn_course, "field 'mSchoolCourse'", ImageView.class);
    target.mSchoolCulture = Utils.findRequiredViewAsType(source, R.id.imgbtn_culture, "field 'mSchoolCulture'", ImageView.class);
    target.mSchoolClass = Utils.findRequiredViewAsType(source, R.id.imgbtn_class, "field 'mSchoolClass'", ImageView.class);
    target.mSchoolIntroduction = Utils.findRequiredViewAsType(source, R.id.imgbtn_introduction, "field 'mSchoolIntroduction'", ImageView.class);
  }

  @Override
  public void unbind() {
    SchoolActivity target = this.target;
    // A second unbind finds target cleared and throws rather than touching views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the two views that got a listener need it removed, and this must happen before their
    // fields are nulled.
    target.mSchoolIcon.setOnClickListener(null);
    target.mSchoolNameText.setOnClickListener(null);
    // Nulling all stored fields leaves the activity holding no views after unbind; later reads see
    // null.
    target.mTitleView = null;
    target.mSchoolIcon = null;
    target.mSchoolNameText = null;
    target.mSchoolMotto = null;
    target.mSchoolBanner = null;
    target.mItem1RL = null;
    target.mItem2RL = null;
    target.mItem3RL = null;
    target.mItem4RL = null;
    target.mItem5RL = null;
    target.mItem6RL = null;
    target.mSchoolNewsText = null;
    target.mSchoolDynamicText = null;
    target.mSchoolCourseText = null;
    target.mSchoolCultureText = null;
    target.mSchoolClassText = null;
    target.mSchoolIntroductionText = null;
    target.mSchoolNews = null;
    target.mSchoolDynamic = null;
    target.mSchoolCourse = null;
    target.mSchoolCulture = null;
    target.mSchoolClass = null;
    target.mSchoolIntroduction = null;
  }
}
