/*
 * Shows a list of playback lessons, each row with its time, material name, teacher name and a
 * progress button whose label comes from the row's download status code. A tap on the button is
 * debounced first. If a download is running, the tap pauses it when it is on the same row, and
 * otherwise only shows a toast. If not, the tap shows a loading dialog and asks
 * PlaybackDetailExecutor to parse that row's class id. When parsing ends, a fully downloaded row
 * opens PlaybackClassActivity, and any other row downloads its URLs from PlaybackDataManager
 * through MultiDownloadUtil. The download callbacks change the row's DataBean and refresh it, and
 * saveDownloadStatus merges every row into the history list and stores it through
 * UserProfileManger.
 */
package com.vellerel.landiclassplatform.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.PlaybackClassActivity;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.DownloadHistoryProgressEntity;
import com.vellerel.landiclassplatform.entity.PlaybackListEntity;
import com.vellerel.landiclassplatform.interfaces.playback.CustomScrollListener;
import com.vellerel.landiclassplatform.interfaces.playback.PlaybackDataManager;
import com.vellerel.landiclassplatform.interfaces.playback.PlaybackDetailExecutor;
import com.vellerel.landiclassplatform.interfaces.playback.PlaybackHistoryManager;
import com.vellerel.landiclassplatform.interfaces.playback.ResultListener;
import com.vellerel.landiclassplatform.interfaces.playback.SimpleMultiDownloadListener;
import com.vellerel.landiclassplatform.utils.DateUtil;
import com.vellerel.landiclassplatform.utils.DialogUtil;
import com.vellerel.landiclassplatform.utils.MultiDownloadUtil;
import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.ProgressTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 回放列表适配器类
 */
public class PlaybackAdapter extends RecyclerView.Adapter<PlaybackAdapter.Holder> {

    private static final String TAG = "PlaybackAdapter";

    /**
     * Map集合，保存下载状态
     */
    private ArrayMap<Integer,String> mDownloadStatusMap;

    /**
     * 用于解析的类
     */
    private PlaybackDetailExecutor mExecutor;

    /**
     * 记录上一个下载的位置
     */
    private int mLastDownloadPosition = -1;

    /**
     * 用于显示的集合
     */
    private List<PlaybackListEntity.DataBean> mPlaybackList;

    /**
     * 获取下载进度
     */
    private List<DownloadHistoryProgressEntity> mHistoryProgressList;



    private boolean mIsCancelRequest = false;

    /**
     * Replaced by a new dialog on each accepted tap, and dismissed in both executor callbacks
     * through disMissDialog.
     */
    private Dialog mProgressDialog;

    /**
     * Used for strings and to start the class activity, and must be an Activity or startDownload
     * returns without downloading.
     */
    private Context mContext;

    /**
     * 获取到recycleView，用于设置滚动监听
     */
    private RecyclerView mRecyclerView;

    private boolean mIsScroll;

    /**
     * True from an accepted tap until the executor reports back, and blocks further parse requests
     * from any row while set.
     */
    private boolean mIsExecuting;

    /**
     * Assigned a new instance at each startDownload and null until the first one, and
     * pauseDownload calls cancel on whichever instance is current.
     */
    private MultiDownloadUtil mMultiDownloadUtil;

    /**
     * 上一次按钮点击的时间
     */
    private long mLastClickTime;

    /**
     * 是否在下载中数据
     */
    private boolean isDownloadNow;

    /**
     * Keeps the caller's list reference, so changes the caller makes to it appear on the next
     * bind. Loads the saved history and builds the status-label map before any binding.
     */
    public PlaybackAdapter(Context context, List<PlaybackListEntity.DataBean> playbackList){
        mContext=context;
        mPlaybackList=playbackList;
        mHistoryProgressList=getProgressHistory();
        mExecutor=new PlaybackDetailExecutor();
        initMapData();
    }

