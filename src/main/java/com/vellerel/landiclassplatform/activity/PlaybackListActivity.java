/*
 * Shows the list of playback videos, fetched through PlaybackListExecutor and displayed by
 * PlaybackAdapter, which also runs the video downloads. Results arrive in dataBack, which merges
 * the saved download history from UserProfileManger into each item before the list is redrawn.
 * While the adapter reports a download in progress, pull-to-refresh is refused and leaving the
 * screen asks for confirmation; confirming cancels the download first. Download status is saved on
 * pause and before each list replacement.
 */
package com.vellerel.landiclassplatform.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.adapter.PlaybackAdapter;
import com.vellerel.landiclassplatform.base.BaseExtendActivity;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.DownloadHistoryProgressEntity;
import com.vellerel.landiclassplatform.entity.PlaybackListEntity;
import com.vellerel.landiclassplatform.interfaces.playback.PlaybackExecutor;
import com.vellerel.landiclassplatform.interfaces.playback.PlaybackListExecutor;
import com.vellerel.landiclassplatform.interfaces.playback.ResultListener;
import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.MultiDownloadUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 回看列表界面
 */

public class PlaybackListActivity extends BaseExtendActivity implements ResultListener<List<PlaybackListEntity.DataBean>>, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "PlaybackListActivity";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private List<PlaybackListEntity.DataBean> mPlaybackList;
    private PlaybackAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private float mDownX;
    private float mDownY;
    /**
     * Set to false on each down or move event and to true on an up event in dispatchTouchEvent; it
     * is static, so it holds the touch state of the most recent instance to receive events.
     */
    public static boolean mIsActionUp;  //标记手指是否已抬起

    @Override
    protected void initView(Bundle bundle, View decorView) {
        // The list must exist before viewConfig, because viewConfig hands it to the adapter, and
        // viewConfig must run before getVideoList, because getVideoList uses the refresh layout
        // that viewConfig creates.
        mPlaybackList = new ArrayList<>();
        setScreenOrientation();
        viewConfig();
        getVideoList();
    }

    private void setScreenOrientation() {
        LogUtil.v(TAG, "setScreenOrientation:" + MyApplication.getInstance().isPad());
        // Pads are locked to landscape and all other devices to portrait; viewConfig uses the same
        // check to pick the grid layout.
        if (MyApplication.getInstance().isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_playback_list;
    }

    /**
     * 获取视频列表 或 刷新列表
     */
    private void getVideoList() {
        // The spinner is shown here and hidden by closeRefresh from both dataBack and dataFail, so
        // every request ends with it closed.
        mSwipeRefreshLayout.setRefreshing(true);
        PlaybackExecutor playbackExecutor = new PlaybackListExecutor();
        // This activity is passed twice, once as context and once as the ResultListener that
        // receives dataBack or dataFail.
        playbackExecutor.get(this, this);
    }

    /**
     * 视图配置
     */
    private void viewConfig() {
        LogUtil.d(TAG, "viewConfig");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // If the adapter is missing there is no download state to check, so the screen
                // closes at once; otherwise onBackReturn may show the confirm dialog instead.
                if (mAdapter == null) {
                    LogUtil.e(TAG, "iv back click adapter is null");
                    finish();
                } else {
                    if (!onBackReturn()) {
                        finish();
                    }
                }
            }
        });

        //RecycleView Adapter
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager;
        LogUtil.d(TAG, "MyApplication.getInstance().isPad():" + MyApplication.getInstance().isPad());
        // Pads get a three-column vertical staggered grid, and other devices get a single vertical
        // list.
        if (MyApplication.getInstance().isPad()) {
            layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        } else {
            layoutManager = new LinearLayoutManager(this);
        }
        mRecyclerView.setLayoutManager(layoutManager);
        //去掉刷新闪屏
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter = new PlaybackAdapter(this, mPlaybackList);
        // The adapter receives the RecyclerView itself, so it can work with the view directly
        // rather than only through notify calls.
        mAdapter.setRecyclerView(mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);

        //SwipeRefreshLayout
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        //刷新圆圈颜色自定义,可设置多种颜色
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        // Pull-to-refresh calls onRefresh below, which may refuse the refresh while a download
        // runs.
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * 数据返回回调方法
     *
     * @param playbackList : 视频列表
     */
    @Override
    public void dataBack(List<PlaybackListEntity.DataBean> playbackList) {
        closeRefresh();
        LogUtil.d(TAG, "dataBack\tplaybackList==null\t" + (playbackList == null) + "\tplaybackList.size()\t" + (playbackList != null ? playbackList.size() : 0));
        //如果数据返回为空，界面保留原来的内容
        if (playbackList == null) return;
        // An empty result is treated like null: the old rows stay, and the spinner is already
        // closed above.
        if (playbackList.size() == 0) {
            return;
        }
        //没有数据也不继续
        if (mPlaybackList == null) {
            return;
        }
        //保存状态
        mAdapter.saveDownloadStatus();
        mPlaybackList.clear();
        //填充历史下载进度
        List<PlaybackListEntity.DataBean> p = dataProgress(playbackList);
        //刷新列表
        mPlaybackList.addAll(p);
        // All rows are redrawn because the whole content was replaced; change animations were
        // turned off in viewConfig, so this does not flash.
        mAdapter.notifyDataSetChanged();
    }


    /**
     * 关闭刷新控件
     */
    private void closeRefresh() {
        LogUtil.d(TAG, "closeRefresh");
        // The null check covers calls made before viewConfig has created the layout.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 当有下载过视频时，当前的视频列表把进度和下载数量显示出来
     *
     * @param dataBeans : 当前视频列表
     * @return : 下载进度过的视频列表
     */
    private List<PlaybackListEntity.DataBean> dataProgress(List<PlaybackListEntity.DataBean> dataBeans) {
        LogUtil.d(TAG, "dataProgress");
        UserProfileManger userProfileManger = UserProfileManger.getInstance();
        //取出下载历史
        List<DownloadHistoryProgressEntity> historyEntities = userProfileManger.getDownloadProgress();
        //没有下载过任何一个任务
        if (historyEntities == null || historyEntities.size() == 0) return dataBeans;
        for (PlaybackListEntity.DataBean d : dataBeans) {
            String id = d.id;
            // Items without an id cannot match any history entry, so they keep the values the
            // server sent.
            if (TextUtils.isEmpty(id)) continue;
            // Only the first history entry whose classId equals the item id is used. For example,
            // if the history holds entries for ids A and B and the list holds A and C, then A
            // takes its URL count, progress and status from the A entry, while C stays as
            // received.
            for (DownloadHistoryProgressEntity d1 : historyEntities) {
                //下载历史中的id
                String classId = d1.classId;
                //如果当前列表的id与视频列表一致，把进度显示出来
                if (id.equals(classId)) {
                    d.urlNum = d1.urlSize;
                    // The stored progress goes through NumberUtil.toInt and back to a String, so
                    // the item always holds the integer form of the value.
                    d.progress = String.valueOf(NumberUtil.toInt(d1.progress));
                    d.downloadStatus = d1.status;
                    break;
                }
            }
        }
        return dataBeans;
    }

    @Override
    public void dataFail(BaseEntity baseEntity, boolean isRefresh) {
        LogUtil.d(TAG, "dataFail");
        // On failure the current rows stay on screen and only the spinner is stopped.
        closeRefresh();
    }

    @Override
    public void onRefresh() {
        LogUtil.d(TAG, "onRefresh");
        //当有下载任务时,刷新时提示用户当前有下载任务，并关闭swipe，停止刷新
        if (mAdapter.isDownloadNow()) {
            closeRefresh();
            Toast toast = Toast.makeText(this, "正在下载中，请稍后", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }
        //获取视频列表
        getVideoList();
    }

    /**
     * 监听返回键，阻止退出操作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.d(TAG, "onKeyDown");
        // Only the down event of the back key is handled here; when onBackReturn shows the dialog,
        // the key is consumed and the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mAdapter == null) {
                LogUtil.e(TAG, "mAdapter==null");
                return super.onKeyDown(keyCode, event);
            }
            if (onBackReturn()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回键处理结果
     *
     * @return true: 阻止后续处理 false:返回处理
     */
    private boolean onBackReturn() {
        //当有下载任务时,提醒用户是否退出
        if (mAdapter.isDownloadNow()) {
            //提示是否退出
            AlertDialog alertDialog = new AlertDialog.Builder(PlaybackListActivity.this)
                    .setTitle(getString(R.string.dialog_title_warn))
                    .setMessage("您当前有正在下载的任务，是否退出？")
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            // Cancel only closes the dialog; the download keeps running and the
                            // screen stays open.
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    dialog.dismiss();
                    // Confirming stops the downloads before finishing, so none keep running for a
                    // screen that has closed.
                    cancelAndFinish();
                }
            }).create();
            alertDialog.show();
            VdsAgent.showDialog(alertDialog);

            //阻止onBackPressed后续操作
            return true;
        }
        return false;
    }

    /**
     * 取消下载任务，并关闭当前页面
     */
    private void cancelAndFinish() {
        cancelDownload();
        finish();
    }

    /**
     * 取消下载
     */
    private void cancelDownload() {
        LogUtil.d(TAG, "cancelDownload");
        // Each guard logs an error and returns, so finish still runs in cancelAndFinish even when
        // nothing can be cancelled.
        if (mAdapter == null) {
            LogUtil.e(TAG, "adapter is null");
            return;
        }
        MultiDownloadUtil multiDownloadUtil = mAdapter.getMultiDownloadUtil();
        if (multiDownloadUtil == null) {
            LogUtil.e(TAG, "multiDownloadUtil is null");
            return;
        }
        multiDownloadUtil.cancel();
    }

    @Override
    protected void onPause() {
        if (mAdapter != null) {
            // Progress is saved on every pause, including before finish, so the history that
            // dataProgress reads stays up to date.
            mAdapter.saveDownloadStatus();
        }
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        float moveX;
        // The pointer's position is recorded on down and its offsets are computed on move, but
        // these values are only logged; the event is always passed on to super unchanged.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsActionUp = false;
                mDownX = ev.getX();
                mDownY = ev.getY();
                LogUtil.d(TAG, "mDownY:" + mDownY);
                break;
            case MotionEvent.ACTION_MOVE:
                mIsActionUp = false;
                moveX = ev.getX() - mDownX;
                float mMoveY = ev.getY() - mDownY;
                LogUtil.d(TAG, "mMoveY:" + mMoveY);
                break;
            case MotionEvent.ACTION_UP:
                if (!mIsActionUp) {
                    mIsActionUp = true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void stopDownload(View view) {
        Toast toast = Toast.makeText(this, "stopDownload", Toast.LENGTH_SHORT);
        toast.show();
        VdsAgent.showToast(toast);
        // Unlike cancelDownload, this calls cancel directly on the adapter's download helper.
        mAdapter.getMultiDownloadUtil().cancel();
    }
}
