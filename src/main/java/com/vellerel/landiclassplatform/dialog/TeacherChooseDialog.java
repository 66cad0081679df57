/*
 * Shows a popup that holds either a time chooser or a status chooser, picked by showContent. Both
 * child views report back through the IViewTeacherChoose callback. The sure button and the child
 * views' close callback both end in dismissAndRefreshData, which reads the current selection from
 * both views, passes it to the confirm listener and then dismisses.
 */
package com.vellerel.landiclassplatform.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BasePopupWindow;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.IViewTeacherChoose;
import com.vellerel.landiclassplatform.widgets.TeacherStatusChooseView;
import com.vellerel.landiclassplatform.widgets.TeacherTimeChooseView;

public class TeacherChooseDialog extends BasePopupWindow implements View.OnClickListener, IViewTeacherChoose {

    private static final String TAG = "TeacherTimeChooseDialog";
    private ImageView mIvTeacherChooseTitleClose;
    private TextView mTvTeacherChooseTitleName;
    private ImageView ivClose;
    private TextView tvReset;
    private TextView tvSure;
    private TeacherTimeChooseView mTeacherTimeChooseView;
    private TeacherStatusChooseView mTeacherStatusChooseView;
    /**
     * The last type given to showContent; reset uses it so that only the time view is reset, and
     * only while it is shown.
     */
    private int mType;
    public static final int TYPE_TIME = 0;
    public static final int TYPE_STATUS = 1;
    /**
     * Optional; with no listener set, confirming only dismisses.
     */
    public OnConfirmClickListener mOnConfirmClickListener;

    public TeacherChooseDialog(Context context) {
        super(context);
    }

    public TeacherChooseDialog(Context context, PopupWindow.OnDismissListener onDismissListener) {
        super(context, onDismissListener);
    }

    @Override
    protected void setWindow() {
        // Taps outside do not dismiss the popup and it does not take focus, so within this class
        // it closes only through the sure button or the child views' close callback.
        setOutsideTouchable(false);
        setFocusable(false);
    }

    /**
     * Needs initView to have run, because it uses the views found there. A type other than
     * TYPE_TIME or TYPE_STATUS is stored but leaves both views as they were.
     */
    public void showContent(int type) {
        mType = type;
        if (type == TYPE_TIME) {
            mTeacherTimeChooseView.setVisibility(View.VISIBLE);
            mTeacherStatusChooseView.setVisibility(View.GONE);
        } else if (type == TYPE_STATUS) {
            mTeacherTimeChooseView.setVisibility(View.GONE);
            mTeacherStatusChooseView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int popupWindowLayout() {
        return R.layout.dialog_teacher_time_choose;
    }

    @Override
    protected void initView(View view) {
        mTeacherTimeChooseView = view.findViewById(R.id.teacher_time_choose_view);
        // Both views get this popup as their callback, so their close action reaches
        // closeButtonClick.
        mTeacherTimeChooseView.setIViewTeacherChoose(this);

        mTeacherStatusChooseView = view.findViewById(R.id.teacher_status_choose_view);
        mTeacherStatusChooseView.setIViewTeacherChoose(this);

        mTvTeacherChooseTitleName = view.findViewById(R.id.tv_teacher_choose_title_name);

        tvSure = view.findViewById(R.id.tv_sure);
        tvSure.setOnClickListener(this);
        tvReset = view.findViewById(R.id.tv_reset);
        tvReset.setOnClickListener(this);
    }

    @Override
    protected int setAnimationStyle() {
        return R.style.UpAnimation;
    }

    @Override
    protected int windowWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int windowHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_reset:
                if (mType == TYPE_TIME) {
                    // In status mode, reset does nothing.
                    mTeacherTimeChooseView.resetData();
                }

                break;

            case R.id.tv_sure:
                dismissAndRefreshData();
                break;

            default:
                break;
        }
    }

    private void dismissAndRefreshData() {
        // The selection is read before dismissing, while the views still hold it.
        checkSelectData();
        dismiss();
    }

    private void checkSelectData() {
        // Both views are read whichever one is showing.
        String timeData = mTeacherTimeChooseView.getData();
        TeacherStatusChooseView.Data genderData = mTeacherStatusChooseView.getData();
        LogUtil.i(TAG, "className:TeacherChooseDialog methodName:" +
                "checkSelectData" + "\ttimeData:" + timeData + "\tgenderData:" + genderData);
        if (mOnConfirmClickListener != null) {
            // A null time value skips the listener entirely, even if a status was chosen; the
            // popup still closes afterwards in dismissAndRefreshData.
            if (timeData == null) {
                return;
            }
            mOnConfirmClickListener.confirm(timeData, genderData);
        }
    }

    public void resetData() {
    }

    public interface OnConfirmClickListener {
        void onConfirm(String id);

        /**
         * Called with the chosen time and status; onConfirm is not called from this class.
         */
        void confirm(String timeData, TeacherStatusChooseView.Data genderData);
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        mOnConfirmClickListener = onConfirmClickListener;
    }

    @Override
    public void closeButtonClick() {
        // Closing through a child view confirms the current selection, just as the sure button
        // does.
        dismissAndRefreshData();
    }
}
