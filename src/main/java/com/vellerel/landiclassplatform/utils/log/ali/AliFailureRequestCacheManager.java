/*
 * Keeps failed log uploads in a process-wide queue and resends them one at a time.
 * addFailureRequest adds an entry and stores it locally. startFailureRequest starts a pass on a
 * single-thread executor: it can reload the queue from local storage, records the queue size, then
 * posts a finish message to a main-looper Handler. Each finish message polls and sends the next
 * entry, and each send's onFinish posts the next message. The chain stops when the counted size
 * runs out or the queue is empty. The queue, size counter and running flag are shared by the
 * executor thread, the Handler and the HTTP callbacks.
 */
package com.vellerel.landiclassplatform.utils.log.ali;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.global.threads.ExecutorsHelper;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.http.LogRequestParams;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.loopj.android.http.RequestParams;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class AliFailureRequestCacheManager {

    private static final String TAG = "AliFailureRequestCacheM";
    public static final int WHAT_MESSAGE_ALI_REQUEST_FINISH = 2;


    /**
     * Drives the resend loop on the main thread. Every WHAT_MESSAGE_ALI_REQUEST_FINISH message
     * means "the previous entry is done, take the next". After each such message the whole queue
     * is saved locally.
     */
    private Handler sHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            checkQueue();
            if (msg.what == WHAT_MESSAGE_ALI_REQUEST_FINISH) {
                // mSize caps a pass at the entries counted at start, even though failed entries
                // are put back on the queue. With 3 entries that all fail, the messages bring
                // mSize to 2, 1 and 0, sending each entry once; the fourth brings it to -1 and the
                // pass ends.
                mSize--;
                LogUtil.i(TAG, "className:AliFailureRequestCacheManager methodName:handleMessage\tsize:" + mSize);
                if (mSize < 0 || mFailureRequestsQueue.size() == 0) {
                    LogUtil.i(TAG, "className:AliFailureRequestCacheManager methodName:handleMessage 消息队列已经没有数据了");
                    isStart = false;
                } else {
                    checkTypeAndSend();
                }

                //保存到本地
                MMKVManager.getInstance().saveQueueRequestParamsToLocal(mFailureRequestsQueue);
            }
        }
    };
    /**
     * Remaining budget for the current pass. It is set from the queue size in startFailureRequest
     * and lowered once per finish message.
     */
    private int mSize;
    /**
     * True while a pass is running. It is set on the executor thread and cleared by the Handler or
     * by checkTypeAndSend when the queue runs dry.
     */
    private boolean isStart;

    public static AliFailureRequestCacheManager getInstance() {
        return Singleton.INSTANCE;
    }

    private AliFailureRequestCacheManager() {
    }

    private static final class Singleton {
        private static final AliFailureRequestCacheManager INSTANCE = new AliFailureRequestCacheManager();
    }

    /**
     * Static and created lazily by checkQueue, so it is shared by every caller of this singleton.
     */
    private static Queue<IAliFailureRequest> mFailureRequestsQueue;

    /**
     * 启动发送缓存的本地消息队列
     */
    public synchronized void startFailureRequest() {
        startFailureRequest(false);
    }


    /**
     * @param isLoadFromLocal 是否从本地加载消息队列
     */
    public synchronized void startFailureRequest(boolean isLoadFromLocal) {
        //子线程进行序列化
        ExecutorsHelper.getInstance().createSingleExecutors().execute(new Runnable() {
            @Override
            public void run() {
                //防止多次触发
                LogUtil.i(TAG, "className:AliFailureRequestCacheManager methodName:startFailureRequest\tisStart:" + isStart);
                // Keeps a second start from beginning another chain while one is running. The flag
                // is only cleared when a pass ends.
                if (isStart) return;
                isStart = true;

                checkQueue();
                if (isLoadFromLocal) {
                    // When loading from local storage, the queue is replaced by what MMKVManager
                    // returns for the current queue.
                    mFailureRequestsQueue = MMKVManager.getInstance().getRequestParamsQueueFromLocal(mFailureRequestsQueue);
                }
                mSize = mFailureRequestsQueue.size();
                LogUtil.i(TAG, "className:AliFailureRequestCacheManager methodName:AliFailureRequestCacheManager\tsize:" + mSize);
                // The first message starts the chain. The Handler lowers mSize before sending, so
                // this call does not send anything by itself.
                sHandler.sendEmptyMessage(WHAT_MESSAGE_ALI_REQUEST_FINISH);

            }
        });
    }

    /**
     * Removes the head of the queue and resends it. Only SDK_DEVICE_REPORT entries are sent; other
     * types are removed without a send, and a finish message is posted to go on to the next entry.
     */
    private void checkTypeAndSend() {
        // The entry is removed before the send and only offered back on a real failure, so a
        // successful send drops it for good.
        IAliFailureRequest poll = mFailureRequestsQueue.poll();
        if (poll == null) {
            LogUtil.e(TAG, "className:AliFailureRequestCacheManager methodName:checkTypeAndSend poll is null");
            isStart = false;
            return;
        }
        String type = poll.getType();
        RequestParams requestParams = poll.getRequestParams();

        if (BaseAliLogParams.Type.SDK_DEVICE_REPORT.equals(type)) {
            Apis.getInstance().sendLogToALiServer(MyApplication.getInstance(), requestParams, new AsyncHttpClientUtil.RestResponseHandler() {
                @Override
                public void onSuccess(BaseEntity baseEntity) {

                }

                @Override
                public void onFailed(BaseEntity baseEntity) {
                    super.onFailed(baseEntity);
                    // A failure whose message counts as success under isAliRequestSuccess is not
                    // re-queued.
                    boolean aliRequestSuccess = isAliRequestSuccess(baseEntity);
                    if (aliRequestSuccess) {
                        LogUtil.i(TAG, "className:AliFailureRequestCacheManager methodName:阿里云请求成功");
                    } else {
                        //Api失败后才放回
                        mFailureRequestsQueue.offer(poll);
                        LogUtil.e(TAG, "className:AliFailureRequestCacheManager methodName:阿里云请求失败：" + baseEntity.getErrorMsg());
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Posting from onFinish, not onSuccess or onFailed, keeps the chain moving
                    // whatever the outcome.
                    sHandler.sendEmptyMessage(WHAT_MESSAGE_ALI_REQUEST_FINISH);
                    LogUtil.i(TAG, "className:AliFailureRequestCacheManager methodName:onFinish ");
                }
            });
        } else {
            // Entries of other types are dropped without a request, and the next message is posted
            // straight away.
            sHandler.sendEmptyMessage(WHAT_MESSAGE_ALI_REQUEST_FINISH);
        }
    }

    /**
     * Returns true only for a non-null entity whose error message equals the response_data_is_null
     * string resource. A null entity gives false, so the entry is kept for a retry.
     */
    public boolean isAliRequestSuccess(BaseEntity baseEntity) {
        if (baseEntity == null) {
            return false;
        }
        //当错误信息为“返回值为空”时，视为请求成功
        return MyApplication.getInstance().getString(R.string.response_data_is_null).equals(baseEntity.getErrorMsg());
    }

    /**
     * 添加失败的请求
     */
    public void addFailureRequest(IAliFailureRequest aliFailureRequest) {
        // The entry is stored locally at the moment it is added, before any resend is tried.
        checkQueue();
        mFailureRequestsQueue.offer(aliFailureRequest);
        //保存到本地,不管发不发送成功
        MMKVManager.getInstance().saveRequestParamsToLocal(aliFailureRequest);
    }

    /**
     * Walks the queue and prints each entry whose parameters are LogRequestParams, without
     * changing the queue.
     */
    private void checkQueueData() {
        checkQueue();
        for (IAliFailureRequest aliFailureRequest : mFailureRequestsQueue) {
            RequestParams requestParams = aliFailureRequest.getRequestParams();
            if (requestParams instanceof LogRequestParams) {
                ((LogRequestParams) requestParams).println();
            }
        }
    }

    /**
     * Creates the shared queue on first use. Every method that touches the queue calls this first.
     */
    private synchronized void checkQueue() {
        if (mFailureRequestsQueue == null) {
            mFailureRequestsQueue = new LinkedBlockingQueue<>();
        }
    }
}
