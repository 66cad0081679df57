/*
 * Process-wide manager that collects URLs, pings each one on a four-thread pool, and reports the
 * results through a caller's PingListener. Callers register entities with addPing and then call
 * startPings. Registered entities persist until resetPingHistory, so later runs reuse them. Each
 * running Ping is recorded so that cancelPing can stop the current batch.
 */
package com.vellerel.landiclassplatform.http.ping;

import android.util.Log;

import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.stealthcopter.networktools.Ping;
import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PingManager {
    private static final String TAG = "PingManager";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile PingManager sPingManager;

    /**
     * Stays filled across runs, and startPings pings every entry each time it is called.
     */
    private List<PingEntity> mPingList;

    /**
     * At most four pings start at once, and any further entities wait in the pool's queue.
     */
    private ExecutorService mService;

    /**
     * Pool threads write to this list while cancelPing iterates it, and CopyOnWriteArrayList
     * allows that without locking.
     */
    private List<Ping> mPingRequestList;

    /**
     * getPingBack arrives on the main thread through SimplePingListener. onPingFinish and
     * onPingError are not posted through that handler.
     */
    public interface PingListener{
        void getPingBack(String tag, boolean isReachable, float timeTaken);
        void onPingFinish();
        void onPingError(Exception e);
    }

    public static PingManager getInstance(){

        if (sPingManager == null){
            synchronized (PingManager.class){
                if (sPingManager == null){
                    sPingManager = new PingManager();
                }
            }
        }
        return sPingManager;
    }

    private PingManager(){
        if (mService == null){
            mService = Executors.newFixedThreadPool(4);
        }
        if (mPingList == null){
            mPingList = new ArrayList<>();
        }
        if (mPingRequestList == null){
            mPingRequestList = new CopyOnWriteArrayList<>();
        }
    }

    //重置ping历史
    public void resetPingHistory(){

        if (mPingList == null){
            return;
        }
        // Clears only the registered entities, so Ping objects already recorded for cancelPing
        // stay in place.
        mPingList.clear();
    }

    //添加需要ping的的地址
    public void addPing(PingEntity ping){

        mPingList.add(ping);
    }

    /**
     * 统一开始连接
     */
    public void startPings(final PingListener pingListener){

        // Sends one ping per address.
        startPings(1, pingListener);
    }

   public void startPings(final int pingTimes, final PingListener pingListener){

       if (mPingList == null || mPingList.size() == 0){
           Log.d(TAG, "当前没有需要ping的url");
           return;
       }

       // Dropping the previous run's pings means cancelPing reaches only pings from this call.
       mPingRequestList.clear();

       for (final PingEntity entity: mPingList){

           mService.execute(new Runnable(){
               @Override
               public void run() {
                   // Each entity gets its own task, so one slow or failing address does not delay
                   // the others.
                   Ping ping = startPing(entity, pingTimes, pingListener);
                   if (ping != null){
                       // The Ping is recorded only after doPing returns it, so a cancel issued
                       // earlier does not reach it.
                       mPingRequestList.add(ping);
                   }

               }
           });
        }
    }

    public void cancelPing(){

        if (mPingRequestList == null || mPingRequestList.size() == 0){
            return;
        }

        for (Ping ping: mPingRequestList){
            ping.cancel();

        }
    }

    private Ping startPing(PingEntity entity, int times, final PingListener pingListener){

        try {
            // Each echo has a 100 ms timeout and is repeated pingTimes times toward the host part
            // of the URL.
            return Ping.onAddress(getPingURl(entity.url))
                    .setTimeOutMillis(100)
                    .setTimes(times)
                    .doPing(new SimplePingListener(entity.tag) {

                        @Override
                        public void onResultWithTag(PingResult pingResult, String tag) {

                            if (pingListener != null){
                                pingListener.getPingBack(tag, pingResult.isReachable, pingResult.getTimeTaken());
                            }
                        }

                        @Override
                        public void onFinished(PingStats pingStats) {

                            // Every entity has its own Ping and listener, so this fires once per
                            // entity, not once for the whole batch.
                            if (pingListener != null){
                                pingListener.onPingFinish();
                            }

                        }

                    });

        } catch (Exception e) {
            // Failures from getPingURl land here as well, so a malformed URL is reported through
            // onPingError, and returning null leaves it out of the cancel list.
            e.printStackTrace();

            LogUtil.e(TAG, e.getMessage());

            if (pingListener != null){
                pingListener.onPingError(e);
            }

            return null;
        }
    }

    private String getPingURl(String url){
        String result = url.substring(url.indexOf("://") + "://".length());
        result = result.substring(0, result.length()-1);
        return result;

    }

}
