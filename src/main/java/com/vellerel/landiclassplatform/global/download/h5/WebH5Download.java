/*
 * Downloads an H5 package with FileDownloader and confirms it by MD5 before reporting success. The
 * file goes to path plus a name taken from the URL. After the library reports completion, a single
 * background thread hashes the file and compares it with info.md5. The verdict is sent through a
 * main-looper Handler, which calls onComplete or error. Progress calls and the library's own
 * errors go straight to the listener from the library callback, without the Handler.
 */
package com.vellerel.landiclassplatform.global.download.h5;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vellerel.landiclassplatform.global.h5.WebH5ClassManager;
import com.vellerel.landiclassplatform.global.threads.ExecutorsHelper;
import com.vellerel.landiclassplatform.utils.FileUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;

public class WebH5Download implements IDownload<WebH5ClassManager.Info> {

    private static final String TAG = "WebH5Download";

    public static final int WHAT_SUCCESS = 0x10;
    private static final int WHAT_FAIL = 0x01;

    private DownloadListener<WebH5ClassManager.Info> mDownloadListener;

    /**
     * Runs on the main thread. The listener is read when the message arrives, so replacing it
     * mid-download changes who gets the result, and a null listener drops it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof DownloadInfo) {
                DownloadInfo data = (DownloadInfo) msg.obj;
                if (mDownloadListener == null) return;
                if (msg.what == WHAT_FAIL) {
                    mDownloadListener.error(data.mInfo, data.e);
                } else if (msg.what == WHAT_SUCCESS) {
                    mDownloadListener.onComplete(data.mInfo);
                }
            }
        }
    };

    @Override
    public void setDownloadListener(DownloadListener<WebH5ClassManager.Info> listener) {
        mDownloadListener = listener;
    }

    @Override
    public void download(String url, String path) {
        // Passes null info. The MD5 check then cannot match, so this overload always ends in
        // error(), even for a good file.
        download(null, url, path);
    }

    /**
     * One thread per WebH5Download instance, so MD5 checks from several downloads run one after
     * another.
     */
    private final ExecutorService mSingleExecutors = ExecutorsHelper.getInstance().createSingleExecutors();

    @Override
    public void download(final WebH5ClassManager.Info info, String url, String path) {
        // Plain string concatenation, so path must end with a separator: "/data/h5/" plus "a.zip"
        // gives "/data/h5/a.zip".
        String filePath = path + FileUtil.getFileNameByUrlWithExtension(url);
        LogUtil.i(TAG, "className:WebH5Download methodName:download" +
                " filePath:" + filePath);
        FileDownloader.getImpl().create(url)
                .setPath(filePath)
                .setAutoRetryTimes(3)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        if (mDownloadListener != null) {
                            // Called directly from the library callback, not through mHandler. For
                            // example, 512 of 2048 bytes gives 25.0; an unknown size gives 0.
                            mDownloadListener.progress(info, totalBytes > 0 ? soFarBytes * 100.0 / totalBytes : 0);
                        }
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        LogUtil.i(TAG, "className:WebH5Download methodName:completed");
                        // Completion is not reported here; the listener hears only after the MD5
                        // check finishes.
                        checkFileMd5AndSha1(info);
                    }

                    private void checkFileMd5AndSha1(WebH5ClassManager.Info info) {
                        mSingleExecutors.execute(new Runnable() {
                            @Override
                            public void run() {
                                DownloadInfo resultInfo = new DownloadInfo();
                                try {
                                    InputStream inputStream = new FileInputStream(filePath);
                                    String md5 = FileUtil.inputStreamToMd5(inputStream);
                                    // Success needs a non-empty computed MD5, a non-null info, a
                                    // non-empty expected MD5 and exact, case-sensitive equality.
                                    // Any other case is reported as an error.
                                    if (!TextUtils.isEmpty(md5) &&
                                            info != null &&
                                            !TextUtils.isEmpty(info.md5) &&
                                            md5.equals(info.md5)) {
                                        resultInfo.mInfo = info;
                                        sendMessage(resultInfo, WHAT_SUCCESS);
                                    } else {
                                        resultInfo.mInfo = info;
                                        resultInfo.e = new Throwable("数据为空，或者md5值不相同");
                                        sendMessage(resultInfo, WHAT_FAIL);
                                    }
                                } catch (FileNotFoundException e) {
                                    resultInfo.e = e;
                                    resultInfo.mInfo = info;
                                    sendMessage(resultInfo, WHAT_FAIL);
                                    e.printStackTrace();
                                    LogUtil.e(TAG, "className:WebH5Download methodName:checkFileMd5AndSha1" +
                                            LogUtil.getStackTraceString(e));
                                }
                            }
                        });
                    }

                    private void sendMessage(DownloadInfo resultInfo, int what) {
                        Message message = mHandler.obtainMessage();
                        message.obj = resultInfo;
                        message.what = what;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        LogUtil.e(TAG, "className:WebH5Download methodName:error:" + LogUtil.getStackTraceString(e));
                        if (mDownloadListener != null) {
                            mDownloadListener.error(info, e);
                        }
                    }
                }).start();
    }

    /**
     * Carries one result to the Handler; e stays null on success.
     */
    public class DownloadInfo {

        WebH5ClassManager.Info mInfo;
        Throwable e;
    }
}
