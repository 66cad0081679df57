/*
 * Shows a dialog listing five network routes, pings each route's server and shades a signal icon
 * per row by whether it answered and how fast. onCreate sizes the window and calls initView, which
 * wires the row clicks, starts the pings and marks the stored route as current. Each ping result
 * arrives in getPingBack with its route tag, and NetRouteTag maps that tag to the row's right-hand
 * icon. Tapping a row calls setSelect, which skips the route already in use and otherwise records
 * the tag, points the API base URL at that route and resets the row icons; then the dialog closes.
 * The selected tag lives in a static field, so every instance of the dialog shares it.
 */
package com.vellerel.landiclassplatform.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.http.ApisInterface;
import com.vellerel.landiclassplatform.http.ping.PingEntity;
import com.vellerel.landiclassplatform.http.ping.PingManager;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

/**
 * 切换网络线路的弹窗
 */
public class NetRouteDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "NetRouteDialog";
    /**
     * Tag of the route in use. It is static, so all instances share it, and setDefaultIcon
     * overwrites it with the stored route each time a dialog is built.
     */
    private static String mLastTag;
    private RelativeLayout mLlNetOne;
    private RelativeLayout mLlNetTwo;
    private RelativeLayout mLlNetThree;
    private RelativeLayout mLlNetFour;
    private RelativeLayout mLlNetFive;
    private ImageView mIvOne;
    private ImageView mIvTwo;
    private ImageView mIvThree;
    private ImageView mIvFour;
    private ImageView mIvFive;
    private ImageView mIvOneRight;
    private ImageView mIvTwoRight;
    private ImageView mIvThreeRight;
    private ImageView mIvFourRight;
    private ImageView mIvFiveRight;
    private LinearLayout mLlRoot;
    private UserProfileManger mUserProfileManger;
    private PingManager mPingManager;

    public NetRouteDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the title feature to be requested before setContentView, so this call
        // must stay above the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_net_route);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mUserProfileManger = UserProfileManger.getInstance();
        setDialogWidth();
        initView();
    }

    private void setDialogWidth() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // The width is 80% of the screen width, e.g. 1080 px wide gives 864 px; the height wraps
        // the content.
        lp.width = (int) (metrics.widthPixels * 0.8f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    private void initView() {
        mLlNetOne = findViewById(R.id.ll_net_one);
        mLlNetTwo = findViewById(R.id.ll_net_two);
        mLlNetThree = findViewById(R.id.ll_net_three);
        mLlNetFour = findViewById(R.id.ll_net_four);
        mLlNetFive = findViewById(R.id.ll_net_five);
        mLlRoot = findViewById(R.id.ll_root);

        mIvOne = findViewById(R.id.iv_one);
        mIvTwo = findViewById(R.id.iv_two);
        mIvThree = findViewById(R.id.iv_three);
        mIvFour = findViewById(R.id.iv_four);
        mIvFive = findViewById(R.id.iv_five);

        mIvOneRight = findViewById(R.id.iv_one_right);
        mIvTwoRight = findViewById(R.id.iv_two_right);
        mIvThreeRight = findViewById(R.id.iv_three_right);
        mIvFourRight = findViewById(R.id.iv_four_right);
        mIvFiveRight = findViewById(R.id.iv_five_right);

        // Rows get their listeners before any result can arrive, and the pings start before the
        // current route is marked.
        initViewClickListener();
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        getPingResult();
        setDefaultIcon();
    }

    /**
     * 设置默认线路的icon
     */
    private void setDefaultIcon() {
        String netRoute = UserProfileManger.getInstance().getNetRoute();
        // The stored route becomes the baseline, so tapping that same row changes nothing in
        // setSelect.
        mLastTag = netRoute;
        ImageView imageView;
        // The left icon of the stored route is chosen; an unknown value falls back to the first
        // route, as does a route tag with no case.
        switch (netRoute) {
            case "one":
                imageView = mIvOne;
                break;

            case "two":
                imageView = mIvTwo;
                break;

            case "three":
                imageView = mIvThree;
                break;

            case "four":
                imageView = mIvFour;
                break;

            case "five":
                imageView = mIvFive;
                break;
            default:
                // 默认使用第一条线路
                imageView = mIvOne;
                break;
        }
        // Level 1 of the icon's level-list marks the route as the current one.
        imageView.setImageLevel(1);
    }

    /**
     * ping的结果来判断五个线路是否可用
     */
    private void getPingResult() {
        mPingManager = PingManager.getInstance();
        mPingManager.resetPingHistory();
        // Each entity's tag is the same string that NetRouteTag and onClick use, which is how a
        // ping result finds its row.
        mPingManager.addPing(new PingEntity("one", "https://api-mobile.classroom.example/"));
        mPingManager.addPing(new PingEntity("two", "https://eu-api-mobile.classroom.example/"));
        mPingManager.addPing(new PingEntity("three", "https://sg-api-mobile.classroom.example/"));
        mPingManager.addPing(new PingEntity("four", "https://us-api-mobile.classroom.example/"));
        mPingManager.addPing(new PingEntity("five", "http://203.0.113.10/"));
        mPingManager.startPings(new PingManager.PingListener() {
            @Override
            public void onPingFinish() {
                LogUtil.i(TAG, "className:NetRouteDialog methodName:onPingFinish");
            }

            @Override
            public void onPingError(Exception e) {
                LogUtil.e(TAG, "className:NetRouteDialog methodName:onPingError" + LogUtil.getStackTraceString(e));
            }

            @Override
            public void getPingBack(String tag, boolean isReachable, float averageTime) {
                LogUtil.d(TAG, "\ttag\t" + tag + "\tisReachable\t" + isReachable + "\taverageTime\t" + averageTime);
                setImageData(tag, isReachable, averageTime);
            }
        });
    }

    /**
     * Maps a ping result to an icon level: unreachable is 0, an average under 300 is 3, under 600
     * is 2, and anything slower is 1. For example, an average of 450 is not under 300 but is under
     * 600, so the icon gets level 2.
     */
    private void setImageData(String tag, boolean isReachable, float averageTime) {
        ImageView imageView = NetRouteTag(tag);
        if (!isReachable) {
            imageView.setImageLevel(0);
        } else {
            if (averageTime < 300) {
                imageView.setImageLevel(3);
            } else if (averageTime < 600) {
                imageView.setImageLevel(2);
            } else {
                imageView.setImageLevel(1);
            }

        }
    }

    /**
     * 根据线路tag返回对应的右侧图标
     */
    private ImageView NetRouteTag(String tag) {
        LogUtil.i(TAG, "className:NetRouteDialog methodName:NetRouteTag\ttag:" + tag);
        ImageView imageView;
        // Each tag picks that route's right-hand icon; an unknown tag falls back to the first
        // route's icon.
        switch (tag) {
            case "one":
                imageView = mIvOneRight;
                break;

            case "two":
                imageView = mIvTwoRight;
                break;

            case "three":
                imageView = mIvThreeRight;
                break;

            case "four":
                imageView = mIvFourRight;
                break;

            case "five":
                imageView = mIvFiveRight;
                break;
            default:
                imageView = mIvOneRight;
        }
        return imageView;
    }

    private void initViewClickListener() {
        mLlNetOne.setOnClickListener(this);
        mLlNetTwo.setOnClickListener(this);
        mLlNetThree.setOnClickListener(this);
        mLlNetFour.setOnClickListener(this);
        mLlNetFive.setOnClickListener(this);
    }

    /**
     * Selects a route and also saves it to the user profile.
     */
    public void setSelect(String tag, ImageView iv, String url) {
        setSelect(tag, iv, url, true);
    }

    /**
     * Switches the app to the route named by tag: it saves the tag only when needSave is true,
     * then sets the API base URL to url and changes icon levels.
     */
    public void setSelect(String tag, ImageView iv, String url, boolean needSave) {
        LogUtil.i(TAG, "className:NetRouteDialog methodName:setSelect\ttag:" + tag + "\turl:" + url + "\tshouldSave:" + needSave);
        // An empty or null tag is ignored, so nothing is saved and the URL stays as it is.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        // Tapping the route already in use does nothing, so the profile and base URL are not
        // rewritten.
        if (tag.equals(mLastTag)) {
            return;
        }
        mLastTag = tag;

        if (needSave) {
            mUserProfileManger.setNetRoute(tag);
        }

        // Every request built after this point uses the new base URL.
        ApisInterface.ApiBaseUrlConfig.setURL(url);
        iv.setImageLevel(1);

        initialImageAndLayout(); // 将所有imageview初始化
    }

    @Override
    public void onClick(View view) {
        LogUtil.d(TAG, "点击了线路");
        // Rows are matched by identity with the fields set in initView, and each row passes its
        // route tag and server URL.
        if (view == mLlNetOne) {
            setSelect("one", mIvOne, "https://api-mobile.classroom.example/");
        } else if (view == mLlNetTwo) {
            setSelect("two", mIvTwo, "https://eu-api-mobile.classroom.example/");
        } else if (view == mLlNetThree) {
            setSelect("three", mIvThree, "https://sg-api-mobile.classroom.example/");
        } else if (view == mLlNetFour) {
            setSelect("four", mIvFour, "https://us-api-mobile.classroom.example/");
        } else if (view == mLlNetFive) {
            // Route five passes needSave false, so the switch is not written to the profile and
            // the next dialog still marks the stored route.
            setSelect("five", mIvFive, "http://203.0.113.10/", false);
        }
        // The dialog closes after any row tap, even when setSelect returned early.
        dismiss();
    }

    /**
     * Sets level 0 on the first child of each RelativeLayout directly under the root layout, and
     * only when that child is an ImageView. It returns early if called before initView has found
     * the root.
     */
    public void initialImageAndLayout() {
        if (mLlRoot == null) {
            return;
        }
        for (int i = 0; i < mLlRoot.getChildCount(); i++) {
            View viewParent = mLlRoot.getChildAt(i);
            if (viewParent instanceof RelativeLayout) {
                View childView = ((RelativeLayout) viewParent).getChildAt(0);
                if (childView instanceof ImageView) {
                    ((ImageView) childView).setImageLevel(0);
                }
            }
        }
    }
}
