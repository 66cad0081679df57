// Small replacement of SmartRefreshLayout 1.x (not served here), written from the app's calls:
// the footer, a line of text at the bottom of the refresh layout that says what load-more is doing.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ClassicsFooter extends FrameLayout {

    /** 没有更多数据时显示的文字，app 可在启动时替换 */
    public static String REFRESH_FOOTER_NOTHING = "没有更多数据了";

    private static final String TEXT_PULLING = "上拉加载更多";
    private static final String TEXT_RELEASE = "释放立即加载";
    private static final String TEXT_LOADING = "正在加载...";

    private final TextView mTitle;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicsFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                context.getResources().getDisplayMetrics());
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTitle.setTextColor(0xff666666);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setPadding(0, padding, 0, padding);
        mTitle.setText(TEXT_PULLING);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Called by SmartRefreshLayout while the user drags up: shows whether releasing will load, or
     * that there is nothing more.
     */
    public void onPulling(boolean overThreshold, boolean noMoreData) {
        if (noMoreData) {
            mTitle.setText(REFRESH_FOOTER_NOTHING);
        } else {
            mTitle.setText(overThreshold ? TEXT_RELEASE : TEXT_PULLING);
        }
    }

    /** Called by SmartRefreshLayout when load-more starts. */
    public void onLoading() {
        mTitle.setText(TEXT_LOADING);
    }

    /** Called by SmartRefreshLayout when load-more ends. */
    public void onFinish(boolean noMoreData) {
        mTitle.setText(noMoreData ? REFRESH_FOOTER_NOTHING : TEXT_PULLING);
    }
}
