/*
 * Shows the signed-in user's recorded class playbacks in a list that can be pulled to refresh. The
 * list is loaded through a PlaybackListExecutor each time the fragment resumes with a logged-in
 * user, and again on each swipe refresh. Results come back through dataBack or dataFail. A good
 * result is merged with the saved download progress and cut down to entries that have a playback
 * video. An empty or failed result shows a default page instead. On pause, the adapter's download
 * state is saved and its MultiDownloadUtil is cancelled.
 */
package com.vellerel.landiclassplatform.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.adapter.PlaybackAdapter;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.DownloadHistoryProgressEntity;
import com.vellerel.landiclassplatform.entity.PlaybackListEntity;
import com.vellerel.landiclassplatform.interfaces.playback.PlaybackExecutor;
import com.vellerel.landiclassplatform.interfaces.playback.PlaybackListExecutor;
import com.vellerel.landiclassplatform.interfaces.playback.ResultListener;
import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.LoginManager;
import com.vellerel.landiclassplatform.utils.MultiDownloadUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PlaybackFragment extends BaseFragment implements ResultListener<List<PlaybackListEntity.DataBean>>, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "PlaybackListActivity";

    private RecyclerView mRecyclerView;
    private PlaybackAdapter mAdapter;
    private List<PlaybackListEntity.DataBean> mPlaybackList;

    private View mDefaultPage;
    private TextView mTvDefault;
    private ImageView mIvDefault;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private View mView;


    public static boolean mIsActionUp = false;

    /**
     * Static, so it is shared by all instances: set true in onStart and false in onPause, so it is
     * true only while this fragment is between those two callbacks.
     */
    public static boolean mIsPlayBackDownload = false;

    private float mDownX, mDownY;

    private boolean isNotFirstResume = false;


    public static PlaybackFragment newInstance() {
        PlaybackFragment playbackFragment = new PlaybackFragment();
        return playbackFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater contextInflater = LayoutInflater.from(inflater.getContext());
        return contextInflater.inflate(R.layout.fragment_playback, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // mView must be set before viewConfig runs, because viewConfig looks up every child view
        // through it.
        mView = view;
        super.onViewCreated(view, savedInstanceState);
        // This list is created once here and afterwards only cleared and refilled in place, never
        // reassigned, while the adapter built in viewConfig is given it.
        mPlaybackList = new ArrayList<>();
        setScreenOrientation();
        viewConfig();
    }

    private void setScreenOrientation() {
        LogUtil.v(TAG, "setScreenOrientation:" + MyApplication.getInstance().isPad());
        if(MyApplication.getInstance().isPad()){
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsPlayBackDownload = true;
    }

    /**
     * This reloads on every resume, not just the first. It needs viewConfig to have run in
     * onViewCreated already, since getVideoList uses mSwipeRefreshLayout.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "回到了录屏回放的界面");
        if (LoginManager.instance().isLogined()) {
            LogUtil.d(TAG, "刷新数据");
            getVideoList();
        }
    }

    /**
     * Turns on the refresh spinner, then starts a request with a new executor and this fragment as
     * the listener, so the answer arrives later in dataBack or dataFail, which turn the spinner
     * off.
     */
    private void getVideoList() {

        mSwipeRefreshLayout.setRefreshing(true);

        PlaybackExecutor executor = new PlaybackListExecutor();
        executor.get(mContext, this);
    }


    private void viewConfig() {
        LogUtil.d(TAG, "viewConfig");
        mDefaultPage = mView.findViewById(R.id.main_defaultPage);
        mIvDefault = (ImageView) mView.findViewById(R.id.iv_default);
        mTvDefault = (TextView) mView.findViewById(R.id.tv_default);

        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);


        RecyclerView.LayoutManager layoutManager;
        LogUtil.d(TAG, "MyApplication.getInstance().isPad():" + MyApplication.getInstance().isPad());
        // Tablets get a three-column vertical staggered grid, and other devices get a
        // single-column linear list.
        if (MyApplication.getInstance().isPad()) {
            layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        } else {
            layoutManager = new LinearLayoutManager(mContext);
        }
        mRecyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter = new PlaybackAdapter(mContext, mPlaybackList);
        mAdapter.setRecyclerView(mRecyclerView);

        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }


    @Override
    public void dataBack(List<PlaybackListEntity.DataBean> playbackList) {

        // The callback can arrive after the fragment has left its activity, and then the view and
        // resource calls below would fail, so the result is dropped.
        if (!detectFragmentIsAdd()) {
            LogUtil.d(TAG, "onFailed 当前的ClassFragment 和 Activity没有绑定");
            return;
        }
        closeRefresh();
        LogUtil.d(TAG, "dataBack\tplaybackList==null\t" + (playbackList == null) + "\tplaybackList.size()\t" + (playbackList != null ? playbackList.size() : 0));
        mPlaybackList.clear();
        if (playbackList == null || playbackList.size() == 0) {
            LogUtil.i(TAG, "当前没有录屏的课程");
            setEmptyDefault();
        } else {
            LogUtil.d(TAG, "当前有" + playbackList.size() + "节录屏");
            mDefaultPage.setVisibility(View.GONE);
            // Download status is saved before the list is cleared out of the adapter and refilled.
            mAdapter.saveDownloadStatus();
            List<PlaybackListEntity.DataBean> dataBeans = cutOffNoPlayback(dataProgress(playbackList));
            if (dataBeans == null || dataBeans.size() == 0) {
                setEmptyDefault();
            } else {
                mPlaybackList.addAll(dataBeans);
            }


        }
        mAdapter.notifyDataSetChanged();

    }

    private void setEmptyDefault() {
        mIvDefault.setImageResource(R.drawable.icon_default_page);
        mTvDefault.setText(getString(R.string.no_playback));
        mDefaultPage.setVisibility(View.VISIBLE);
    }

    /**
     * Returns a new list holding only the entries whose has_play_back_video equals 1, in their
     * original order. Every other value, such as 0 or 2, is logged and dropped.
     */
    private List<PlaybackListEntity.DataBean> cutOffNoPlayback(List<PlaybackListEntity.DataBean> playbackList) {
        List<PlaybackListEntity.DataBean> tempList = new ArrayList<>();
        for (PlaybackListEntity.DataBean dataBean : playbackList) {
            if (dataBean.has_play_back_video == 1) {
                tempList.add(dataBean);
            } else {
                LogUtil.d(TAG, "cutOffNoPlayback\tdataBean.has_play_back_video:" + dataBean.has_play_back_video + "\tdataBean.id:" + dataBean.id);
            }
        }
        return tempList;
    }


    /**
     * Safe to call before viewConfig has run, and it does nothing when the spinner is already off.
     */
    private void closeRefresh() {
        LogUtil.d(TAG, "closeRefresh");
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Changes the given entries in place and returns the same list. For each entry with a
     * non-empty id, the first saved progress record whose classId equals that id supplies urlNum,
     * status and progress. The progress is passed through NumberUtil.toInt and back to a string.
     * For example, an entry with id "7" takes its values from the record with classId "7". With no
     * saved progress, the list comes back untouched.
     */
    private List<PlaybackListEntity.DataBean> dataProgress(List<PlaybackListEntity.DataBean> dataBeans) {
        LogUtil.d(TAG, "dataProgress");
        UserProfileManger instance = UserProfileManger.getInstance();
        List<DownloadHistoryProgressEntity> downloadProgress = instance.getDownloadProgress();
        if (downloadProgress == null || downloadProgress.size() == 0) {
            return dataBeans;
        }

        for (PlaybackListEntity.DataBean dataBean : dataBeans) {
            String id = dataBean.id;
            if (!TextUtils.isEmpty(id)) {
                for (DownloadHistoryProgressEntity progressEntity : downloadProgress) {
                    if (id.equals(progressEntity.classId)) {
                        dataBean.urlNum = progressEntity.urlSize;
                        dataBean.progress = String.valueOf(NumberUtil.toInt(progressEntity.progress));
                        dataBean.downloadStatus = progressEntity.status;
                        break;
                    }
                }
            }
        }

        return dataBeans;
    }

    @Override
    public void dataFail(BaseEntity baseEntity, boolean isRefresh) {
        LogUtil.d(TAG, "get playback list fail");

        if (!detectFragmentIsAdd()) {
            LogUtil.d(TAG, "onFailed 当前的ClassFragment 和 Activity没有绑定");
            return;
        }
        closeRefresh();
        mPlaybackList.clear();
        mAdapter.notifyDataSetChanged();
        mIvDefault.setImageResource(R.drawable.icon_default_failed_page);
        mTvDefault.setText(getString(R.string.net_eorror));
        mDefaultPage.setVisibility(View.VISIBLE);
    }


    @Override
    public void onRefresh() {
        LogUtil.d(TAG, "onRefresh");
        if (mAdapter.isDownloadNow()) {
            closeRefresh();
            Toast toast = Toast.makeText(MyApplication.getInstance().getApplicationContext(), "正在下载中，请稍后", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
        } else {
            getVideoList();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPlayBackDownload = false;
        if (mAdapter == null) {
            LogUtil.e(TAG, "adapter is null");
            return;
        }
        // Saves the download status before the adapter is marked as not downloading and its
        // download util is cancelled.
        mAdapter.saveDownloadStatus();
        mAdapter.setDownloadNow(false);
        MultiDownloadUtil multiDownloadUtil = mAdapter.getMultiDownloadUtil();
        MultiDownloadUtil.isCancel = false;
        if (multiDownloadUtil == null) {
            LogUtil.e(TAG, "multiDownloadUtil is null");
            return;
        }
        multiDownloadUtil.cancel();

    }

    /**
     * True only when there is a host activity and the fragment is added to it.
     */
    private boolean detectFragmentIsAdd() {
        FragmentActivity activity = getActivity();
        if (activity == null || !isAdded()) {
            return false;
        } else {
            return true;
        }

    }
}
