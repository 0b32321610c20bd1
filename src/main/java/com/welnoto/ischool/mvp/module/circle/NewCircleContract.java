/*
 * Lists the view calls of a circle's topic list: first page or empty state, further pages and the
 * end of the list, delete and praise results, load errors, a recharge prompt and sign-in data.
 */
package com.welnoto.ischool.mvp.module.circle;

import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.model.SigninInfo;
import com.welnoto.ischool.model.TopicV2;

import java.util.List;

public interface NewCircleContract {
    interface View {
        void showError(String msg);

        void showSwipeLoading();

        void hideSwipeLoading();

        void getDataError();

        void setNoMoreData();

        void setNoData();

        void setTopicInfo(List<TopicV2> data);

        void addTopicInfo(List<TopicV2> data);

        void stopLoadMore();

        void deleteSuccess(int position);

        void praiseTopicSuccess(TopicV2 item, BaseRecyclerHolder holder);

        void needRecharge();

        void showSignInData(SigninInfo data);
    }
}
