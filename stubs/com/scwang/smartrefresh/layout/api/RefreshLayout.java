// Small replacement of SmartRefreshLayout 1.x (not served here), written from the app's calls:
// the refresh layout interface handed to the listeners.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public interface RefreshLayout {

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableAutoLoadMore(boolean enabled);

    RefreshLayout setEnableHeaderTranslationContent(boolean enabled);

    RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener);

    /** 结束刷新 */
    RefreshLayout finishRefresh();

    /** 结束加载 */
    RefreshLayout finishLoadMore();

    /** 结束加载并标记没有更多数据 */
    RefreshLayout finishLoadMoreWithNoMoreData();

    /** 恢复“没有更多数据”的状态 */
    RefreshLayout resetNoMoreData();

    /** 自动刷新，返回是否开始了刷新 */
    boolean autoRefresh();
}
