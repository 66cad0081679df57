/*
 * Shows a three-column grid of available teachers for one course package and one courseware item,
 * both read from the launching intent, and reloads it from the server with the current filters.
 * The filters come from the favourites toggle and from the time and gender/status values that the
 * drop-down dialog returns through confirm. Each filter change, each pull-to-refresh and every
 * onResume leads to requestData. isRequesting is true between a request's start and finish, and
 * the favourites toggle is refused during that time. While the stored guide flag is unset, a mask
 * overlay highlights the header filters until the user taps the guide button, which saves the
 * flag.
 */
package com.vellerel.landiclassplatform.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.adapter.TeachingAvailableAdapter;
import com.vellerel.landiclassplatform.base.BaseTeachingActivity;
import com.vellerel.landiclassplatform.dialog.TeacherChooseDialog;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.MaterialPackageDetailEntity;
import com.vellerel.landiclassplatform.entity.TeachingAvailableEntity;
import com.vellerel.landiclassplatform.entity.TeachingMaterialClassPackageEntity;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.utils.ConvertUtils;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.MaskFrameLayout;
import com.vellerel.landiclassplatform.widgets.TeacherStatusChooseView;

import java.io.Serializable;
import java.util.List;

/**
 * 老师选择
 */
public class TeacherChooseActivity extends BaseTeachingActivity implements View.OnClickListener, TeacherChooseDialog.OnConfirmClickListener {
    private static final String TAG = "TeacherChooseActivity";
    /**
     * 课程包数据
     */
    public static final String INTENT_COURSE_SET_ID = "INTENT_COURSE_SET_ID";
    /**
     * 课程包数据
     */
    public static final String INTENT_COURSE_SET_INFO = "INTENT_COURSE_SET_INFO";
    /**
     * 课件信息数据
     */
    public static final String INTENT_MATERIAL_ID = "INTENT_MATERIAL_ID";
    /**
     * 课件信息数据
     */
    public static final String INTENT_MATERIAL_INFO = "INTENT_MATERIAL_INFO";
    /**
     * 老师信息
     */
    public static final String INTENT_TEACHER_INFO = "INTENT_TEACHER_INFO";

    /**
     * 仅显示收藏
     */
    public static final String IS_FAVORITE = "1";

    /**
     * 不限收藏
     */
    public static final String IS_FAVORITE_NOT = "0";


    private RecyclerView recyclerView;
    private TeachingAvailableAdapter adapter;
    private TextView tvTitleName;
    private TextView tvMyCollection;
    private RelativeLayout rlSelectionTime;
    private ImageView ivTime;
    private TextView tvTime;
    private ImageView ivFilter;
    private TextView tvFilter;
    private MaskFrameLayout mMaskFrameLayout;
    private RelativeLayout rlHeaderOperator;
    private TextView tvGuideKnow;
    private LinearLayout llGuideContainer;

    /**
     * 课程包数据
     */
    private TeachingMaterialClassPackageEntity.MaterialClassPackage courseSetData;
    /**
     * 课件
     */
    private MaterialPackageDetailEntity materialData;

    private ImageView ivBack;
    /**
     * 仅显示我的收藏
     */
    private boolean isMyCollection;
    /**
     * True from a request's onStart until its onFinish; only the favourites toggle checks it.
     */
    private boolean isRequesting;
    private TeacherChooseDialog mTeacherChooseDialog;
    /**
     * Time filter from the dialog; null until the first confirm, and passed to the request
     * unchanged.
     */
    private String mTimeDate;
    /**
     * Gender and status filter from the dialog; while it is null the request sends "0" for both.
     */
    private TeacherStatusChooseView.Data mStatusData;

    @Override
    public int initLayout() {
        return R.layout.activity_teacher_choose;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initView();
        initMaskFrameLayout();
    }

    /**
     * Shows the refresh indicator and then starts a load; closeRefresh in the request's onFinish
     * hides it again.
     */
    private void getTeachersData() {
        autoRefresh();
        requestData(mTimeDate);
    }

