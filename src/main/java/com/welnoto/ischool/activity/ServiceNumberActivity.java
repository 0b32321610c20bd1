/*
 * Shows the current user's publish accounts as a vertical list and opens a detail screen for the
 * tapped one. loadData fetches the accounts from the user database asynchronously, copies each
 * into a User, and refreshes the adapter. The item click handler reads that same list by position
 * and passes the chosen User to ServiceListActivity as the "data" extra.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnoto.ischool.R;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.PublishAccount;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class ServiceNumberActivity extends ActivityBase {
    @BindView(R.id.service_number_title)
    TitleView mTitleView;
    @BindView(R.id.service_number_recycler)
    RecyclerView mRecyclerView;

    private BaseRecyclerAdapter<User> mAdapter;
    /**
     * Backing rows for mAdapter. loadData rewrites it in place and the click handler reads it by
     * position, so the two stay in step only while this is the list the adapter was built with.
     */
    private List<User> mUserList;

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // Created here so that init can hand a non-null list to the adapter.
        mUserList = new ArrayList<>();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle("公众号");

        mAdapter = new BaseRecyclerAdapter<User>(this, mUserList, R.layout.layout_item_service) {
            @Override
            public void convert(BaseRecyclerHolder holder, User user, int position, boolean payloadsNotEmpty) {
                // Each row shows only the name and avatar URL; uid and signature ride along in the
                // User for the next screen.
                holder.setText(R.id.item_service_name, user.userName)
                        .setAvatarByUrl(R.id.item_service_avatar, user.icon);
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View itemView, int position) {
                Intent intent = new Intent(ServiceNumberActivity.this, ServiceListActivity.class);
                // The User itself is passed as the extra, so putExtra must accept its type as
                // parcelable or serializable.
                intent.putExtra("data", mUserList.get(position));
                startActivity(intent);
            }
        });

        loadData();
    }

    private void loadData() {
        UserDbService.getCurrentUserInstance().getPublishAccountAsync(new IAsyncCallback<List<PublishAccount>>() {
            @Override
            public void onComplete(List<PublishAccount> publishAccounts) {
                // A null result keeps the rows already shown, while an empty list clears them.
                // Fields map pid to uid, name to userName, logo to icon and introduction to
                // signature.
                if (publishAccounts != null) {
                    mUserList.clear();
                    for (PublishAccount account : publishAccounts) {
                        User user = new User();
                        user.uid = account.pid;
                        user.userName = account.name;
                        user.icon = account.logo;
                        user.signature = account.introduction;
                        mUserList.add(user);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @BindView fields from the inflated layout.
        ButterKnife.bind(this);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_service_number;
    }
}
