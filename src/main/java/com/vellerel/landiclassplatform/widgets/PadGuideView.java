/*
 * A step-by-step guide panel: a content text plus an operate button whose click reports the
 * current step number to a GuideController. Callers set the controller and the step through
 * setNumber. For steps 1 to 6 it loads that step's string resource, and on steps 1, 5 and 6 it
 * also sets the button label; setContent and setOperate can replace the texts directly.
 */
package com.vellerel.landiclassplatform.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.tool.GuideController;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class PadGuideView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "MinorGuideView";
    private TextView tvContent;
    private View view;
    private Context context;
    private final Resources resources;
    private TextView tvOperate;
    private boolean isSetText;
    private boolean isSetOperate;
    private int number;
    private GuideController controller;

    public void setController(GuideController controller) {
        this.controller = controller;
    }


    public PadGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The resources are kept at construction so that setNumber can load the step strings.
        resources = context.getResources();
        init();
    }

    private void init() {
        view = inflate(context, R.layout.layout_minor_guide, this);
        tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvOperate = (TextView) view.findViewById(R.id.tv_operate);
        tvOperate.setOnClickListener(this);
    }

    public void setContent(CharSequence content) {
        LogUtil.i(TAG, "className:MinorGuideView methodName:setContent\tcontent:" + content);
        tvContent.setText(content);
    }

    public void setContent(int id) {
        isSetText = true;
        tvContent.setText(id);
    }

    public void setOperate(String content) {
        isSetOperate = true;
        tvOperate.setText(content);
    }

    public TextView getTvOperate() {
        return tvOperate;
    }

    public void setNumber(int number) {
        setNumber(number, true);
    }

    /**
     * The number is always stored, so clicks report it, but the texts change only when isFirst is
     * true. Steps 2 to 4 leave the button label as it was, and numbers outside 1 to 6 change no
     * text.
     */
    public void setNumber(int number, boolean isFirst) {
        this.number = number;
        if (!isFirst) return;
        switch (number) {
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
    public void onClick(View v) {
        // Nothing happens until a controller has been set. The number sent is whatever setNumber
        // stored last, which is 0 before any call.
        if (v.getId() == R.id.tv_operate) {
            if (controller != null) {
                controller.onOperaClick(number);
            }
        }
    }
}
