/*
 * Contract for a class-list fragment that shows waiting, history and make-up classes inside a
 * SmartRefreshLayout. The presenter side exposes refresh and load-more entry points and their
 * state flags.
 */
package com.vellerel.landiclassplatform.contract.callback;

import com.vellerel.landiclassplatform.adapter.ClassAdapter;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public interface NewClassFragmentCallback {
    interface View {

        /**
         * Unlike the two result callbacks below, this one carries no isRefresh flag.
         */
        void waitClassResult(ArrayList<CommonResultEntity> data, boolean status);


        /**
         * 回调等待或历史成功后的数据结构
         */
        void classHistoryResult(List<CommonResultEntity> data, boolean status, boolean isRefresh);

        /**
         * 回调补课成功
         */
        void makeupClassResult(List<CommonResultEntity> data, boolean status, boolean isRefresh);

        SmartRefreshLayout getSmartRefreshLayout();

    }

    interface Presenter {
        /**
         * 加载更多
         *
         * @param refresh true 刷新
         */
        void loadMoreData(final boolean refresh);

        /**
         * 获取刷新的状态
         */
        boolean isRefresh();

        /**
         * Companion to isRefresh for the load-more state.
         */
        boolean isLoadMore();

        /**
         * 下拉刷新
         */
        void refreshData();

        /**
         * adapter statement
         */
        void setClassAdapter(ClassAdapter adapter);
    }
}
