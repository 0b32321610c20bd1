/*
 * A form for adding an honor. start passes the category list as a Serializable extra and launches
 * the screen for a result. init fills one spinner with two fixed honor types and another with the
 * categories. The save button checks the name, maps the two selections to a type number and a
 * category id, and sends them with addHonorAsync. Success returns the result and finishes; errors
 * show a toast and leave the form open.
 */
package com.welnoto.ischool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.HonorCategory;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds an honor of one's own, with its name, type and category. Saved, it returns RESULT_OK with
 * the honor's type (honor_type_result: -1 or -2) and honor_refresh_result true.
 */
public class ManageHonorActivity extends ActivityBase {
    private static final String EXTRA_CATEGORIES = "extra_categories";

    public static void start(Activity activity, List<HonorCategory> categories, int requestCode) {
        Intent intent = new Intent(activity, ManageHonorActivity.class);
        // The cast means the list must be Serializable at runtime, and so must each HonorCategory
        // for the extra to be written.
        intent.putExtra(EXTRA_CATEGORIES, (Serializable) categories);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_manage_honor;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void init(Bundle savedInstanceState) {
        TitleView title = findViewById(R.id.manage_honor_title);
        title.setLeftButtonAsFinish(this);
        title.setTitle(getString(R.string.manage_honor_title));
        List<HonorCategory> categories = (List<HonorCategory>) getIntent().getSerializableExtra(EXTRA_CATEGORIES);
        // A missing extra falls back to an empty list, so the spinner and the save logic still
        // work.
        if (categories == null) {
            categories = new ArrayList<>();
        }
        // An effectively final copy, so the click lambda can capture it.
        List<HonorCategory> categoryList = categories;
        Spinner type = findViewById(R.id.manage_honor_type);
        type.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                new String[]{getString(R.string.honor_type1), getString(R.string.honor_type2)}));
        Spinner category = findViewById(R.id.manage_honor_category);
        // ArrayAdapter labels each entry with its toString.
        category.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categoryList));
        EditText name = findViewById(R.id.manage_honor_name);
        findViewById(R.id.manage_honor_save).setOnClickListener(v -> {
            if (name.getText().toString().trim().isEmpty()) {
                ToastyUtil.showWarning(getString(R.string.manage_honor_name_empty));
                return;
            }
            // Position 0 gives -1 - 0 = -1 and position 1 gives -1 - 1 = -2, matching the two type
            // entries.
            int honorType = -1 - type.getSelectedItemPosition();
            // With no categories the id sent is 0; otherwise it is the id of the selected entry.
            int categoryId = categoryList.isEmpty() ? 0 : categoryList.get(category.getSelectedItemPosition()).id;
            AppService.getInstance().addHonorAsync(name.getText().toString().trim(), honorType, categoryId, new IAsyncCallback<ApiResult>() {
                @Override
                public void onComplete(ApiResult result) {
                    if (result.resultCode != 0) {
                        ToastyUtil.showError(result.resultMsg);
                        return;
                    }
                    // The caller gets only the chosen type and a refresh flag; the name and
                    // category are not returned.
                    setResult(RESULT_OK, new Intent().putExtra("honor_type_result", honorType).putExtra("honor_refresh_result", true));
                    finish();
                }

                @Override
                public void onError(ErrorInfo error) {
                    ToastyUtil.showError(String.valueOf(error.error.getMessage()));
                }
            });
        });
    }
}
