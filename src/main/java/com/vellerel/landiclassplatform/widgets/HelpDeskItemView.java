package com.vellerel.landiclassplatform.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.vellerel.landiclassplatform.R;

/**
 * 错误反馈的选项
 * <p>
 * A row of the help-desk dialog that a tap selects or deselects. The layout gives each row its
 * problem text (app:helpContent, shown as the row's text; android:text is used when it is absent)
 * and its problem type (app:helpType). The selected state is also set on the view, so a
 * state-list background or compound drawable shows it. The "other" row has a listener that hears
 * every change, so the dialog can show or hide the description field.
 */
public class HelpDeskItemView extends AppCompatTextView implements View.OnClickListener {

    private String content;
    private int type;
    private boolean isSelect;
    private OnOtherClickListener onOtherClickListener;

    public HelpDeskItemView(Context context) {
        super(context);
        init(context, null);
    }

    public HelpDeskItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HelpDeskItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HelpDeskItemView);
            content = typedArray.getString(R.styleable.HelpDeskItemView_helpContent);
            type = typedArray.getInt(R.styleable.HelpDeskItemView_helpType, 0);
            typedArray.recycle();
        }
        if (TextUtils.isEmpty(content)) {
            content = getText() == null ? "" : getText().toString();
        } else {
            setText(content);
        }
        setSelected(false);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        isSelect = !isSelect;
        setSelected(isSelect);
        if (onOtherClickListener != null) {
            onOtherClickListener.onOtherClick(isSelect);
        }
    }

    /**
     * 选项的问题描述
     */
    public String getContent() {
        return content;
    }

    /**
     * 选项的问题类型
     */
    public int getType() {
        return type;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setOnOtherClickListener(OnOtherClickListener onOtherClickListener) {
        this.onOtherClickListener = onOtherClickListener;
    }

    public interface OnOtherClickListener {
        /**
         * @param select 点击后是否为选中状态
         */
        void onOtherClick(boolean select);
    }
}
