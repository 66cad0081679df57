/*
 * Drives the list of finished classes: each row shows the class and material names, a 30-minute
 * time range, a cover whose height is fitted to the image, and buttons for playback, micro class
 * and PDF preview. Tapping playback is debounced and then blocked while a download runs or a data
 * request is pending; otherwise it shows a progress dialog and asks PlaybackDetailExecutor for the
 * class's playback data. If every file is already downloaded, it opens PlaybackClassActivity. If
 * not, it starts a MultiDownloadUtil download whose callbacks write status and progress into the
 * row's entity and rebind that row. Progress is merged into a per-class history kept through
 * UserProfileManger, and the delete icon pauses the running download and offers to resume it with
 * the remembered sources.
 */
package com.vellerel.landiclassplatform.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.MicroClassActivity;
import com.vellerel.landiclassplatform.activity.PdfActivity;
import com.vellerel.landiclassplatform.activity.PlaybackClassActivity;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.CommonMaterialEntity;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.entity.DownloadHistoryProgressEntity;
import com.vellerel.landiclassplatform.interfaces.playback.PlaybackDataManager;
import com.vellerel.landiclassplatform.interfaces.playback.PlaybackDetailExecutor;
import com.vellerel.landiclassplatform.interfaces.playback.PlaybackHistoryManager;
import com.vellerel.landiclassplatform.interfaces.playback.ResultListener;
import com.vellerel.landiclassplatform.interfaces.playback.SimpleMultiDownloadListener;
import com.vellerel.landiclassplatform.utils.DialogUtil;
import com.vellerel.landiclassplatform.utils.GlideUtil;
import com.vellerel.landiclassplatform.utils.MultiDownloadUtil;
import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.TimeUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.ProgressView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Holds state shared by every Holder, such as the row list, the busy flags and the current
 * download, so only one playback request or download is tracked at a time.
 */
public class FinishedClassAdapter extends RecyclerView.Adapter<FinishedClassAdapter.Holder> {
    private final static String TAG = "FinishedClassAdapter";
    /**
     * Row data; setNewData swaps the reference, addNewData appends into it, and download callbacks
     * mutate its entities in place.
     */
    private List<CommonResultEntity> list;
    /**
     * Per-class download history loaded at construction and merged with row progress by
     * saveDownloadStatus before being written back.
     */
    private List<DownloadHistoryProgressEntity> mHistoryProgressList;
    private Dialog mProgressDialog;
    private Context context;
    private PlaybackDetailExecutor mExecutor;
    /**
     * Uptime in milliseconds of the last click that detectTime accepted.
     */
    private long mLastClickTime;
    private boolean mIsScroll;
    /**
     * True from a playback click until the executor answers through dataBack or dataFail; it
     * rejects a second request meanwhile.
     */
    private boolean mIsExecuting;
    private ArrayMap<Integer, String> mDownloadStatusMap;
    /**
     * Cover heights in pixels and their height-to-width ratios, computed once in initialImageRatio
     * and compared in setMaterialCover.
     */
    private float dimenHeightLow;
    private float dimenHeightTall;
    private float ratioLow;
    private float ratioTall;
    /**
     * Replaced by a new instance on every startDownload, so pauseDownload cancels only the most
     * recent download.
     */
    private MultiDownloadUtil mMultiDownloadUtil;
    /**
     * Stays -1 until the first executeData; the delete icon acts only on the row at this position.
     */
    private int mLastDownloadPosition = -1;
    private final Resources resources;
    /**
     * Set true when a download starts and false on success, failure or pause; while true, playback
     * clicks only show a toast.
     */
    private boolean isDownloadNow;
    /**
     * Remembered by startDownload so that the resume button in the pause dialog can restart with
     * the same sources and URL count.
     */
    private ArraySet<MultiDownloadUtil.Source> currentSources;
    private int currentSize;

