package com.vellerel.landiclassplatform.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.adapter.GalleryPagerAdapter;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.dialog.ParentalLockDialog;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.entity.UserBean;
import com.vellerel.landiclassplatform.fragment.PDFBitmapFactory;
import com.vellerel.landiclassplatform.interfaces.JoinChannelFailListener;
import com.vellerel.landiclassplatform.interfaces.viewpager.OnUserMovePageChangeListener;
import com.vellerel.landiclassplatform.message.msgManager.MsgFactory;
import com.vellerel.landiclassplatform.message.msgManager.MsgManager;
import com.vellerel.landiclassplatform.message.msgManager.RTCBaseVideoManger;
import com.vellerel.landiclassplatform.message.msgManager.RtcView;
import com.vellerel.landiclassplatform.utils.ActivityValidateUtil;
import com.vellerel.landiclassplatform.utils.AudioUtil;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.DownloadUtil;
import com.vellerel.landiclassplatform.utils.FileUtil;
import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.PDFHelper;
import com.vellerel.landiclassplatform.utils.PDFHelperManager;
import com.vellerel.landiclassplatform.utils.TimeUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.ClassMessageView;
import com.vellerel.landiclassplatform.widgets.PenMenuView;
import com.vellerel.landiclassplatform.widgets.ScrollControlViewPager;
import com.vellerel.landiclassplatform.widgets.TimeLayout;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import java.io.File;
import java.text.MessageFormat;

/**
 * Classroom screen that places remote teacher and other-user video, loads the teaching PDF into a
 * pager, and handles the toolbar, chat, mute and exit flows.
 */
public class TeachingActivity extends BaseActivity implements View.OnClickListener, PenMenuView.OnColorSelectedListener, JoinChannelFailListener {

    public String classId;//课程id

    private int pdfPage = 0;            // pdf 页面,表示通知翻页PDF的页数

    //渲染
    private RtcView surfaceViewTeacher, surfaceViewOther;

    public String teacherId;    //老师
    public String otherId;      //其他人

    private RelativeLayout rlTeacher, rlOther;

    private TextView tvTeacherHint, tvOtherHint;
    private RelativeLayout mRlTeacherZoom;//老师大图
    private RelativeLayout mRlTeachrZoomInCenter;//老师放大展示
    private TextView mTvTeacherHintZoom;

    private PenMenuView penMenuView;

    private EditText edtMsg;
    private ClassMessageView mCmvMessageContent;
    private ImageView ivMuteRemoteOthers;
    private boolean isMuteRemoteUser;
    private boolean isClassContentDismissByOutSide;
    private TimeLayout mTimeLayout;


    private GalleryPagerAdapter pagerAdapter;

    private CommonResultEntity classInfo;

    private String mCmc;

    private TextView tvPdfLoadMsg;
    private ScrollControlViewPager viewpager;

    private boolean mIsChangeClassMode;

    private boolean isZoomIn;
    private double mLastProgress = -1;

    private Handler handler;

    private String pdfUrl, backupPdfUrl;
    private PDFHelper pdfHelper;
    private BaseDownloadTask mPdfTask;
    private boolean isShowContent;

    //家长锁音效
    private MediaPlayer mediaParantalLock;
    public static int currentClassMode;//当前上课模式

    private boolean isFirstResume;//是否第一次执行onResume
    private boolean isTeacherIn;

    private boolean isTeacherCenter;

    private boolean isTeachActivityForeground;

