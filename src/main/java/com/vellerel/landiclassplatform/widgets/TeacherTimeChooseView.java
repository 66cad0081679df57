/*
 * Shows a panel for picking teaching time slots: a header of day columns is filled from
 * TeachingTimeChooseActivity.titleArrays, and a TeacherChooseTimeDialogAdapter list sits under a
 * LinearLayoutManager. Once the panel is visible and laid out, the list is scrolled a single time
 * to a position chosen by RecyclerPositionCheckUtil. Callers read the picks from getData as one
 * comma-separated string and clear them with resetData; both delegate to the adapter's state. Taps
 * on the close icon are forwarded to the listener given to setIViewTeacherChoose.
 */
package com.vellerel.landiclassplatform.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.ArraySet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.TeachingTimeChooseActivity;
import com.vellerel.landiclassplatform.adapter.TeacherChooseTimeDialogAdapter;
import com.vellerel.landiclassplatform.tool.RecyclerPositionCheckUtil;
import com.vellerel.landiclassplatform.utils.ConstantUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.Arrays;

/**
 * 教师时间选择窗口
 */
public class TeacherTimeChooseView<T> extends LinearLayout implements IViewTeacherChoose, View.OnClickListener {

    private static final String TAG = "TeacherTimeChooseView";

    private LinearLayoutManager mLinearLayoutManager;

    @SuppressWarnings("unused")
    private Context mContext;

    private RecyclerView mRecyclerView;
    private TeacherChooseTimeDialogAdapter mTeacherChooseTimeDialogAdapter;

    /**
     * 显示标题的框
     */
    private FlexboxLayout flexBoxLayoutTitle;

    /**
     * 关闭按钮
     */
    private ImageView ivTeacherChooseTitleClose;

    /**
     * 判断是否已经滑动到列表下标位置，默认为false
     */
    private boolean hasScrollToPosition;


    /**
     * Receiver of close-button taps; it may stay null, and then taps are ignored.
     */
    private IViewTeacherChoose mIViewTeacherChoose;

    public TeacherTimeChooseView(Context context) {
        super(context);
        init();
    }

    public TeacherTimeChooseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TeacherTimeChooseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * 初始化时间选择窗口中的相关内容
     */
    private void init() {
        mContext = getContext();
        // Passing this as the root attaches the layout to this view, so the header, list and close
        // icon below are all looked up in it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_teacher_time_choose, this);
        setTitleFlexBoxLayoutTitle(view);
        setRecyclerView(view);

        ivTeacherChooseTitleClose = view.findViewById(R.id.iv_teacher_choose_title_close);
        ivTeacherChooseTitleClose.setOnClickListener(this);
    }

    private void setRecyclerView(View view) {
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mTeacherChooseTimeDialogAdapter = new TeacherChooseTimeDialogAdapter();
        mRecyclerView.setAdapter(mTeacherChooseTimeDialogAdapter);

        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        scrollRecyclerViewAccordingTime();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Retries the one-time scroll on each visibility change, so a panel that was hidden when
        // the list was set up still scrolls when it is first shown.
        scrollRecyclerViewAccordingTime();
    }

