/*
 * Shows a class-rating dialog with a row of star images, a comment box, a submit button and a
 * cancel icon. Touching or dragging across the star row lights every star up to the one under the
 * finger, and the chosen index is sent as a 1-based rating together with the trimmed comment for
 * the given class id. Star sizes are computed only after layout, in a posted task that also fills
 * the list the touch code relies on. Listener callbacks report a cancel tap and a successful
 * submission; the dialog does not dismiss itself in either case.
 */
package com.vellerel.landiclassplatform.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseDialog;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.utils.KeyboardUtils;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.ArrayList;

public class EvaluateDialog extends BaseDialog implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "EvaluateDialog";

    private FlexboxLayout mFlexboxLayout;
    /**
     * Filled by measureWidth and only written to the log.
     */
    private int mClRattingWidth;
    private ImageView mIvCancel;
    private EditText mEtEvaluate;
    private TextView mTvEvaluateCommit;
    private ImageView ivEvaluateHeader;
    private ImageView ivEvaluateContent;

    // 创建一个list保存所有的imageview 方便后面处理星改变
    private ArrayList<ImageView> mArrayList;

    // 当前点亮的星星 -1表示什么都没有被点亮
    private int mStarNum = -1;

    // 点击取消和提交成功后的监听器
    private OnDialogListener mOnDialogListener;

    // 每个space之间的距离
    private float mSpaceWidth;

    // 总的space大小 = mSpaceWidth * (childCount - 1)
    private float mSpaceWidthTotal;

    // 每个item的宽度(少了space宽度)
    private float mEachItemWidth;

    /**
     * Used to look up the toast strings from application resources.
     */
    private MyApplication mAppContext;

    /**
     * Set when a request is sent and cleared in both the success and the failure callback, so only
     * one submission is in flight at a time.
     */
    private boolean mIsCommitEvaluate;

    private String mClassId;
    private String mBeginTime;

    /**
     * classId is sent unchanged with each submission.
     */
    public EvaluateDialog(@NonNull Context context, String classId) {
        super(context);
        mClassId = classId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_evaluate;
    }

    /**
     * Removes the title bar; the framework only accepts this before the content view is set.
     */
    @Override
    public void windowConfig() {
        // 没有标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void initView(View view) {

        mAppContext = MyApplication.getInstance();

        // 获取控件
        mFlexboxLayout = (FlexboxLayout) findViewById(R.id.fl_ratting);
        mIvCancel = (ImageView) findViewById(R.id.iv_cancel);
        mEtEvaluate = (EditText) findViewById(R.id.et_evaluate);
        mTvEvaluateCommit = findViewById(R.id.tv_evaluate_commit);
        ivEvaluateContent = findViewById(R.id.iv_evaluate_content);
        ivEvaluateHeader = findViewById(R.id.iv_evaluate_header);

        Glide.with(context).load(R.drawable.icon_evaluate_header).into(ivEvaluateHeader);// 加载头部图片
        Glide.with(context).load(R.drawable.icon_evaluate_content).into(ivEvaluateContent);// 加载提示内容的背景图片


        // 实例化arrayList
        mArrayList = new ArrayList<>();

        // 设置所有星级图标的大小
        addImageView();

        // 取消按钮
        cancelClick();

        // 计算星级图标的总宽
        measureWidth();

        // dialog可以取消
        setCancelable(true);

        // 将 FlexboxLayout 设置为有效
        mFlexboxLayout.setEnabled(true);
        // Touches on the star row go to onTouch, which consumes them, so the stars follow the
        // finger instead of receiving separate clicks.
        mFlexboxLayout.setOnTouchListener(this);

        Log.d(TAG, "mClRattingWidth:" + mClRattingWidth);

        initCommitEvaluateBtn();

        // 点击空白处可以使dialog隐藏
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void resetDialogSize() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        params.gravity = Gravity.TOP;
        // With TOP gravity, verticalMargin is a fraction of the screen height, so the dialog sits
        // 9% of the screen below the top edge.
        params.verticalMargin = 0.09f; // 设置跟顶部的间距

        double layoutHeight = deviceHeight * 0.6549479166666666;
        layoutHeight *= gainValue;
        // Height scales from screen height times gainValue, and width is a fixed fraction of that
        // height; with a gain of 1 and a height of 1000 px the window is 541 x 654.
        double layoutWidth = layoutHeight * 0.827037773359841;

        params.width = (int) (layoutWidth);
        params.height = (int) (layoutHeight);

        window.setAttributes(params);
    }

    /**
     * 初始化 “提交”按钮
     */
    private void initCommitEvaluateBtn() {

        // Validation runs in this order: a star must be chosen, then low ratings need text, then
        // the in-flight guard is checked. Each failed check shows a toast and sends nothing.
        mTvEvaluateCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 判断用户是否给星星
                if (mStarNum == -1) {
                    // 显示对应评价提示语
                    ToastUtil.showShort(mAppContext.getString(R.string.evaluate_toast_no_start));
                    return;
                }

                // A comment is only required when mStarNum is 0 to 2, that is 3 stars or fewer; 4
                // or 5 stars may be sent with empty text.
                String content = mEtEvaluate.getText().toString().trim();

                // 判断输入内容
                if (TextUtils.isEmpty(content) && mStarNum <= 2) {
                    ToastUtil.showShort(mAppContext.getString(R.string.evaluate_toast_below_star3));
                    return;
                }

                // 防止重复提交
                Log.d(TAG, "mIsCommitEvaluate:" + mIsCommitEvaluate);

                // The flag is raised before the request is sent, so a second tap while waiting
                // hits this branch instead of submitting again.
                if (mIsCommitEvaluate) {
                    ToastUtil.showShort("正在提交评价，请稍后");
                    LogUtil.w("TAG_VELLEREL", "[评价框]按了多次评价框");
                    return;
                } else {
                    mIsCommitEvaluate = true;
                }


                // mStarNum is 0-based internally, so +1 sends a rating from 1 to 5.
                Apis.getInstance().evaluateCommit(getContext(), mClassId, mStarNum + 1, content, new AsyncHttpClientUtil.RestResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity entity) {
                        // The flag is cleared on success so that another submission would be
                        // accepted if the dialog stays open.
                        mIsCommitEvaluate = false;
                        LogUtil.d("TAG_VELLEREL", "[评价框]评价成功");
                        ToastUtil.showShort(MyApplication.getInstance().getString(R.string.evaluate_commit_success));
                        if (mOnDialogListener != null) {
                            mOnDialogListener.onCommitSuccess();
                        }

                    }

                    @Override
                    public void onFailed(BaseEntity entity) {
                        super.onFailed(entity);
                        // The flag is reset before the null check, so even a failure with no
                        // entity unlocks the submit button.
                        mIsCommitEvaluate = false;

                        if (entity == null) {
                            LogUtil.e("EvaluateDialog", "entity==null:" + (entity == null));
                            return;
                        }

                        ToastUtil.showShort(entity.getErrorMsg());
                        LogUtil.e("TAG_VELLEREL", "[评价框]评价失败，失败原因" + entity.getErrorMsg());
                    }
                });

            }
        });
    }


    /**
     * 测量
     */
    private void measureWidth() {
        // Passing 0 for both specs measures the row without constraints, giving its natural width
        // rather than its laid-out width.
        mFlexboxLayout.measure(0, 0);
        mClRattingWidth = mFlexboxLayout.getMeasuredWidth();

    }

    /**
     * 点击关闭按钮后通知监听器
     */
    private void cancelClick() {
        mIvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDialogListener != null) {
                    mOnDialogListener.onCancelClick(v);
                }
            }
        });
    }

    /**
     * 设置flexboxlayout中星级图片的宽度和间距，并保存到list
     */
    private void addImageView() {
        // Posting defers this work until the row has been laid out, so getWidth returns a real
        // value. Until then mArrayList is empty and the item widths are 0.
        mFlexboxLayout.post(new Runnable() {
            @Override
            public void run() {

                // childCount covers every child, so the space and width split is computed as if
                // all children are stars.
                int childCount = mFlexboxLayout.getChildCount();

                // flexboxlayout的宽度
                int width = mFlexboxLayout.getWidth();

                // space宽度
                mSpaceWidth = width * 0.030259365f;

                // space宽度总和
                mSpaceWidthTotal = mSpaceWidth * (childCount - 1);

                // 每个item的宽度(少了space宽度)
                mEachItemWidth = (width - mSpaceWidthTotal) / childCount;

                // For example, a width of 400 with 5 children gives spaces of about 12.1, a space
                // total of 48.4 and items of 70.3. After truncation that is a left margin of 12
                // and a width of 70, except the first star, which gets no left margin.
                for (int i = 0; i < childCount; i++) {
                    View childAt = mFlexboxLayout.getChildAt(i);
                    if (childAt != null && childAt instanceof ImageView) {
                        FlexboxLayout.LayoutParams layoutParams = (FlexboxLayout.LayoutParams) childAt.getLayoutParams();
                        layoutParams.leftMargin = (int) mSpaceWidth;
                        layoutParams.width = (int) mEachItemWidth;
                        if (i == 0) {
                            layoutParams.leftMargin = 0;
                        }
                        childAt.setLayoutParams(layoutParams);
                        // The list order follows the child order, so a star's index in mArrayList
                        // is its 0-based star number.
                        mArrayList.add((ImageView) childAt);
                    }
                }
            }
        });

    }

    public void setOnDialogListener(OnDialogListener onDialogListener) {
        mOnDialogListener = onDialogListener;
    }

    /**
     * indexOf returns -1 for a view not in the list, which lights no stars and resets the
     * selection to nothing chosen.
     */
    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick");

        // 获取当前哪一个星星被点击了
        mStarNum = mArrayList.indexOf(v);

        // 遍历imageview点亮
        for (int i = 0; i < mArrayList.size(); i++) {
            // Stars use image level 1 for lit and 0 for unlit, so their drawables must switch
            // images by level.
            mArrayList.get(i).setImageLevel(i <= mStarNum ? 1 : 0);
        }

        detectStarNum();
    }

    /**
     * Down and move both recompute the lit stars from the finger position, so dragging updates the
     * selection live.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                calcLightStar(event);
                break;
            case MotionEvent.ACTION_MOVE:
                calcLightStar(event);
                break;
            case MotionEvent.ACTION_UP:
                detectStarNum();
                break;
        }
        // Returning true consumes every event, so the row keeps receiving the move and up events
        // after the initial down.
        return true;
    }

    private void detectStarNum() {
    }

    /**
     * Converts a touch x inside the star row into a star index from 0 to 4, using one star plus
     * one space as the width of each slot.
     */
    private void calcLightStar(MotionEvent event) {

        float x = event.getX();

        // 将百分比处理后取整，-1是方便后面处理(0-4)
        int percent = (int) Math.ceil(x / (mEachItemWidth + mSpaceWidth)) - 1;

        LogUtil.i(TAG, "className:EvaluateDialog methodName:calcLightStar\t" + "percent:" + percent + " x:" + x);

        // Example: items of 60 and spaces of 10 give slots of 70; x = 150 gives ceil(2.14) - 1 =
        // 2, the third star. x = 0 gives -1 and is clamped to 0, and anything past the fifth slot
        // is capped at 4, so any touch selects at least one star.
        if (percent < 0) {
            mStarNum = 0;
        } else {
            mStarNum = Math.min(percent, 4);
        }

        // 遍历imageview点亮控件
        for (int i = 0; i < mArrayList.size(); i++) {
            mArrayList.get(i).setImageLevel(i <= mStarNum ? 1 : 0);
        }
    }

    /**
     * 监听此页面的一些点击事件
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {

        // 当触摸位置在dialog以外时，关闭软键盘
        if (isOutOfBounds(getContext(), event)) {
            // Touches outside the window hide the keyboard, and the event still goes on to the
            // default handling below.
            KeyboardUtils.hideSoftInput(mEtEvaluate);
        }

        return super.onTouchEvent(event);
    }

    /**
     * 判断触摸的位置是否在dialog外面
     *
     * @return Whether the user's touch event is out of bounds
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        // x and y are relative to the dialog window, so negative values or values beyond the decor
        // view size mean outside. The window touch slop widens the bounds slightly so touches
        // right at the edge still count as inside.
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final Window window = getWindow();
        if (window == null) {
            return false;
        }
        final View decorView = getWindow().getDecorView();
        if (decorView == null) {
            return false;
        }
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }


    /**
     * Neither callback dismisses the dialog; the listener decides whether to close it.
     */
    public interface OnDialogListener {
        void onCancelClick(View v);

        void onCommitSuccess();
    }

    @Override
    protected void dialogSpecificConfig() {

    }

    @Override
    protected double getRatio16To9GainValue() {
        return 1.2;
    }
}
