/*
 * Shows a paged list of classes whose sticky header switches between finished classes and classes
 * still to be made up. The presenter fetches each list and reports back through waitClassResult,
 * classHistoryResult and makeupClassResult, which feed ClassAdapter and close the loading state of
 * the single SmartRefreshLayout. Both lists share that layout, so each keeps its own no-more-data
 * flag, and the flag is restored when the header tab switches and an animated indicator slides
 * under the chosen label. EventMakeup events are forwarded to HomeActivity, and setData writes a
 * returned lesson state into the matching list entry and redraws its row. The presenter must exist
 * before initView runs, because setting up the list hands the adapter to the presenter and then
 * starts the first fetch.
 */
package com.vellerel.landiclassplatform.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.HomeActivity;
import com.vellerel.landiclassplatform.adapter.ClassAdapter;
import com.vellerel.landiclassplatform.contract.callback.NewClassFragmentCallback;
import com.vellerel.landiclassplatform.contract.presenter.NewClassFragmentPresenter;
import com.vellerel.landiclassplatform.entity.CommonLessonStateEntity;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.entity.LessonCloseLoopStateEntity;
import com.vellerel.landiclassplatform.event.EventMakeup;
import com.vellerel.landiclassplatform.interfaces.playback.CustomScrollListener;
import com.vellerel.landiclassplatform.utils.ConvertUtils;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.recyclerview.StickHeaderItemDecoration;
import com.vellerel.landiclassplatform.widgets.recyclerview.flowdrag.FlowDragLayoutManager;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * description:翻页课程列表
 */

