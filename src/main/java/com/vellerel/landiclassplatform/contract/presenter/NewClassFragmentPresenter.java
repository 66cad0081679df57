/*
 * Loads the class lists for the class screen: the waiting classes, the paged finished-class
 * history and the paged makeup classes, each fetched through Apis and handed to the view callback.
 * refreshData resets both page numbers to 1 and sends all three requests together. loadMoreData
 * sends one request for the next page of one of the two history lists. The shared flags isRefresh
 * and isLoadMore make each entry point refuse to start while either kind of load is in flight.
 * pendingRefreshRequests keeps isRefresh set until each of the three refresh requests has been
 * counted. Finished-class pages are merged with download progress saved in UserProfileManger
 * before they reach the view.
 */
package com.vellerel.landiclassplatform.contract.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vellerel.landiclassplatform.adapter.ClassAdapter;
import com.vellerel.landiclassplatform.contract.callback.NewClassFragmentCallback;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.ClassHistoryEntity;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.entity.DownloadHistoryProgressEntity;
import com.vellerel.landiclassplatform.entity.MakeupClassEntity;
import com.vellerel.landiclassplatform.entity.WaitingClassEntity;
import com.vellerel.landiclassplatform.event.HomeRefreshEvent;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NewClassFragmentPresenter implements NewClassFragmentCallback.Presenter {
    private ClassAdapter classAdapter;
    /**
     * This pretty-printing Gson is used only to log the waiting-list response.
     */
    private final Gson gson;
    private Context ctx;
    private static final String TAG = "NewClassFragmentP";

    private NewClassFragmentCallback.View callback;

    /**
     * Set by refreshData and cleared once pendingRefreshRequests drops to 0. While it is true,
     * refreshData and loadMoreData both show a toast and return.
     */
    private boolean isRefresh;
    /**
     * Set by loadMoreData and cleared by resetLoadStatus when that single request ends, on success
     * or on failure.
     */
    private boolean isLoadMore;
    // Refresh requests still pending; isRefresh is cleared when this reaches 0.
    private int pendingRefreshRequests;
    /**
     * The next finished-class page to request, counting from 1. It is reset to 1 on refresh and
     * advanced only when a page comes back non-empty, so an empty page is asked for again on the
     * next load-more.
     */
    private int finishClassPageNum = 1;
    /**
     * Follows the same paging rule as finishClassPageNum, for the makeup class list.
     */
    private int makeupClassPageNum = 1;


    public NewClassFragmentPresenter(Context ctx, NewClassFragmentCallback.View callback) {
        this.ctx = ctx;
        this.callback = callback;
        gson = new GsonBuilder().setPrettyPrinting().create();
    }

    @Override
    public void setClassAdapter(ClassAdapter classAdapter) {
        this.classAdapter = classAdapter;
    }

    @Override
    public void refreshData() {
        // A refresh and a load-more never overlap, because either one in progress blocks both
        // entry points.
        if (isRefresh) {
            ToastUtil.showShort("正在刷新中，请稍后");
            return;
        }
        if (isLoadMore) {
            ToastUtil.showShort("正在加载中，请稍后");
            return;
        }

        isRefresh = true;
        // There is one count for each request sent below. Example: the waiting list succeeds
        // (3→2), the finished page fails and passes through resetLoadStatus (2→1), then the makeup
        // page succeeds (1→0) and isRefresh becomes false.
        pendingRefreshRequests = 3;
        // Paging restarts at 1, so the refresh fetches the first page of each history list.
        finishClassPageNum = 1;
        makeupClassPageNum = 1;

        recoverSmartRefreshLayout();
        LogUtil.i(TAG, "NewClassFragmentP Method refreshData");

        // The waiting list, finished page and makeup page requests are all sent at once. isRefresh
        // is cleared only after all three have completed.
        Apis.getInstance().getClassList(ctx, new AsyncHttpClientUtil.RestResponseHandler<WaitingClassEntity>() {
            @Override
            public void onStart() {
                super.onStart();
                EventBus.getDefault().post(new HomeRefreshEvent(true));
            }

            @Override
            public void onSuccess(WaitingClassEntity waitingClassEntity) {
                // The entity is logged before the null check; for a null response Gson writes the
                // JSON literal null.
                LogUtil.i(TAG, gson.toJson(waitingClassEntity));
                if (waitingClassEntity == null) {
                    LogUtil.e(TAG, "NewClassFragmentP Method getClassList onSuccess waitingClassEntity is null");
                    waitClassResultFailure();
                    return;
                }

                WaitingClassEntity.Data data = waitingClassEntity.data;
                if(null == data) {
                    waitClassResultFailure();
                    LogUtil.e(TAG, "NewClassFragmentP Method getClassList onSuccess data is null");
                    return;
                }

                ArrayList<CommonResultEntity> result = data.result;
                if (result == null) {
                    waitClassResultFailure();
                    LogUtil.e(TAG, "NewClassFragmentP  Method  getClassList onSuccess result is null");
                    return;
                }

                // This request is counted as done here when all three null checks pass; every
                // failure path counts it through waitClassResultFailure.
                if (isRefresh && --pendingRefreshRequests <= 0) isRefresh = false;
                // The true flag marks success. The waiting-list failure paths never call the view;
                // they only count the request and post the refresh-ended event.
                callback.waitClassResult(result, true);
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                super.onFailed(baseEntity);
                LogUtil.e(TAG, "NewClassFragmentP getClassList onFailed\tentity.getErrorMsg():" + baseEntity.getErrorMsg());
                waitClassResultFailure();
            }

            @Override
            public void onFinish() {
                LogUtil.i(TAG, "className:NewClassFragmentPresenter methodName:onFinish\t");
                super.onFinish();
                EventBus.getDefault().post(new HomeRefreshEvent(false));
            }


        });

        // Passing true marks both first pages as refresh results, both for the view and for the
        // failure helpers.
        if (null == classAdapter) {
            finishClassLoadMoreRequest(true);
            makeupClassLoadMoreRequest(true);
        } else {
            finishClassLoadMoreRequest(true);
            makeupClassLoadMoreRequest(true);
        }
    }

    // Clears the layout's "no more data" state so loading more works again after a refresh
    private void recoverSmartRefreshLayout() {
        SmartRefreshLayout smartRefreshLayout = callback.getSmartRefreshLayout();

        if (null == smartRefreshLayout) {
            return;
        }
        smartRefreshLayout.resetNoMoreData();
    }

    /**
     * Fetches page finishClassPageNum of the finished-class history, 20 items per page. The
     * isRefresh parameter shadows the field and is captured by the handler, so the view is told
     * whether the page belongs to a refresh even if the field has changed by the time the response
     * arrives.
     */
    private void finishClassLoadMoreRequest(boolean isRefresh) {
        Apis.getInstance().getClassHistory(ctx, finishClassPageNum, 20, new AsyncHttpClientUtil.RestResponseHandler<ClassHistoryEntity>() {
            @Override
            public void onSuccess(ClassHistoryEntity classHistoryEntity) {

                if (classHistoryEntity == null) {
                    LogUtil.e(TAG, "NewClassFragmentP Method getClassHistory onSuccess is null");
                    waitClassHistoryFailure(isRefresh);
                    return;
                }

                ClassHistoryEntity.Data data = classHistoryEntity.data;
                if(null == data) {
                    LogUtil.e(TAG, "NewClassFragmentP Method getClassHistory onSuccess");
                    waitClassHistoryFailure(isRefresh);
                    return;
                }

                List<CommonResultEntity> result = data.result;
                if (result == null) {
                    LogUtil.e(TAG, "NewClassFragmentP Method getClassHistory  onSuccess result is null");
                    waitClassHistoryFailure(isRefresh);
                    return;
                }

                // The page number advances only after every null check passes and the page has at
                // least one item.
                if (result.size() > 0) finishClassPageNum++;

                // This counts the request toward the refresh, or ends the load-more, before the
                // view is called.
                resetLoadStatus();
                // Saved download progress is written onto the entities in place before the list
                // goes to the view.
                setDownloadHistory(result);
                callback.classHistoryResult(result, true, isRefresh);
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                super.onFailed(baseEntity);
                LogUtil.e(TAG, "NewClassFragmentP getClassHistory onFailed\tentity.getErrorMsg():" + baseEntity.getErrorMsg());
                waitClassHistoryFailure(isRefresh);
            }

            @Override
            public void onFinish() {
                EventBus.getDefault().post(new HomeRefreshEvent(false));
                super.onFinish();
            }


        });
    }

    /**
     * Follows the same flow and paging as finishClassLoadMoreRequest, for makeup lessons, except
     * that the results are not merged with saved download progress.
     */
    private void makeupClassLoadMoreRequest(boolean isRefresh) {
        Apis.getInstance().getMakeUpLessons(ctx, makeupClassPageNum, 20, new AsyncHttpClientUtil.RestResponseHandler<MakeupClassEntity>() {

            @Override
            public void onSuccess(MakeupClassEntity makeupClassEntity) {

                if (makeupClassEntity == null) {
                    LogUtil.e(TAG, "className:NewClassFragmentP methodName:makeupClassLoadMoreRequest->onSuccess\tmakeupClassEntity is null");
                    makeupClassHistoryFailure(isRefresh);
                    return;
                }

                MakeupClassEntity.Data data = makeupClassEntity.data;
                if (data == null) {
                    LogUtil.e(TAG, "className:NewClassFragmentP methodName:makeupClassLoadMoreRequest->onSuccess\tdatq is null");
                    makeupClassHistoryFailure(isRefresh);
                    return;
                }

                List<CommonResultEntity> result = data.result;
                if (result == null) {
                    LogUtil.e(TAG, "className:NewClassFragmentP methodName:makeupClassLoadMoreRequest->onSuccess\tresult is null");
                    makeupClassHistoryFailure(isRefresh);
                    return;
                }

                if (result.size() > 0) makeupClassPageNum++;
                resetLoadStatus();
                callback.makeupClassResult(result, true, isRefresh);
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                super.onFailed(baseEntity);
                LogUtil.e(TAG, "className:NewClassFragmentP methodName: makeupClassLoadMoreRequest->onFailed\t" + baseEntity.getErrorMsg());
                LogUtil.e(TAG, "className:NewClassFragmentPresenter methodName:onFailed\t" + baseEntity.getErrorMsg());
                makeupClassHistoryFailure(isRefresh);
            }

            @Override
            public void onFinish() {
                LogUtil.i(TAG, "className:NewClassFragmentPresenter methodName:onFinish\t");
                super.onFinish();
                EventBus.getDefault().post(new HomeRefreshEvent(false));
            }


        });
    }

    /**
     * Copies the saved download progress and status onto the matching classes in the list.
     *
     * @param list classes to update
     */
    private void setDownloadHistory(List<CommonResultEntity> list) {
        LogUtil.d(TAG, "dataProgress");
        List<DownloadHistoryProgressEntity> downloadHistoryProgressEntityList = UserProfileManger.getInstance().getDownloadProgress();
        // With no saved progress, the list goes on to the view unchanged.
        if (downloadHistoryProgressEntityList == null || downloadHistoryProgressEntityList.size() == 0) {
            return;
        }

        // For each class, the first saved record with a matching classId wins. Classes with an
        // empty id or no match keep their own progress and status. The cost is the list size times
        // the record count.
        for (CommonResultEntity entity : list) {
            String id = entity.id;
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            for (DownloadHistoryProgressEntity downloadHistoryProgressEntity : downloadHistoryProgressEntityList) {
                if (id.equals(downloadHistoryProgressEntity.classId)) {
                    entity.progress = downloadHistoryProgressEntity.progress;
                    entity.downloadStatus = downloadHistoryProgressEntity.status;
                    break;
                }
            }
        }
    }

    /**
     * Counts the waiting-list request as done without calling the view, then posts
     * HomeRefreshEvent(false), which onFinish may post again.
     */
    private void waitClassResultFailure() {
        if (isRefresh && --pendingRefreshRequests <= 0) {
            isRefresh = false;
        }
        EventBus.getDefault().post(new HomeRefreshEvent(false));
    }

    /**
     * Sends a null list with a false success flag, so the view can tell a failure from an empty
     * page. It then releases the load flags just as a success does.
     */
    private void waitClassHistoryFailure(boolean isRefresh) {
        callback.classHistoryResult(null, false, isRefresh);
        resetLoadStatus();
    }

    private void makeupClassHistoryFailure(boolean isRefresh) {
        callback.makeupClassResult(null, false, isRefresh);
        resetLoadStatus();
    }

    /**
     * Clears the load-more flag, and the refresh flag once the last refresh request has ended.
     */
    private void resetLoadStatus() {
        // The isRefresh guard keeps load-more requests from touching the counter. Load-more starts
        // only while isRefresh is false, and refreshData refuses to start during a load-more.
        if (isRefresh && --pendingRefreshRequests <= 0) {
            isRefresh = false;
        }
        if (isLoadMore) {
            isLoadMore = false;
        }

    }

    // true loads more finished classes, false loads more makeup classes
    @Override
    public void loadMoreData(boolean isFinishClass) {
        // This is the same pair of guards as refreshData, in the same order.
        if (isRefresh) {
            ToastUtil.showShort("正在刷新中，请稍后");
            return;
        }
        if (isLoadMore) {
            ToastUtil.showShort("正在加载中，请稍后");
            return;
        }

        isLoadMore = true;
        if (isFinishClass) {
            // Passing false marks the page as a load-more result for the view, and keeps its
            // completion out of the refresh count.
            finishClassLoadMoreRequest(false);
        } else {
            makeupClassLoadMoreRequest(false);
        }
    }

    @Override
    public boolean isRefresh() {
        return isRefresh;
    }

    @Override
    public boolean isLoadMore() {
        return isLoadMore;
    }
}
