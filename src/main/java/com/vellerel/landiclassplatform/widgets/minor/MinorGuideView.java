/*
 * Provides a guide panel that inflates layout_minor_guide into itself, with a content text and an
 * operate button. setNumber chooses the step: it stores the step number and sets the content text,
 * and on some steps the button label as well. Taps on the operate button go to the controller
 * along with the stored step, so the caller sets the controller and then moves through steps with
 * setNumber. Tapping the button before setController is called has no effect beyond the VdsAgent
 * report.
 */
package com.vellerel.landiclassplatform.widgets.minor;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.tool.MinorGuideController;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class MinorGuideView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "MinorGuideView";
    private TextView tvContent, tvOperate;
    private MinorGuideController controller;
    private View view;
    private Context context;
    private final Resources resources;
    /**
     * Current guide step; it stays 0 until setNumber is called.
     */
    private int number;

    public MinorGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        resources = context.getResources();
        init();
    }

    public void setController(MinorGuideController controller) {
        this.controller = controller;
    }

    private void init() {
        // Because this view is passed as the root, the layout is attached here and the returned
        // view is this panel, so the lookups below find the inflated children.
        view = inflate(context, R.layout.layout_minor_guide, this);
        tvContent = (TextView) view.findViewById(R.id.tv_content);

        tvOperate = (TextView) view.findViewById(R.id.tv_operate);
        tvOperate.setOnClickListener(this);
    }

    public void setContent(CharSequence content) {
        LogUtil.i(TAG, "className:MinorGuideView methodName:setContent" + "\tcontent:" + content);
        tvContent.setText(content);
    }

    public void setContent(int id) {
        tvContent.setText(id);
    }

    public void setOperate(String operate) {
        tvOperate.setText(operate);
    }

    public TextView getTvOperate() {
        return tvOperate;
    }

    /**
     * Only values 1 to 6 change any text; other values are still stored and sent on the next
     * click.
     */
    public void setNumber(int number) {
        this.number = number;
        switch (number) {
            // The operate label is set only in steps 1, 5 and 6, so steps 2 to 4 keep the previous
            // label, for example "开始" from step 1.
            case 1:
                tvOperate.setText("开始");
                tvContent.setText(resources.getString(R.string.string_minor_name_guide_one));
                break;
            case 2:
                tvContent.setText(resources.getString(R.string.string_minor_name_guide_two));
                break;
            case 3:
                tvContent.setText(resources.getString(R.string.string_minor_name_guide_three));
                break;
            case 4:
                tvContent.setText(resources.getString(R.string.string_minor_name_guide_four));
                break;
            case 5:
                tvContent.setText(resources.getString(R.string.string_minor_name_guide_five));
                tvOperate.setText("完成");
                break;
            case 6:
                tvContent.setText(resources.getString(R.string.string_minor_name_guide_six));
                tvOperate.setText("完成");
                break;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The controller gets the stored step, for example 3 after setNumber(3), and can then move
        // the view to the next step.
        if (v.getId() == R.id.tv_operate && controller != null)
            controller.onOperaClick(number);
    }
}