    /**
     * The listener only updates mIsScroll, and a null view is stored without registering anything.
     */
    public void setRecyclerView(RecyclerView recyclerView){
        mRecyclerView=recyclerView;
        if(null!=mRecyclerView){
            mRecyclerView.addOnScrollListener(new CustomScrollListener(mContext) {
                @Override
                public void isScroll(boolean isScroll) {
                   mIsScroll=isScroll;
                }
            });
        }
    }


    /**
     * 获取下载过的数据
     */
    private List<DownloadHistoryProgressEntity> getProgressHistory(){
        // Replaces a null or empty stored list with a new ArrayList, so saveDownloadStatus can
        // always append to the result.
        UserProfileManger manger = UserProfileManger.getInstance();
        List<DownloadHistoryProgressEntity> downloadProgress = manger.getDownloadProgress();
        if (downloadProgress==null||downloadProgress.size()==0) {
            downloadProgress=new ArrayList<>();
        }
        return downloadProgress;
    }

    /**
     * Status codes map to labels: 0 download, 1 play, 2 download again, 3 downloading. The
     * download callbacks set 0 on start, 3 during progress, 1 on success and 2 on pause or cancel.
     */
    private void initMapData(){
        mDownloadStatusMap=new ArrayMap<>();
        mDownloadStatusMap.put(0,mContext.getString(R.string.download_playback));
        mDownloadStatusMap.put(1,mContext.getString(R.string.video_playback));
        mDownloadStatusMap.put(2,mContext.getString(R.string.please_re_download));
        mDownloadStatusMap.put(3,mContext.getString(R.string.downloading));
    }

