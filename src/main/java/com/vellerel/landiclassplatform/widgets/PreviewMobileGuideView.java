/*
 * A guide card that inflates its layout into itself, shows the text given to setTips, and reports
 * taps on its operate label to a PreviewMobileGuideController together with the key from
 * setNumber.
 */
package com.vellerel.landiclassplatform.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.tool.PreviewMobileGuideController;

public class PreviewMobileGuideView extends FrameLayout implements View.OnClickListener {

    private TextView tvGuideOperate;
    private TextView tvContent;
    private Context context;
    private View view;
    private PreviewMobileGuideController previewMobileGuideController;
    private Integer key;

    public PreviewMobileGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout's views directly, so the returned
        // view can find them.
        view = FrameLayout.inflate(context, R.layout.layout_preview_mobile_guide, this);
        tvContent = view.findViewById(R.id.tv_content);
        tvGuideOperate = view.findViewById(R.id.tv_guide_operate);
        tvGuideOperate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Does nothing when no controller is set; the key passed on is null if setNumber was never
        // called.
        if (v.getId() == R.id.tv_guide_operate) {
            if (this.previewMobileGuideController != null) {
                previewMobileGuideController.onOperaClick(this.key);
            }
        }
    }

    public void setController(PreviewMobileGuideController previewMobileGuideController) {
        this.previewMobileGuideController = previewMobileGuideController;
    }

    public void setNumber(Integer key) {
        this.key = key;
    }

    public void setTips(CharSequence content) {
        tvContent.setText(content);
    }
}
