/*
 * Shows one school's profile: name, motto, crest, banner and up to six navigation tiles. It also
 * lets the user switch between the schools returned by the server. init builds the view with
 * placeholder images and click handlers, then fetches the school list asynchronously. On success
 * the list and a parallel name list are stored, the first school is selected and updateUI fills in
 * the screen. Tapping the name or crest opens a picker that changes the selected index, saves the
 * chosen school id to the user config and redraws. Each tile's click opens the navigation at its
 * position through SchemeParserManager.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.model.School;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SchoolActivity extends ActivityBase {
    @BindView(R.id.mTitleBar)
    TitleView mTitleView = null;
    @BindView(R.id.school_icon)
    CircleImageView mSchoolIcon;
    @BindView(R.id.school_name_text)
    TextView mSchoolNameText;
    @BindView(R.id.school_motto)
    TextView mSchoolMotto = null;
    @BindView(R.id.school_banner)
    ImageView mSchoolBanner = null;
    /**
     * The six rows item1 to item6 match navigation indexes 0 to 5 in order. updateUI shows a row
     * only when a non-null navigation exists at that index.
     */
    @BindView(R.id.item1)
    RelativeLayout mItem1RL = null;
    @BindView(R.id.item2)
    RelativeLayout mItem2RL = null;
    @BindView(R.id.item3)
    RelativeLayout mItem3RL = null;
    @BindView(R.id.item4)
    RelativeLayout mItem4RL = null;
    @BindView(R.id.item5)
    RelativeLayout mItem5RL = null;
    @BindView(R.id.item6)
    RelativeLayout mItem6RL = null;
    @BindView(R.id.news_text)
    TextView mSchoolNewsText = null;
    @BindView(R.id.dynamic_text)
    TextView mSchoolDynamicText = null;
    @BindView(R.id.course_text)
    TextView mSchoolCourseText = null;
    @BindView(R.id.culture_text)
    TextView mSchoolCultureText = null;
    @BindView(R.id.class_text)
    TextView mSchoolClassText = null;
    @BindView(R.id.introduction_text)
    TextView mSchoolIntroductionText = null;

    /**
     * The tappable tile icons, in the same index order as the rows. Each one's listener reads the
     * navigation at its own index.
     */
    @BindView(R.id.imgbtn_news)
    ImageView mSchoolNews = null;
    @BindView(R.id.imgbtn_dynamic)
    ImageView mSchoolDynamic = null;
    @BindView(R.id.imgbtn_course)
    ImageView mSchoolCourse = null;
    @BindView(R.id.imgbtn_culture)
    ImageView mSchoolCulture = null;
    @BindView(R.id.imgbtn_class)
    ImageView mSchoolClass = null;
    @BindView(R.id.imgbtn_introduction)
    ImageView mSchoolIntroduction = null;

    /**
     * Stays null until the first successful load. Each click handler checks for null and size
     * before indexing.
     */
    private List<School> mSchools = null;
    /**
     * Index into both mSchools and mSchoolNames. It is reset to 0 on every load and set from the
     * picker dialog.
     */
    private int mChooseIndex = 0;
    /**
     * Kept parallel to mSchools, in the same order, so the dialog's position indexes both lists.
     */
    private List<String> mSchoolNames = new ArrayList<>();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_school_info;
    }
    @Override
    protected boolean translucentStatusBar() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The view is set up first, so placeholders and listeners are in place before the async
        // result can call updateUI.
        initView();
        getSchoolInfo();
    }

    private void initView() {
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) mTitleView.getLayoutParams();
        // Shifts the title bar down by the status-bar height, to go with translucentStatusBar
        // returning true.
        titleLayoutParams.topMargin = ScreenUtil.getStatusBarHeight(this);
        mTitleView.setLayoutParams(titleLayoutParams);

        // Local defaults are shown until updateUI loads the server's images.
        Glide.with(this).load(R.drawable.school_default_bg).into(mSchoolBanner);
        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolIcon);
        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolNews);
        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolDynamic);
        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolCourse);
        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolCulture);
        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolClass);
        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolIntroduction);
        setTitle();
        setListener();
    }

    private void setTitle() {
        mTitleView.setLeftButtonAsFinish(this);
        // A transparent title colour leaves the title text invisible over the banner.
        mTitleView.setTitleColor(getResourceColor(R.color.transparent));
        mTitleView.showBottomLine(false);
    }

    private void setListener() {
        // The six listeners share one pattern, differing only in index (0 to 5). The guard makes a
        // tap do nothing until data has loaded, or when the school has too few navigations. For
        // example, a school with 3 navigations fails size()>3, so the culture tile (index 3) is
        // ignored.
        mSchoolNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mSchools!=null&&mSchools.size()>mChooseIndex
                        &&mSchools.get(mChooseIndex).navigations!=null
                        &&mSchools.get(mChooseIndex).navigations.size()>0
                        &&mSchools.get(mChooseIndex).navigations.get(0)!=null){
                    School.Navigation navigation = mSchools.get(mChooseIndex).navigations.get(0);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("title", navigation.name);
                    // The navigation's name becomes the title param for whatever screen showScheme
                    // opens from its uri.
                    SchemeParserManager.showScheme(SchoolActivity.this, navigation.uri, params);
                }
            }
        });

        // Index 1, second tile.
        mSchoolDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mSchools!=null&&mSchools.size()>mChooseIndex
                        &&mSchools.get(mChooseIndex).navigations!=null
                        &&mSchools.get(mChooseIndex).navigations.size()>1
                        &&mSchools.get(mChooseIndex).navigations.get(1)!=null){
                    School.Navigation navigation = mSchools.get(mChooseIndex).navigations.get(1);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("title", navigation.name);
                    SchemeParserManager.showScheme(SchoolActivity.this, navigation.uri, params);
                }
            }
        });

        // Index 2, third tile.
        mSchoolCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mSchools!=null&&mSchools.size()>mChooseIndex
                        &&mSchools.get(mChooseIndex).navigations!=null
                        &&mSchools.get(mChooseIndex).navigations.size()>2
                        &&mSchools.get(mChooseIndex).navigations.get(2)!=null){
                    School.Navigation navigation = mSchools.get(mChooseIndex).navigations.get(2);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("title", navigation.name);
                    SchemeParserManager.showScheme(SchoolActivity.this, navigation.uri, params);
                }
            }
        });

        // Index 3, fourth tile.
        mSchoolCulture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mSchools!=null&&mSchools.size()>mChooseIndex
                        &&mSchools.get(mChooseIndex).navigations!=null
                        &&mSchools.get(mChooseIndex).navigations.size()>3
                        &&mSchools.get(mChooseIndex).navigations.get(3)!=null){
                    School.Navigation navigation = mSchools.get(mChooseIndex).navigations.get(3);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("title", navigation.name);
                    SchemeParserManager.showScheme(SchoolActivity.this, navigation.uri, params);
                }
            }
        });

        // Index 4, fifth tile.
        mSchoolClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mSchools!=null&&mSchools.size()>mChooseIndex
                        &&mSchools.get(mChooseIndex).navigations!=null
                        &&mSchools.get(mChooseIndex).navigations.size()>4
                        &&mSchools.get(mChooseIndex).navigations.get(4)!=null){
                    School.Navigation navigation = mSchools.get(mChooseIndex).navigations.get(4);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("title", navigation.name);
                    SchemeParserManager.showScheme(SchoolActivity.this, navigation.uri, params);
                }
            }
        });

        // Index 5, sixth and last tile; navigations past index 5 have no tile.
        mSchoolIntroduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mSchools!=null&&mSchools.size()>mChooseIndex
                        &&mSchools.get(mChooseIndex).navigations!=null
                        &&mSchools.get(mChooseIndex).navigations.size()>5
                        &&mSchools.get(mChooseIndex).navigations.get(5)!=null){
                    School.Navigation navigation = mSchools.get(mChooseIndex).navigations.get(5);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("title", navigation.name);
                    SchemeParserManager.showScheme(SchoolActivity.this, navigation.uri, params);
                }
            }
        });
    }

    private void getSchoolInfo() {
        // The spinner is stopped first thing in the callback, on both the success and the error
        // path.
        showLoading(this);
        AppService.getInstance().getSchoolListAsync(new AsyncCallbackWrapper<ApiDataResult<List<School>>>() {
            @Override
            public void onComplete(ApiDataResult<List<School>> result) {
                stopLoading();
                // Code 0 means success. Null or empty data on success leaves the previous list,
                // index and UI unchanged.
                switch (result.resultCode) {
                    case 0:
                        if (result.data != null && result.data.size() > 0) {
                            mSchools = result.data;
                            mChooseIndex = 0;
                            // Rebuilt from scratch so the picker matches the new list and has no
                            // entries left from an earlier load.
                            mSchoolNames.clear();
                            for(int i = 0; i<mSchools.size();i++){
                                mSchoolNames.add(mSchools.get(i).name);
                            }
                            updateUI();
                        }
                        break;
                    // Any other code shows the server message and returns early, so
                    // super.onComplete runs only on the success path.
                    default:
                        Toast.makeText(SchoolActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                        return;
                }
                super.onComplete(result);
            }
        });
    }

    private void updateUI(){
        // Every row is hidden first, so rows from the previous school do not stay visible after a
        // switch. Going from a school with 6 navigations to one with 4 leaves rows 5 and 6 hidden.
        mItem1RL.setVisibility(View.INVISIBLE);
        mItem2RL.setVisibility(View.INVISIBLE);
        mItem3RL.setVisibility(View.INVISIBLE);
        mItem4RL.setVisibility(View.INVISIBLE);
        mItem5RL.setVisibility(View.INVISIBLE);
        mItem6RL.setVisibility(View.INVISIBLE);

        if(mSchools!=null&&mSchools.size()>mChooseIndex) {

            String name = mSchools.get(mChooseIndex).name;
            // Names longer than 6 characters are cut to their first 6 plus "...". An 8-character
            // name shows as 6 characters followed by "...".
            if(name.length()>6){
                name = name.substring(0,6)+"...";
            }
            mSchoolNameText.setText(name);

            // The crest URL is built with AttachHelper.getMmlogoUrl, but the banner field is
            // loaded as given. On failure each falls back to its default drawable.
            Glide.with(this).load(AttachHelper.getMmlogoUrl(mSchools.get(mChooseIndex).avatar)).error(R.drawable.xiaohui166).into(mSchoolIcon);
            mSchoolMotto.setText(mSchools.get(mChooseIndex).sign);
            Glide.with(this).load(mSchools.get(mChooseIndex).banner).error(R.drawable.school_default_bg).into(mSchoolBanner);

            if( mSchools.get(mChooseIndex).navigations!=null) {
                // Every navigation is visited, but only indexes 0 to 5 have a row. Later ones fall
                // to default, and null entries are skipped, so their rows stay hidden.
                for(int i = 0;i< mSchools.get(mChooseIndex).navigations.size();i++ ){
                    School.Navigation navigation = mSchools.get(mChooseIndex).navigations.get(i);
                    if(navigation!=null){
                        switch (i){
                            case 0:
                                mItem1RL.setVisibility(View.VISIBLE);
                                mSchoolNewsText.setText(navigation.name);
                                Glide.with(this).load(AttachHelper.getMmlogoUrl(navigation.avatar)).error(R.drawable.xiaohui166).into(mSchoolNews);
                                break;
                            case 1:
                                mItem2RL.setVisibility(View.VISIBLE);
                                mSchoolDynamicText.setText(navigation.name);
                                Glide.with(this).load(AttachHelper.getMmlogoUrl(navigation.avatar)).error(R.drawable.xiaohui166).into(mSchoolDynamic);
                                break;
                            case 2:
                                mItem3RL.setVisibility(View.VISIBLE);
                                mSchoolCourseText.setText(navigation.name);
                                Glide.with(this).load(AttachHelper.getMmlogoUrl(navigation.avatar)).error(R.drawable.xiaohui166).into(mSchoolCourse);
                                break;
                            case 3:
                                mItem4RL.setVisibility(View.VISIBLE);
                                mSchoolCultureText.setText(navigation.name);
                                Glide.with(this).load(AttachHelper.getMmlogoUrl(navigation.avatar)).error(R.drawable.xiaohui166).into(mSchoolCulture);
                                break;
                            case 4:
                                mItem5RL.setVisibility(View.VISIBLE);
                                mSchoolClassText.setText(navigation.name);
                                Glide.with(this).load(AttachHelper.getMmlogoUrl(navigation.avatar)).error(R.drawable.xiaohui166).into(mSchoolClass);
                                break;
                            case 5:
                                mItem6RL.setVisibility(View.VISIBLE);
                                mSchoolIntroductionText.setText(navigation.name);
                                Glide.with(this).load(AttachHelper.getMmlogoUrl(navigation.avatar)).error(R.drawable.xiaohui166).into(mSchoolIntroduction);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Bound to both the name text and the crest. Before a successful load mSchoolNames is empty,
     * so the dialog offers nothing to choose.
     */
    @OnClick({R.id.school_name_text,R.id.school_icon})
    public void changeSchool(){
        new MaterialDialog.Builder(this)
                .items(mSchoolNames)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // The dialog position indexes both mSchoolNames and mSchools because they
                        // are built in the same order. The chosen school's id is saved to the
                        // current user's config before the screen is redrawn.
                        mChooseIndex = which;
                        com.welnoto.ischool.config.UserConfig config = com.welnoto.ischool.config.UserConfig.getCurrentUserInstance();
                        config.setLastSelectedSchoolId(mSchools.get(which).id);
                        config.save();
                        updateUI();
                    }
                })
                .show();
    }
}
