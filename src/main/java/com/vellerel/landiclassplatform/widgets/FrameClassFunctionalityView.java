/*
 * A clickable tile that shows text over a background drawable, with an arrow and three status
 * icons: a check, a bulb and a generating mark. The two-argument constructor reads the text and
 * background from XML attributes before init inflates the layout and applies them. Showing the
 * check hides the bulb, showing the bulb hides the check, and showing the generating mark hides
 * both; hiding any icon leaves the others alone.
 */
package com.vellerel.landiclassplatform.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellerel.landiclassplatform.R;

public class FrameClassFunctionalityView extends FrameLayout {
    private static final String TAG = "FrameClassFunctionalityView";
    /**
     * 自定义属性的空间约束
     */
    private static final String NAMESPACE = "http://schemas.android.com/apk/res-auto";
    private View mView;
    private ImageView ivArrow;
    private ImageView ivSourceGenerating;
    private ImageView ivCheck;
    private ImageView ivNotice;
    private ProgressView progressView;
    private TextView tvText;
    /**
     * Stays null unless the two-argument constructor finds a content attribute, in which case init
     * shows empty text.
     */
    private String content;   //展示的内容
    /**
     * Only the two-argument constructor sets this. Elsewhere it stays 0, and
     * setBackgroundResource(0) leaves no background.
     */
    private int imageDrawable;  //传过进来的图片

    public FrameClassFunctionalityView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public FrameClassFunctionalityView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            content = attrs.getAttributeValue(NAMESPACE, "content");  //获取展示内容的属性字符串
            // "content" is a reference attribute here (ConstraintLayout declares it), so a string
            // resource arrives as its id.
            int contentRes = attrs.getAttributeResourceValue(NAMESPACE, "content", 0);
            // 0 means the attribute is missing or not a resource, so the literal string read above
            // is kept.
            if (contentRes != 0) {
                content = context.getString(contentRes);
            }
            imageDrawable = attrs.getAttributeResourceValue(NAMESPACE, "imageDrawable",
                    R.drawable.selector_class_go_to_class); //获取传进来的图片属性 如果没有指定就是默认
        }
        // init must run after the attributes are read, because it applies content and
        // imageDrawable.
        init(context);
    }

    public FrameClassFunctionalityView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This constructor skips attribute reading, so the text and background start unset.
        init(context);
    }

    public void init(Context context) {
        //设置可点击
        setClickable(true);
        //记载布局
        mView = inflate(context, R.layout.layout_class_functionality_view, this);
        //各种布局初始化
        tvText = mView.findViewById(R.id.tv_text);
        ivArrow = mView.findViewById(R.id.iv_arrow);
        ivSourceGenerating = mView.findViewById(R.id.iv_source_generating);
        //设置对应内容
        tvText.setText(content);
        //设置背景图片
        tvText.setBackgroundResource(imageDrawable);
        ivCheck = mView.findViewById(R.id.iv_check);
        ivNotice = mView.findViewById(R.id.iv_notice);
    }

    ///////////////////////开放的方法//////////////////

    /**
     * 设置内容
     *
     * @param charSequence
     */
    public void setContent(CharSequence charSequence) {
        tvText.setText(charSequence);
    }

    /**
     * 设置文字颜色
     *
     * @param color
     */
    public void setContentColor(@ColorInt int color) {
        tvText.setTextColor(color);
    }


    /**
     * 设置是否显示
     *
     * @param isChecked
     */
    public void setIsChecked(boolean isChecked) {
        // Hiding the check leaves the bulb and generating mark as they are.
        if (isChecked) {
            ivCheck.setVisibility(View.VISIBLE);  //显示勾勾
            ivNotice.setVisibility(View.GONE);  //灯泡消失
        } else {
            ivCheck.setVisibility(View.GONE);
        }
    }

    /**
     * 设置灯泡显示状态
     *
     * @param isNotice
     */
    public void setIsNotice(boolean isNotice) {
        if (isNotice) {
            ivNotice.setVisibility(View.VISIBLE);  //灯泡显示
            ivCheck.setVisibility(View.GONE);    //勾勾消失
        } else {
            ivNotice.setVisibility(View.GONE); //灯泡消失
        }
    }

    /**
     * 设置箭头隐藏
     */
    public void setArrowGone() {
        ivArrow.setVisibility(GONE);
    }

    /**
     * 设置生成源是否显示
     */
    public void setGeneratingShow(boolean isGenerating) {
        // The generating mark hides both other icons, but hiding it does not bring them back.
        if (isGenerating) {
            ivSourceGenerating.setVisibility(VISIBLE); //显示生成源
            ivNotice.setVisibility(GONE); //灯泡消失
            ivCheck.setVisibility(GONE); //勾勾消失
        } else {
            ivSourceGenerating.setVisibility(GONE); //生成源消失
        }
    }

    /**
     * Gives callers the text view for styling the setters do not cover.
     */
    public TextView getTvText() {
        return tvText;
    }
}
