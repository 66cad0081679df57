/*
 * Shows teaching material in landscape: a PDF drawn by MuPDF next to a side list whose rows are
 * the PDF (when there is one) and preview videos played in an IjkVideoView. onCreate reads the
 * intent, then loadPdfRN or loadPdfPad parses a Gson payload into videoDataList and calls loadPdf,
 * which opens a cached file or downloads it before initPdf builds the reader view. Tapping a row
 * calls playVideo with its index, which switches the frame between the PDF and the player. A
 * main-looper Handler ticks message 0 once a second to refresh the time label and seek bar and to
 * hide the controller after five ticks; mediaControllerOpen is the shared flag for the
 * controller's state.
 */
package com.vellerel.landiclassplatform.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.artifex.mupdfdemo.FilePicker;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.entity.CommonMaterialEntity;
import com.vellerel.landiclassplatform.entity.PreviewDataEntity;
import com.vellerel.landiclassplatform.entity.RNOldPreviewDicEntity;
import com.vellerel.landiclassplatform.utils.DialogUtil;
import com.vellerel.landiclassplatform.utils.DownloadUtil;
import com.vellerel.landiclassplatform.utils.TimeUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.ijkplayer.ijk.IjkVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The activity itself is the seek bar listener and the back icon's click listener; the pause
 * button and list rows use their own listeners.
 */
