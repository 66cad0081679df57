/*
 * Base for teaching screens; it fixes the setup order and supplies shared loading-dialog and
 * pull-to-refresh helpers. onCreate registers the instance in a static list and builds the loading
 * dialog. It then asks the subclass for its layout and intent data before inflating, and wires an
 * optional SwipeRefreshLayout. backToRNActivity uses the static list to fire a refresh event and
 * finish every registered teaching activity at once.
 */
package com.vellerel.landiclassplatform.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.dialog.CommonLoadingDialog;
import com.vellerel.landiclassplatform.flutter.event.RNRefreshClassEvent;
import com.vellerel.landiclassplatform.flutter.module.CourseModule;
import com.vellerel.landiclassplatform.utils.ActivityValidateUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 教学模块基类
 */
public abstract class BaseTeachingActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, DialogInterface.OnDismissListener {

    /**
     * Holds the runtime subclass's simple name, not this base class's.
     */
    private final String TAG = getClass().getSimpleName();
    protected String NAME = getClass().getSimpleName();
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected CommonLoadingDialog loadingDialog;

    /**
     * Static list shared by all subclasses: entries are added in onCreate and removed in onDestroy
     * or backToRNActivity.
     */
    private static List<Activity> mActivities = new CopyOnWriteArrayList<>();

    //记录loadingDialog显示的时间
    protected long loadingTime;


    /**
     * @return 返回当前布局文件的layoutId
     */
    public abstract int initLayout();

    /**
     * 初始化视图
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * 获取intent数据
     */
    protected abstract void getIntentData(Intent intent);

    /**
     * 刷新
     */
    public void onSwipeRefreshLayoutRefresh() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivities.add(this);
        loadingDialog = new CommonLoadingDialog(this, 0.8f);
        // Routes the dialog's dismiss to onDismiss, which is empty here so subclasses can react.
        loadingDialog.setOnDismissListener(this);
        // initLayout and getIntentData run before setContentView so subclasses have their extras
        // first; initView runs last so findViewById can see the inflated views.
        final int layoutId = initLayout();
        getIntentData(getIntent());
        setContentView(layoutId);
        initSwipeRefreshLayout();
        initView(savedInstanceState);
    }

    private void initSwipeRefreshLayout() {
        // The view is optional; without this id it is null and the refresh helpers do nothing.
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent));
            swipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    /**
     * 刷新列表
     */
    protected void autoRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(true);
            // setRefreshing(true) only shows the spinner and does not call onRefresh, so the
            // caller must start the load itself.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        }
    }

    /**
     * 回到RN的listView页面
     */
    public static void backToRNActivity() {
        // The refresh event is sent before any activity is finished.
        CourseModule.rnRefreshClassEvent(new RNRefreshClassEvent());

        // CopyOnWriteArrayList iterates over a snapshot, so removing entries inside the loop
        // throws no ConcurrentModificationException.
        for (Activity activity : mActivities) {
            if (activity != null) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            // Each entry is removed even if it was null or already finishing.
            mActivities.remove(activity);
        }
    }

    /**
     * 显示loadingDialog
     */
    public void showLoadingDialog() {
        LogUtil.i(TAG, "className:BaseTeachingActivity methodName:showLoadingDialog");
        // Returns early if the dialog is already showing or the validity check on this activity
        // fails, which leaves loadingTime unchanged.
        if (loadingDialog.isShowing() || !ActivityValidateUtil.isValideta(this)) {
            return;
        }
        //记录dialog显示的时间
        loadingTime = SystemClock.uptimeMillis();
        loadingDialog.show();
    }

    /**
     * 隐藏loadingDialog
     */
    public void closeLoadingDialog() {
        LogUtil.i(TAG, "className:BaseTeachingActivity methodName:closeLoadingDialog");
        if (!loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        mActivities.remove(this);
        // The dialog is dismissed before super.onDestroy so it does not outlive its activity's
        // window.
        closeLoadingDialog();
        super.onDestroy();
    }

    /**
     * 关闭刷新入口
     */
    protected void closeRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public final void onRefresh() {
        onSwipeRefreshLayoutRefresh();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.i(NAME, "className:BaseTeachingActivity methodName:onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtil.i(NAME, "className:BaseTeachingActivity methodName:onRestoreInstanceState");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