    /**
     * Only dismisses the dialog. The log text depends on mCmc: empty means the exit-class dialog,
     * otherwise the go-out dialog.
     */
    public class MyDialogCancelClick implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            LogUtil.i("TeachingActivity", "className:MyDialogCancelClick methodName:onClick 学生点击了" + (TextUtils.isEmpty(mCmc) ? "退出课堂" : "出门闯关") + "取消按钮");
            dialog.dismiss();
        }
    }

    // 当前用户id，解析失败时返回0
    private int getUid() {
        UserBean userBean = UserProfileManger.getInstance().getUserBean();
        if (userBean != null) {
            try {
                return Integer.parseInt(userBean.id);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("TeachingActivity", e.getMessage());
            }
        }
        return 0;
    }

    /**
     * Only uids whose string form equals teacherId or otherId are rendered; any other uid is
     * ignored. Each call replaces the renderer for that user, so repeated joins never leave two
     * views attached.
     */
    private void setRemoteVideo(int uid) {
        LogUtil.i("TeachingActivity", "Method run");
        if (String.valueOf(uid).equals(teacherId)) {
            LogUtil.i("TeachingActivity", "Method run" + " surfaceViewTeacher " + (surfaceViewTeacher == null));
            isTeacherIn=true;
            if (surfaceViewTeacher != null) {
                LogUtil.i("TeachingActivity", "run\tisZoomIn:"+isZoomIn);
                // The old view is removed from the container it was added to, chosen by isZoomIn.
                // If isZoomIn changes without moving the view, this removal targets the wrong
                // parent.
                if (isZoomIn) {
                    mRlTeacherZoom.removeView(surfaceViewTeacher.getView());
                } else {
                    rlTeacher.removeView(surfaceViewTeacher.getView());
                }
            }
            isShowContent = false;
            // Stream type 0 is set before the renderer is created and bound to the uid.
            RTCBaseVideoManger.getInstance().setRemoteVideoStreamType(uid, 0);
            surfaceViewTeacher = RTCBaseVideoManger.getInstance().createRendererView(this);
            RTCBaseVideoManger.getInstance().previewRemote(surfaceViewTeacher, uid);
            LogUtil.i("TeachingActivity", "run\tisTeacherCenter:"+isTeacherCenter);
            // When the teacher is shown in the center, the view goes into the center container,
            // and the small slot shows the in-center hint instead of video.
            if(!isTeacherCenter){
                LogUtil.i("TeachingActivity", "run\tisZoomIn:"+isZoomIn);
                if(isZoomIn) {
                    mTvTeacherHintZoom.setVisibility(View.GONE);
                    // Adding at index 0 puts the video first among the children, so hints and
                    // overlays added later draw above it.
                    mRlTeacherZoom.addView(surfaceViewTeacher.getView(), 0);
                } else {
                    tvTeacherHint.setText("");
                    tvTeacherHint.setVisibility(View.GONE);
                    mRlTeacherZoom.setVisibility(View.GONE);
                    rlTeacher.addView(surfaceViewTeacher.getView(), 0);
                }
            }else {
                if (isZoomIn) {
                    mRlTeacherZoom.removeView(surfaceViewTeacher.getView());
                } else {
                    rlTeacher.removeView(surfaceViewTeacher.getView());
                }
                mRlTeachrZoomInCenter.addView(surfaceViewTeacher.getView(),0);
                tvTeacherHint.setVisibility(View.VISIBLE);
                tvTeacherHint.setText(R.string.string_camera_in_center);
            }

            // The clock is hidden whenever teacher video is placed, in every layout branch.
            mTimeLayout.setVisibility(View.GONE);

        } else if (String.valueOf(uid).equals(otherId)) { //其他用户
            if (surfaceViewOther != null) {
                rlOther.removeView(surfaceViewOther.getView());
            }
            RTCBaseVideoManger.getInstance().setRemoteVideoStreamType(uid, 0);

            surfaceViewOther = RTCBaseVideoManger.getInstance().createRendererView(this);
            RTCBaseVideoManger.getInstance().previewRemote(surfaceViewOther, uid);
            rlOther.addView(surfaceViewOther.getView(), 0);
            tvOtherHint.setVisibility(View.GONE);
            if (ivMuteRemoteOthers != null) {
                ivMuteRemoteOthers.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The bundle is logged only when present, so toString is never called on null.
        if (savedInstanceState != null) {
            LogUtil.d("TeachingActivity", "onSaveInstanceState" + savedInstanceState.toString());
        }
        LogUtil.d("TeachingActivity", "onSaveInstanceState");
        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtil.d("TeachingActivity", "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * A file already cached for this URL is opened directly. Otherwise the file is downloaded.
     * Failures while starting the download are only logged.
     */
    private void getPDF() {
        LogUtil.i("TeachingActivity", "loadPdf" + "  pdf_url=" + pdfUrl);
        File file = DownloadUtil.getFileByUrl(pdfUrl);
        if (file != null && file.exists()) {
            //如果本地文件存在
            LogUtil.i("TeachingActivity", "file exists,init pdf");
            initPdf(file.getAbsolutePath());
        } else {
            //本地文件不存在
            LogUtil.d("TeachingActivity", "file null,download pdf");
            try {
                downloadPdf(pdfUrl);
            } catch (Exception e) {
                LogUtil.e("TeachingActivity", "className:TeachingActivity methodName:getPDF" + LogUtil.getStackTraceString(e));
                e.printStackTrace();
            }

        }
    }

    /**
     * Tries pdfUrl first and then backupPdfUrl once. The retry prompt appears only after the
     * backup URL fails. If both URLs are equal, there is a single attempt.
     */
    private void downloadPdf(final String pdfUrl) {
        LogUtil.d("TeachingActivity", "downloadPdf:" + pdfUrl);
        // Clicking the status text does nothing while a download runs. The listener is restored
        // only on final failure.
        tvPdfLoadMsg.setOnClickListener(null);
        final String loadPdfPrefix = getResources().getString(R.string.loading_material);
        tvPdfLoadMsg.setText(MessageFormat.format("{0}({1}%)", loadPdfPrefix, 0));
        // The target path comes from the URL file name, so the same URL always writes to the same
        // file under the download directory.
        final String pdfPath = new File(DirectoryConfig.DIR_DOWNLOAD).getAbsolutePath() + File.separator + FileUtil.getFileNameByUrlWithExtension(pdfUrl);
        mPdfTask = FileDownloader.getImpl().create(pdfUrl)
                .setPath(pdfPath)
                .setListener(new FileDownloadSampleListener() {

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // 总大小未知时不计算进度
                        if (totalBytes == 0) return;
                        // Percentage with fractions, for example 512 of 2048 bytes gives 25.0.
                        double progress = soFarBytes * 100.0 / totalBytes;
                        // mLastProgress only throttles logging and starts at -1, so the first
                        // value always logs. The label is updated on every callback.
                        if (progress != mLastProgress) {
                            LogUtil.i("TeachingActivity", "pdf onProgress:" + progress);
                            mLastProgress = progress;
                        }
                        tvPdfLoadMsg.setText(MessageFormat.format("{0}({1}%)", loadPdfPrefix, NumberUtil.keepTwoDecimalPlaces(progress)));
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:completed:pdf教材下载成功");
                        tvPdfLoadMsg.setText("");
                        initPdf(pdfPath);

                        // pdf下载成功
                        handler.sendEmptyMessage(3);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        LogUtil.e("TeachingActivity", "className:TeachingActivity methodName:pdf error" + LogUtil.getStackTraceString(e));
                        if(pdfUrl.equals(backupPdfUrl)){
                            // 这里显示失败
                            tvPdfLoadMsg.setText(getResources().getString(R.string.mtl_load_fail_click2reload));
                            tvPdfLoadMsg.setOnClickListener(TeachingActivity.this);
                        }else {
                            downloadPdf(backupPdfUrl);
                        }
                    }
                });
        mPdfTask.start();
    }
    /**
     * Builds the pager only when a PDFHelper was obtained. On creation failure the load-fail text
     * is shown.
     */
    private void initPdf(String filePathName) {
        LogUtil.d("TeachingActivity", "initPdf" + "  pdfPath=" + filePathName);
        try {
            pdfHelper = PDFHelperManager.get(filePathName);
        } catch (Exception e) {
            LogUtil.e("TeachingActivity", "init pdf error: PDFHelper create errors:" + LogUtil.getStackTraceString(e));
            tvPdfLoadMsg.setText(getResources().getString(R.string.mtl_load_fail));
        }
        LogUtil.d("TeachingActivity", "pdfHelper==null:" + (pdfHelper == null));
        if (pdfHelper != null) {
            LogUtil.d("TeachingActivity", "pdfHelper");
            pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager(), filePathName, classId, pdfHelper.getPageCount(), viewpager);
            // Keeps two pages on each side of the current one alive.
            viewpager.setOffscreenPageLimit(2);
            viewpager.setAdapter(pagerAdapter);
            tvPdfLoadMsg.setText("");
        }
        // 监听翻页
        viewpager.addOnPageChangeListener(new OnUserMovePageChangeListener() {
            @Override
            public void onPageChangeListener(int position, boolean isUserScroll) {
                if (isUserScroll) {
                    LogUtil.d("TeachingActivity", "Teaching Material Student is moving to " + position+"page");
                } else {
                    LogUtil.d("TeachingActivity", "Teaching Material Teacher is moving to " + position+"page");
                }
                LogUtil.getDataUtil().dataTurnPage(classId, position);
                if (pdfPage >= 0 && pdfPage < pagerAdapter.getCount()) {
                    // 在这里可以做PDF的翻页
                    if (pagerAdapter.getCurrentFragment() != null) {
                        pagerAdapter.getCurrentFragment().resetPage();
                    }
                    pdfPage = position;
                    PDFBitmapFactory.getInstance(filePathName).setCurrentPage(position);
                }
            }
        });
    }

    /**
     * Runs setLandscapeScreen27 and clears mIsChangeClassMode both before and after
     * super.onResume. Keep both calls when reordering.
     */
    @Override
    protected void onResume() {
        volume();
        isTeachActivityForeground = true;

        if (isFirstResume) {
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
        // currentClassMode is static, so it is shared across instances. Every resume sets it back
        // to 0.
        currentClassMode = 0;
        isFirstResume = false;
        setLandscapeScreen27();
        mIsChangeClassMode = false;
        super.onResume();
        setLandscapeScreen27();
        mIsChangeClassMode = false;
        printMemoryStorageSize();
    }

    private void volume() {
        LogUtil.d("TeachingActivity", "volume" + "\tcurrentMusicVolume:" + AudioUtil.getCurrentVolume(AudioManager.STREAM_MUSIC) + "\tcurrentVoiceCallVolume:" + AudioUtil.getCurrentVolume(AudioManager.STREAM_VOICE_CALL) + "\tmaxMusicVolume:" + AudioUtil.getMaxVolume(AudioManager.STREAM_MUSIC) + "\tmaxVoiceCallVolume:" + AudioUtil.getMaxVolume(AudioManager.STREAM_VOICE_CALL));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.iv_chat:
                // menu() runs only while the pen menu is open, so here it closes the menu before
                // the chat panel toggles.
                if (penMenuView.isOpen()) {
                    penMenuView.menu();
                }
                LogUtil.i("TeachingActivity", "TeachingActivity onClick\tisClassContentDismissByOutSide:" + isClassContentDismissByOutSide);
                if (mCmvMessageContent.getVisibility() == View.VISIBLE) {
                    mCmvMessageContent.setVisibility(View.GONE);
                } else {
                    mCmvMessageContent.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_erase:
                LogUtil.d("TAG_VELLEREL", "[上课界面]学生点击了橡皮");
                sendEraseMsg();
                break;
            case R.id.iv_draw:
                penMenuView.menu();
                break;
            case R.id.iv_draw_undo:
                LogUtil.i("TeachingActivity", "[上课界面]学生点击了撤销功能");
                undoDraw();
                break;
            case R.id.iv_mute_remote_others:
                LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:onClick\tisMuteRemoteUser:" + isMuteRemoteUser);
                if (ivMuteRemoteOthers != null) {
                    // The icon level comes from the old state: 1 while muted, 0 while unmuted. The
                    // RTC call gets the new state, and the flag flips last.
                    ivMuteRemoteOthers.setImageLevel(isMuteRemoteUser ? 0 : 1);
                }
                RTCBaseVideoManger.getInstance().muteRemoteOtherAudio(!isMuteRemoteUser, otherId);
                isMuteRemoteUser = !isMuteRemoteUser;
                break;
            case R.id.iv_teacher_zoom_in:
                teacherZoomIn(true);
                break;
            case R.id.iv_teacher_zoom_out:
                teacherZoomOut(true);
                break;
            case R.id.tv_help_desk:
                // Without mCmc the parental-lock sound plays and the lock dialog opens. Otherwise
                // the exit/go-out confirmation runs with from=false.
                if (TextUtils.isEmpty(mCmc)) {
                    playParentalMusic();
                    onHelpDeskClick();
                } else {
                    detectExitAndGoOutConfirm(false);
                }
                break;
            case R.id.tv_load_pdf:
                LogUtil.d("TeachingActivity", "当前的网络状况:" + DeviceUtil.getNetworkDetailType());
                // Network type 0 counts as offline. The reload is skipped and a toast is shown.
                if (DeviceUtil.getNetworkDetailType() == 0) {
                    ToastUtil.showShort("请检查您的网络");
                    return;
                }
                getPDF();
                break;
            case R.id.tv_send:
                LogUtil.d("TAG_VELLEREL", "[上课界面]学生点击了发送消息按钮");
                // Whitespace-only input is not sent, but the field is still cleared and input mode
                // is still closed.
                String msg = edtMsg.getText().toString().trim();
                if (msg.length() > 0) {
                    MsgManager.getInstance().sendMsg(MsgFactory.getInstance().textMsg(msg));
                }
                edtMsg.setText("");
                switchToNoInput();
                break;
        }
    }

    /**
     * Chooses the confirmation text from mCmc, the class begin time and from. Empty mCmc gives a
     * plain exit confirm. With mCmc and an acceptable time it offers exit and go out. Too early
     * gives a plain exit when from is true; otherwise a notice with only a dismissing button
     * appears.
     */
    private void detectExitAndGoOutConfirm(boolean from) {
        MyDialogConfirmClick confirm = new MyDialogConfirmClick();
        MyDialogCancelClick cancel = new MyDialogCancelClick();
        if (TextUtils.isEmpty(mCmc)) {
            LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:detectExitAndGoOutConfirm 学生没有出门闯关的内容");
            confirm.setJustExitClassed(true);
            showExitAndGoOutDialog(getString(R.string.are_you_sure_to_exist_class), confirm, cancel);
        } else {
            // Reached only with non-empty mCmc, and classInfo must be non-null then.
            boolean timeOk = TimeUtil.getIsTimeOk(classInfo.begin_time);
            if (timeOk) {
                confirm.setJustExitClassed(false);
                showExitAndGoOutDialog(getString(R.string.class_exit_and_go_out_confirm), confirm, cancel);
            } else {
                if (from) {
                    confirm.setJustExitClassed(true);
                    showExitAndGoOutDialog(getString(R.string.are_you_sure_to_exist_class), confirm, cancel);
                } else {
                    // No cancel listener is passed, so this notice cannot start an exit.
                    showExitAndGoOutDialog(getString(R.string.class_go_out_confirm_notice), (dialog, which) -> dialog.dismiss(), null);
                }
            }
        }
    }

    private void playParentalMusic() {
        // A missing player is only logged. The caller still opens the parental-lock dialog.
        if (mediaParantalLock == null) {
            LogUtil.e("TeachingActivity", "TeachingActivity Method playParentalMusic" + "  is null");
            return;
        }
        mediaParantalLock.start();
    }


    private void onHelpDeskClick() {
        // The dialog is not shown when the activity fails ActivityValidateUtil's check.
        if (!ActivityValidateUtil.isValideta(this)) {
            return;
        }
        Dialog dialog = new ParentalLockDialog(this);
        // Touching outside does not close the parental lock.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
