/*
 * Adapts the ping library's listener so that each result is handed back on the main thread
 * together with a tag fixed at construction. Subclasses implement onResultWithTag and may override
 * the empty onFinished, which the handler does not reroute.
 */
package com.vellerel.landiclassplatform.http.ping;

import android.os.Handler;
import android.os.Looper;

import com.stealthcopter.networktools.Ping;
import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

/**
 * ping 的回调类
 */
public abstract class SimplePingListener implements Ping.PingListener {

    /**
     * One static handler bound to the main looper is shared by every instance, so all results
     * queue onto the UI thread in posting order.
     */
    public static Handler mHandler = new Handler(Looper.getMainLooper());

    private String mTag;

    public SimplePingListener(String tag){
        mTag = tag;
    }

    @Override
    public void onResult(final PingResult pingResult) {

        //返回到主线程
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // mTag is read when the runnable runs; it is set only in the constructor, so it is
                // the same tag that was passed in.
                onResultWithTag(pingResult, mTag);
            }
        });


    }

    public abstract void onResultWithTag(PingResult pingResult, String tag);

    @Override
    public void onFinished(PingStats pingStats) {

    }
}
