/*
 * Lets the user pick honors from a filterable three-column grid and sends the picks back to the
 * calling screen. A caller starts it through one of the startSelectHonor methods, and beforeInit
 * turns their extras into mSelectedHonors. init then sets up the title bar, the three filter
 * spinners, the grid adapter and the confirm button, and it starts loading both the categories and
 * the first honor list. A filter change stores the new value in mType, mImpressId or mOwnerType
 * and starts a pull refresh, which reaches getHonorList through onRefresh and queries with those
 * fields. Tapping a cell toggles its honor in mSelectedHonors by id, and the confirm button
 * returns that list.
 */
package com.welnoto.ischool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.scwang.smartrefresh.header.PhoenixHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.Honor;
import com.welnoto.ischool.model.HonorCategory;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.MyHonorHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.angmarch.views.NiceSpinner;

public class ChooseHonorActivity extends ActivityBase implements OnRefreshListener{

    /**
     * Request code for opening ManageHonorActivity from the title bar; onActivityResult reacts
     * only to this code.
     */
    public static final int REQUEST_CODE = 0x1000;

    /**
     * Extra key under which the confirm button returns the selected list.
     */
    public static final String RESULT_DATA_HONOR_LIST = "result_honor_list";
    public static final String RESULT_DATA_HONOR_ID = "result_honor_id";
    public static final String RESULT_DATA_HONOR_URL = "result_honor_url";
    public static final String RESULT_DATA_HONOR_CONTENT = "result_honor_content";

    public static final String EXTRA_HONOR_ID = "honor_id";
    public static final String EXTRA_HONOR_LIST = "honor_list";

