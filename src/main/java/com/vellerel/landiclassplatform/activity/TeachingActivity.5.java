package com.vellerel.landiclassplatform.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.event.EventDrawLineMode;
import com.vellerel.landiclassplatform.interfaces.JoinChannelFailListener;
import com.vellerel.landiclassplatform.message.MsgHead;
import com.vellerel.landiclassplatform.message.MsgWhiteboardDrawUndo;
import com.vellerel.landiclassplatform.message.MsgWhiteboardErasure;
import com.vellerel.landiclassplatform.message.msgManager.MsgFactory;
import com.vellerel.landiclassplatform.message.msgManager.MsgManager;
import com.vellerel.landiclassplatform.message.msgManager.RtcView;
import com.vellerel.landiclassplatform.tool.WrappedDrawable;
import com.vellerel.landiclassplatform.utils.AudioUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.PenMenuView;
import com.vellerel.landiclassplatform.widgets.ScrollControlViewPager;
import com.vellerel.landiclassplatform.widgets.TimeLayout;
import com.vellerel.landiclassplatform.widgets.whiteboard.DrawLineView;
import com.vellerel.landiclassplatform.widgets.whiteboard.WhiteboardManager;

import de.greenrobot.event.EventBus;

/**
 * @description: 上课界面 Activity
 */
public class TeachingActivity extends BaseActivity implements View.OnClickListener, PenMenuView.OnColorSelectedListener, JoinChannelFailListener {

    /**
     * This is static, so every instance shares it. Only "1" selects the H5 page lookup in
     * getCurrentMaterialPage.
     */
    public static String currentMaterialType = "0";//当前展示的内容是否是H5文档
    private RelativeLayout rlTeacher, rlMe, rlOther, mRlTeacherZoom, mRlTeachrZoomInCenter;
    private RtcView surfaceViewTeacher;
    public String classId;
    private RelativeLayout relMsg;
    private EditText edtMsg;
    private FrameLayout flH5OverlayContainer;
    private FrameLayout mFlMessage;
    private FrameLayout mFlMessageZoomOut;
    private int pdfPage = 0;
    private ImageView ivDraw;
    private PenMenuView penMenuView;
    private boolean isMeRollCall, isOtherRollCall, isOneToOne, isMuteTeacherVideo;
    private Drawable mDrawBaseDrawable;
    private WrappedDrawable mIvDrawWrappedDrawable;
    private RecyclerView rvChat;
    private ImageView mIvTeacherZoomIn;
    private TextView tvTeacherHint, mTvTeacherHintZoom;
    private LinearLayout mLlOriginal, mLlOriginalZoomIn;
    private TimeLayout mTimeLayout;
    private boolean isZoomIn, isShowContent, isTeacherCenter;
    private ScrollControlViewPager viewpager;

    /**
     * 老师画面放大
     *
     * @param isLocal 是否为本地放大
     */
    private void teacherZoomIn(boolean isLocal) {
        LogUtil.i("TeachingActivity", "teacherZoomIn\tisLocal:" + isLocal);
//        将老师放大按钮隐藏
        mIvTeacherZoomIn.setVisibility(View.GONE);
        mRlTeacherZoom.setVisibility(View.VISIBLE);
        if (surfaceViewTeacher == null) {
            LogUtil.i("TeachingActivity", "teacherZoomIn\tsurfaceViewTeacher is null");
        } else {
            if (isLocal) {
                // On a local request, nothing moves unless the teacher video or the time layout
                // still sits in rlTeacher. Otherwise it returns, but the zoom area has already
                // been shown above.
                if (surfaceViewTeacher.getView().getParent() != rlTeacher && mTimeLayout.getParent() != rlTeacher) {
                    LogUtil.w("TeachingActivity", "teacherZoomIn\tparent is not mRlTeacherZoom");
                    return;
                }
            }

            LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:teacherZoomIn\tisMuteTeacherVideo:" + isMuteTeacherVideo);
            if (!isMuteTeacherVideo) {
                rlTeacher.removeView(surfaceViewTeacher.getView());
                // Index 0 puts the video first in the zoom area, so it is drawn beneath the zoom
                // area's other children.
                mRlTeacherZoom.addView(surfaceViewTeacher.getView(), 0);
            }
        }
        //将时间控件移到放大区域
        mRlTeacherZoom.setVisibility(View.VISIBLE);
        // The time layout keeps its RelativeLayout params across the move. Its rule is re-pointed
        // at the zoom-out button, which lives in the new parent.
        if (mTimeLayout.getParent() == rlTeacher) {
            rlTeacher.removeView(mTimeLayout);
            mRlTeacherZoom.addView(mTimeLayout);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTimeLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.iv_teacher_zoom_out);
        }

