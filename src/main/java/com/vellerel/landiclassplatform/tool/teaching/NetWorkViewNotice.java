/*
 * Shows a blinking "poor network" notice when the reported quality is not NETWORK_NICE, after
 * checking it with pings through the shared PingManager. setContent hides the notice for
 * NETWORK_NICE and otherwise calls startPings, whose listener turns each ping result into a
 * message for mHandler. The handler runs on the main looper and is the only place that changes the
 * notice's text and visibility, so ping callbacks never touch views directly. For a bad or awful
 * delay, checkResult also reports the delay, the quality and the active RTC SDK through the log
 * utility; release cancels the animation, pending messages and pings.
 */
package com.vellerel.landiclassplatform.tool.teaching;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.http.ping.PingEntity;
import com.vellerel.landiclassplatform.http.ping.PingManager;
import com.vellerel.landiclassplatform.message.msgManager.RTCBaseVideoManger;
import com.vellerel.landiclassplatform.message.msgManager.RTCVideoMangerType;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.tencent.trtc.TRTCCloud;

import io.agora.rtc.RtcEngine;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetWorkViewNotice {
    private static final String TAG = "NetWorkViewNotice";
    public static final int NETWORK_NICE = 0;
    public static final int NETWORK_NORMAL = 1;
    public static final int NETWORK_BAD = 2;
    public static final int NETWORK_AWFUL = 3;

    public static final int WHAT_ERROR = 1;
    public static final int WHAT_SUCCESS = 2;

    private int mLastQuality = -1;

    public static final int PING_RESULT_BAD = 1;
    public static final int PING_RESULT_AWFUL = 2;

    public static final int PING_TIMES = 10;
    /**
     * Existing notes on AVERAGE_THRESHOLD and REMOVE_PERCENT apply to calcPingResult, which
     * averages values stored in mPingResultList.
     */
    public static final int AVERAGE_THRESHOLD = 5;  //当去掉一些临界/不合法值后的测速大于5个的时候，去掉得出平均数的上下10%
    public static final float REMOVE_PERCENT = 0.1f;
    /**
     * Fractions of failed (-1) samples in calcPingResult: above 0.5 is awful, above 0.3 is bad,
     * and at most 0.3 goes on to averaging.
     */
    public static final float NO_REACHABLE_BAD_PERCENT = 0.3f;
    public static final float NO_REACHABLE_AWFUL_PERCENT = 0.5f;
    public static final int NO_REACHABLE_VALUE = -1;

    private List<Float> mPingResultList;
    private Map<String, String> mMap;

    private AlphaAnimation mAlphaAnimation;
    /**
     * mView is the notice, which must be a TextView for the handler to act; mNoNetView is a
     * separate no-network view that takes precedence over it.
     */
    private View mView, mNoNetView;
    /**
     * Tracks whether the blink is running, so repeated error messages do not restart it; every
     * path that clears the animation resets it.
     */
    private boolean isAnimationStart;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!(mView instanceof TextView)) {
                return;
            }

            // arg1 carries PING_RESULT_BAD or PING_RESULT_AWFUL only for WHAT_ERROR; WHAT_SUCCESS
            // hides the notice but leaves isAnimationStart as it is.
            switch (msg.what) {
                case WHAT_ERROR:
                    int pingResult = msg.arg1;
                    // When the no-network view is showing, the ping notice is hidden and its blink
                    // stopped instead of showing two warnings at once.
                    if (mNoNetView.getVisibility() == View.VISIBLE) {
                        mView.clearAnimation();
                        mView.setVisibility(View.GONE);
                        isAnimationStart  =false;
                        return;
                    }
                    if (mView.getVisibility() == View.GONE) {
                        mView.setVisibility(View.VISIBLE);
                    }
                    if (!isAnimationStart) {
                        startAnimation();
                    }
                    if (pingResult == NetWorkViewNotice.PING_RESULT_AWFUL) {
                        ((TextView) mView).setText(MyApplication.getInstance().getString(R.string.string_teaching_network_notice_awful));
                    } else if (pingResult == NetWorkViewNotice.PING_RESULT_BAD) {
                        ((TextView) mView).setText(MyApplication.getInstance().getString(R.string.string_teaching_network_notice_bad));
                    }
                    break;
                case WHAT_SUCCESS:
                    mView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Only one tag-to-URL entry is pinged; the blink starts at once, even before any result
     * arrives.
     */
    public NetWorkViewNotice(View view, View noNetView) {
        mView = view;
        mNoNetView = noNetView;
        mMap = new ArrayMap<>();
        mMap.put("baidu", "https://www.baidu.com/");
        mPingResultList = new CopyOnWriteArrayList<>();
        startAnimation();
    }

    public void setContent(final int quality) {
        if (mView == null) {
            return;
        }

        if (!checkNetworkQuality(quality)) {
            return;
        }

        startPings(quality);
    }

    /**
     * Resets the singleton's history and the local list first, so results from an earlier round
     * are not mixed in; quality is captured for the report in checkResult.
     */
    private void startPings(final int quality) {
        PingManager pingManager = PingManager.getInstance();
        pingManager.resetPingHistory();
        mPingResultList.clear();
        for (Map.Entry<String, String> entry : mMap.entrySet()) {
            String tag = entry.getKey();
            String url = entry.getValue();
            LogUtil.i(TAG, "className:NetWorkViewNotice methodName:startPings" + "\t" + "tag:" + tag
                    + "\t" + "value:" + url);
            pingManager.addPing(new PingEntity(tag, url));
        }

        pingManager.startPings(new PingManager.PingListener() {
            @Override
            public void getPingBack(String tag, boolean isReachable, float averageTime) {
                LogUtil.i(TAG, "className:NetWorkViewNotice methodName:getPingBack" + "\t" + " isReachable:" + isReachable
                        + "\t" + "averageTime:" + averageTime);
                // An unreachable target skips averaging and goes straight to the awful notice.
                if (isReachable) {
                    checkResult(averageTime, quality);
                } else {
                    awfulResult();
                }
            }

            @Override
            public void onPingFinish() {
            }

            @Override
            public void onPingError(Exception e) {
                LogUtil.e(TAG, "className:NetWorkViewNotice methodName:onPingError" + LogUtil.getStackTraceString(e));
                // The ping round is cancelled on error so no further callbacks follow the awful
                // notice.
                pingManager.cancelPing();
                awfulResult();
            }
        });
    }

    private void awfulResult() {
        Message message = mHandler.obtainMessage();
        message.arg1 = PING_RESULT_AWFUL;
        message.what = WHAT_ERROR;
        mHandler.sendMessage(message);
    }

    private void badResult() {
        Message message = mHandler.obtainMessage();
        message.arg1 = PING_RESULT_BAD;
        message.what = WHAT_ERROR;
        mHandler.sendMessage(message);
    }

    private void niceResult() {
        Message message = mHandler.obtainMessage();
        message.what = WHAT_SUCCESS;
        mHandler.sendMessage(message);
    }

    /**
     * 按测速失败（-1）的比例判断网络状况，比例不高时去掉-1以及极端值（取前10%和后10%不参与计算）后求平均值
     */
    private void calcPingResult(final int quality) {
        // Fails are counted first; because averaging only happens when at most 30% failed, at
        // least 70% of the samples survive, so lastSize is never zero below.
        if (mPingResultList == null || mPingResultList.size() == 0) {
            return;
        }

        //先统计测速失败的情况
        int failCnt = 0;
        int size = mPingResultList.size();
        for (int i = 0; i < size; i++) {
            if (mPingResultList.get(i) == NO_REACHABLE_VALUE) {
                failCnt++;
            }
        }
        float minusCntPercent = (float) failCnt / size;
        LogUtil.i(TAG, "className:NetWorkViewNotice methodName:calcPingResult" + "\t" + "minusCntPercent:" + minusCntPercent);
        if (minusCntPercent > NO_REACHABLE_AWFUL_PERCENT) {
            awfulResult();
            return;
        } else if (minusCntPercent > NO_REACHABLE_BAD_PERCENT) {
            badResult();
            return;
        }

        //去掉参与计算不合理的
        for (float i : mPingResultList) {
            if (i == -1) {
                mPingResultList.remove(i);
            }
        }
        Collections.sort(mPingResultList);  //从小到大排序

        int lastSize = mPingResultList.size();
        if (mPingResultList.size() <= AVERAGE_THRESHOLD) {
            int average = 0;
            for (float i : mPingResultList) {
                average += i;
            }
            checkResult((float) average / lastSize, quality);

        } else {
            //去掉极端值
            int removeCnt = (int) (lastSize * REMOVE_PERCENT);
            int average = 0;
            for (int i = removeCnt; i < lastSize - removeCnt; i++) {
                average += mPingResultList.get(i);
            }
            lastSize = lastSize - removeCnt * 2;
            LogUtil.i(TAG, "className:NetWorkViewNotice methodName:calcPingResult" + "\t" + "lastSize:" + lastSize);
            checkResult((float) average / lastSize, quality);
        }

    }

    /**
     * Below 400 counts as nice and returns without a report; 400 up to 799.99 is bad and 800 or
     * more is awful, and both are reported with the value divided by 1000, e.g. 650 becomes 0.65.
     */
    public void checkResult(float value, int quality) {
        LogUtil.i(TAG, "className:NetWorkViewNotice methodName:checkResult" + "\t" + "value:" + value);
        if (value < 400) {
            niceResult();
            return;
        } else if (value < 800) {
            badResult();
        } else {
            awfulResult();
        }
        sendToServer(value / 1000, quality);
    }

    private void sendToServer(float delay, int quality) {
        if (mView == null) {
            return;
        }
        String type = "";
        String sdkVersion = "";
        // The SDK name and version come from whichever RTC engine RTCBaseVideoManger.type selects;
        // with neither engine active nothing is reported.
        if (RTCBaseVideoManger.type == RTCVideoMangerType.TRTC) {
            sdkVersion = TRTCCloud.getSDKVersion();
            type = "tencent";
        } else if (RTCBaseVideoManger.type == RTCVideoMangerType.AGORA) {
            sdkVersion = RtcEngine.getSdkVersion();
            type = "agora";
        } else {
            return;
        }

        LogUtil.i(TAG, "className:NetWorkViewNotice methodName:sendToServer"
                + "\t" + "delay:" + delay + "\t" + "quality:" + quality + "\t" + "SdkType:"
                + type + "\t" + "sdkVersion:" + sdkVersion);
        if (mView != null) {
            LogUtil.getAliLogDataUtil().classNetworkDelay(mView.getContext(), delay, type, sdkVersion, quality);
        }
    }

    /**
     * Cancels on the shared PingManager instance, not on a round owned by this object.
     */
    public void stopPing() {
        PingManager pingManager = PingManager.getInstance();
        pingManager.cancelPing();
    }

    /**
     * Returns false to stop before pinging: NETWORK_NICE just hides the notice, while any other
     * value, including unknown ones, leads to a ping round.
     */
    private boolean checkNetworkQuality(int quality) {
        if (quality == NetWorkViewNotice.NETWORK_NICE) {
            invisibleNoticeAndClearAnimation();
            return false;
        }
        LogUtil.i(TAG, "className:NetWorkViewNotice methodName:checkNetworkQuality" + "\t" + "quality:" + quality);

        return true;
    }

    public void invisibleNoticeAndClearAnimation() {
        mView.clearAnimation();
        mView.setVisibility(View.GONE);
        isAnimationStart = false;
    }

    /**
     * Reuses one AlphaAnimation fading from opaque to clear over 2000 ms, repeating in reverse
     * without end, which makes the text blink.
     */
    private void startAnimation() {
        if (mView == null) {
            return;
        }
        if (mAlphaAnimation == null) {
            mAlphaAnimation = new AlphaAnimation(1, 0);
        }

        mAlphaAnimation.setRepeatCount(Animation.INFINITE);
        mAlphaAnimation.setRepeatMode(Animation.REVERSE);
        mAlphaAnimation.setDuration(2000);
        isAnimationStart = true;
        mView.startAnimation(mAlphaAnimation);
    }

    public void release() {
        if (mAlphaAnimation != null) {
            mAlphaAnimation.cancel();
        }
        // Dropping queued messages keeps ping results that are already posted from changing the
        // view after release.
        mHandler.removeCallbacksAndMessages(null);
        stopPing();
    }
}