    /**
     * Acts only while the stored guide flag is unset: the mask highlights rlHeaderOperator and the
     * guide text is placed just under rlSelectionTime.
     */
    private void initMaskFrameLayout() {
        if (!UserProfileManger.getInstance().getIsClassGuideOver()) {
            LogUtil.i(TAG, "className:TeacherChooseActivity methodName:initMaskFrameLayout 第一次进入老师选择界面，开启引导");
            mMaskFrameLayout.setVisibility(View.VISIBLE);
            mMaskFrameLayout.setEnableStatusBar(true);
            mMaskFrameLayout.setTargetView(rlHeaderOperator, true, false, ConvertUtils.dp2px(2), ConvertUtils.dp2px(2), ConvertUtils.dp2px(0), ConvertUtils.dp2px(0), true, ConvertUtils.dp2px(40));
            // Posted so that getLocationOnScreen and getHeight are read after layout, when they
            // return real values.
            rlSelectionTime.post(new Runnable() {
                @Override
                public void run() {
                    llGuideContainer.setVisibility(View.VISIBLE);
                    int[] location = new int[2];
                    rlSelectionTime.getLocationOnScreen(location);
                    // Screen coordinates include the status bar, so its height is subtracted to
                    // get a margin inside the content frame, e.g. y 300 + height 120 - status bar
                    // 60 + 8dp at density 3 (24px) gives a top margin of 384.
                    int bottom = location[1] + rlSelectionTime.getHeight() - DeviceUtil.getStatusBarHeight(TeacherChooseActivity.this) + ConvertUtils.dp2px(8);
                    LogUtil.i(TAG, "className:TeacherChooseActivity methodName:initMaskFrameLayout run\tbottom:" + bottom);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) llGuideContainer.getLayoutParams();
                    layoutParams.topMargin = bottom;
                    llGuideContainer.setLayoutParams(layoutParams);
                }
            });
            // Clicks on the mask reach onClick, where the mask id has no case, so they fall to the
            // default branch.
            mMaskFrameLayout.setOnClickListener(this);
        }
    }

    @Override
    public void onSwipeRefreshLayoutRefresh() {
        LogUtil.i(TAG, "className:TeacherChooseActivity methodName:onSwipeRefreshLayoutRefresh");
        requestData(mTimeDate);
    }

    /**
     * Sends the package id, the courseware id, the favourite flag ("1" or "0"), the time and the
     * gender and status codes. Success replaces the whole adapter list; failure logs the server
     * error and shows its message in a toast.
     */
    private void requestData(String time) {
        LogUtil.i(TAG, "className:TeacherChooseActivity methodName:requestData :" + time);
        Apis.getInstance().getAvailableTeachers(TeacherChooseActivity.this, courseSetData.id, materialData.id, isMyCollection ? IS_FAVORITE : IS_FAVORITE_NOT, time, mStatusData == null ? "0" : mStatusData.gender + "", mStatusData == null ? "0" : mStatusData.status + "",
                new AsyncHttpClientUtil.RestResponseHandler<TeachingAvailableEntity>() {
                    @Override
                    public void onSuccess(TeachingAvailableEntity teachingAvailableEntity) {
                        // A null body leaves the current list as it is.
                        if (teachingAvailableEntity == null) {
                            LogUtil.i(TAG, "className:TeacherChooseActivity methodName:onSuccess teachingAvailableEntity is null");
                            return;
                        }

                        List<TeachingAvailableEntity.TeachingAvailable> data = teachingAvailableEntity.data;
                        adapter.setNewData(data);

                    }

                    @Override
                    public void onFailed(BaseEntity baseEntity) {
                        super.onFailed(baseEntity);
                        int errorCode = baseEntity.getErrorCode();
                        String errorMsg = baseEntity.getErrorMsg();
                        LogUtil.e(TAG, "className:TeacherChooseActivity methodName:getAvailableTeachers onFailed\terrorCode:" + errorCode + "\terrorMsg:" + errorMsg);
                        ToastUtil.showLong(errorMsg);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        isRequesting = true;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs when the request ends, to hide the refresh indicator and to allow
                        // the favourites toggle again.
                        closeRefresh();
                        isRequesting = false;
                    }
                });
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);


        llGuideContainer = (LinearLayout) findViewById(R.id.ll_guide_container);
        tvTitleName = (TextView) findViewById(R.id.tv_title_name);
        tvMyCollection = (TextView) findViewById(R.id.tv_my_collection);
        tvMyCollection.setOnClickListener(this);
        rlSelectionTime = (RelativeLayout) findViewById(R.id.rl_selection_time);
        ivTime = (ImageView) findViewById(R.id.iv_time);
        tvTime = (TextView) findViewById(R.id.tv_time);
        ivFilter = (ImageView) findViewById(R.id.iv_filter);
        tvFilter = (TextView) findViewById(R.id.tv_filter);
        mMaskFrameLayout = (MaskFrameLayout) findViewById(R.id.mask_frameLayout);
        rlHeaderOperator = (RelativeLayout) findViewById(R.id.rl_header_operator);
        tvGuideKnow = (TextView) findViewById(R.id.tv_guide_know);

        tvTitleName.setText(R.string.string_choose_teacher);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Starts with no items; the adapter gets whatever courseSetData and materialData hold at
        // this point.
        adapter = new TeachingAvailableAdapter(this, null);
        adapter.setTeachingData(courseSetData, materialData);

        // Three teachers per row.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        rlSelectionTime.setOnClickListener(this);
        ivTime.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        ivFilter.setOnClickListener(this);
        tvFilter.setOnClickListener(this);
        tvGuideKnow.setOnClickListener(this);
    }

    @Override
    protected void getIntentData(Intent intent) {
        // Each extra is kept only if it has the expected type; otherwise the field stays null.
        Serializable couseWareData = intent.getSerializableExtra("INTENT_COURSE_WARE");
        if (couseWareData instanceof MaterialPackageDetailEntity) {
            materialData = (MaterialPackageDetailEntity) couseWareData;
            LogUtil.i(TAG, "className:TeacherChooseActivity methodName:getIntentData\tmaterialId:" + materialData.id);
        }

        Serializable courseSetData = intent.getSerializableExtra("INTENT_COURSE_SET_DATA");
        if (courseSetData instanceof TeachingMaterialClassPackageEntity.MaterialClassPackage) {
            this.courseSetData = (TeachingMaterialClassPackageEntity.MaterialClassPackage) courseSetData;
            LogUtil.i(TAG, "className:TeacherChooseActivity methodName:getIntentData\tcourseId:" + this.courseSetData.id);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_back:
                // Back first closes an open filter dialog; only a press while no dialog is open
                // finishes the activity.
                if (checkTeacherTimeChooseDialog()) return;
                finish();
                break;
            case R.id.tv_guide_know:
                llGuideContainer.setVisibility(View.GONE);
                mMaskFrameLayout.setVisibility(View.GONE);
                // Saves the flag so initMaskFrameLayout skips the guide on later visits.
                UserProfileManger.getInstance().setIsClassGuideOver(true);
                break;

            // The filter icon and label open the dialog with type 1; the time icon and label open
            // it with type 0.
            case R.id.iv_filter:
            case R.id.tv_filter:
                showTeacherChooseDialog(1);
                break;
            case R.id.iv_time:
            case R.id.tv_time:
                showTeacherChooseDialog(0);
                break;
            case R.id.tv_my_collection:
                // Refused while a load is in flight, and the toggle state is left unchanged.
                if (isRequesting) {
                    ToastUtil.showLong("正在请求中请稍后");
                    return;
                }
                // The icon and text colour are set for the state the toggle is about to take:
                // turning on shows teal, turning off shows grey.
                if (isMyCollection) {
                    tvMyCollection.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.icon_teacher_selection_not), null, null, null);
                    tvMyCollection.setTextColor(Color.parseColor("#999999"));

                } else {
                    tvMyCollection.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.icon_teacher_selection), null, null, null);
                    tvMyCollection.setTextColor(Color.parseColor("#29D5E5"));
                }
                // Called before the flip, so setRippleColor still sees the old value; old false
                // gives teal, matching the new "on" state.
                setRippleColor();
                // Flips the toggle and reloads with the new favourite flag.
                isMyCollection = !isMyCollection;
                getTeachersData();
                break;


            default:
                break;
        }
    }

    /**
     * Creates the dialog once and reuses it; tapping a filter while the dialog is open closes it
     * rather than switching type.
     */
    private void showTeacherChooseDialog(final int type) {
        if (mTeacherChooseDialog == null) {
            mTeacherChooseDialog = new TeacherChooseDialog(TeacherChooseActivity.this);
        }
        if (mTeacherChooseDialog.isShowing()) {
            mTeacherChooseDialog.dismiss();
        } else {
            // Posted so that rlSelectionTime has its measured height when the offset is computed.
            rlSelectionTime.post(new Runnable() {
                @Override
                public void run() {
                    // The y offset of minus the bar's height moves the popup up, so its top lines
                    // up with the top of rlSelectionTime instead of its bottom.
                    PopupWindowCompat.showAsDropDown(mTeacherChooseDialog, rlSelectionTime, 0, -rlSelectionTime.getHeight(), Gravity.BOTTOM);
                    mTeacherChooseDialog.setOnConfirmClickListener(TeacherChooseActivity.this);
                    mTeacherChooseDialog.showContent(type);
                }
            });
        }

    }

    /**
     * 给点击效果根据选择状态添加背景色
     */
    void setRippleColor() {
        // Below API 21 the ripple is left as is; from 21 the background is cast to RippleDrawable,
        // so tvMyCollection's background must be a ripple.
        if (Build.VERSION.SDK_INT >= 21) {

            RippleDrawable rd = (RippleDrawable) tvMyCollection.getBackground();
            int[][] states = new int[][]{
                    new int[]{
                            android.R.attr.state_enabled,
                    }
            };
            int[] colors = new int[]{
                    Color.parseColor("#29D5E5"),
            };
            int[] colors2 = new int[]{
                    Color.parseColor("#999999"),
            };


            // A single enabled state: grey ripple while isMyCollection is true, teal while it is
            // false.
            ColorStateList myList = new ColorStateList(states, isMyCollection ? colors2 : colors);

            rd.setColor(myList);
        }
    }

    /**
     * Left empty; filter changes arrive through confirm instead.
     */
    @Override
    public void onConfirm(String message) {

    }

    @Override
    public void confirm(String timeDate, TeacherStatusChooseView.Data data) {
        mTimeDate = timeDate;
        mStatusData=data;
        getTeachersData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed when all it does is close the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && checkTeacherTimeChooseDialog()) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dismisses the dialog if it is showing and returns true in that case only.
     */
    private boolean checkTeacherTimeChooseDialog() {
        if (mTeacherChooseDialog != null && mTeacherChooseDialog.isShowing()) {
            mTeacherChooseDialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Reloads on each return to the screen, including the first start, since onResume follows
     * creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getTeachersData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