        mIvTeacherZoomIn.setVisibility(View.GONE);
        rlTeacher.setVisibility(View.GONE);
        isZoomIn = true;
//        显示老师提示
        mTvTeacherHintZoom.setText(tvTeacherHint.getText());
        if (isShowContent) {
            tvTeacherHint.setVisibility(View.VISIBLE);
            mTvTeacherHintZoom.setVisibility(View.VISIBLE);
        } else {
            tvTeacherHint.setVisibility(View.GONE);
            mTvTeacherHintZoom.setVisibility(View.GONE);
        }
        LogUtil.i("TeachingActivity", "teacherZoomIn\tisOneToOne:" + isOneToOne);
//        多人教室时隐藏教室中学生滑动窗，准备添加到多人放大区域
        if (!isOneToOne) {
            mLlOriginalZoomIn.setVisibility(View.VISIBLE);
            mLlOriginal.setVisibility(View.GONE);
            if (rlMe.getParent() != null && rlMe.getParent() == mLlOriginal) {
                mLlOriginal.removeView(rlMe);
                mLlOriginalZoomIn.addView(rlMe);
            }
            if (rlOther != null && rlOther.getParent() == mLlOriginal) {
                mLlOriginal.removeView(rlOther);
                mLlOriginalZoomIn.addView(rlOther);
            }
        }
        // Hand-raise indicators are re-applied from the stored flags once the student windows have
        // moved.
        resetRollBackStatus();
        // This must run after isZoomIn is set, because setMessagePosition picks the chat container
        // from it.
        setMessagePosition();
    }

    /**
     * 设置聊天窗口的位置
     */
    private void setMessagePosition() {
        // The chat list moves only when it sits in the other container. If it is already in place
        // or null, this only logs.
        if (isZoomIn) {
            if (rvChat != null && rvChat.getParent() == mFlMessage) {
                mFlMessage.removeView(rvChat);
                mFlMessageZoomOut.addView(rvChat);
            } else {
                LogUtil.w("TeachingActivity", "TeachingActivity Method setMessagePosition rvChat!=null&&rvChat.getParent()!=mFlMessage");
            }
        } else {
            if (rvChat != null && rvChat.getParent() == mFlMessageZoomOut) {
                mFlMessageZoomOut.removeView(rvChat);
                mFlMessage.addView(rvChat);
            } else {
                LogUtil.w("TeachingActivity", "TeachingActivity Method setMessagePosition rvChat!=null&&rvChat.getParent()==mFlMessageZoomOut");
            }
        }
    }

    /**
     * 老师画面缩小
     *
     * @param isLocal 是否为本地缩小
     */
    private void teacherZoomOut(boolean isLocal) {
        LogUtil.i("TeachingActivity", "teacherZoomOut\tisLocal:" + isLocal);
        if (surfaceViewTeacher == null) {
            LogUtil.i("TeachingActivity", "teacherZoomOut\tsurfaceViewTeacher is null");
        } else {
            if (isLocal) {
                // A local zoom-out proceeds only if the video or the time layout is still inside
                // mRlTeacherZoom.
                if (surfaceViewTeacher.getView().getParent() != mRlTeacherZoom && mTimeLayout.getParent() != mRlTeacherZoom) {
                    LogUtil.w("TeachingActivity", "teacherZoomOut\tparent is not mRlTeacherZoom");
                    return;
                }
            }
            LogUtil.i("TeachingActivity", "className:TeachingActivity methodName:teacherZoomOut\tisMuteTeacherVideo:" + isMuteTeacherVideo);
            // While teacher video is muted, the video view stays where it is; only the surrounding
            // layout changes.
            if (!isMuteTeacherVideo) {
                mRlTeacherZoom.removeView(surfaceViewTeacher.getView());
                rlTeacher.addView(surfaceViewTeacher.getView(), 0);
            }
        }
        mIvTeacherZoomIn.setVisibility(View.VISIBLE);
        if (mTimeLayout.getParent() == mRlTeacherZoom) {
            mRlTeacherZoom.removeView(mTimeLayout);
            rlTeacher.addView(mTimeLayout);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTimeLayout.getLayoutParams();
            // Setting BELOW again replaces the rule made during zoom-in, so the time layout sits
            // under the zoom-in button.
            layoutParams.addRule(RelativeLayout.BELOW, R.id.iv_teacher_zoom_in);
        }
        rlTeacher.setVisibility(View.VISIBLE);
        mRlTeacherZoom.setVisibility(View.GONE);
        isZoomIn = false;
//        显示老师提示信息
        tvTeacherHint.setText(mTvTeacherHintZoom.getText());
        if (isShowContent) {
            tvTeacherHint.setVisibility(View.VISIBLE);
            mTvTeacherHintZoom.setVisibility(View.VISIBLE);
        } else {
            tvTeacherHint.setVisibility(View.GONE);
            mTvTeacherHintZoom.setVisibility(View.GONE);
        }

//        如果是多人教室则需要将教室滑动窗添加回原先位置
        if (!isOneToOne) {
            mLlOriginal.setVisibility(View.VISIBLE);
            mLlOriginalZoomIn.setVisibility(View.GONE);
            if (rlMe != null && rlMe.getParent() == mLlOriginalZoomIn) {
                mLlOriginalZoomIn.removeView(rlMe);
                mLlOriginal.addView(rlMe);
            }
            if (rlOther != null && rlOther.getParent() == mLlOriginalZoomIn) {
                mLlOriginalZoomIn.removeView(rlOther);
                mLlOriginal.addView(rlOther);
            }
        }

        resetRollBackStatus();

        setMessagePosition();
    }

    //    重新设置举手表情状态
    private void resetRollBackStatus() {
        //        恢复自己的举手表情的状态
        if (isMeRollCall) {
            meRollCall();
        } else {
            meCancelRollCall();
        }

        //        恢复对方的举手表情的状态
        if (isOtherRollCall) {
            otherRollCall();
        } else {
            otherCancelRollCall();
        }
    }

    /**
     * 老师画面放大至居中
     * 如果当前已经放大展示，则展示在居中窗口，且要恢复在原放大区的状态
     * 如果当前也在老师课堂界面，也在窗口中展示
     */
    private void teacherZoomInCenter() {
        LogUtil.i("TeachingActivity", "Method teacherZoomInCenter");
        mRlTeachrZoomInCenter.setVisibility(View.VISIBLE);
        if (surfaceViewTeacher == null) {
            if (isTeacherCenter && isShowContent) {
                tvTeacherHint.setVisibility(View.VISIBLE);
                tvTeacherHint.setText(R.string.string_camera_in_center);
                tvTeacherHint.bringToFront();
            }
            return;
        }
        // When zoomed in, the video must come from mRlTeacherZoom. If it does not, this returns,
        // leaving the centre window visible and empty.
        if (isZoomIn) {
            if (surfaceViewTeacher.getView().getParent() != mRlTeacherZoom) {
                LogUtil.w("TeachingActivity", "teacherZoomInCenter\tparent is not mRlTeacherZoom");
                return;
            }
            mRlTeacherZoom.removeView(surfaceViewTeacher.getView());
            mRlTeacherZoom.setVisibility(View.GONE);
            rlTeacher.setVisibility(View.VISIBLE);
        } else {
            rlTeacher.removeView(surfaceViewTeacher.getView());
        }
        rlTeacher.removeView(surfaceViewTeacher.getView());
        mRlTeachrZoomInCenter.addView(surfaceViewTeacher.getView());
//        显示老师目前状态
        if (isShowContent) {
            tvTeacherHint.setVisibility(View.VISIBLE);
            mTvTeacherHintZoom.setVisibility(View.VISIBLE);
            if (isTeacherCenter) {
                tvTeacherHint.setText(R.string.string_camera_in_center);
                mTvTeacherHintZoom.setText(R.string.string_camera_in_center);
            }
        } else {
            tvTeacherHint.setVisibility(View.GONE);
            mTvTeacherHintZoom.setVisibility(View.GONE);
        }
        // Student windows go back to the small layout while the teacher is centred. isZoomIn is
        // left unchanged so teacherZoomOutCenter can restore the earlier mode.
        if (!isOneToOne) {
            mLlOriginal.setVisibility(View.VISIBLE);
            mLlOriginalZoomIn.setVisibility(View.GONE);
            if (rlMe.getParent() != null && rlMe.getParent() == mLlOriginalZoomIn) {
                mLlOriginalZoomIn.removeView(rlMe);
                mLlOriginal.addView(rlMe);
            }
            if (rlOther.getParent() != null && rlOther.getParent() == mLlOriginalZoomIn) {
                mLlOriginalZoomIn.removeView(rlOther);
                mLlOriginal.addView(rlOther);
            }
        }
//        恢复举手表情的状态
        resetRollBackStatus();
    }

    /**
     * 刷新居中窗口状态还原为以前状态，即放大或者缩小状态
     */
    private void teacherZoomOutCenter() {
        LogUtil.i("TeachingActivity", "Method teacherZoomOutCenter");
        mRlTeachrZoomInCenter.setVisibility(View.GONE);
        // With no video view there is nothing to take back, so only visibility is restored for the
        // saved mode.
        if (surfaceViewTeacher == null) {
            if (isZoomIn) { //当前是放大状态
                mIvTeacherZoomIn.setVisibility(View.GONE);
                //        显示放大区域
                rlTeacher.setVisibility(View.GONE);
                mRlTeacherZoom.setVisibility(View.VISIBLE);
            } else { //当前是缩小状态
                mIvTeacherZoomIn.setVisibility(View.VISIBLE);
                //        将老师区域的画面控件显示
                rlTeacher.setVisibility(View.VISIBLE);
                mRlTeacherZoom.setVisibility(View.GONE);
            }
        } else {
            if (surfaceViewTeacher.getView().getParent() != mRlTeachrZoomInCenter) {
                LogUtil.w("TeachingActivity", "teacherZoomOutCenter\tparent is not mRlTeachrZoomInCenter");
                return;
            }
            mRlTeachrZoomInCenter.removeView(surfaceViewTeacher.getView());
        }
        // Passing false skips the parent check. The video was just detached and has no parent, so
        // that check would return early.
        if (isZoomIn) { //放大状态
            teacherZoomIn(false);
        } else { //缩小状态
            teacherZoomOut(false);
        }

    }

    /**
     * 切换为无输入状态
     */
    private void switchToNoInput() {
        relMsg.setVisibility(View.GONE);
        // The keyboard can only be hidden through a focused view's window token. With nothing
        // focused, only the input bar is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) edtMsg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //隐藏键盘
        }
    }

    /**
     * 切换为文本输入状态
     */
    private void switchToTextInput() {
        LogUtil.i("TeachingActivity", "Method switchToTextInput");
        relMsg.setVisibility(View.VISIBLE);
        relMsg.bringToFront();
        edtMsg.setFocusable(true);
        edtMsg.requestFocus();
        InputMethodManager imm = (InputMethodManager) edtMsg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard even though focus was requested from code rather than by
        // a touch.
        imm.showSoftInput(edtMsg, InputMethodManager.SHOW_FORCED);
    }

    /**
     * The erase is cached on the current page before being sent, and both use the same page
     * number.
     */
    private void sendEraseMsg() {
        LogUtil.i("TeachingActivity", "Method sendEraseMsg");
        MsgHead msgHead = new MsgWhiteboardErasure();
        msgHead.sender = UserProfileManger.getInstance().getId();
        //将擦除消息加入当前页的缓存消息
        WhiteboardManager.getInstance().getCurrentWhiteboard().getPageAction(getCurrentMaterialPage())
                .addCashMsg(msgHead);

        MsgManager.getInstance().sendMsg(MsgFactory.getInstance().erasePageMsg(getCurrentMaterialPage()));
    }

    /**
     * Like sendEraseMsg, the undo is cached on the current page before it is sent.
     */
    private void undoDraw() {
        MsgHead msgHead = new MsgWhiteboardDrawUndo();
        msgHead.sender = UserProfileManger.getInstance().getId();
        //将撤销消息加入当前页的缓存消息
        WhiteboardManager.getInstance().getCurrentWhiteboard().getPageAction(getCurrentMaterialPage())
                .addCashMsg(msgHead);
        MsgManager.getInstance().sendMsg(MsgFactory.getInstance().undoDraw(getCurrentMaterialPage()));
    }

    /**
     * For H5 material ("1"), the page comes from the first DrawLineView in the overlay container,
     * or 0 if there is none. Any other type uses pdfPage.
     */
    public int getCurrentMaterialPage() {
        int nPage = 0;
        if ("1".equals(currentMaterialType)) {
            //查找H5 对象
            for (int index = 0; index < flH5OverlayContainer.getChildCount(); index++) {
                if (flH5OverlayContainer.getChildAt(index) instanceof DrawLineView) {
                    DrawLineView drawLineView = (DrawLineView) flH5OverlayContainer.getChildAt(index);

                    nPage = drawLineView.getPageNum();
                    break;
                }
            }
        } else {
            nPage = pdfPage;
        }
        return nPage;
    }

    @Override
    public void onColorSelected(String hexString) {
        penMenuView.menu();

        EventDrawLineMode eventDrawLineMode = new EventDrawLineMode();
        // A null colour turns drawing mode off. The pager's children take touches only while
        // drawing is on.
        eventDrawLineMode.isDrawLineMode = (hexString != null);
        eventDrawLineMode.colorString = hexString;
        viewpager.setChildCanTouch(eventDrawLineMode.isDrawLineMode);
        EventBus.getDefault().post(eventDrawLineMode);

        if (eventDrawLineMode.colorString == null) {
            ivDraw.setBackground(null);
            ivDraw.setImageResource(R.drawable.icon_pen_color_default);
            ivDraw.setColorFilter(null);
        } else {
            ivDraw.setBackgroundResource(R.drawable.shape_teaching_operate_bg);
            // The base drawable and its wrapper are created once, on the first colour pick, and
            // reused afterwards.
            if (mDrawBaseDrawable == null) {
                mDrawBaseDrawable = ContextCompat.getDrawable(this, R.drawable.icon_pen_base_color);
                mIvDrawWrappedDrawable = new WrappedDrawable(mDrawBaseDrawable);
            }
            // The pen icon is 70% of the colour swatch diameter; a 40 px swatch gives a 28 px
            // icon.
            mIvDrawWrappedDrawable.setBounds(0, 0, (int) (penMenuView.getColorDiameter() * 0.7f), (int) (penMenuView.getColorDiameter() * 0.7f));
            ivDraw.setImageDrawable(mIvDrawWrappedDrawable);
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, such
            // as one missing the leading "#".
            ivDraw.setColorFilter(Color.parseColor(eventDrawLineMode.colorString));
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {//dispatchKeyEvent事件分发能够截获所有事件。
        volume();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            // Volume keys adjust the voice-call stream used in class, not the default stream.
            // Returning true keeps the system from adjusting a stream as well.
            case KeyEvent.KEYCODE_VOLUME_UP:
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(
                        AudioManager.STREAM_VOICE_CALL,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                detectVolume();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(
                        AudioManager.STREAM_VOICE_CALL,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                detectVolume();
                return true;
            default:
                return super.dispatchKeyEvent(event);

        }
    }

    /**
     * 检测当前音量
     */
    public void detectVolume() {
        int nCurrentVolume = AudioUtil.getCurrentVolume(AudioManager.STREAM_VOICE_CALL);
        int nMaxVolume = AudioUtil.getMaxVolume(AudioManager.STREAM_VOICE_CALL);
        LogUtil.d("TAG_VELLEREL", "当前音量是：" + nCurrentVolume + " 最大音量是:" + nMaxVolume);
        // A zero maximum returns early, before any division.
        if (nMaxVolume == 0) {
            return;
        }
        // The warning shows at or below 20% of the maximum. For example, 2 of 15 (about 0.13)
        // warns, while 4 of 15 (about 0.27) cancels any shown toast.
        if (nCurrentVolume * 1.0f / nMaxVolume <= 0.2) {
            ToastUtil.showShort("您当前的音量过小，可能影响到您上课哦");
        } else {
            ToastUtil.cancelToast();
        }
    }

    @Override
    public void onBackPressed() {
        LogUtil.d("TAG_VELLEREL", "[上课界面]学生点了返回键");
        LogUtil.d("TeachingActivity", "onBackPressed");
        // Without a class id, the back key does nothing: no dialog appears and the activity stays
        // open.
        if (classId == null) {
            return;
        }
//        弹出退出提示框
        detectExitAndGoOutConfirm(true);
    }

    public void showExitAndGoOutDialog(String text, DialogInterface.OnClickListener confirmClick, DialogInterface.OnClickListener confirmCancel) {
        showDialog(getString(R.string.dialog_title_warn), text,
                confirmClick, getString(R.string.dialog_confirm),
                confirmCancel, getString(R.string.dialog_cancel),
                false);
    }

    /**
     * classId is still readable after finish(), so the exit record is logged with it.
     */
    private void realExist() {
        exit();
        finish();
        LogUtil.getDataUtil().dataUserExitRoom(classId);
    }
}