    /**
     * Loads the saved history before any row can be saved, prepares the cover ratios and labels,
     * and warms Glide's cache with the micro-class background.
     */
    public FinishedClassAdapter(Context context, List<CommonResultEntity> list) {
        this.context = context;
        this.list = list;
        resources = context.getResources();
        mExecutor = new PlaybackDetailExecutor();
        mHistoryProgressList = getProgressHistory();
        initialImageRatio();
        initMapData();
        Glide.with(context).load(R.drawable.bg_micro_class).centerCrop().preload();
    }

    /**
     * Both ratios share one width; for example, a width of 200 px with heights of 150 and 260
     * gives ratioLow 0.75 and ratioTall 1.3.
     */
    private void initialImageRatio() {
        float dimenWidth = resources.getDimension(R.dimen.dimen_class_image_width);
        dimenHeightLow = resources.getDimension(R.dimen.dimen_class_image_height_low);
        dimenHeightTall = resources.getDimension(R.dimen.dimen_class_image_height_tall);
        ratioLow = dimenHeightLow / dimenWidth;
        ratioTall = dimenHeightTall / dimenWidth;
    }

    /**
     * Keys follow the same 0–3 download status codes that setText switches on.
     */
    private void initMapData() {
        mDownloadStatusMap = new ArrayMap<>();
        mDownloadStatusMap.put(0, context.getString(R.string.download_playback));
        mDownloadStatusMap.put(1, context.getString(R.string.video_playback));
        mDownloadStatusMap.put(2, context.getString(R.string.please_re_download));
        mDownloadStatusMap.put(3, context.getString(R.string.downloading));
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_class_finished, parent, false));
    }

    /**
     * Text and cover are set on every bind; the playback area depends on has_play_back_video and
     * then on the entity's downloadStatus.
     */
    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        CommonResultEntity course = list.get(position);

        holder.tvClassName.setText(course.materials.cname);
        holder.tvMaterialName.setText(course.materials.mname);
        holder.tvTeacherTime.setText(getTime(course.begin_time));
        setMaterialCover(holder.ivMaterial , course.materials.pic);
        String hasPlayBackVideo = course.has_play_back_video;

        // "0" shows only the creating label, "1" chooses the view by download status, and any
        // other value only logs, leaving those views as the holder's earlier binding set them.
        if ("0".equals(hasPlayBackVideo)) {
            setNoPlayback(holder);
        } else if ("1".equals(hasPlayBackVideo)) {
            setText(holder, course);
        } else {
            LogUtil.i(TAG, "FinishedClassAdapter onBindViewHolder\thasPlayBackVideo status value:" + hasPlayBackVideo);
        }

        // Only the background changes here; the button stays clickable, and microCLassClick shows
        // a toast when there is no lesson.
        boolean hasMicroLesson = course.has_micro_lesson;
        if (hasMicroLesson) {
            holder.tvMicroClass.setBackgroundResource(R.drawable.shape_class_btn_yellow);
        } else {
            holder.tvMicroClass.setBackgroundResource(R.drawable.shape_class_btn_grey);
        }
    }

    // Download status: 0 default, 1 downloaded, 2 failed/paused, 3 downloading
    private void setText(final Holder holder, CommonResultEntity course) {
        // Exactly one of tvPlayback, flDownload and tvPlaybackCreate is made visible in each
        // handled case, so a recycled holder never keeps two of them showing.
        int downloadStatus = course.downloadStatus;
        switch (downloadStatus) {
            case 0:
            // A paused or failed download shows the same download button as one never started, so
            // tapping it starts a new request.
            case 2:
                holder.tvPlayback.setVisibility(View.VISIBLE);
                holder.flDownload.setVisibility(View.GONE);
                holder.tvPlaybackCreate.setVisibility(View.GONE);
                holder.tvPlayback.setBackgroundResource(R.drawable.shape_class_btn_yellow);
                holder.tvPlayback.setTextColor(Color.WHITE);
                holder.tvPlayback.setText("下载录屏");
                break;
            case 3:
                holder.tvPlayback.setVisibility(View.GONE);
                holder.tvPlaybackCreate.setVisibility(View.GONE);
                holder.flDownload.setVisibility(View.VISIBLE);
                holder.ptvDownloadPlayback.setBackgroundResource(R.drawable.shape_class_item_light);
                // progress is the sum of per-URL percentages, so its ceiling is urlNum * 100, and
                // the bar is given both values.
                holder.ptvDownloadPlayback.setProgress(NumberUtil.toInt(course.progress), course.urlNum);
                // Converts the summed progress to a whole percentage; for example, urlNum 4 and
                // progress 150 give 150 * 100.0 / 400 = 37.5, truncated to 37%.
                String text = "下载中" + (int) (NumberUtil.toInt(course.progress) * 100.0 / (course.urlNum * 100)) + "%";
                holder.tvProgress.setText(String.valueOf(text));
                break;
            case 1:
                holder.tvPlayback.setBackgroundResource(R.drawable.shape_class_item_light);
                holder.tvPlayback.setTextColor(resources.getColor(R.color.color_tv_class_item_light_text_color));
                holder.tvPlayback.setVisibility(View.VISIBLE);
                holder.flDownload.setVisibility(View.GONE);
                holder.tvPlaybackCreate.setVisibility(View.GONE);
                holder.tvPlayback.setText("查看录屏");
                break;
            default:
                break;
        }
    }

    private void setNoPlayback(Holder holder) {
        holder.tvPlaybackCreate.setVisibility(View.VISIBLE);
        holder.flDownload.setVisibility(View.GONE);
        holder.tvPlayback.setVisibility(View.GONE);
    }

    // Formats the class time range; a class lasts 30 minutes
    private String getTime(String time) {
        // begin_time is in seconds and is scaled by 1000 for milliseconds; 0, the fallback passed
        // to toLong, yields an empty string.
        long timeLong = NumberUtil.toLong(time, 0);
        String text = "";
        if (timeLong != 0) {
            String beginTime = TimeUtil.getDateTimeString(timeLong * 1000, "yyyy-MM-dd HH:mm");
            // 1800 seconds is the 30-minute length; only the hour and minute are shown for the
            // end, so a start of 09:00 reads "yyyy-MM-dd 09:00-09:30".
            String finishTime = TimeUtil.getDateTimeString((timeLong + 1800) * 1000, "HH:mm");
            text = beginTime + "-" + finishTime;
        }
        return text;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    /**
     * Keeps the caller's list object itself, so later addNewData calls and download callbacks
     * modify that same list.
     */
    public void setNewData(List<CommonResultEntity> result) {
        LogUtil.i(TAG, "FinishedClassAdapter Method setWaitClassNewData");
        this.list = result;
        notifyDataSetChanged();
    }

    /**
     * Appends into the current list object, which therefore must be mutable; when no list was set
     * yet, the page is dropped after logging.
     */
    public void addNewData(List<CommonResultEntity> result) {
        LogUtil.i(TAG, "FinishedClassAdapter Method addNewData");
        if (this.list == null) {
            LogUtil.e(TAG, "FinishedClassAdapter Method addNewData list data is null");
            return;
        }
        this.list.addAll(result);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, including downloadStatus and progress values written by download
     * callbacks.
     */
    public List<CommonResultEntity> getList() {
        return list;
    }

    // Returns true when clicked again within 500 ms
    private boolean detectTime() {
        if (SystemClock.uptimeMillis() - mLastClickTime < 500) {
            return true;
        }
        mLastClickTime = SystemClock.uptimeMillis();
        return false;
    }

    /**
     * Views are looked up once and the listeners are attached in the constructor; each listener
     * reads getLayoutPosition at click time, so it acts on whatever row the holder currently
     * shows.
     */
    public class Holder extends RecyclerView.ViewHolder {
        private ImageView ivMaterial;
        private TextView tvClassName;
        private TextView tvMaterialName;
        private TextView tvTeacherTime;
        private ImageView ivHomeworkFinish;
        private TextView tvPlaybackCreate;
        private FrameLayout flDownload;
        private TextView tvPlayback;
        private ProgressView ptvDownloadPlayback;
        private ImageView ivDelete;
        private TextView tvProgress;
        private TextView tvPreview;
        private TextView tvMicroClass;
        private TextView tvFinishedPreview;

        public Holder(View itemView) {
            super(itemView);
            ivMaterial = (ImageView) itemView.findViewById(R.id.iv_material);
            tvClassName = (TextView) itemView.findViewById(R.id.tv_class_name);
            tvMaterialName = (TextView) itemView.findViewById(R.id.tv_material_name);
            tvTeacherTime = (TextView) itemView.findViewById(R.id.tv_teacher_time);
            ivHomeworkFinish = (ImageView) itemView.findViewById(R.id.iv_homework_finish);
            tvPlaybackCreate = (TextView) itemView.findViewById(R.id.tv_playback_create);
            flDownload = (FrameLayout) itemView.findViewById(R.id.fl_download);
            ptvDownloadPlayback = (ProgressView) itemView.findViewById(R.id.tv_download_playback);
            ivDelete = (ImageView) itemView.findViewById(R.id.iv_delete);
            tvPlayback = (TextView) itemView.findViewById(R.id.tv_playback);
            tvPreview = (TextView) itemView.findViewById(R.id.tv_preview);
            tvProgress = (TextView) itemView.findViewById(R.id.tv_progress);
            tvMicroClass = (TextView) itemView.findViewById(R.id.tv_micro_class);
            tvFinishedPreview = (TextView) itemView.findViewById(R.id.tv_finished_preview);

            playbackClick();
            playbackPauseClick();
            microCLassClick();
            finishedPreviewClick();
        }

        /**
         * Passes the whole material as JSON along with the class id and the material's mid, so
         * PdfActivity needs no lookup of its own.
         */
        private void finishedPreviewClick() {
            tvFinishedPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    int layoutPosition = getLayoutPosition();
                    // The position comes from the holder at click time, so the row's current
                    // entity is used even after the holder was rebound.
                    CommonResultEntity bean = list.get(layoutPosition);
                    CommonMaterialEntity materials = bean.materials;

                    Intent intent = new Intent(context, PdfActivity.class);
                    intent.putExtra("dataStr", new Gson().toJson(materials));
                    intent.putExtra("class_id", bean.id);
                    intent.putExtra("mid", materials.mid);
                    context.startActivity(intent);
                }
            });
        }

        /**
         * No lesson gives a toast; an empty mid logs and stops; otherwise an analytics entry event
         * is logged before MicroClassActivity opens with the mid and class id.
         */
        private void microCLassClick() {
            tvMicroClass.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    int layoutPosition = getLayoutPosition();
                    CommonResultEntity resultBean = list.get(layoutPosition);
                    boolean hasMicroLesson = resultBean.has_micro_lesson;
                    if (!hasMicroLesson) {
                        ToastUtil.showShort(context.getString(R.string.string_no_micro_class));
                    } else {
                        String mid = resultBean.mid;

                        if (TextUtils.isEmpty(mid)) {
                            LogUtil.e(TAG, "className:Holder methodName:microCLassClick\t mid is empty");
                            return;
                        }
                        LogUtil.getDataUtil().dataMicroClassEnter(resultBean.id, resultBean.mid, "1");
                        Intent intent = new Intent(context, MicroClassActivity.class);
                        intent.putExtra("mid", mid);
                        intent.putExtra("MICRO_CLASS_ID", resultBean.id);
                        context.startActivity(intent);
                    }
                }
            });
        }

        /**
         * Pausing is only possible on the row whose playback data was requested last; the delete
         * icon on any other row does nothing.
         */
        private void playbackPauseClick() {
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    int layoutPosition = Holder.this.getLayoutPosition();
                    LogUtil.i(TAG, "Holder onClick\tlayoutPosition:" + layoutPosition + "\tmLastDownloadPosition:" + mLastDownloadPosition);
                    if (mLastDownloadPosition == layoutPosition) {
                        pauseDownload(layoutPosition);
                    }
                }
            });
        }

        /**
         * Shared playback data is reset before the debounce check, so even a rejected double tap
         * clears it; the dialog and the busy flag are set before executeData.
         */
        private void playbackClick() {
            tvPlayback.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    PlaybackDataManager.getInstance().resetData();
                    final int layoutPosition = getLayoutPosition();
                    if (!detectTime()) {
                        LogUtil.d(TAG, "isDownloadNow:" + isDownloadNow);
                        // A running download blocks every playback button, not just the one on the
                        // downloading row.
                        if (isDownloadNow) {
                            ToastUtil.showShort(context.getString(R.string.string_downloading));
                            return;
                        }
                        if (list == null) {
                            LogUtil.e(TAG, "mPlaybackList == null");
                            return;
                        }
                        LogUtil.d(TAG, "data parse:" + mIsExecuting);
                        if (mIsExecuting) {
                            LogUtil.d(TAG, "data is parsing");
                            ToastUtil.showShort("正在解析数据请稍后");
                            return;
                        }
                        showDialog();
                        mIsExecuting = true;
                        executeData(layoutPosition);
                    }
                }
            });
        }

        /**
         * Marks the row as paused (2), cancels the transfer, redraws and saves it, and clears the
         * busy flag before asking; the resume button calls startDownload again with the remembered
         * sources and count.
         */
        private void pauseDownload(final int layoutPosition) {
            LogUtil.i(TAG, "pauseDownload layoutPosition:" + layoutPosition);
            // Returns null when the position is beyond the list, in which case nothing is
            // cancelled.
            final CommonResultEntity dataBean = getDataBean(layoutPosition);
            if (dataBean == null) {
                LogUtil.e(TAG, "pauseDownload dataBean is null");
                return;
            }
            // The status is set before cancel so the row redraws as paused even if the cancel
            // callback arrives later.
            dataBean.downloadStatus = 2;
            mMultiDownloadUtil.cancel();
            notifyItemChanged(layoutPosition);
            saveDownloadStatus();
            isDownloadNow = false;

            final CommonResultEntity course = list.get(layoutPosition);
            // The same summed-progress formula as setText, giving the percentage shown in the
            // prompt.
            String value = (int) (NumberUtil.toInt(course.progress) * 100.0 / (course.urlNum * 100)) + "%";
            DialogUtil.showDialog(context, "已经下载了" + value + "，您确定要取消吗"
                    , context.getString(R.string.continue_download)
                    , context.getString(R.string.string_cancel_download)
                    , new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            dialog.dismiss();

                            // currentSources belong to the last startDownload, which served this
                            // row because the delete icon acts only on mLastDownloadPosition.
                            startDownload(currentSources, layoutPosition, currentSize);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            // Choosing cancel only closes the dialog; the row stays paused with
                            // its partial progress saved.
                            super.onNegative(dialog);
                            LogUtil.w(TAG, "Cancel Download Click");
                            dialog.dismiss();
                        }
                    });
        }

        /**
         * Records the position for the delete icon and asks the executor for the class's data;
         * both callbacks clear mIsExecuting and close the dialog.
         */
        private void executeData(final int layoutPosition) {
            LogUtil.i(TAG, "executeData");
            if (context == null) {
                LogUtil.e(TAG, "context=null");
                return;
            }
            if (list == null) {
                LogUtil.e(TAG, "mPlaybackList == null");
                return;
            }
            mLastDownloadPosition = layoutPosition;
            LogUtil.i(TAG, "Holder executeData\tmPlaybackList.get(layoutPosition).id:" + list.get(layoutPosition).id);
            mExecutor.setClassId(list.get(layoutPosition).id);
            mExecutor.get(context, new ResultListener<Boolean>() {
                @Override
                public void dataBack(Boolean aBoolean) {
                    mIsExecuting = false;
                    LogUtil.d(TAG, "downloadFilePath dataBack");
                    disMissDialog();
                    if (isDownloadAlready(layoutPosition)) {
                        LogUtil.d(TAG, "下载完成，进入上课界面");
                        context.startActivity(new Intent(context, PlaybackClassActivity.class));
                    } else {
                        // Copies the URLs needing download into a set of strings, which drops
                        // duplicates, and registers them with the history manager under the class
                        // id.
                        ArraySet<String> needDownloadUrlSet = new ArraySet<>();
                        for (PlaybackDataManager.DownloadUrl downloadUrl : PlaybackDataManager.getInstance().getNeedDownloadUrlSet()) {
                            needDownloadUrlSet.add(downloadUrl.url);
                        }

                        PlaybackHistoryManager.getInstance().setClassInfo(list.get(layoutPosition).id, needDownloadUrlSet);

                        ArraySet<MultiDownloadUtil.Source> sources = new ArraySet<>();
                        if (needDownloadUrlSet == null) {
                            LogUtil.d(TAG, "needDownloadUrlSet");
                            return;
                        } else {
                            // Empty URLs get no source; when none remain, nothing is downloaded
                            // and the row is left unchanged.
                            for (String next : needDownloadUrlSet) {
                                LogUtil.d(TAG, "\tnext\t" + next);
                                if (!TextUtils.isEmpty(next)) {
                                    sources.add(new MultiDownloadUtil.Source(next, 0, 100, null));
                                }
                            }
                            if (sources.size() == 0) {
                                LogUtil.d(TAG, "sources.size():" + sources.size());
                                return;
                            }
                            LogUtil.d("Holder", "sources.size():" + sources.size());
                            // The set's size becomes urlNum, which fixes the urlNum * 100 target
                            // that setText and isFull measure against.
                            startDownload(sources, layoutPosition, needDownloadUrlSet.size());
                        }
                    }
                }

                @Override
                public void dataFail(BaseEntity baseEntity, boolean isRefresh) {
                    LogUtil.d(TAG, "dataFail");
                    mIsExecuting = false;
                    disMissDialog();
                }
            });
        }

        /**
         * Sources and size are stored first, even when the context is not an Activity, so a later
         * resume reuses them.
         */
        private void startDownload(ArraySet<MultiDownloadUtil.Source> sources, final int layoutPosition, final int size) {
            currentSources = sources;
            currentSize = size;

            LogUtil.i(TAG, "startDownload");
            if (context == null || !(context instanceof Activity)) {
                LogUtil.e(TAG, "context == null || !(context instanceof Activity)");
                return;
            }
            // The entity is captured once, so every callback below updates the object that sat at
            // this position when the download began.
            final CommonResultEntity dataBean = getDataBean(layoutPosition);
            mMultiDownloadUtil = new MultiDownloadUtil();
            printSource(sources);
            mMultiDownloadUtil.download ((Activity) context, sources, new SimpleMultiDownloadListener() {
                @Override
                public void onStart() {
                    // Marks the download as running; the row itself is not redrawn until the first
                    // progress report.
                    super.onStart();
                    isDownloadNow = true;
                    dataBean.downloadStatus = 0;
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onProgress(final int progress) {
                    if (dataBean == null) {
                        LogUtil.e(TAG, "dataBean is null");
                        return;
                    }
                    // Checking the cancel flag stops late reports that arrive after a pause from
                    // overwriting status 2 with 3.
                    if (MultiDownloadUtil.isCancel) {
                        LogUtil.i(TAG, " FinishedClassAdapter Holder Method onProgress MultiDownloadUtil.isCancel");
                        return;
                    }
                    // Taking the maximum keeps progress from moving backwards, for example when a
                    // resumed download reports from a lower value.
                    dataBean.progress = Math.max(progress, NumberUtil.toInt(dataBean.progress));
                    dataBean.urlNum = size;
                    // At full progress, which is size * 100, the row is left for onSuccess to mark
                    // as downloaded and redraw.
                    if (size * 100 == progress || MultiDownloadUtil.isCancel) {
                        return;
                    }
                    if (size * 100 != progress) {
                        dataBean.downloadStatus = 3;
                    } else {
                        dataBean.downloadStatus = 1;
                        saveDownloadStatus();
                    }
                    notifyItemChanged(layoutPosition);
                }

                @Override
                public void onSuccess(Set<MultiDownloadUtil.Source> resultList) {
                    LogUtil.d(TAG, "download success");
                    isDownloadNow = false;
                    dataBean.downloadStatus = 1;
                    notifyItemChanged(layoutPosition);
                    saveDownloadStatus();
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    LogUtil.d(TAG, "onCancel");
                    dataBean.downloadStatus = 2;
                    notifyItemChanged(layoutPosition);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    super.onFailed(throwable);
                    String message;
                    if (throwable == null) {
                        LogUtil.e(TAG, "throwable == null");
                        message = MyApplication.getInstance().getString(R.string.download_failed_please_check_net_status);
                    } else {
                        message = throwable.getMessage();
                    }
                    LogUtil.e(TAG, "download fail message:" + message);
                    if (message == null
                            || message.contains(MyApplication.getInstance().getString(R.string.string_not_found))
                            || message.contains(MyApplication.getInstance().getString(R.string.string_read_time_out))) {
                        message = MyApplication.getInstance().getString(R.string.download_failed_please_check_net_status);
                    }
                    ToastUtil.showShort(message);
                    isDownloadNow = false;
                }
            }, false);
        }
    }

    /**
     * Lets the host check whether a download is running, using the same flag that blocks playback
     * clicks.
     */
    public boolean isDownloadNow() {
        return isDownloadNow;
    }

    /**
     * A new dialog is built on every call and replaces the stored reference, so disMissDialog
     * closes only the latest one.
     */
    private void showDialog() {
        mProgressDialog = DialogUtil.makeProgressDialog(context, MyApplication.getInstance().getString(R.string.playback_load_data), true);
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
            VdsAgent.showDialog(mProgressDialog);
        }
    }

    /**
     * Returns null when the list is null or the position is not below its size.
     */
    private CommonResultEntity getDataBean(int layoutPosition) {
        return detectList(layoutPosition) ? list.get(layoutPosition) : null;
    }

    /**
     * Also clears mIsScroll whenever the dialog is closed.
     */
    private void disMissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mIsScroll = false;
    }

    private boolean detectList(int layoutPosition) {
        return list != null && list.size() > layoutPosition;
    }

    /**
     * Counts a row as downloaded only when its stored progress reaches urlNum * 100, as judged by
     * isFull.
     */
    private boolean isDownloadAlready(int layoutPosition) {
        LogUtil.d(TAG, "isDownloadAlready");
        CommonResultEntity dataBean;
        dataBean = getDataBean(layoutPosition);
        return isFull(dataBean);
    }

    // Each url contributes up to 100 progress points
    private boolean isFull(CommonResultEntity dataBean) {
        boolean flag = false;
        if (dataBean != null) {
            int urlNum = dataBean.urlNum;
            int progress = NumberUtil.toInt(dataBean.progress);
            LogUtil.d(TAG, "urlNum * 100 == progress:" + (urlNum * 100 == progress));
            if (urlNum * 100 == progress && urlNum != 0) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Logs each source URL before the download starts.
     */
    private void printSource(ArraySet<MultiDownloadUtil.Source> sources) {
        for (MultiDownloadUtil.Source source : sources) {
                LogUtil.d(TAG, "downloadFilePath:" + source.url);
        }
    }

    /**
     * Merges every row that has an id into the history: matching entries get progress, urlSize and
     * a derived status, and unmatched rows are appended with their own downloadStatus; the whole
     * list is then stored.
     */
    public void saveDownloadStatus() {
        boolean isExist;
        if (list == null || list.size() == 0) {
            return;
        }
        if (mHistoryProgressList == null) {
            mHistoryProgressList = getProgressHistory();
        }
        // Each row scans the history linearly and stops at the first entry with the same classId,
        // so at most one entry per class is updated.
        for (CommonResultEntity dataBean : list) {
            String id = dataBean.id;
            if (!TextUtils.isEmpty(id)) {
                isExist = false;
                for (DownloadHistoryProgressEntity downloadHistoryProgressEntity : mHistoryProgressList) {
                    String classId = downloadHistoryProgressEntity.classId;
                    if (id.equals(classId)) {
                        isExist = true;
                        downloadHistoryProgressEntity.progress = dataBean.progress;
                        downloadHistoryProgressEntity.urlSize = dataBean.urlNum;
                        int progress = NumberUtil.toInt(downloadHistoryProgressEntity.progress);
                        // History status: 0 not started, 1 finished, 2 partial
                        if (progress == 0) {
                            downloadHistoryProgressEntity.status = 0;
                        } else if (downloadHistoryProgressEntity.urlSize * 100 == NumberUtil.toInt(downloadHistoryProgressEntity.progress)) {
                            downloadHistoryProgressEntity.status = 1;
                        } else {
                            downloadHistoryProgressEntity.status = 2;
                        }
                        break;
                    }
                }
                if (!isExist) {
                    // New entries take the row's downloadStatus directly rather than the derived
                    // 0/1/2 status used for existing entries.
                    mHistoryProgressList.add(new DownloadHistoryProgressEntity(id, dataBean.progress, dataBean.downloadStatus, dataBean.urlNum));
                }
            }
        }
        UserProfileManger instance = UserProfileManger.getInstance();
        if (instance != null) {
            instance.setDownloadProgress(mHistoryProgressList);
        }
    }

    /**
     * Returns an empty ArrayList when nothing is stored, so saveDownloadStatus can append to it.
     */
    private List<DownloadHistoryProgressEntity> getProgressHistory() {
        UserProfileManger instance = UserProfileManger.getInstance();
        List<DownloadHistoryProgressEntity> downloadProgress = instance.getDownloadProgress();
        if (downloadProgress == null || downloadProgress.size() == 0) {
            return new ArrayList<>();
        } else {
            return downloadProgress;
        }
    }

    // Picks the tall or low cover height that is closest to the image's aspect ratio
    public void setMaterialCover(final ImageView ivMaterial , final String url) {
        // Skips loading when GlideUtil judges the context unusable for Glide, leaving the view as
        // it was.
        if (!GlideUtil.isValidContextForGlide(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .error(R.drawable.ic_class_item_material_placeholder)
                .placeholder(R.drawable.ic_class_item_material_placeholder)
                .into(new GlideDrawableImageViewTarget(ivMaterial) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        int intrinsicWidth = resource.getIntrinsicWidth();
                        int intrinsicHeight = resource.getIntrinsicHeight();
                        // For example, a 400x300 image gives 0.75; with ratioLow 0.75 and
                        // ratioTall 1.3 the low height wins, and a tie also picks low because the
                        // comparison is strict.
                        double ratio = (double) intrinsicHeight / (double) intrinsicWidth;
                        double diffTall = Math.abs(ratio - ratioTall);
                        double diffLow = Math.abs(ratio - ratioLow);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivMaterial.getLayoutParams();
                        if (diffTall < diffLow) {
                            layoutParams.height = (int) dimenHeightTall;
                        } else {
                            layoutParams.height = (int) dimenHeightLow;
                        }
                        ivMaterial.setLayoutParams(layoutParams);
                        ivMaterial.requestLayout();
                        super.onResourceReady(resource, glideAnimation);
                    }
                });
    }
}
