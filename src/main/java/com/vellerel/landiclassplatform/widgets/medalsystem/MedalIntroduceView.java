/*
 * Introduction panel with a mark button and a scrollable list of content rows. Each click on the
 * mark switches it between the question mark and back mark levels and reports the new state to the
 * listener. The one-argument addView is overridden to put children into the inner list, while the
 * other addView overloads still add to this frame.
 */
package com.vellerel.landiclassplatform.widgets.medalsystem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.vellerel.landiclassplatform.R;

/**
 * 勋章系统介绍界面
 *
 */
public class MedalIntroduceView extends FrameLayout {

    /**
     * May be null; the click handler checks before calling it.
     */
    private onMarkClickListener onMarkClickListener;
    /**
     * Levels of the level-list drawable: 0 shows the question mark and 1 the back mark.
     */
    private static final int LEVEL_QUESTION_MARK = 0;
    private static final int LEVEL_BACK_MARK = 1;

    private ImageView ivIntroduce;
    private NestedScrollView nestedScrollView;
    private LinearLayout linearLayoutContent;
    private Context context;

    /**
     * False while the question mark shows; it flips on every click.
     */
    private boolean isBackMark;

    public MedalIntroduceView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public MedalIntroduceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View view = inflate(context, R.layout.layout_medal_system_medal_intorduce, this);
        ivIntroduce = view.findViewById(R.id.iv_introduce);
        ivIntroduce.setImageResource(R.drawable.level_list_medal_system_introduce_mark);
        ivIntroduce.setImageLevel(LEVEL_QUESTION_MARK);

        nestedScrollView = view.findViewById(R.id.nest_scroll_view);
        linearLayoutContent = view.findViewById(R.id.linear_layout_content);

        ivIntroduce.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The level is chosen from the old state before the flag flips, and the listener
                // gets true when the question mark shows again: from the start, the first click
                // shows the back mark and reports false.
                ivIntroduce.setImageLevel(isBackMark ? LEVEL_QUESTION_MARK : LEVEL_BACK_MARK);
                isBackMark = !isBackMark;
                if (onMarkClickListener != null) {
                    onMarkClickListener.onMarkClick(!isBackMark);
                }
            }
        });
    }

    @Override
    public void addView(View child) {
        linearLayoutContent.addView(child);
    }

    /**
     * Clears only the rows in the inner list; the mark button is outside it and stays.
     */
    public void linearLayoutRemoveAllViews() {
        linearLayoutContent.removeAllViews();
    }

    public void setOnMarkClickListener(onMarkClickListener onMarkClickListener) {
        this.onMarkClickListener = onMarkClickListener;
    }

    /**
     * Passing true makes the scroll view visible and false sets it GONE.
     */
    public void setScrollViewGone(boolean isGone) {
        nestedScrollView.setVisibility(isGone ? VISIBLE : GONE);
    }

    public interface onMarkClickListener {
        void onMarkClick(boolean isQuestionMark);
    }
}