    private BaseRecyclerAdapter<Honor> mAdapter;
    /**
     * Passed to the adapter; getHonorList refills it in place rather than replacing it, so the
     * adapter keeps reading the same list.
     */
    private List<Honor> mHonors = new ArrayList<>();
    /**
     * Server categories with an "all" entry ensured by addAllType2Category, attached to the
     * category spinner so a spinner position indexes this list directly; null until getCategory's
     * response arrives.
     */
    private List<HonorCategory> mCategoryList;
    @BindView(R.id.choose_honor_title)
    TitleView mTitleView;
    @BindView(R.id.spinner_honor_type)
    NiceSpinner mSpinnerHonorType;
    @BindView(R.id.spinner_honor_category)
    NiceSpinner mSpinnerHonorCategory;
    @BindView(R.id.spinner_honor_owner)
    NiceSpinner mSpinnerHonorOwner;
    @BindView(R.id.honor_refresh)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.honor_recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.confirm_button)
    LinearLayout mConfirmButton;

    private int mType = -1; //荣誉类型(可选，默认全部荣耀)
    private int mImpressId = 0; //荣誉主分类ID(可选,默认全部分类)
    private int mOwnerType = 0; //荣誉拥有者(默认全部)
    private List<Honor> mSelectedHonors; //已选择的荣誉列表

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_choose_honor;
    }

    /**
     * 选择荣誉
     * @param fromActivity 启动界面
     * @param selectedHonors 已选择的荣誉列表
     * @param requestCode requestCode
     */
    public static void startSelectHonor(Activity fromActivity, List<Honor> selectedHonors, int requestCode) {
        Intent intent = new Intent(fromActivity, ChooseHonorActivity.class);
        // The list must be Serializable at runtime, such as an ArrayList, or this cast throws;
        // beforeInit reads it back under the same key.
        intent.putExtra(EXTRA_HONOR_LIST, (Serializable) selectedHonors);
        fromActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 选择荣誉
     * @param fromActivity 启动界面
     * @param selectedHonorId 已选择的荣誉Id
     * @param requestCode requestCode
     */
    public static void startSelectHonor(Activity fromActivity, long selectedHonorId, int requestCode) {
        Intent intent = new Intent(fromActivity, ChooseHonorActivity.class);
        // beforeInit turns this id into a placeholder Honor that carries only the id.
        intent.putExtra(EXTRA_HONOR_ID, selectedHonorId);
        fromActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        Intent intent = getIntent();
        if (intent != null) {
            mSelectedHonors = (List<Honor>) intent.getSerializableExtra(EXTRA_HONOR_LIST);
        }
        // Either extra may be absent, so fall back to an empty list, which keeps hasHonor and the
        // confirm result working with no preselection.
        if (mSelectedHonors == null) {
            mSelectedHonors = new ArrayList<>();
        }
        // A single preselected id is marked by an honor that holds just that id.
        if (intent != null && intent.hasExtra(EXTRA_HONOR_ID)) {
            Honor honor = new Honor();
            honor.id = intent.getLongExtra(EXTRA_HONOR_ID, 0);
            mSelectedHonors.add(honor);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The category request is asynchronous, so the category spinner stays empty until its
        // response lands.
        getCategory();

        mTitleView.setTitle(ResourceHelper.getString(R.string.choose_honor_title));
        mTitleView.setLeftButtonText(getResourceString(R.string.icon_back));
        mTitleView.setLeftButtonAsFinish(this);

        mTitleView.setRightButtonText(ResourceHelper.getString(R.string.icon_12));
        mTitleView.setRightButtonTextSize(25);
        mTitleView.changeRightButtonTextColor(getResourceColor(R.color.white1));
        // Opens the manage screen with the current categories; its result comes back through
        // onActivityResult under REQUEST_CODE.
        mTitleView.setRightButtonOnClickListener(v -> {
            ManageHonorActivity.start(this, mCategoryList, REQUEST_CODE);
        });

        // Spinner positions index this list, so the order fixes the mapping that onActivityResult
        // relies on: position 0 is the first type and position 1 the second.
        List<String> typeDataset = new LinkedList<>(Arrays.asList(
                ResourceHelper.getString(R.string.honor_type1),
                ResourceHelper.getString(R.string.honor_type2)));
        mSpinnerHonorType.attachDataSource(typeDataset);

        List<String> ownerDataset = new LinkedList<>(Arrays.asList(
                ResourceHelper.getString(R.string.honor_owner1),
                ResourceHelper.getString(R.string.honor_owner2, false),
                ResourceHelper.getString(R.string.honor_owner3)));
        mSpinnerHonorOwner.attachDataSource(ownerDataset);

        mRefreshLayout.setRefreshHeader(new PhoenixHeader(this));
        mRefreshLayout.setOnRefreshListener(this);
        // Vertical grid with three honors per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3,RecyclerView.VERTICAL,false));
        mAdapter = new BaseRecyclerAdapter<Honor>(this, mHonors, R.layout.view_honor_item) {
            @Override
            public void convert(BaseRecyclerHolder holder, Honor honor, int position, boolean payload) {
                RelativeLayout rootLayout = holder.getView(R.id.root_layout);
                ImageView honorView = holder.getView(R.id.honor_img);
                TextView nameView = holder.getView(R.id.honor_name);
                IconTextView flagView = holder.getView(R.id.choose_flag);
                GlideUtil.setRawImage(honor.icon,honorView);
                nameView.setText(honor.name);
                // hasHonor matches by id only, so a placeholder built from EXTRA_HONOR_ID still
                // flags the loaded honor with the same id.
                if (hasHonor(honor)) {
                    flagView.setVisibility(View.VISIBLE);
                } else {
                    flagView.setVisibility(View.GONE);
                }
                rootLayout.setOnClickListener(v -> {
                    if (hasHonor(honor)) {
                        removeHonor(honor);
                    } else {
                        // Label stored on the honor when it is picked, built from the current type
                        // spinner text; type text "A" and name "B" give "A:B".
                        honor.content = mSpinnerHonorType.getText() + ":" + honor.name;
                        mSelectedHonors.add(honor);
                    }
                    // Rebinds only this cell so convert re-checks hasHonor and shows or hides the
                    // flag; position is the one captured when the cell was bound.
                    notifyItemChanged(position);
                });
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        mSpinnerHonorType.addOnItemClickListener((parent, view, position, id) -> {
            // The type comes from the label text; mType is set before autoRefresh so the resulting
            // getHonorList call uses the new value, and an unchanged choice skips the reload.
            int type = MyHonorHelper.getHonorType(typeDataset.get(position));
            if(type != mType){
                mType = type;
                mRefreshLayout.autoRefresh();
            }
        });
        mSpinnerHonorCategory.addOnItemClickListener((parent, view, position, id) -> {
            // mCategoryList is the same list that is attached to the spinner, so the clicked
            // position picks its category directly.
            int impressId = mCategoryList.get(position).id;
            if(impressId != mImpressId){
                mImpressId = impressId;
                mRefreshLayout.autoRefresh();
            }
        });

        mSpinnerHonorOwner.addOnItemClickListener((parent, view, position, id) -> {
            int ownerType = MyHonorHelper.getOwnerType(ownerDataset.get(position));
            if(ownerType != mOwnerType){
                mOwnerType = ownerType;
                mRefreshLayout.autoRefresh();
            }
        });

        mConfirmButton.setOnClickListener(v -> {
            Intent data = new Intent();
            // Sends the selection under RESULT_DATA_HONOR_LIST with result code 100 rather than
            // RESULT_OK, so callers must test for 100.
            data.putExtra(ChooseHonorActivity.RESULT_DATA_HONOR_LIST, (Serializable) mSelectedHonors);
            setResult(100, data);
            finish();
        });

        // The first load is called directly rather than through the refresh header.
        getHonorList();
    }

    /**
     * 获取荣誉主分类列表
     */
    private void getCategory(){
        AppService.getInstance().getHonorMainCategoryListAsync(new IAsyncCallback<ApiDataResult<List<HonorCategory>>>() {

            @Override
            public void onComplete(ApiDataResult<List<HonorCategory>> result) {
                // A null or failed result leaves mCategoryList and the spinner unset, and onError
                // does nothing either.
                if (result == null) {
                    return;
                }
                if (result.resultCode == 0) {
                    if (result.data != null) {
                        // The returned list is result.data itself, with an "all" entry added at
                        // the front if it had none.
                        mCategoryList = addAllType2Category(result.data);
                        mSpinnerHonorCategory.attachDataSource(mCategoryList);
                    }
                }
            }

            @Override
            public void onError(ErrorInfo error) {

            }
        });
    }

    /**
     * 若荣誉分类列表中没有全部分类，则在首位添加
     * id为0，name为honor_category1
     * @param categoryList 分类列表
     * @return 添加完成后的分类列表
     */
    private List<HonorCategory> addAllType2Category(List<HonorCategory> categoryList){
        boolean containsAllType = false;
        // Matching is by name against this string, not by id.
        String allCategoryStr = getString(R.string.honor_category1);
        int size = categoryList.size();
        for(int i=0; i<size; i++){
            if(allCategoryStr.equals(categoryList.get(i).name)){
                containsAllType = true;
                // Setting i to size ends the loop after the first match.
                i = size;
            }
        }
        if (!containsAllType) {
            HonorCategory honorCategory = new HonorCategory();
            honorCategory.id = 0;
            honorCategory.name = allCategoryStr;
            // Prepended with id 0, which equals the default mImpressId, so position 0 means all
            // categories; a server list [A, B] becomes [all, A, B].
            categoryList.add(0, honorCategory);
        }
        return categoryList;
    }

    private void getHonorList(){
        AppService.getInstance().getMyHonorListAsync(mType, mImpressId, mOwnerType, new IAsyncCallback<ApiDataResult<List<Honor>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Honor>> result) {
                // Runs before any result check, and onError does the same, so the refresh header
                // closes after a 1000 ms delay on every outcome.
                mRefreshLayout.finishRefresh(1000);

                if (result == null) {
                    return;
                }
                if (result.resultCode == 0) {
                    // The whole grid is replaced, but selections survive because mSelectedHonors
                    // is kept apart and matched by id.
                    mHonors.clear();
                    mHonors.addAll(result.data);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // On a failure code the grid keeps its previous rows and only a toast shows
                    // resultMsg.
                    ToastyUtil.showError(result.resultMsg);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                mRefreshLayout.finishRefresh(1000);
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Every autoRefresh from the spinners and onActivityResult ends up here, reloading with
        // the current filter fields.
        getHonorList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_CODE:
                if(resultCode != RESULT_OK){
                    break;
                }
                // Reads the type and refresh flag returned by ManageHonorActivity; nothing changes
                // unless the flag is true.
                int type = data.getIntExtra("honor_type_result", 0);
                boolean needRefresh = data.getBooleanExtra("honor_refresh_result", false);
                if(needRefresh){
                    if(type != mType){
                        // Maps the returned type to a spinner position, so -1 selects index 0 and
                        // -2 selects index 1; any other value changes mType but leaves the spinner
                        // as it is.
                        switch (type){
                            case -1:
                                mSpinnerHonorType.setSelectedIndex(0);
                                break;
                            case -2:
                                mSpinnerHonorType.setSelectedIndex(1);
                                break;
                        }
                        mType = type;
                    }
                    mImpressId = 0; //刷新页面时默认还原为全部分类
                    mOwnerType = 0;
                    // Index 0 is the id-0 "all" entry that addAllType2Category puts first,
                    // matching mImpressId = 0.
                    mSpinnerHonorCategory.setSelectedIndex(0);
                    mSpinnerHonorOwner.setSelectedIndex(0);
                    mRefreshLayout.autoRefresh();
                }
                break;
        }
    }

    /**
     * Linear scan comparing ids only, so a different Honor object with the same id counts as
     * selected.
     */
    private boolean hasHonor(Honor honor) {
        for (Honor item : mSelectedHonors) {
            if (item.id == honor.id) {
                return true;
            }
        }
        return false;
    }

    private void removeHonor(Honor honor) {
        for (Honor item : mSelectedHonors) {
            if (item.id == honor.id) {
                mSelectedHonors.remove(item);
                // Leaving the loop right after remove stops the list iterator from going on and
                // throwing ConcurrentModificationException; only the first entry with that id is
                // removed.
                break;
            }
        }
    }
}
