/*
 * Asks the user to confirm a class time with a given teacher and material, and reports the chosen
 * start time to a listener. setData fills the labels and shows an extra cancellation notice when
 * the start is under two hours away on the device clock corrected by the UserProfileManger time
 * offset. The yes button then returns that same start time. setData must run before yes is tapped,
 * because the yes handler reads the stored time array.
 */
package com.vellerel.landiclassplatform.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseDialog;
import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

/**
 * 教师时间确定提示窗
 */
public class TeacherTimeConfirmDialog extends BaseDialog {
    /**
     * 格外取消通知
     */
    private TextView tvCancelNotice;
    private TextView tvNo;
    private TextView tvYes;
    private TextView tvTeacherName;
    private TextView tvDate;
    private TextView tvMaterialName;
    /**
     * Index 0 is the text shown as the date; index 1 is the start time in seconds, which is
     * checked and returned.
     */
    private String[] timeValue;
    public OnSubmitClickListener onSubmitClickListener;
    private static final String TAG = "TeacherTimeConfirmDialog";

    public interface OnSubmitClickListener {
        /**
         * 确认点击
         *
         * @param beginTime 上课开始时间
         */
        void onSubmitClick(String beginTime);
    }

    public TeacherTimeConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_teacher_time_confirm;
    }

    @Override
    protected void dialogSpecificConfig() {
        // Neither the back key nor outside taps close it, so the no and yes buttons are its only
        // exits within this class.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initView(View view) {
        tvTeacherName = findViewById(R.id.tv_teacher_name);
        tvDate = findViewById(R.id.tv_date);
        tvMaterialName = findViewById(R.id.tv_material_name);
        tvCancelNotice = findViewById(R.id.tv_cancel_notice);
        tvNo = findViewById(R.id.tv_no);
        tvYes = findViewById(R.id.tv_yes);
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.i(TAG, "className:" + TAG + " methodName:" +
                        "cancel" + " onClick");
                dismiss();
            }
        });
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.i(TAG, "className:" + TAG + " methodName:" +
                        "agree" + " onClick");
                // Dismisses first, then reports; without a listener, yes just closes the dialog.
                dismiss();
                if (onSubmitClickListener != null) {
                    String beginTime = timeValue[1];
                    LogUtil.i(TAG, "className:" + TAG + " methodName:" + "onClick" + "\tbeginTime:" + beginTime);
                    onSubmitClickListener.onSubmitClick(beginTime);
                }
            }
        });
    }

    /**
     * Adds the time offset to the device clock, converts beginTime from seconds to milliseconds
     * and compares the difference with 7,200,000 ms. With a beginTime of 10000 and a corrected
     * time of 3,000,000 ms, the remainder is 7,000,000, so it returns true. A start that has
     * already passed gives a negative remainder and also returns true.
     */
    public boolean checkTimeWhetherInTwoHours(String beginTime) {
        long timeOffset = UserProfileManger.getInstance().getTimeOffset();
        long currentTimeMillis = System.currentTimeMillis();
        long realTime = currentTimeMillis + timeOffset;
        LogUtil.i(TAG, "className:" + TAG + " methodName:" + "checkTimeWhetherInTwoHours" +
                "\ttimeOffset:" + timeOffset + "\tsystemTime:" +
                currentTimeMillis + "\trealTime:" + realTime + "\t" +
                "checkTime:" + beginTime);
        long classRemainTime = NumberUtil.toLong(beginTime) * 1000 - realTime;
        return classRemainTime < 2 * 60 * 60 * 1000;
    }

    @Override
    protected void resetDialogSize() {

    }

    /**
     * 设置数据 教师名称、上课时间、上课资料
     *
     * @param materialName 教材名称
     * @param teacherName  老师名称
     * @param timeValue    时间
     */
    public void setData(String materialName, String teacherName, String[] timeValue) {
        // Stored for the yes handler, which reads index 1 again.
        this.timeValue = timeValue;
        tvTeacherName.setText(teacherName);
        tvDate.setText((timeValue[0]));
        tvMaterialName.setText(materialName);

        // The notice stays hidden unless the start falls inside the two-hour window.
        int visible = View.GONE;
        boolean is = checkTimeWhetherInTwoHours(timeValue[1]);
        if (is) {
            visible = View.VISIBLE;
        }
        tvCancelNotice.setVisibility(visible);
    }


    /**
     * 确认点击
     */
    public void setOnSubmitClickListener(OnSubmitClickListener onPlayNowClickListener) {
        onSubmitClickListener = onPlayNowClickListener;
    }
}