    /**
     * 根据时间移动列表下标
     */
    private void scrollRecyclerViewAccordingTime() {
        // setVisibility may run before setRecyclerView has assigned the list, and then there is
        // nothing to scroll.
        if (mRecyclerView == null) {
            return;
        }
        // Posting defers the check until after the pending layout pass. Before layout, the layout
        // manager reports no visible positions (-1), which the check below filters out.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                String methodName = "scrollRecyclerViewAccordingTime";
                if (!hasScrollToPosition && getVisibility() == View.VISIBLE) {
                    LogUtil.i(TAG, "className:" + TAG + " methodName:" + methodName);
                    // Set before scrolling so that later posts from setVisibility skip the work.
                    // Nothing shown resets it, so the scroll happens at most once per instance.
                    hasScrollToPosition = true;
                    int firstItemPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
                    int lastItemPosition = mLinearLayoutManager.findLastVisibleItemPosition();
                    if (firstItemPosition >= 0 && lastItemPosition >= 0) {
                        int size = lastItemPosition;
                        int position = RecyclerPositionCheckUtil.recyclerTimePositionCheck(firstItemPosition, lastItemPosition, size);
                        LogUtil.i(TAG, "className:" + "TeacherTimeChooseDialog" + " methodName:" + methodName + "\t" + "position:" + position);
                        // A result of 0 leaves the list where it is. Any other result moves the
                        // list two rows past it, clamped to the last index of
                        // ConstantUtil.TIME_ARRAYS: with 10 entries, a result of 5 scrolls to 7
                        // and a result of 9 to min(11, 9) = 9.
                        if (position != 0) {
                            mLinearLayoutManager.scrollToPosition(Math.min(position + 2, ConstantUtil.TIME_ARRAYS.length - 1));
                        }
                    }
                }
            }
        });
    }

    /**
     * 设置显示标题
     *
     * @param view 传入初始化加载的View
     */
    private void setTitleFlexBoxLayoutTitle(View view) {
        String methodName = "setTitleFlexBoxLayoutTitle";
        flexBoxLayoutTitle = view.findViewById(R.id.flex_box_layout_title);
        int flexBoxChildCount = flexBoxLayoutTitle.getChildCount();

        // Precondition: the array holds at least one entry per LinearLayout column in the header,
        // each with a space and two dashes, or the splits below throw
        // ArrayIndexOutOfBoundsException.
        String[] title = TeachingTimeChooseActivity.titleArrays;
        LogUtil.i(TAG, "className:" + "TeachingTimeChooseActivity" + " methodName:" + methodName + "\t" + "title:" + Arrays.toString(title));

        // i walks every child, while j advances only on LinearLayout columns, so the n-th column
        // takes the n-th title.
        int j = 0;//不是所有条目都需要填充数据
        for (int i = 0; i < flexBoxChildCount; i++) {
            View view2 = flexBoxLayoutTitle.getChildAt(i);
            if (view2 instanceof LinearLayout) {
                // An entry is read as date, space, weekday, with the date split on dashes; the
                // third dash part becomes the day number shown in the column's first TextView.
                String yearMonthDay = title[j].split(" ")[0];
                String week = title[j].split(" ")[1];
                @SuppressWarnings("unused")
                String month = yearMonthDay.split("-")[1];
                String day = yearMonthDay.split("-")[2];
                LinearLayout linearLayout = (LinearLayout) view2;
                TextView tvMonth = (TextView) linearLayout.getChildAt(0);
                TextView tvWeek = (TextView) linearLayout.getChildAt(1);
                // The first column shows 今天 instead of its weekday.
                if (j == 0) {
                    tvWeek.setText("今天");
                } else {
                    tvWeek.setText(week);
                }
                tvMonth.setText(day);
                j++;
            }
        }
    }

    public void resetData() {
        if (mTeacherChooseTimeDialogAdapter != null) {
            mTeacherChooseTimeDialogAdapter.resetData();
        }
    }

    /**
     * Returns null when there is no adapter and an empty string when nothing is selected.
     * Otherwise it returns the selected entries joined in the set's iteration order, e.g. {a, b}
     * gives "a,b".
     */
    public String getData() {
        if (mTeacherChooseTimeDialogAdapter == null) {
            return null;
        }
        ArraySet<String> arraySet = mTeacherChooseTimeDialogAdapter.getArraySet();
        if (arraySet == null || arraySet.size() == 0) {
            return "";
        }

        int i = 0;
        StringBuilder test = new StringBuilder();
        for (String s : arraySet) {
            // A comma goes before every entry except the first, so there is no leading or trailing
            // separator.
            if (i != 0) {
                test.append(",");
            }
            test.append(s);
            i++;
        }
        String date = test.toString();
        LogUtil.i(TAG, "className:" + "TeacherTimeChooseDialog" + " methodName:" + "checkSelectData" + "\t" + "date:" + date);
        return date;
    }

    public void setIViewTeacherChoose(IViewTeacherChoose iViewTeacherChoose) {
        this.mIViewTeacherChoose = iViewTeacherChoose;
    }

    /**
     * This view's own implementation does nothing; close taps reach mIViewTeacherChoose through
     * onClick.
     */
    @Override
    public void closeButtonClick() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_teacher_choose_title_close) {
            if (mIViewTeacherChoose != null) {
                mIViewTeacherChoose.closeButtonClick();
            }
        }
    }

}
