/*
 * Lists school activities in a recycler. init wires the title bar and an adapter around the shared
 * events list, then asks the app service for activities; on success it appends them to that same
 * list and refreshes the adapter.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.ActivityAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.model.EventList;
import com.welnoto.ischool.model.EventModel;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * The school activities, latest first.
 */
public class ActivityAquareActivity extends ActivityBase {
    /**
     * The adapter holds this same list object, so filling it and calling notifyDataSetChanged is
     * what makes rows appear. It stays empty until the answer arrives.
     */
    private final List<EventModel> events = new ArrayList<>();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_aquare;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitleView title = findViewById(R.id.aquare_title);
        title.setLeftButtonAsFinish(this);
        title.setTitle(R.string.school_activity);
        RecyclerView list = findViewById(R.id.aquare_recycler);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new ActivityAdapter(R.layout.layout_item_school_activity, this, events));
        // Asks with the arguments 0, 50 and -1.
        AppService.getInstance().getSxActivitysAsync(0, 50, -1, new AsyncCallbackWrapper<ApiDataResult<EventList>>() {
            @Override
            public void onComplete(ApiDataResult<EventList> result) {
                // On a nonzero resultCode the server's message is shown and the list is left as it
                // was.
                if (result.resultCode != 0) {
                    ToastyUtil.showError(result.resultMsg);
                    return;
                }
                // Appends rather than replacing; init makes this call once per screen, so the list
                // starts empty here.
                events.addAll(result.data.events);
                list.getAdapter().notifyDataSetChanged();
            }
        });
    }
}