public class NewClassFragment extends BaseFragment implements
        NewClassFragmentCallback.View, View.OnClickListener,
        StickHeaderItemDecoration.StickyHeaderChangeListener {

    private static final String TAG = "NewClassFragment";
    /**
     * 页面是否处于前台：onStart 时置为 true，onPause 时置为 false
     */
    public static boolean isInForeground = false;

    private TextView tvClassFinished;
    private View includeHeaderFinishMakeup;
    private TextView tvClassMakeup;
    private FrameLayout flClassIndicator;
    /**
     * A new animator is built on every tab switch and stored here, so only the latest one is
     * referenced.
     */
    private ObjectAnimator translationXAnimator;
    /**
     * 是否在已上课程中->用于待补课程和已上课程的切换逻辑判断
     */
    private boolean isInFinishedClass = true;
    private RelativeLayout rootView;
    private View topView;
    private ClassAdapter classAdapter;
    private NewClassFragmentCallback.Presenter presenter;
    private SmartRefreshLayout smartRefreshLayout;
    private MaterialHeader materialHeader;
    private ClassicsFooter classicsFooter;
    private View view;
    private RecyclerView recyclerView;

    /**
     * 是否已经执行过 onResume
     */
    private boolean isFirstResume;
    /**
     * 是否是白天模式
     */
    private boolean isDayTime;
    /**
     * 待补课结果信息
     */
    public static int REQUEST_CODE_MAKE_UP;
    /**
     * 用于判断待补课程是否点击逻辑；默认不能点击
     */
    private boolean isMakeupClassShouldClick = false;
    /**
     * 用于判断“待补课-已上课”指示条动画是否结束标志
     */
    private boolean isIndicatorAnimationFinished = true;
    /**
     * 用于判断当前“已上课程”列表加载更多时，是否有数据可加载
     */
    private boolean isFinishClassLoadMoreNoData = false;
    /**
     * 用于判断当前“待补课程”列表加载更多时，是否有数据可加载
     */
    private boolean isMakeupClassLoadMoreNoData = false;

    @Override
    public void onStart() {
        super.onStart();
        isInForeground = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only onPause clears the flag, so a fragment that pauses and then resumes without
        // stopping stays marked as not in the foreground until the next onStart.
        isInForeground = false;
    }

    public static NewClassFragment newInstance() {
        NewClassFragment fragment = new NewClassFragment();
        Bundle bundle = fragment.getArguments();
        // A freshly constructed fragment has no arguments yet, so this branch creates the bundle
        // that carries the fragment type tag.
        if (bundle == null) bundle = new Bundle();
        bundle.putString("FRAGMENT_TYPE", "FRAGMENT_TYPE_CLASS");
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_new_class, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // greenrobot EventBus throws when the same subscriber registers twice, so the check guards
        // a re-created view while the old registration is still active.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Created before initView because setRecyclerView passes the adapter to the presenter and
        // refreshLoadData asks it for data.
        presenter = new NewClassFragmentPresenter(mContext, this);
        initView(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG, "className:NewClassFragment " +
                "methodName:onActivityResult\t");
        // Results with request code 2 reload every list and reinstall the refresh and load-more
        // listener.
        if (requestCode == 2) {
            LogUtil.i(TAG, "className:NewClassFragment " +
                    "methodName:onActivityResult\tis from teaching class");
            refreshLoadData();
        }
    }

    private void initView(View v) {
        this.view = v;
        smartRefreshLayout = v.findViewById(R.id.refresh_root);
        materialHeader = v.findViewById(R.id.refresh_header);
        classicsFooter = v.findViewById(R.id.refresh_footer);
        // Pull-down refresh is off, so data is refreshed by presenter calls rather than by the
        // user; load more stays enabled but without auto loading, so it starts only when the user
        // pulls up at the bottom.
        smartRefreshLayout.setEnableHeaderTranslationContent(false);
        smartRefreshLayout.setEnableAutoLoadMore(false);
        smartRefreshLayout.setEnableRefresh(false);

        includeHeaderFinishMakeup = v.findViewById(R.id.include_header_finish_makeup);
        // The included header holds both tab labels and the indicator that slides between them.
        tvClassFinished = includeHeaderFinishMakeup.findViewById(R.id.tv_class_finished);
        tvClassMakeup = includeHeaderFinishMakeup.findViewById(R.id.tv_class_makeup);
        flClassIndicator = this.includeHeaderFinishMakeup.findViewById(R.id.fl_class_indicator);
        tvClassFinished.setOnClickListener(this);
        tvClassMakeup.setOnClickListener(this);

        rootView = v.findViewById(R.id.rl_root);
        topView = v.findViewById(R.id.top_view);
        // Must follow the assignment of this.view, which setRecyclerView reads to find the list.
        setRecyclerView();

        // First fetch, made once views, adapter and presenter are all in place.
        refreshLoadData();
    }

    private void setRecyclerView() {
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setFocusable(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(8);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        FlowDragLayoutManager flowDragLayoutManager = new FlowDragLayoutManager(1);
        recyclerView.setLayoutManager(flowDragLayoutManager);
        // The adapter starts with no lists; they arrive later through the presenter callbacks.
        classAdapter = new ClassAdapter(this, mContext, null, null, null, flowDragLayoutManager);
        classAdapter.changeDayTheme(isDayTime);
        recyclerView.setAdapter(classAdapter);
        // The decoration reports sticky header changes back to onHeaderChangeListener.
        recyclerView.addItemDecoration(new StickHeaderItemDecoration(classAdapter, this));
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // The cast relies on the default item animator being a SimpleItemAnimator; turning off
        // change animations keeps rows from cross-fading when setData calls notifyItemChanged.
        animator.setSupportsChangeAnimations(false);
        recyclerView.addOnScrollListener(new CustomScrollListener(mContext) {
            @Override
            public void isScroll(boolean isScroll) {
                classAdapter.recyclerViewScrolledStatus(isScroll);
            }
        });
        // The list size is known only after layout; the listener removes itself, so the adapter
        // receives the size from the first layout only and later resizes are not passed on.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = recyclerView.getWidth();
                int height = recyclerView.getHeight();
                classAdapter.setRecyclerViewSize(width, height);
            }
        });
        presenter.setClassAdapter(classAdapter);
    }

    @Override
    public void onHeaderChangeListener(View currentSelectHeaderView, int headerPos) {
        int itemPosition = classAdapter.getHeaderFinishMakeupPosition();
        classAdapter.setHeaderPos(headerPos);
        if (headerPos == itemPosition) {
            if (itemPosition == 0) return;
            if (includeHeaderFinishMakeup.getVisibility() == View.INVISIBLE) {
                includeHeaderFinishMakeup.setVisibility(View.VISIBLE);
                includeHeaderFinishMakeup.setBackgroundResource(R.drawable.bg_home_header_content);
            }
        } else {
            if (includeHeaderFinishMakeup.getVisibility() == View.VISIBLE) {
                includeHeaderFinishMakeup.setVisibility(View.INVISIBLE);
                includeHeaderFinishMakeup.setBackgroundResource(R.drawable.shape_drawable_transparent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFirstResume) {
            isFirstResume = true;
        }
    }

    /**
     * 刷新数据，并设置刷新/加载更多监听
     */
    public void refreshLoadData() {
        // Before onViewCreated the presenter is null, so an early call skips the fetch.
        if (presenter != null) {
            presenter.refreshData();
        }
        if (recyclerView != null) {
            // Posting installs the listener after the current UI work; each call replaces the
            // previous listener with a new one.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
                        @Override
                        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                            // This handler starts no fetch itself; it only ends the refresh
                            // indicator when the presenter is busy or the adapter is downloading.
                            // Without a return, both toasts can show in the same call.
                            if (presenter.isLoadMore() || presenter.isRefresh()) {
                                ToastUtil.showShort(getString(R.string.string_loading_now));
                                smartRefreshLayout.finishRefresh();
                            }
                            if (classAdapter != null) {
                                if (classAdapter.isDownloadNow()) {
                                    ToastUtil.showShort(getString(R.string.string_downloading));
                                    smartRefreshLayout.finishRefresh();
                                }
                            }
                        }

                        @Override
                        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                            // Returning here keeps a second page request from starting while
                            // another request or a download is running.
                            if (presenter.isLoadMore() || presenter.isRefresh()) {
                                ToastUtil.showShort(getString(R.string.string_loading_now));
                                smartRefreshLayout.finishLoadMore();
                                return;
                            }
                            if (classAdapter != null) {
                                if (classAdapter.isDownloadNow()) {
                                    ToastUtil.showShort(getString(R.string.string_downloading));
                                    smartRefreshLayout.finishLoadMore();
                                    return;
                                }
                            }
                            // With no adapter the finished list is paged; otherwise the adapter's
                            // current tab picks which list to extend.
                            if (classAdapter == null) {
                                presenter.loadMoreData(true);
                            } else {
                                boolean isFinishClass = classAdapter.isFinishClass();
                                presenter.loadMoreData(isFinishClass);
                            }
                        }
                    });
                }
            });
        }
    }

    private void autoRefresh() {
        smartRefreshLayout.autoRefresh();
    }

    /**
     * 待上课课程
     */
    @Override
    public void waitClassResult(ArrayList<CommonResultEntity> list, boolean isSuccess) {
        LogUtil.i(TAG, "className:NewClassFragment " +
                "methodName:waitClassResult\tisSuccess:" + isSuccess);
        // Results can arrive after the fragment is detached, when getResources and the views can
        // no longer be used.
        if (!isAdded()) return;
        smartRefreshLayout.finishRefresh();
        // The waiting list skips showErrorResult, so a failure here leaves the makeup tab and the
        // list visibility unchanged.
        if (!isSuccess) {
            ToastUtil.showLong(getResources().getString(R.string.string_home_load_failure));
        } else {
            classAdapter.setWaitClassNewData(list);
        }
    }

    /**
     * 已上课程
     *
     * @param isRefresh true: refresh;false:loadMore
     */
    @Override
    public void classHistoryResult(List<CommonResultEntity> list, boolean isSuccess, boolean isRefresh) {
        if (!isAdded()) return;
        LogUtil.i(TAG, "className:NewClassFragment " +
                "methodName:classHistoryResult\tisSuccess:" + isSuccess
                + "\tisRefresh:" + isRefresh);
        // On failure the shared error path shows the toast, ends load more and disables the makeup
        // tab.
        boolean hasError = showErrorResult(isSuccess);
        if (hasError) return;
        int size = list.size();
        if (isRefresh) {
            smartRefreshLayout.finishRefresh();
            isFinishClassLoadMoreNoData = false;
            // The layout is shared, so its no-more-data state is reset only while the finished tab
            // is showing; otherwise only the flag is cleared.
            if (isInFinishedClass) smartRefreshLayout.resetNoMoreData();
            classAdapter.setFinishNewData(list);
        } else {
            List<CommonResultEntity> allFinishList = classAdapter.getFinishClassList();
            // An empty page after earlier pages means the list is complete, so the footer shows no
            // more data. For example, with 20 entries loaded and an empty next page, the flag
            // becomes true and finishClassClick restores it later. An empty page on an empty list
            // ends normally so the user can pull again.
            if (size == 0) {
                if (allFinishList != null && allFinishList.size() != 0) {
                    isFinishClassLoadMoreNoData = true;
                    smartRefreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    isFinishClassLoadMoreNoData = false;
                    smartRefreshLayout.finishLoadMore();
                }
            } else {
                classAdapter.addFinishNewData(list);
                smartRefreshLayout.finishLoadMore();
                isFinishClassLoadMoreNoData = false;
            }
        }
    }

    /**
     * Returns true on failure and also greys out the makeup tab, so any failed history or makeup
     * fetch disables it until a later successful makeup refresh. On success it makes the list
     * visible.
     */
    private boolean showErrorResult(boolean isSuccess) {
        if (!isSuccess) {
            LogUtil.i(TAG, "className:NewClassFragment " +
                    "methodName:showErrorResult\tisSuccess:" + isSuccess);
            ToastUtil.showLong(getResources().getString(R.string.string_home_load_failure));
            smartRefreshLayout.finishLoadMore();
            setMakeupStatus(false);
            return true;
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
        return false;
    }

    /**
     * 待补课课程
     *
     * @param isRefresh true:refresh;false:loadMore
     */
    @Override
    public void makeupClassResult(List<CommonResultEntity> list, boolean isSuccess, boolean isRefresh) {
        if (!isAdded()) return;
        boolean hasError = showErrorResult(isSuccess);
        if (hasError) return;
        int size = list.size();
        // Checked after the error path, which itself does not use the adapter.
        if (classAdapter == null) {
            LogUtil.e(TAG, "className:NewClassFragment " +
                    "methodName:makeupClassResult\tclassAdapter is null");
            return;
        }
        if (isRefresh) {
            smartRefreshLayout.finishRefresh();
            isMakeupClassLoadMoreNoData = false;
            // Mirrors the finished list: the shared layout is reset only while the makeup tab is
            // showing.
            if (!isInFinishedClass) smartRefreshLayout.resetNoMoreData();
            // The makeup tab becomes clickable only when the refresh returned entries; load-more
            // results never change it.
            if (list.size() == 0) {
                setMakeupStatus(false);
            } else {
                setMakeupStatus(true);
            }
            classAdapter.setMakeupNewData(list);
        } else {
            List<CommonResultEntity> allMakeupList = classAdapter.getMakeupClassList();
            // Same rule as the finished list: an empty page marks the end only when entries were
            // already loaded.
            if (size == 0) {
                if (allMakeupList != null && allMakeupList.size() != 0) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    isMakeupClassLoadMoreNoData = true;
                } else {
                    isMakeupClassLoadMoreNoData = false;
                    smartRefreshLayout.finishLoadMore();
                }
            } else {
                classAdapter.addMakeupNewData(list);
                smartRefreshLayout.finishLoadMore();
                isMakeupClassLoadMoreNoData = false;
            }
        }
    }

    /**
     * Part of the view contract, so the presenter side can reach the shared refresh layout.
     */
    @Override
    public SmartRefreshLayout getSmartRefreshLayout() {
        return smartRefreshLayout;
    }

    /**
     * The label colour signals whether taps on the makeup tab will be accepted.
     */
    private void setMakeupStatus(boolean makeupClassShouldClick) {
        isMakeupClassShouldClick = makeupClassShouldClick;
        LogUtil.i(TAG, "className:NewClassFragment " +
                "methodName:setMakeupStatus\tisMakeupClassShouldClick:" + isMakeupClassShouldClick);
        if (makeupClassShouldClick) {
            tvClassMakeup.setTextColor(getResources().getColor(R.color.class_title_color));
        } else {
            tvClassMakeup.setTextColor(getResources().getColor(R.color.class_subtitle_tv_color));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_class_finished:
                LogUtil.i(TAG, "className:NewClassFragment " +
                        "methodName:onClick\tfinishClassClick");
                // The finished tab is always reachable, and the adapter is told which tab was
                // chosen even when the switch returns early.
                finishClassClick();
                classAdapter.isHeaderFinishClick(true);
                break;
            case R.id.tv_class_makeup:
                LogUtil.i(TAG, "className:NewClassFragment " +
                        "methodName:onClick\tisMakeupClassShouldClick:" + isMakeupClassShouldClick);
                // Taps on the makeup tab are ignored until setMakeupStatus(true) has run.
                if (isMakeupClassShouldClick) {
                    makeupClassClick();
                    classAdapter.isHeaderFinishClick(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Distance is the finished label's width plus an 8dp gap. For example, a 120px label at
     * density 2 gives 120 + 16 = 136px. Before layout the width is 0, so only the gap is used.
     */
    private int getIndicatorMoveDistance() {
        int divideWidth = ConvertUtils.dp2px(8);
        int indicatorMoveDistance = tvClassFinished.getWidth() + divideWidth;
        return indicatorMoveDistance;
    }

    public void makeupClassClick() {
        int indicatorMoveDistance = getIndicatorMoveDistance();
        // Returns only when the makeup tab is already selected and the indicator is at rest; while
        // an animation is running, a new one starts from the fixed start value.
        if (!isInFinishedClass && isIndicatorAnimationFinished) return;
        // Restores the makeup list's own end-of-data state into the layout shared with the
        // finished list.
        if (isMakeupClassLoadMoreNoData) {
            smartRefreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            smartRefreshLayout.resetNoMoreData();
        }
        isInFinishedClass = false;
        translationXAnimator = ObjectAnimator.ofFloat(flClassIndicator,
                View.TRANSLATION_X,
                0, indicatorMoveDistance);
        translationXAnimator.setDuration(250);
        translationXAnimator.start();
        // start does not finish synchronously for a 250ms duration on the UI thread, so clearing
        // the flag and adding the end listener after start still catch the end.
        isIndicatorAnimationFinished = false;
        translationXAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isIndicatorAnimationFinished = true;
            }
        });
        LogUtil.i(TAG, "className:NewClassFragment " +
                "methodName:onClick\t待补课");
    }

    public void finishClassClick() {
        int indicatorMoveDistance = getIndicatorMoveDistance();
        // Mirror of makeupClassClick: returns only when the finished tab is selected and the
        // indicator is at rest.
        if (isInFinishedClass && isIndicatorAnimationFinished) return;
        // Restores the finished list's end-of-data state into the shared layout.
        if (isFinishClassLoadMoreNoData) {
            smartRefreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            smartRefreshLayout.resetNoMoreData();
        }
        isInFinishedClass = true;
        // Slides the indicator back from the makeup position to 0.
        translationXAnimator = ObjectAnimator.ofFloat(flClassIndicator,
                View.TRANSLATION_X,
                indicatorMoveDistance, 0);
        translationXAnimator.setDuration(250);
        translationXAnimator.start();
        isIndicatorAnimationFinished = false;
        translationXAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isIndicatorAnimationFinished = true;
            }
        });
        LogUtil.i(TAG, "className:NewClassFragment " +
                "methodName:onClick\t已上课");
    }

    public boolean isMakeupClassShouldClick() {
        return isMakeupClassShouldClick;
    }

    /**
     * 处理已上课程和待补课课程课中课后的逻辑
     */
    public void onEvent(EventMakeup eventBean) {
        if (eventBean == null) return;
        boolean isFinishClass = eventBean.isFinish;
        int position = eventBean.position;
        int itemPosition = eventBean.itemPosition;
        String lessonLiveId = eventBean.classId;
        String source = eventBean.source;
        String lessonType = eventBean.type;
        FragmentActivity activity = getActivity();
        // Forwarded only when the host is HomeActivity; under any other activity the event is
        // dropped.
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).requestLessonCLoseLoopState(lessonLiveId, position, itemPosition, source, lessonType);
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated, so a re-created view registers again.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.i(TAG, "className:NewClassFragment " +
                "methodName:setUserVisibleHint\tisVisibleToUser:" + isVisibleToUser);
    }

    /**
     * 主题切换
     */
    public void changeTheme(boolean isDayTime) {
        // Stored before the null check so that an adapter created later by setRecyclerView still
        // picks up the theme.
        this.isDayTime = isDayTime;
        if (classAdapter == null) {
            LogUtil.e(TAG, "className:NewClassFragment " +
                    "methodName:onChangeTheme\tclassAdapter is null");
            return;
        }
        LogUtil.i(TAG, "className:NewClassFragment " +
                "methodName:onChangeTheme\tisDayTime:" + isDayTime);
        classAdapter.changeDayTheme(isDayTime);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.i(TAG, "className:NewClassFragment " +
                "methodName:onHiddenChanged\thidden:" + hidden);
        // Each time the fragment is shown again, all lists are fetched again; hiding it fetches
        // nothing.
        if (hidden) return;
        if (presenter == null) {
            LogUtil.e(TAG, "className:NewClassFragment " +
                    "methodName:onHiddenChanged\tpresenter is null");
            return;
        }
        presenter.refreshData();
    }

    /**
     * source picks the list: "3" the waiting list, "1" the finished list, "2" the makeup list.
     * position indexes that list, and itemPosition is the adapter row to redraw. For example,
     * source "1" with position 3 and 10 finished entries updates entry 3. An out-of-range position
     * or unknown source skips the update but still redraws the row, while an empty or null list
     * returns before redrawing.
     */
    public void setData(LessonCloseLoopStateEntity.Data data, String classId, int position, int itemPosition, String source) {
        Boolean lessonFinalState = data.lesson_final_state;
        CommonLessonStateEntity lessonState = data.lesson_state;
        if ("3".equals(source)) {
            List<CommonResultEntity> allWaitList = classAdapter.getWaitClassList();
            if (allWaitList == null || allWaitList.size() == 0) return;
            int allWaitListSize = allWaitList.size();
            if (position < allWaitListSize && position >= 0)
                setData(lessonFinalState, lessonState, allWaitList.get(position));
        } else if ("1".equals(source)) {
            List<CommonResultEntity> allFinishList = classAdapter.getFinishClassList();
            if (allFinishList == null || allFinishList.size() == 0) return;
            int allFinishListSize = allFinishList.size();
            if (position < allFinishListSize && position >= 0)
                setData(lessonFinalState, lessonState, allFinishList.get(position));
        } else if ("2".equals(source)) {
            List<CommonResultEntity> allMakeupList = classAdapter.getMakeupClassList();
            if (allMakeupList == null || allMakeupList.size() == 0) return;
            int allMakeupListSize = allMakeupList.size();
            if (position < allMakeupListSize && position >= 0)
                setData(lessonFinalState, lessonState, allMakeupList.get(position));
        } else {
            LogUtil.e(TAG, "className:NewClassFragment " +
                    "methodName:onEvent\tsource" + source);
        }
        classAdapter.notifyItemChanged(itemPosition);
    }

    private void setData(Boolean lessonFinalState, CommonLessonStateEntity lessonState, CommonResultEntity commonResultEntity) {
        // Writes both fields onto the entry taken from the adapter's list; the notifyItemChanged
        // call that follows redraws that row.
        commonResultEntity.lesson_state = lessonState;
        commonResultEntity.lesson_final_state = lessonFinalState;
    }


    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen pauses any playback download the adapter is running.
        stopDownloadPlayback();
    }

    /**
     * 中断 播放列表 下载
     */
    private void stopDownloadPlayback() {
        if (classAdapter == null) {
            LogUtil.e(TAG, "className:NewClassFragment " +
                    "methodName:stopDownloadPlayback\t");
            return;
        }
        if (!classAdapter.isDownloadNow()) {
            LogUtil.i(TAG, "className:NewClassFragment " +
                    "methodName:stopDownloadPlayback\tnot download");
            return;
        }
        // Pauses using the row and item positions the adapter recorded for the active download.
        classAdapter.pauseDownload(classAdapter.getDownloadLayoutPosition(),
                classAdapter.getDownloadItemPosition(), false);
    }

    public ClassAdapter getClassAdapter() {
        return classAdapter;
    }
}