public class PdfActivity extends BaseActivity implements FilePicker.FilePickerSupport,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "PdfActivity";

    /* 原来业务的PDF 字段标识*/
    public static final String TAG_PDF_URL = "pdfurl";
    /**
     * Extra carrying a CommonMaterialEntity as JSON, read only by loadPdfPad.
     */
    public static final String TAG_DATA_STR = "dataStr";


    /* 用于启动pdf界面传参数*/
    public static final String TAG_IS_RN = "IS_FROM_RN";
    /**
     * Extra carrying an RNOldPreviewDicEntity as JSON, read only by loadPdfRN when TAG_IS_RN is
     * true.
     */
    public static final String TAG_PREVIEW_FROM_RN = "TAG_PREVIEW_FROM_RN";
    /**
     * When true, onCreate collapses the left panel and gives the whole width to the PDF/video
     * frame.
     */
    public static final String TAG_HIDE_LEFT = "hideLeft";
    public static final String TAG_SOURCE = "source";
    /**
     * classId and mid come from the intent, but loadPdfRN replaces them with the values in the RN
     * payload.
     */
    public static final String TAG_DATA_CLASS_ID = "class_id";
    public static final String TAG_DATA_MID = "mid";


    /* pdf 文件的总页数*/
    private MuPDFCore core;
    /**
     * Set from core.countPages() in initPdf; stays 0 until a PDF opens.
     */
    private int pageCount;
    /**
     * One-based page shown in the label; the reader reports zero-based indexes, so onMoveToChild
     * adds one.
     */
    private int mPage;
    /* 显示pdf界面的*/
    private MuPDFReaderView mMuPDFReaderView;
    /**
     * Shows "page/pageCount"; hidden while a video plays and shown again when row 0 returns to the
     * PDF.
     */
    private TextView textview;
    private ImageView ivBack;
    /* 播放视频相关*/

    private FrameLayout frameLayout; // 放pdf 和视频的总布局
    private IjkVideoView videoPlayView;
    private ImageView pauseBtn; //播放和暂停视频
    private TextView mTvTime; // 显示时间
    private TextView mTvTimeCurrent; //正在播放视频的时间
    private SeekBar mSeekBarProgress; // 时间轴拖动条
    /**
     * Duration in milliseconds from onPrepared; it is 0 before any video is prepared, so
     * setCurrentTime's division then throws and is caught.
     */
    private int totalTime; //视频的总时长
    /**
     * Rows of the side list; when a PDF exists its entry is added first, so index 0 means "show
     * the PDF".
     */
    private List<PreviewDataEntity> videoDataList; // 可播放的视频

    private Context mContext;

    private View controllerView; // 控制条
    private TranslateAnimation translateAnimation;
    /**
     * Counts handler ticks since the last touch on the video; touching resets it, and the fifth
     * tick hides the controller.
     */
    private int mediaCotrollerHideCount = 0; // 多少秒后控制条消失

    private String source; // 页面来源
    private String classId; // 班级ID
    private String mid;//备课ID

    private boolean isFromRN; // 是否是RN的传过来参数

    private RecyclerView recyclerView;

    /**
     * Set when the payload has no PDF address; onCreate then starts the first video at once and
     * playVideo treats row 0 as a video.
     */
    private boolean isNoPdf; // 是否没有pdf 默认是false

    private ImageView ivPlayStatus; // 视频播放中的图标
    /**
     * Created once and reused: shown each time a video path is set and dismissed in onPrepared.
     */
    private Dialog progressDialog;


    /********************************* 功能方法部分*************************************/

    public static Intent getStartIntent(Context mContext, String pdfUrl) {
        // Carries only the PDF address, so loadPdfPad falls through to its TAG_PDF_URL branch and
        // the side list stays empty.
        Intent intent = new Intent(mContext, PdfActivity.class);
        intent.putExtra(PdfActivity.TAG_PDF_URL, pdfUrl);
        return intent;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Forwards the new orientation to the reader so it can re-lay out its pages; skipped
        // before initPdf has built it.
        if (mMuPDFReaderView != null) {
            mMuPDFReaderView.setOrientation(newConfig.orientation);
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        setLandscapeScreen();
        LogUtil.d("TAG_VELLEREL", "[预习教材]进入了教材预习教材的界面");

        // The download directory is made before loadPdf looks for a cached copy or downloads into
        // it.
        DownloadUtil.createDownloadFileDirectory();

        mContext = this;
        progressDialog = DialogUtil.makeProgressDialog(mContext, "视频加载中", true);

        textview = (TextView) findViewById(R.id.pageNumber);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        mTvTimeCurrent = (TextView) findViewById(R.id.time_current);
        mSeekBarProgress = (SeekBar) findViewById(R.id.media_progress);
        ivPlayStatus = (ImageView) findViewById(R.id.iv_play_status);

        getIntent().getStringExtra(TAG_PDF_URL);
        boolean hideLeft = getIntent().getBooleanExtra(TAG_HIDE_LEFT, false);
        isFromRN = getIntent().getBooleanExtra(TAG_IS_RN, false);

        source = getIntent().getStringExtra(TAG_SOURCE);
        classId = getIntent().getStringExtra(TAG_DATA_CLASS_ID);
        mid = getIntent().getStringExtra(TAG_DATA_MID);


        source = getIntent().getStringExtra(TAG_SOURCE);

        if (hideLeft) {
            // Weight 0 with width 0 takes the left list out of the row, and weight 10 lets the
            // frame fill it.
            findViewById(R.id.ll_left).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0f));
            frameLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 10f));
            ((TextView) findViewById(R.id.tv_title)).setText("教材预览");
        }


        // Progress is kept as a percentage; setCurrentTime and the seek callbacks convert it with
        // totalTime.
        mSeekBarProgress.setMax(100);
        mSeekBarProgress.setOnSeekBarChangeListener(this);
        mTvTime = (TextView) findViewById(R.id.time);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        videoPlayView = (IjkVideoView) findViewById(R.id.video_play_view);
        setVideoListener();

        pauseBtn = ((ImageView) findViewById(R.id.pause));
        // Selected means paused or finished: finishPlay and a pause tap set it, and playing clears
        // it.
        pauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    // finishPlay removed the ticker, so resuming after the end must restart it or
                    // the time and bar would freeze.
                    if (videoPlayView.getCurrentPosition() >= totalTime) {
                        handler.sendEmptyMessage(0);
                    }
                    int resId = Resources.getSystem().getIdentifier("ic_media_pause", "drawable", "android");
                    pauseBtn.setImageResource(resId);
                    videoPlayView.start();
                } else {
                    int resId = Resources.getSystem().getIdentifier("ic_media_play", "drawable", "android");
                    pauseBtn.setImageResource(resId);
                    videoPlayView.pause();
                }
                // The selection is toggled last so both branches above test the state the tap
                // started from.
                v.setSelected(!v.isSelected());
            }
        });

        controllerView = findViewById(R.id.controller_view);
        ivBack = (ImageView) $(R.id.pdf_iv_back);
        ivBack.setOnClickListener(this);
        LogUtil.i(TAG, "className:PdfActivity" + " methodName:onCreate\t" + "isFromRN:"+isFromRN);
        videoDataList = new ArrayList<>();
        // An RN launch reads TAG_PREVIEW_FROM_RN; any other launch reads dataStr or the plain PDF
        // address.
        if (isFromRN) { // RN教材

            loadPdfRN();
        } else { // 原来的教材
            loadPdfPad();

        }
        // The enter event is logged after loadPdfRN may have replaced classId and mid, so it
        // carries the same values that onBackPressed logs with the leave event.
        LogUtil.getDataUtil().dataVideoPreviewClassEnter(classId,mid,source);

        // Without a PDF the frame turns black and row 0 plays; with an empty list playVideoOnClick
        // shows the player but sets no path.
        if(isNoPdf){
            frameLayout.setBackgroundColor( Color.BLACK);
            playVideo(0);
        }

    }


    /**
     * 处理原来pad端的参数
     */
    private void loadPdfPad() {
        LogUtil.i(TAG, "className:PdfActivity" + " methodName:loadPdfPad\t");
        String materialStr = getIntent().getStringExtra(TAG_DATA_STR);
        LogUtil.i(TAG, "className:PdfActivity" + " methodName:loadPdfPad\t" + "source:" + source);
        LogUtil.i(TAG, "className:PdfActivity" + " methodName:onCreate\t" + "materialStr:" + materialStr);
        if (materialStr != null) {
            Gson gson = new Gson();
            // prev_mdl holds the PDF address and cover is used as that row's picture.
            CommonMaterialEntity materialDicEntity = gson.fromJson(materialStr, CommonMaterialEntity.class);
            String url = materialDicEntity.prev_mdl;
            if (!TextUtils.isEmpty(url)) {
                // The PDF row is added before any video and has no path, so it sits at index 0 and
                // playVideo shows the PDF for it.
                PreviewDataEntity dataEntity = new PreviewDataEntity();
                dataEntity.name = "电子教材";
                dataEntity.pic = materialDicEntity.cover;
                videoDataList.add(dataEntity);
                loadPdf(url);
            } else {
                LogUtil.w(TAG, "className:PdfActivity" + " methodName:loadPdfPad\t" + "当前没有pdf");
                isNoPdf = true;
            }
            // Videos with an empty address are skipped, so list indexes count only the kept
            // videos.
            if (materialDicEntity.preview_videos != null) {
                for (int i = 0; i < materialDicEntity.preview_videos.size(); i++) {
                    String videoUrl = materialDicEntity.preview_videos.get(i).video;
                    if (TextUtils.isEmpty(videoUrl)) {
                        LogUtil.w(TAG, "className:PdfActivity" + " methodName:loadPdfPad\t" + "video is empty ");
                    } else {
                        PreviewDataEntity dataEntity = new PreviewDataEntity();
                        dataEntity.name = materialDicEntity.preview_videos.get(i).name;
                        dataEntity.pic = materialDicEntity.preview_videos.get(i).pic;
                        dataEntity.path = videoUrl;
                        videoDataList.add(dataEntity);
                    }
                }
            }


            // The adapter is set only here, after videoDataList is complete, so the first layout
            // sees every row.
            recyclerView.setAdapter(new VideoAdapter());
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra(TAG_PDF_URL))) {
            // The class list's rows (MainListAdapter) hand over only the PDF's address.
            loadPdf(getIntent().getStringExtra(TAG_PDF_URL));
        }
    }

    /**
     * 处理RN传过来的数据参数
     */
    private void loadPdfRN() {
        LogUtil.i(TAG, "className:PdfActivity" + " methodName:loadPdfRN\t");
        String previewData = getIntent().getStringExtra(TAG_PREVIEW_FROM_RN);
        if (previewData != null) {
            Gson gson = new Gson();

            RNOldPreviewDicEntity rnOldPreviewDicEntity = gson.fromJson(previewData, RNOldPreviewDicEntity.class);
            // The pdf entity itself becomes the first row, and its path is the address to load.
            String url = rnOldPreviewDicEntity.pdf == null ? null : rnOldPreviewDicEntity.pdf.path;
            // The RN payload overrides the classId and mid taken from the intent. With no pdf only
            // the videos are shown. videos must be non-null.
            mid = rnOldPreviewDicEntity.mid;
            classId = rnOldPreviewDicEntity.classId;
            if (!TextUtils.isEmpty(url)) {
                videoDataList.add(rnOldPreviewDicEntity.pdf);
                loadPdf(url);
            } else {
                LogUtil.w(TAG, "className:PdfActivity" + " methodName:loadPdfRN\t" + "当前没有pdf");
                isNoPdf = true;
            }
            // Videos are appended after the PDF row to keep the PDF at index 0.
            videoDataList.addAll(rnOldPreviewDicEntity.videos);
            recyclerView.setAdapter(new VideoAdapter());
        }
    }

    /**
     * 添加视频的事件响应（播放视频的基本操作）
     */
    private void setVideoListener() {

        // Preparation starts playback, records the duration and restarts the ticker;
        // removeMessages first keeps a single tick chain running.
        videoPlayView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                videoPlayView.start();
                LogUtil.i(TAG, "className:PdfActivity" + " methodName:onPrepared\t");
                totalTime = (int) mp.getDuration();
                progressDialog.dismiss();
                handler.removeMessages(0);
                handler.sendEmptyMessage(0);
                // totalTime is in milliseconds and secToTime takes seconds, so 95000 ms becomes 95
                // seconds.
                mTvTime.setText(TimeUtil.secToTime(totalTime / 1000));
            }
        });

        // On completion the current label is set to the full length, since the last tick may have
        // fallen short of it.
        videoPlayView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                LogUtil.i(TAG, "className:PdfActivity" + " methodName:onCompletion\t");
                mTvTimeCurrent.setText(TimeUtil.secToTime(totalTime / 1000));
                finishPlay();
            }
        });

        // A seek ends the drag begun in onStartTrackingTouch: playback resumes, the button shows
        // pause again and the ticker restarts.
        videoPlayView.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                LogUtil.i(TAG, "className:PdfActivity" + " methodName:onSeekComplete\t");
                int resId = Resources.getSystem().getIdentifier("ic_media_pause", "drawable", "android");
                pauseBtn.setImageResource(resId);
                videoPlayView.start();
                pauseBtn.setSelected(false);
                handler.sendEmptyMessage(0);
            }
        });

        // Any touch keeps the controller up for five more ticks; returning false leaves the event
        // for the video view.
        videoPlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mediaCotrollerHideCount = 0;
                if (!mediaControllerOpen) {
                    mediaControllerOpen();
                }
                return false;
            }
        });

    }

    /**
     * 视频播放时间的更新
     */
    private void setCurrentTime() {
        // Position is in milliseconds; for example 30000 of a 120000 ms video gives a label of 30
        // seconds and progress 25.
        int currentTime = videoPlayView.getCurrentPosition();
        mTvTimeCurrent.setText(TimeUtil.secToTime(currentTime / 1000));
        try {
            mSeekBarProgress.setProgress(100 * currentTime / totalTime);
        } catch (Exception e) {
            LogUtil.e(TAG, "className:PdfActivity" + " methodName:setCurrentTime\t" + LogUtil.getStackTraceString(e));
        }
    }

    /**
     * 结束视频对应的控制条更新
     */
    private void finishPlay() {
        // The bar is forced to full and the ticker stopped so the finished state stays on screen.
        mSeekBarProgress.setProgress(100);
        handler.removeMessages(0);
        // mediaControllerOpen() flips the controller from whatever state it is in.
        mediaControllerOpen();
        int resId = Resources.getSystem().getIdentifier("ic_media_play", "drawable", "android");
        pauseBtn.setImageResource(resId);
        // Selected marks the video as finished or paused, so the next tap takes the resume branch.
        pauseBtn.setSelected(true);
    }

    /**
     * 视频进度拖动条代码
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the label, giving a preview of the target time; for example
        // progress 50 of 90000 ms shows 45 seconds.
        if (fromUser) {
            int currentTime = progress * totalTime / 100;
            mTvTimeCurrent.setText(TimeUtil.secToTime(currentTime / 1000));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Playback and the ticker stop while dragging so ticks don't move the thumb under the
        // finger.
        videoPlayView.pause();
        handler.removeMessages(0);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // Converts the percentage back to milliseconds, e.g. 25 of 200000 ms seeks to 50000;
        // onSeekComplete then resumes play.
        int seekTime = progress * totalTime / 100;
        videoPlayView.seekTo(seekTime);
    }

    /**
     * 加载网络pdf资源
     */
    private void loadPdf(String pdfUrl) {
        LogUtil.d(TAG, "loadPdf"
                + "  pdfUrl=" + pdfUrl);
        // A file already cached for this address is opened directly; otherwise it is downloaded
        // and opened on success.
        File file = DownloadUtil.getFileByUrl(pdfUrl);
        if (file != null && file.exists()) {
            LogUtil.d("TAG_VELLEREL", "[预习教材]加载本地的教材");
            initPdf(file.getAbsolutePath());
        } else {
            LogUtil.d("TAG_VELLEREL", "[预习教材]本地不有预习的教材，开始下载教材");
            download(pdfUrl);
        }
    }

    /**
     * 下载资源
     */
    private void download(String pdfUrl) {
        LogUtil.d(TAG, "download"
                + "  pdfUrl=" + pdfUrl);
        // The horizontal dialog tracks the download: shown in onStart, updated in onProgress,
        // dismissed in onFinish.
        final ProgressDialog dialog = DialogUtil.makeProgressDialogHorizontal(mContext, R.string.progress_waitting, true);
        DownloadUtil.get(mContext, pdfUrl, new DownloadUtil.FileDownloadHandler(mContext) {

            @Override
            public void onStart() {
                LogUtil.d(TAG, "download"
                        + "  onStart");
                if (mContext != null) {
                    dialog.show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                LogUtil.d(TAG, "download"
                        + "  onSuccess  file=" + file);
                initPdf(file.getAbsolutePath());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                LogUtil.d(TAG, "download"
                        + "  onFailure  statusCode=" + statusCode + ",throwable=" + throwable.getMessage() + ",file=" + file);
                // On failure only the error text is shown; no reader is built, so the frame shows
                // no PDF.
                showMessage(throwable.getMessage());
            }

            @Override
            public void onProgress(int progress) {
                if (mContext != null) {
                    dialog.setProgress(progress);
                }
            }

            @Override
            public void onFinish() {
                LogUtil.d(TAG, "download"
                        + "  onFinish");
                if (mContext != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setLandscapeScreen27 runs on every resume, and onPause calls setPortraitScreen in turn.
        setLandscapeScreen27();
    }

    /**
     * 初始化pdf控件，加载pdf
     */
    private void initPdf(String path) {
        LogUtil.d(TAG, "initPdf"
                + "  path=" + path);
        try {
            // openFile stores the core in the field and returns it; a failing constructor lands in
            // the catch and shows pdf_error.
            core = openFile(path);
            if (core == null) {
                return;
            }
            pageCount = core.countPages();
            mPage = 1;
            setPageNumber(textview, mPage, pageCount);
            // The anonymous subclass keeps the page label and mPage in step as the reader moves
            // between pages.
            mMuPDFReaderView = new MuPDFReaderView(this) {
                @Override
                protected void onMoveToChild(int i) {
                    if (core == null) {
                        return;
                    }
                    super.onMoveToChild(i);
                    mPage = i + 1;
                    LogUtil.d("TAG_VELLEREL", "[预习教材]学生翻页了当前的页码是：" + mPage);
                    setPageNumber(textview, mPage, pageCount);
                }
            };
            mMuPDFReaderView.setAdapter(new MuPDFPageAdapter(this, this, core));
            // Index 0 places the reader behind the frame's other children, such as the video view
            // and the controller.
            frameLayout.addView(mMuPDFReaderView, 0);

        } catch (Exception e) {
            e.printStackTrace();
            showMessage(R.string.pdf_error);
            LogUtil.e(TAG, "initPdf" + ":" + LogUtil.getStackTraceString(e));
        }
    }

    /**
     * Clamps the page into 0..pageCount before display, e.g. page 7 of 5 shows "5/5" and -1 shows
     * "0/5".
     */
    private void setPageNumber(TextView textview, int page, int pageCount) {
        LogUtil.d(TAG, "initPdf"
                + "  page=" + page + ",pageCount=" + pageCount);
        if (page < 0) {
            page = 0;
        }
        if (page > pageCount) {
            page = pageCount;
        }
        textview.setText(page + "/" + pageCount);
    }

    @Override
    public void performPickFor(FilePicker picker) {
        // Do nothing, we can't pick a file
    }

    /**
     * Assigns the field as well as returning it, so onDestroy can release the same core.
     */
    private MuPDFCore openFile(String path) throws Exception {
        core = new MuPDFCore(this, path);
        return core;
    }

    @Override
    public void onClick(View v) {
        LogUtil.d(TAG, "onClick"
                + "  v=" + v);
        // Only the back icon is handled; the back key and the icon both end in onBackPressed.
        if (v == ivBack) {

            LogUtil.d("TAG_VELLEREL", "[预习教材]学生点了返回键");
            onBackPressed();
        }
    }

    /**
     * True while the controller is visible; flipped only when a slide animation ends.
     */
    private boolean mediaControllerOpen = true;
    /**
     * Message 0 is a self-repeating one-second ticker; each tick reschedules itself, and
     * removeMessages(0) is the only way to stop it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mediaCotrollerHideCount++;
            if (mediaControllerOpen && mediaCotrollerHideCount >= 5) {
                mediaControllerOpen();
            }
            // The next tick is queued before the time update, so the chain continues even if
            // setCurrentTime fails.
            this.sendEmptyMessageDelayed(0, 1000);
            setCurrentTime();
        }
    };

    /**
     * Slides the controller down by its own height to hide it, or up from that offset to show it,
     * over 300 ms.
     */
    private void mediaControllerOpen() {
        int height = controllerView.getHeight();
        if (mediaControllerOpen) {
            translateAnimation = new TranslateAnimation(0, 0, 0, height);
        } else {
            translateAnimation = new TranslateAnimation(0, 0, height, 0);
        }
        translateAnimation.setDuration(300);
        controllerView.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Showing makes the view visible when the slide starts; hiding sets it gone at the
                // end, and only then does the flag flip.
                if (!mediaControllerOpen) {
                    controllerView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mediaControllerOpen) {
                    controllerView.setVisibility(View.GONE);
                }
                mediaControllerOpen = !mediaControllerOpen;
            }
        });
    }

    /**
     * 播放视频
     */
    private void playVideo(int position) {
        // Row 0 is the PDF when one exists; any later row, or row 0 without a PDF, is a video.
        int resId = Resources.getSystem().getIdentifier("ic_media_pause", "drawable", "android");
        pauseBtn.setImageResource(resId);
        pauseBtn.setSelected(false);
        if (position > 0) {
            playVideoOnClick(position);
        } else if (isNoPdf) {
            playVideoOnClick(position);
        } else {
            // Returning to the PDF stops playback and hides the player and controller; the reader
            // may still be null while its download runs.
            frameLayout.setBackgroundColor(Color.WHITE);
            videoPlayView.stopPlayback();
            videoPlayView.setVisibility(View.GONE);
            controllerView.setVisibility(View.GONE);
            if (mMuPDFReaderView != null)
                mMuPDFReaderView.setVisibility(View.VISIBLE);
            textview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 播放视频如果有视频点击事件则调用
     */
    private void playVideoOnClick(int position) {
        frameLayout.setBackgroundColor(Color.BLACK);
        videoPlayView.setVisibility(View.VISIBLE);
        controllerView.setVisibility(View.VISIBLE);
        // setVideoPath starts preparation, and the onPrepared listener then starts playback and
        // dismisses the dialog.
        if (videoDataList != null && videoDataList.size() != 0) {
            PreviewDataEntity previewDataEntity = videoDataList.get(position);
            progressDialog.show();
            videoPlayView.setVideoPath(previewDataEntity.path);
            if (mMuPDFReaderView != null)
                mMuPDFReaderView.setVisibility(View.GONE);
            textview.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The ticker and playback both stop whenever the activity leaves the screen.
        handler.removeMessages(0);
        videoPlayView.stopPlayback();
    }

    @Override
    public void onBackPressed() {
        LogUtil.d("TAG_VELLEREL", "[预习教材]学生点了返回键");
        LogUtil.i(TAG, "className:PdfActivity" + " methodName:onBackPressed\t" + "classId:" + classId);
        // The leave event carries the same classId and mid as the enter event logged in onCreate.
        LogUtil.getDataUtil().dataVideoPreviewClassLeave(classId,mid,source);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        setPortraitScreen();
    }

    @Override
    protected void onDestroy() {
        // The MuPDF core is released and cleared before the activity is destroyed.
        if (core != null) {
            core.onDestroy();
            core = null;
        }
        super.onDestroy();
    }

    /**
     * 适配视频列表
     */
    class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHold> implements View.OnClickListener {

        @Override
        public VideoHold onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video, viewGroup, false);

            return new VideoHold(view);
        }

        @Override
        public void onBindViewHolder(VideoHold videoHold, int i) {
            PreviewDataEntity dataEntity = videoDataList.get(i);
            // Glide shows the placeholder drawable when the picture fails to load.
            Glide.with(PdfActivity.this).load(dataEntity.pic).error(R.drawable.ic_class_item_material_placeholder).into(videoHold.ivVideo);
            // A row with an empty name is labelled "课程视频".
            videoHold.tvVidoeName.setText(dataEntity.name.isEmpty() ? "课程视频" : dataEntity.name);
            // The tag is reset on each bind, so a recycled row reports its current index.
            videoHold.itemView.setTag(i);
            videoHold.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return videoDataList == null ? 0 : videoDataList.size();
        }

        class VideoHold extends RecyclerView.ViewHolder {
            ImageView ivVideo;
            TextView tvVidoeName;

            public VideoHold(View itemView) {
                super(itemView);
                this.ivVideo = (ImageView) itemView.findViewById(R.id.iv_video);
                this.tvVidoeName = (TextView) itemView.findViewById(R.id.tv_video_name);
            }
        }

        @Override
        public void onClick(View v) {
            // The tag holds the row index set in onBindViewHolder, which playVideo maps to the PDF
            // or a video.
            int position = (int) v.getTag();
            playVideo(position);
        }
    }

}