    /**
     * Each holder wires its own click listener once in its constructor, not on every bind.
     */
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_playback, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Progress is counted at 100 per file, so setProgress gets the total together with urlNum,
        // e.g. 150 with 2 files is three quarters.
        PlaybackListEntity.DataBean data = mPlaybackList.get(position);
        if(data!=null){
            holder.mTvTime.setText(DateUtil.getCurrentSpecificTime(data.begin_time));
            holder.mTvClass.setText(data.material_name);
            holder.mTvName.setText(data.tname);
            holder.mTvPlayback.setProgress(NumberUtil.toInt(data.progress),data.urlNum);
            holder.mTvPlayback.setText(getText(data));
            // Only the row being downloaded is highlighted. Other rows get the colours saved when
            // the holder was created, because holders are reused and may still carry the
            // highlight.
            if (isDownloadNow && position == mLastDownloadPosition) {
                holder.mTvPlayback.setTextColor(ContextCompat.getColor(mContext,R.color.colorPrimary));
            } else {
                holder.mTvPlayback.setTextColor(holder.mDefaultColors);
            }
        }
    }




    /**
     * Any status without a non-empty label, e.g. 5, falls back to the download label.
     */
    private String getText(PlaybackListEntity.DataBean data) {
        String text;
        int status=data.downloadStatus;
        if (mDownloadStatusMap==null||TextUtils.isEmpty(mDownloadStatusMap.get(status))) {
            LogUtil.e(TAG,"mDownloadStatusMap==null or download is empty ");
            text=mContext.getString(R.string.download_playback);
        } else {
            text= mDownloadStatusMap.get(status);
        }
        return text;
    }


    @Override
    public int getItemCount() {
         return mPlaybackList==null?0:mPlaybackList.size();
    }

    /**
     * 保存下载状态
     */
    public void saveDownloadStatus() {
        if(null == mPlaybackList || mPlaybackList.size() == 0){
            return;
        }
        if (mHistoryProgressList == null) {
            mHistoryProgressList = getProgressHistory();
        }
        for (PlaybackListEntity.DataBean dataBean : mPlaybackList) {
            String id = dataBean.id;
            if( TextUtils.isEmpty(id)){
                continue;
            }
            boolean isExist=false;
            for (DownloadHistoryProgressEntity historyProgressEntity : mHistoryProgressList) {
                String classId = historyProgressEntity.classId;
                if (id.equals(classId)) {
                    historyProgressEntity.progress=NumberUtil.toInt(dataBean.progress);
                    historyProgressEntity.urlSize=dataBean.urlNum;
                    // Status is derived from progress: 0 gives status 0, urlSize*100 gives 1, and
                    // any other value gives 2. With 3 files, 300 gives 1 and 150 gives 2.
                    if(NumberUtil.toInt(historyProgressEntity.progress)==0){
                        historyProgressEntity.status=0;
                    }else {
                        if (historyProgressEntity.urlSize * 100 == NumberUtil.toInt(historyProgressEntity.progress)) {
                            historyProgressEntity.status = 1;
                        } else {
                            historyProgressEntity.status = 2;
                        }
                    }
                    isExist=true;
                    break;
                }
            }
            if(!isExist){
                // New entries keep the row's downloadStatus as it is instead of deriving it from
                // progress.
                mHistoryProgressList.add(new DownloadHistoryProgressEntity(id,NumberUtil.toInt(dataBean.progress),dataBean.downloadStatus,dataBean.urlNum));
            }
        }

        // Saves the whole list, including entries for classes that are not in the current rows.
        UserProfileManger managerInstance = UserProfileManger.getInstance();
        if(managerInstance!=null){
            managerInstance.setDownloadProgress(mHistoryProgressList);
        }
    }


    /**
     * Caches the row's views and the button's starting text colours, which onBindViewHolder
     * restores on rows that are not downloading.
     */
    public class Holder extends RecyclerView.ViewHolder {
         TextView mTvTime;//时间
         TextView mTvName;//姓名
         TextView mTvClass;//教材
        ProgressTextView mTvPlayback;//回放按钮
        ColorStateList mDefaultColors;

        public Holder(View itemView) {
            super(itemView);
            initView(itemView);
            playbackClick();
        }

        private void initView(View itemView){
            mTvTime= (TextView) itemView.findViewById(R.id.tv_time);
            mTvName= (TextView) itemView.findViewById(R.id.tv_name);
            mTvClass= (TextView) itemView.findViewById(R.id.tv_class);
            mTvPlayback= (ProgressTextView) itemView.findViewById(R.id.tv_playback);
            // Read before any bind changes the colour, so it holds the layout's own colours.
            mDefaultColors= mTvPlayback.getTextColors();
        }

        /**
         * PlaybackDataManager is reset before the debounce check, so even rejected taps clear its
         * data. The layout position is then used as the index into mPlaybackList for pause, parse
         * and download.
         */
        private void playbackClick(){
            mTvPlayback.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    PlaybackDataManager.getInstance().resetData();
                    int layoutPosition = getLayoutPosition();
                    //防止重复点击
                    if(detectTime()){
                        return;
                    }
                    LogUtil.d(TAG,"isDownloadNow:"+isDownloadNow);
                    // While a download runs, only its own row may act, and that action is a pause.
                    if (isDownloadNow()) {
                        //暂停
                        Log.d(TAG,"mLastDownloadPosition == layoutPosition:"+(mLastDownloadPosition == layoutPosition));
                        if(mLastDownloadPosition == layoutPosition){
                            pauseDownload(layoutPosition);
                        }else {
                            ToastUtil.showShort(mContext.getString(R.string.download_please_wait));
                        }
                        return;
                    }
                    if(mPlaybackList==null){
                        LogUtil.e(TAG,"mPlaybackList == null");
                    }else {
                        LogUtil.d(TAG,"showDialog");
                        LogUtil.d(TAG,"data parse:"+mIsExecuting);
                        // A second row tapped during parsing gets a toast instead of starting a
                        // second executor call.
                        if(mIsExecuting){
                            LogUtil.d(TAG,"data is parsing");
                            ToastUtil.showShort("正在解析数据请稍后");
                            return;
                        }
                        showDialog();
                        //解析数据
                        mIsExecuting =true;
                        executeData(layoutPosition);
                    }
                }


            });
        }

        /**
         * 暂停下载
         */
        private void pauseDownload(int layoutPosition) {
            // Sets status 2 so the row shows the download-again label, cancels the current
            // MultiDownloadUtil, refreshes the row and stores the history. It then clears
            // isDownloadNow so taps may start a new parse.
            LogUtil.i(TAG,"pauseDownload layoutPosition:"+layoutPosition);
            PlaybackListEntity.DataBean data = getDataBean(layoutPosition);
            if(data==null){
                LogUtil.e(TAG,"pauseDownload dataBean is null");
            }else {
                data.downloadStatus=2;
                mMultiDownloadUtil.cancel();
                notifyItemChanged(layoutPosition);
                saveDownloadStatus();
                isDownloadNow=false;
            }
        }


        /**
         * 解析数据
         */
        private void  executeData(int layoutPosition){
            LogUtil.v(TAG,"executeData");
            if(mContext==null){
                LogUtil.e(TAG,"mContext=null");
                return;
            }
            if(mPlaybackList==null){
                LogUtil.e(TAG,"mPlaybackList == null");
                return;
            }

             // Recorded when parsing starts, before any download, and later used by
             // onBindViewHolder for the highlight and by taps to decide whether to pause.
             mLastDownloadPosition = layoutPosition;
            LogUtil.i(TAG, "Holder executeData\tmPlaybackList.get(layoutPosition).id:" +
                    mPlaybackList.get(layoutPosition).id);
            mExecutor.setClassId(mPlaybackList.get(layoutPosition).id);
            mExecutor.get(mContext, new ResultListener<Boolean>() {
                @Override
                public void dataBack(Boolean aBoolean) {
                    // The flag is cleared and the dialog closed before the branch, so both opening
                    // the class and starting a download happen with the dialog gone.
                    mIsExecuting =false;
                    // 解析数据完成
                    LogUtil.d(TAG,"downloadFilePath dataBack");
                    disMissDialog();
                    boolean isAlreadyDownload = isDownloadAlready(layoutPosition);
                    if(isAlreadyDownload){
                        LogUtil.d(TAG,"下载完成，进入上课界面");
                        mContext.startActivity(new Intent(mContext, PlaybackClassActivity.class));
                    } else {
                        // Gathering the URLs into a set drops duplicates. The class id and its URL
                        // set are given to PlaybackHistoryManager before the download starts.
                        ArraySet<String> mNeedDownloadUrlSet = new ArraySet<>();
                        for (PlaybackDataManager.DownloadUrl downloadUrl : PlaybackDataManager.getInstance().getNeedDownloadUrlSet()) {
                            mNeedDownloadUrlSet.add(downloadUrl.url);
                        }
                        PlaybackHistoryManager.getInstance().setClassInfo
                                (mPlaybackList.get(layoutPosition).id,mNeedDownloadUrlSet);
                        ArraySet<MultiDownloadUtil.Source> sources=new ArraySet<>();
                        if(mNeedDownloadUrlSet==null){
                            LogUtil.d(TAG,"needDownloadUrlSet");
                        }else {
                            for (String url : mNeedDownloadUrlSet) {
                                LogUtil.d(TAG,"\tnext\t"+url);
                                // Empty URLs are skipped, so if every URL is empty nothing
                                // downloads and the row gets no feedback.
                                if(TextUtils.isEmpty(url)) continue;
                                sources.add(new MultiDownloadUtil.Source(url, 0, 100, null));
                            }
                            if(sources.size()==0){
                                LogUtil.d(TAG,"sources.size():"+sources.size());
                            }else {
                                LogUtil.d("Holder","sources.size():"+sources.size());
                                // The count of collected URLs becomes urlNum, which sets the
                                // 100-per-file scale that onProgress and isFull compare against.
                                startDownload(sources,layoutPosition,mNeedDownloadUrlSet.size());
                            }
                        }
                    }
                }
                @Override
                public void dataFail(BaseEntity baseEntity, boolean isRefresh) {
                    LogUtil.d(TAG,"dataFail");
                    mIsExecuting =false;
                    disMissDialog();
                }
            });
        }




        /**
         * 开始下载
         *
         * @param sources  下载资源包的url
         */
        private void startDownload(ArraySet<MultiDownloadUtil.Source> sources, int layoutPosition, final int size) {
                // The DataBean is captured once here, so every callback updates that row object
                // even if the list is later refreshed.
                LogUtil.i(TAG,"startDownload");
             if(mContext==null||!(mContext instanceof Activity)){
                 LogUtil.e(TAG,"mContext == null || !(mContext instanceof Activity)");
                 return;
             }
            final PlaybackListEntity.DataBean dataBean = getDataBean(layoutPosition);
            mMultiDownloadUtil = new MultiDownloadUtil();
            printSource(sources);
             mMultiDownloadUtil.download((Activity)mContext,sources, new SimpleMultiDownloadListener() {
               @Override
               public void onStart() {
                   super.onStart();
                   // isDownloadNow is set true only when the download actually starts, and from
                   // then on taps on other rows only get the wait toast.
                   isDownloadNow=true;
                   dataBean.downloadStatus=0;
                   notifyItemChanged(layoutPosition);
               }

               @Override
               public void onFinish() {
                   super.onFinish();
               }

                @Override
                public void onProgress(int i) {
                    if(dataBean==null){
                        LogUtil.e(TAG,"dataBean is null");
                        return;
                    }
                    // Stored progress never goes down. With 150 stored and 120 reported, 150 is
                    // kept. urlNum is refreshed on every report.
                    dataBean.progress=String.valueOf(Math.max(i, NumberUtil.toInt(dataBean.progress)));
                    dataBean.urlNum=size;
                    // Progress and urlNum are stored before this check. Once the report reaches
                    // size*100, or the shared cancel flag is set, the row is not refreshed here,
                    // leaving the final state to onSuccess or onCancel.
                    if(size*100==i||MultiDownloadUtil.isCancel){
                        return;
                    }
                    if(size*100==i){
                        dataBean.downloadStatus=1;
                        saveDownloadStatus();
                    }else {
                        dataBean.downloadStatus=3;
                    }
                    notifyItemChanged(layoutPosition);
                }

                @Override
                public void onSuccess(Set<MultiDownloadUtil.Source> downloadFilePath) {
                    // Stores status 1 and the history, so on the next tap isFull holds for this
                    // row and the class opens without downloading.
                    LogUtil.d(TAG,"download success");
                    isDownloadNow = false;
                    dataBean.downloadStatus=1;
                    notifyItemChanged(layoutPosition);
                    saveDownloadStatus();
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    LogUtil.d(TAG,"onCancel");
                    // Only the status changes here. isDownloadNow is cleared by pauseDownload, the
                    // path that calls cancel.
                    dataBean.downloadStatus=2;
                    notifyItemChanged(layoutPosition);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    super.onFailed(throwable);
                    // A null throwable or null message becomes the network-failure text, as does
                    // any message containing the not-found or read-timeout resource strings. The
                    // row's status is left unchanged, and only the busy flag is cleared.
                    String defaultMessage;
                    if (throwable == null) {
                        LogUtil.e(TAG,"throwable == null");
                        defaultMessage = MyApplication.getInstance().getString(R.string.download_failed_please_check_net_status);
                    } else {
                        defaultMessage=throwable.getMessage();
                    }
                    if (defaultMessage == null) {
                        defaultMessage = MyApplication.getInstance().getString(R.string.download_failed_please_check_net_status);
                    }
                    LogUtil.e(TAG, "download fail message:" + defaultMessage);
                    if (defaultMessage.contains(MyApplication.getInstance().getString(R.string.string_not_found))
                    || defaultMessage.contains(MyApplication.getInstance().getString(R.string.string_read_time_out))) {
                        defaultMessage=MyApplication.getInstance().getString(R.string.download_failed_please_check_net_status);
                    }
                    ToastUtil.showShort(defaultMessage);
                    isDownloadNow=false;
                }
            },false);
        }
    }

    //打印下载资源包的url
    private void printSource(ArraySet<MultiDownloadUtil.Source> sources) {
        for (MultiDownloadUtil.Source source : sources) {
            LogUtil.d(TAG, "downloadFilePath:" + source.url);
        }
    }

    /**
     * 设置是否取消请求
     */
    public void setCancelRequest(boolean cancelRequest) {
        this.mIsCancelRequest = cancelRequest;
    }


    private void deleteTempFile() {
        File file = new File(DirectoryConfig.DIR_DOWNLOAD);
        if(file==null||!file.exists()||!file.isDirectory()) return;
        File[] files = file.listFiles();
        if(files==null) return;
        for (File file1 : files) {
            String fileName = file1.getName();
            LogUtil.d(TAG,"fileName:"+fileName);
            if(fileName.endsWith(".temp")){
                LogUtil.d(TAG,"needDeleteFileName\t"+ fileName);
                file1.delete();
            }
        }
    }



    //判断是否下载完毕数据
    private boolean isDownloadAlready(int position) {
        LogUtil.d(TAG,"isDownloadAlready");
        PlaybackListEntity.DataBean dataBean = getDataBean(position);
        return isFull(dataBean);
    }

    /**
     * Builds a new dialog on every call, and only shows it when it was built and is not already
     * showing.
     */
    private void showDialog() {
        mProgressDialog = DialogUtil.makeProgressDialog(mContext, MyApplication.getInstance().
                getString(R.string.playback_load_data),true);
        if (null != mProgressDialog && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
            VdsAgent.showDialog(mProgressDialog);
        }
    }

    //判断是否下载完毕数据，为true，表示下载完毕
    private boolean isFull(PlaybackListEntity.DataBean dataBean) {
        boolean isFull=false;
        if(dataBean!=null){
            int urlNum=dataBean.urlNum;
            int progress = NumberUtil.toInt(dataBean.progress);
            LogUtil.d(TAG,"urlNum * 100 == progress:"+(urlNum * 100 == progress));
            isFull= (urlNum*100== progress)&&(urlNum!=0);
        }
        return isFull;
    }

    /**
     * Returns null when the list is null or the index is at or past its end.
     */
    private PlaybackListEntity.DataBean getDataBean(int layoutPosition) {
        return detectList(layoutPosition)?mPlaybackList.get(layoutPosition):null;
    }

    private boolean detectList(int layoutPosition) {
        return mPlaybackList != null && mPlaybackList.size() > layoutPosition;
    }

    //判断两次点击间隔是否小于500毫秒
    private boolean detectTime(){
        if (SystemClock.uptimeMillis() - mLastClickTime < 500L) {
            return true;
        }
        mLastClickTime=SystemClock.uptimeMillis();
         return false;
    }


    /**
     * Also clears mIsScroll, which the scroll listener set.
     */
    private void disMissDialog() {
        if(null!=mProgressDialog){
            mProgressDialog.dismiss();
        }
        mIsScroll=false;
    }

    public boolean isDownloadNow() {
        return isDownloadNow;
    }

    /**
     * Null until a download has been started, and after that the instance from the latest
     * startDownload.
     */
    public MultiDownloadUtil getMultiDownloadUtil() {
        return mMultiDownloadUtil;
    }

    /**
     * Lets the owner change the flag that decides whether a tap pauses or parses, and which row is
     * highlighted.
     */
    public void setDownloadNow(boolean downloadNow) {
        isDownloadNow = downloadNow;
    }
}
