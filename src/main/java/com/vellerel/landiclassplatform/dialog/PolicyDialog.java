/*
 * Shows the privacy policy dialog built on BaseDialog, which the user can leave only through its
 * exit or confirm button. The overrides give BaseDialog the layout, the view setup and the window
 * sizing, and they use the inherited window and context. The content text scrolls, and its privacy
 * phrase is coloured and opens the policy page in WebActivity. The window has one size on pads and
 * another on phones, and two guidelines are placed as a share of that size. The exit button calls
 * the optional listener's onCancel and the confirm button calls its onConfirm, each after the
 * dialog is dismissed.
 */
package com.vellerel.landiclassplatform.dialog;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.WebActivity;
import com.vellerel.landiclassplatform.base.BaseDialog;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.span.textclick.TextClickListener;
import com.vellerel.landiclassplatform.utils.span.textclick.TextClickUtils;

public class PolicyDialog extends BaseDialog implements View.OnClickListener {

    private Guideline guidePercentContentBottom;
    private Guideline guidePercentBottom;
    /**
     * Optional; when it is null the buttons only dismiss the dialog.
     */
    public OnDialogStatusChangeListener mOnDialogStatusChangeListener;

    public PolicyDialog(Context context) {
        super(context);
    }

    @Override
    protected void dialogSpecificConfig() {
        // Back presses and outside taps do not close the dialog, so the user must choose exit or
        // confirm.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_policy;
    }

    @Override
    protected void initView(View view) {
        TextView tvContent = view.findViewById(R.id.tv_content);
        // Lets the policy text scroll inside its fixed-size view.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        view.findViewById(R.id.tv_exit).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        guidePercentContentBottom = view.findViewById(R.id.percent_content_bottom);
        guidePercentBottom = view.findViewById(R.id.percent_bottom);

        String content = MyApplication.getInstance().getString(R.string.string_vellerel_privacy_dialog_content);
        String[] partStr = {MyApplication.getInstance().getString(R.string.string_vellerel_privacy_part)};
        int[] color = {R.color.colorAccent};

        // TextClickUtils colours the privacy phrase found in the content with the accent colour,
        // and a tap on it opens the policy page in WebActivity.
        TextClickUtils.textClick(tvContent, content, partStr, color, new TextClickListener() {
            @Override
            public void onClick(View v, int clickViewPosition, CharSequence text) {
                WebActivity.startWebActivity(PolicyDialog.this.context, "https://www.classroom.example/Index/privacy");
            }
        });

    }

    @Override
    protected void resetDialogSize() {
        int deviceWidth = DeviceUtil.getDeviceWidth();
        int deviceHeight = DeviceUtil.getDeviceHeight();

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // On a pad the height is 60% of the device height and the width is that times 270/203,
        // e.g. a height of 1200 gives 720 high and 957 wide.
        if (MyApplication.getInstance().isPad()) {
            layoutParams.height = (int) (deviceHeight * 0.6);
            layoutParams.width = (int) (deviceHeight * 0.6 * 270 / 203);
        } else {
            // On a phone the width is 80% of the device width and the height is that times
            // 270/203, e.g. 1080 wide gives 864 wide and 1149 high.
            layoutParams.width = (int) (deviceWidth * 0.8);
            layoutParams.height = (int) (deviceWidth * 0.8 * 270 / 203);
        }
        window.setAttributes(layoutParams);

        ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) guidePercentBottom.getLayoutParams();
        // The guideline percentages depend on the device type, so the content and button area fit
        // the two window shapes.
        param.guidePercent = MyApplication.getInstance().isPad() ? 0.85f : 0.87f;
        guidePercentBottom.setLayoutParams(param);

        ConstraintLayout.LayoutParams param2 = (ConstraintLayout.LayoutParams) guidePercentContentBottom.getLayoutParams();
        param2.guidePercent = MyApplication.getInstance().isPad() ? 0.83f : 0.85f;
        guidePercentContentBottom.setLayoutParams(param2);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // In both branches the dialog is dismissed before the listener runs, so the listener sees
        // it already closed.
        if (id == R.id.tv_exit) {
            dismiss();
            if (mOnDialogStatusChangeListener != null) {
                mOnDialogStatusChangeListener.onCancel();
            }
        } else if (id == R.id.tv_confirm) {
            dismiss();
            if (mOnDialogStatusChangeListener != null) {
                mOnDialogStatusChangeListener.onConfirm();
            }
        }
    }

    public void setOnDialogStatusChangeListener(OnDialogStatusChangeListener onDialogStatusChangeListener) {
        mOnDialogStatusChangeListener = onDialogStatusChangeListener;
    }

    public interface OnDialogStatusChangeListener {
        void onCancel();

        void onConfirm();
    }
}
