/*
 * Downloads a URL to a local file through one shared AsyncHttpClient and reports the outcome to
 * caller-supplied FileDownloadHandler callbacks. A request first goes through the checks in the
 * private get method: empty URL, the target folder, an existing file and the Wi-Fi rule. Only then
 * does download write to a ".temp" sibling, which is renamed to the target when the request
 * succeeds. In-flight requests are kept in handlerMap, keyed by temp-file path, so a second
 * request for the same target joins the running request instead of starting another. Each outcome
 * is also passed to downloadState for PDF and MP4 URLs.
 */
package com.vellerel.landiclassplatform.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.fragment.NewClassFragment;
import com.vellerel.landiclassplatform.http.abouthttp.CookieStore;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.Header;

/**
 * 下载工具类
 *
 */
public class DownloadUtil {

    /**
     * These codes go to FileDownloadHandler callbacks in place of an HTTP status when the outcome
     * is decided locally rather than by a server response.
     */
    public static final int PATH_CREATED_FAILED = -2;

    public static final int CODE_URL_ERROR = -3;
    public static final int CODE_URL_EMPTY = -4;
    public static final int FILE_NULL = -1;
    public static final int FILE_EXISTS = 1;
    public static int CODE_NO_WIFI_CONNECTION = -100;
    /**
     * Downloads are written to the target path plus this suffix; onSuccess strips exactly 5
     * characters to recover the target, so the suffix length must stay 5.
     */
    private static final String TEMPFLAG = ".temp";
    private static boolean mIsShouldDownload;
    private static boolean mIsShouldContinue;

    /**
     * A single client is shared by all downloads, so its headers, cookie store, timeout and
     * certificate apply to every request, and cancelDownload reaches requests started from any
     * caller.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static String TAG = DownloadUtil.class.getName();
    //将所有的文件请求放这里面
    private static Map<String, MyFileAsyncHttpResponseHandler> handlerMap;
    private static Handler uiHandler;

    static {
        client = new AsyncHttpClient();
        client.addHeader("Accept", "application/json,text/html,application/xhtml+xml," +
                "application/xml;q=0.9,*/*;q=0.8");
        client.setCookieStore(CookieStore.getCookieStore(MyApplication.getInstance()));
        // The timeout is given in milliseconds, so this is 15 seconds.
        client.setTimeout(15 * 1000);
        //添加七牛证书
        HttpsVerifyUtil.addQNCertificate(client);
        // Access is synchronized because callers and response callbacks both touch the map.
        // Entries are removed when their request ends, so a lookup that misses simply starts a fresh
        // request.
        handlerMap = Collections.synchronizedMap(new HashMap<String, MyFileAsyncHttpResponseHandler>());
        //初始化下载文件夹
        createDownloadFileDirectory();
        // Handler() binds to the looper of the thread that first loads this class; every
        // early-exit callback below is posted to it.
        uiHandler = new Handler();
    }

    /**
     * The result of mkdirs is only logged; the private get method checks the target's parent
     * folder again before each download.
     */
    public static void createDownloadFileDirectory() {
        File downloadDir = new File(DirectoryConfig.DIR_DOWNLOAD);
        if (!downloadDir.exists()) {
            boolean isSuccess = downloadDir.mkdirs();
            LogUtil.d(TAG, "mkdirs:" + isSuccess);
        }
    }

    /**
     * @param url
     * @return url对应的默认文件，文件不存在时返回null
     */
    public static File getFileByUrl(String url) {
        // Only the default, URL-derived name is looked up, so a file downloaded to a caller-chosen
        // path is not found here.
        File file = getDefaultFile(url);
        File result = null;
        if (file.exists()) {
            result = file;
        }
        return result;
    }

    /**
     * 根据context取消下载
     *
     * @param context
     */
    public static void cancelDownload(Context context) {
        LogUtil.d(TAG, "cancelDownload context=" + context);
        // The true flag allows running requests to be interrupted; a cancelled request ends in
        // MyFileAsyncHttpResponseHandler.onCancel, which drops its map entry.
        client.cancelRequests(context, true);
    }

    /**
     * 一个简单方便的下载方法
     *
     * @param url
     */
    public static void get(String url) {
        // With a null context and DEFAULT params, the built-in handler fails the dispatch check,
        // so its logging callbacks are skipped.
        LogUtil.d(TAG, "get url:" + url);
        get(null, url);
    }

    /**
     * 一个获取根据url获取下载文件的方法,不用自己写FileDownloadHandler
     *
     * @param context
     * @param url
     */
    public static void get(Context context, final String url) {
        LogUtil.d(TAG, "get url:" + url);
        get(context, url, new FileDownloadHandler(null) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                LogUtil.d(TAG, "statusCode:" + statusCode);
                if (file == null) {
                    LogUtil.e(TAG, "file==null:" + (file == null));
                } else {
                    LogUtil.d(TAG, "fileName:" + file.getName());
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                LogUtil.e(TAG, "statusCode:" + statusCode);

                downloadState(url, 3);
                if (throwable == null) {
                    LogUtil.e(TAG, "throwable==null:" + (throwable == null));
                } else {
                    LogUtil.e(TAG, "onFailure:" + LogUtil.getStackTraceString(throwable));
                    if (file == null) {
                        LogUtil.e(TAG, "file==null:" + (file == null));
                    } else {
                        LogUtil.e(TAG, "fileName:" + file.getName());
                    }
                }
            }
        });
    }

    /**
     * 不指定文件路径的下载方法
     *
     * @param context
     * @param url
     * @param handler
     */
    public static void get(Context context, String url, FileDownloadHandler handler) {
        // A null file makes the main get method derive the target from the URL.
        LogUtil.d(TAG, "get url:" + url);
        //不指定文件路径
        get(context, url, (File) null, handler);
    }

    /**
     * 下载到指定路径的文件
     *
     * @param context
     * @param url
     * @param filePath
     * @param handler
     */
    private static void get(Context context, String url, String filePath, FileDownloadHandler handler) {
        LogUtil.d(TAG, "get url:" + url + "filepath=" + filePath);
        get(context, url, TextUtils.isEmpty(filePath) ? (File) null : new File(filePath), handler);
    }

    /**
     * 获取下载文件
     *
     * @param context
     * @param url     文件的下载路径地址
     */
    private static void get(final Context context, final String url, File file, final FileDownloadHandler handler) {
        // Checks run in a fixed order: missing handler, empty URL, target folder, existing file,
        // then Wi-Fi. Each early exit posts its callback and returns before any network request is
        // made.
        LogUtil.d(TAG, "get url:" + url);
        // Without a handler there is nothing to report to, so the request is dropped after
        // logging.
        if (handler == null) {
            LogUtil.e(TAG, "FileDownloadHandler can not be null in DownloadUtil");
            return;
        }

        // The context is filled in before any exit path, because every posted callback below runs
        // only when getContext() is non-null.
        if (handler.getContext() == null) {
            //handler没有context时使用传入的context
            handler.setContext(context);
        }

        if (TextUtils.isEmpty(url)) {
            LogUtil.e(TAG, "url  == null,post handler.onFailure");
            //如果下载链接不存在，那么记录一下下载异常信息
            AbnormalInfoFeedbackUtil.postErrorDownloadUrl(url);
            final File requestFile = file;
            // The failure is posted rather than called directly, so callers always receive results
            // asynchronously on uiHandler's thread.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (handler.getContext() != null) {
                        handler.onFailure(CODE_URL_EMPTY, null, new Throwable("download url can not be empty")
                                , requestFile);
                    }
                    // unRegister runs even when the context was cleared and the callback was
                    // skipped, which releases the EventBus subscription.
                    handler.unRegister();
                    downloadState(url, 3);
                }
            });
            return;
        }

        //如果没有指定文件，根据url生成默认文件
        if (file == null) {
            LogUtil.e(TAG, "file == null , get a default file by url");
            file = getDefaultFile(url);
        }

        String dirName = file.getParent();
        // A bare file name has no parent, so it is placed under the download folder.
        if (dirName == null) {
            file = new File(DirectoryConfig.DIR_DOWNLOAD, file.getName());
            dirName = file.getParent();
        }
        //之后需要对这个文件做判断操作
        final File targetFile = file;
        File dirFile = new File(dirName);
        // mkdirs is attempted only when the folder is missing; if it returns false, the request
        // ends with PATH_CREATED_FAILED.
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            LogUtil.e(TAG, "downloead   file.mkdirs error,so return handler.onFailure PATH_CREATED_FAILED");
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (handler.getContext() != null) {
                        handler.onFailure(PATH_CREATED_FAILED, null,
                                new Throwable("被下载文件创建失败，请尝试退出应用重新打开, 文件:" + targetFile.getAbsolutePath())
                                , targetFile);
                    }
                    handler.unRegister();
                    AbnormalInfoFeedbackUtil.postCreateFileFailedWhenDownload(url);
                    downloadState(url, 3);
                }
            });
            return;
        }


        // An existing file is returned without a request unless FORCEDOWNLOAD is set. Example:
        // params 0 gives 0 & 1 = 0, so the shortcut is taken; params 1 or 5 gives 1, so the file
        // is downloaded again.
        if (targetFile.exists() && (handler.mParams & FileDownloadHandler.FORCEDOWNLOAD) != FileDownloadHandler.FORCEDOWNLOAD) {
            LogUtil.d(TAG, "file is exists and forceDownload == false ,return handler.onSuccess");
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (handler.getContext() != null) {
                        handler.onSuccess(FILE_EXISTS, null, targetFile);
                    }
                    handler.unRegister();
                    downloadState(url, 2);
                }
            });
            return;
        }


        //未允许非wifi下载且当前没有wifi
        if ((handler.mParams & FileDownloadHandler.DOWNLOAD_WITHOUTWIFI) != FileDownloadHandler.DOWNLOAD_WITHOUTWIFI &&
                !DeviceUtil.isWifiConnected()) {
            // Only an Activity context gets the toast and this branch. Any other context falls
            // through to the ordinary download below, and this branch skips the downloadState(url,
            // 1) report.
            if (context instanceof Activity) {
                LogUtil.d(TAG, "isWifiConnected  == false and context == activity ,so show no_wifi_dialog");
                // For a finishing Activity, the request is dropped silently: the handler is
                // unregistered and no callback is made.
                if(((Activity) context).isFinishing()){
                    LogUtil.w(TAG, "activity如果已经结束了就不弹出了");
                    handler.unRegister();
                    return;
                }
                //如果当前是没有wifi就提示用户
                ToastUtil.showShort(context.getString(R.string.string_java_no_wifi_download));
                LogUtil.i(TAG, "DownloadUtil Method get download with wifi");
                download(context, url, targetFile, handler);
                return;
            }
        }
        // State 1 is reported when a request is about to start, state 2 for an existing file or a
        // finished request, and state 3 for failures.
        downloadState(url, 1);
        download(context, url, targetFile, handler);
    }

    /**
     * @param url
     * @param downloadState
     */
    private static void downloadState(String url, int downloadState) {

        // A null URL cannot be categorised, so nothing is reported.
        if (url == null) {
            LogUtil.w(TAG, "className:DownloadUtil methodName:downloadState url is empty");
            return;
        }

        // The match is a substring test anywhere in the URL, not only on the extension. URLs
        // containing neither "pdf" nor "mp4" are not reported.
        if (url.contains("pdf")) {
            LogUtil.getDataUtil().dataResourceDownload(1, downloadState, url);
        } else if (url.contains("mp4")) {
            LogUtil.getDataUtil().dataResourceDownload(3, downloadState, url);
        }
    }

    /**
     * 开始下载，以后get或者post都会走到这里
     *
     * @param context
     * @param url
     * @param file
     * @param handler
     */
    private static void download(Context context, final String url, final File file, final FileDownloadHandler handler) {
        LogUtil.d(TAG, "download  url=" + url + ",file=" + file);

        File tempFile = new File(file.getAbsolutePath() + TEMPFLAG);
        // A temp file with no map entry falls through to a new request. The temp file is handed to
        // RangeFileAsyncHttpResponseHandler, which works from the bytes already in it.
        if (tempFile.exists()) {
            LogUtil.d(TAG, "download  tempFile already exist");
            //文件已经存在，检查handlerMap是否存在
            MyFileAsyncHttpResponseHandler existing = handlerMap.get(tempFile.getAbsolutePath());
            if (existing != null) {
                //存在就注册handler就可以了
                existing.register(handler);
                // onStart is called directly because the shared request may already have started
                // and will not fire its start callback again.
                handler.onStart();
                return;
            }
        } else {
            try {
                // A failed createNewFile is only logged; the request still goes ahead with the
                // temp path.
                boolean isSuc = tempFile.createNewFile();
                LogUtil.d(TAG, "download  tempFile.createNewFile:" + isSuc);
            } catch (IOException ioe) {
                LogUtil.e(TAG, LogUtil.getStackTraceString(ioe));
                ioe.printStackTrace();
            }
        }

        try {
            // IllegalArgumentException, including IllegalFormatException, is turned into a
            // CODE_URL_ERROR failure. Any other exception from the client propagates to the caller.
            client.get(context, url, getHandler(context, url, tempFile, handler));
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "downloead error from client, return handler.onFailure CODE_URL_ERROR");
            // getHandler has already put the entry before client.get threw, so it is removed here.
            // Otherwise later calls would join a request that never ran.
            deleteFromHandlerMap(tempFile.getAbsolutePath());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (handler.getContext() != null) {
                        handler.onFailure(CODE_URL_ERROR, null, new Throwable("url format error:" + e.getMessage()), file);
                    }
                    handler.unRegister();
                    //如果下载链接不存在，那么记录一下下载异常信息
                    AbnormalInfoFeedbackUtil.postErrorDownloadUrl(url);
                    downloadState(url, 3);
                }
            });
        }
    }

    /**
     * 获取处理下载响应的handler
     * RangeFileAsyncHttpResponseHandler注册到了handlerMap里面
     *
     * @param context
     * @param url
     * @param file
     * @param handler
     * @return
     */
    public static RangeFileAsyncHttpResponseHandler getHandler
    (Context context, String url, File file, FileDownloadHandler handler) {
        // Registers the caller's handler on a new response handler and stores it under the temp
        // path. Any earlier entry for that path is replaced.
        LogUtil.d(TAG, "getHandler url:" + url + ",file=" + file);
        MyFileAsyncHttpResponseHandler fileAsyncHttpResponseHandler = new MyFileAsyncHttpResponseHandler(file, url);
        fileAsyncHttpResponseHandler.register(handler);
        handlerMap.put(file.getAbsolutePath(), fileAsyncHttpResponseHandler);
        return fileAsyncHttpResponseHandler;
    }

    private static void deleteFromHandlerMap(String absolutePath) {
        LogUtil.d(TAG, "deleteFromHandlerMap absolutePath:" + absolutePath);
        // A missing key is ignored, so calling this again for an entry already removed does
        // nothing.
        if (handlerMap.containsKey(absolutePath)) {
            handlerMap.remove(absolutePath);
        }
    }

    private static void postToMainThread(final Context context) {
    }

    private static File getDefaultFile(String url) {
        LogUtil.d(TAG, "getDefaultFile url:" + url);
        // For the same URL the name is always the same, so repeated downloads land on the same
        // file.
        String fileName = getDefaultFileName(url);
        return new File(DirectoryConfig.DIR_DOWNLOAD, fileName);
    }

    private static String getDefaultFileName(String urlString) {
        LogUtil.d(TAG, "getDefaultFileName url:" + urlString);
        // An empty URL yields this fixed name.
        String result = "defaultFileName";
        if (!TextUtils.isEmpty(urlString)) {
            String fileType = getFileType(urlString);
            if (urlString.contains("://")) {
                urlString = urlString.substring(urlString.indexOf("://") + 1);
            }
            String fileName = TransformUtil.getMD5(urlString);
            if (fileType == null) {
                result = fileName;
            } else {
                result = fileName + "." + fileType;
            }
        }
        return result;
    }

    public static String getFileType(String url) {
        // Everything after the last dot is returned, so "x/b.pdf" gives "pdf" and a URL with no
        // dot gives null.
        if (!TextUtils.isEmpty(url) && url.contains(".")) {
            return url.substring(url.lastIndexOf(".") + 1);
        }
        return null;
    }

    /**
     * 静态类，实现了onRetry回调方法
     */
    private static class MyFileAsyncHttpResponseHandler extends RangeFileAsyncHttpResponseHandler {

        /**
         * Every caller waiting on this temp file; each callback below loops over this list.
         */
        private List<FileDownloadHandler> handlerList;
        private File file;
        private String url;

        /**
         * file is the temp file being written, and url is kept for state reports.
         */
        public MyFileAsyncHttpResponseHandler(File file, String urlString) {
            super(file);
            this.handlerList = new ArrayList();
            this.file = file;
            this.url = urlString;
        }

        public void register(FileDownloadHandler handler) {
            LogUtil.d(TAG, "register FileDownloadHandler");
            handlerList.add(handler);
        }

        @Override
        public void onCancel() {
            LogUtil.d(TAG, "MyFileAsyncHttpResponse onCancel");
            MultiDownloadUtil.printCallStatck();
            // The entry is removed first so that a later get for this file starts a new request
            // instead of joining the cancelled one.
            deleteFromHandlerMap(this.file.getAbsolutePath());
            cancelHandler();
        }

        @Override
        public void onRetry(int retryNo) {
            LogUtil.d(TAG, "onRetry  retryNo=" + retryNo);
            // The library's retry handling runs before the callers are told about the retry.
            super.onRetry(retryNo);
            retryHandler();
        }

        @Override
        public void onStart() {
            LogUtil.d(TAG, "download onStart");
            startHandler();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
            LogUtil.e(TAG, "download onFailure" + "  statuscode=" + statusCode + ",headers=" + headers
                    + ",throwable=" + LogUtil.getStackTraceString(throwable) + ",file=" + file
                    .getAbsolutePath());
            // The entry is removed before callers are notified, so a caller that retries from
            // onFailure starts a fresh request.
            deleteFromHandlerMap(file.getAbsolutePath());
            //statusCode为0时（没有网络）替换为网络异常的提示
            failureHandler(statusCode, headers, statusCode == 0 ? new Throwable("下载失败，请检查网络状态") : throwable, file);
            downloadState(url, 3);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, File file) {
            LogUtil.d("MyFileAsyncHttpResponse", "onSuccess");
            LogUtil.d("MyFileAsyncHttpResponse", "MultiDownloadUtil.isCancel:" + MultiDownloadUtil.isCancel);
            // When a class download has been cancelled, success is dropped. The temp file is not
            // renamed, but its map entry is removed.
            if (NewClassFragment.isInForeground && MultiDownloadUtil.isCancel) {
                LogUtil.e("MyFileAsyncHttpResponse", "isCancel Download");
                deleteFromHandlerMap(file.getAbsolutePath());
                return;
            }

            LogUtil.d(TAG, "download onSuccess" + "  statuscode=" + statusCode + ",file=" +
                    file
                            .getAbsolutePath());

            String absolutePath = file.getAbsolutePath();
            deleteFromHandlerMap(absolutePath);
            // Drops the 5-character ".temp" suffix, e.g. "/d/abc.pdf.temp" becomes "/d/abc.pdf".
            String newAbsolutePath = absolutePath.substring(0, absolutePath.length() - 5);
            File newFile = new File(newAbsolutePath);
            LogUtil.d(TAG, "download onSuccess" + "  file.renameto->" + newAbsolutePath);
            // If a file already exists at the target, renameTo may fail on some file systems; that
            // case goes to the failure branch below.
            boolean isSuc = file.renameTo(newFile);
            if (!isSuc) {
                LogUtil.d(TAG, "download onSuccess  but file rename failed,file.renameto " + isSuc);
                // Callers get FILE_NULL with the target path, which is then deleted.
                failureHandler(FILE_NULL, null, new Throwable("file rename failed"), newFile);
                newFile.delete();
            } else
                successHandler(statusCode, headers, newFile);
        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            progressHandler(bytesWritten, totalSize);
        }
        @Override
        public void onFinish() {
            LogUtil.d(TAG, "download onFinish");
            // State 2 is reported every time the client signals finish.
            downloadState(url, 2);
            finishHandler();
        }

        private void startHandler() {
            LogUtil.d(TAG, "startHandler");
            Iterator<FileDownloadHandler> iterator = handlerList.iterator();
            while (iterator.hasNext()) {
                FileDownloadHandler tempHandler = iterator.next();
                // A handler is notified only while it holds a context or has
                // RETURN_WITHOUT_CONTEXT set. Once onEvent clears the context, that handler goes
                // silent unless the flag is set.
                if (tempHandler.mContext != null || tempHandler.returnWithoutContext()) {
                    tempHandler.onStart();
                }
            }
        }

        private void successHandler(int statusCode, Header[] headers, File file) {
            LogUtil.d(TAG, "successHandler");
            Iterator<FileDownloadHandler> iterator = handlerList.iterator();
            while (iterator.hasNext()) {
                FileDownloadHandler tempHandler = iterator.next();
                if (tempHandler.mContext != null || tempHandler.returnWithoutContext()) {
                    tempHandler.onSuccess(statusCode, headers, file);
                }
            }
        }

        private void failureHandler(int statusCode, Header[] headers, Throwable throwable, File file) {
            LogUtil.e(TAG, "failureHandler" + "\t" + LogUtil.getStackTraceString(throwable));
            Iterator<FileDownloadHandler> iterator = handlerList.iterator();
            while (iterator.hasNext()) {
                FileDownloadHandler tempHandler = iterator.next();
                if (tempHandler.mContext != null || tempHandler.returnWithoutContext()) {
                    tempHandler.onFailure(statusCode, headers, throwable, file);
                }
            }
        }

        private void progressHandler(int bytesWritten, int totalSize) {
            // Using a double keeps bytesWritten * 100 from overflowing int on large files.
            double d = bytesWritten;
            // An unknown or zero total size gives no percentage, so no progress is sent.
            if (totalSize <= 0) {
                return;
            }
            //百分比进度
            int progress = (int) (d * 100 / totalSize);
            Iterator<FileDownloadHandler> iterator = handlerList.iterator();
            while (iterator.hasNext()) {
                FileDownloadHandler tempHandler = iterator.next();
                if (tempHandler.mContext != null || tempHandler.returnWithoutContext()) {
                    tempHandler.onProgress(progress);
                }
            }
        }

        private void finishHandler() {
            LogUtil.d(TAG, "finishHandler");
            Iterator<FileDownloadHandler> iterator = handlerList.iterator();
            while (iterator.hasNext()) {
                FileDownloadHandler tempHandler = iterator.next();
                LogUtil.d(TAG, "finishHandler  mContext=" + tempHandler.mContext);
                if (tempHandler.mContext != null || tempHandler.returnWithoutContext()) {
                    tempHandler.onFinish();
                }
                // Every handler is unregistered here, including those without a context.
                tempHandler.unRegister();
            }
        }

        private void cancelHandler() {
            LogUtil.d(TAG, "cancelHandler");
            Iterator<FileDownloadHandler> iterator = handlerList.iterator();
            while (iterator.hasNext()) {
                FileDownloadHandler tempHandler = iterator.next();
                // Unlike finishHandler, only handlers that pass the check are unregistered here.
                if (tempHandler.mContext != null || tempHandler.returnWithoutContext()) {
                    tempHandler.onCancel();
                    tempHandler.unRegister();
                }
            }
        }

        private void retryHandler() {
            LogUtil.d(TAG, "retryHandler");
            Iterator<FileDownloadHandler> iterator = handlerList.iterator();
            while (iterator.hasNext()) {
                FileDownloadHandler tempHandler = iterator.next();
                //这个回调不管有没有context都返回
                tempHandler.onRetry();
            }
        }

    }


    /**
     * Callback contract for one download request. Params is a bit mask of the flags below, and the
     * context decides whether results are still delivered.
     */
    public static abstract class FileDownloadHandler {
        /**
         * Each flag is a separate bit: FORCEDOWNLOAD is 1, DOWNLOAD_WITHOUTWIFI is 2 and
         * RETURN_WITHOUT_CONTEXT is 4, so they combine with OR, e.g. 1 | 4 = 5.
         */
        public static int DEFAULT = 0;
        public static int FORCEDOWNLOAD = 1;
        public static int DOWNLOAD_WITHOUTWIFI = FORCEDOWNLOAD << 1;
        public static int RETURN_WITHOUT_CONTEXT = FORCEDOWNLOAD << 2;
        /**
         * Read directly by MyFileAsyncHttpResponseHandler's dispatch loops. Cleared by onEvent
         * when its context is posted.
         */
        private Context mContext;
        /**
         * Read directly by DownloadUtil.get as well as by the helper methods below.
         */
        private int mParams = DEFAULT;

        /**
         * @param context
         * @param params  下载参数
         */
        public FileDownloadHandler(Context context, int params) {
            mContext = context;
            mParams = params;
            // The handler subscribes to EventBus only when constructed with a context, so onEvent
            // can later drop that reference.
            if (mContext != null) {
                EventBus.getDefault().register(this);
            }
        }

        public FileDownloadHandler(Context context) {
            this(context, DEFAULT);
        }

        public FileDownloadHandler() {
            this(null, DEFAULT);
        }

        public void onStart() {
        }

        public abstract void onSuccess(int statusCode, Header[] headers, File file);

        public abstract void onFailure(int statusCode, Header[] headers,
                                       Throwable throwable, File file);

        public void onProgress(int progress) {
        }

        public void onFinish() {
        }

        /**
         * 重试的回调
         */
        public void onRetry() {
        }

        public void onCancel() {
        }

        public void unRegister() {
            // Called by DownloadUtil on every exit path and after finish, including for handlers
            // that never subscribed.
            EventBus.getDefault().unregister(this);
        }

        /**
         * 收到对应context的事件时，释放对mContext的引用
         *
         * @param context
         */
        public void onEvent(Context context) {
            LogUtil.d(TAG, "onEvent  this:+" + this + ",context=" + context + ",mContext=" + mContext);
            // Compared by identity: only the exact context object held here clears the reference,
            // and the handler's callbacks stop unless RETURN_WITHOUT_CONTEXT is set.
            if (context != null && context == mContext) {
                mContext = null;
            }
        }

        public boolean forceDownload() {
            // Same test DownloadUtil.get makes on mParams: true when bit 1 is set, e.g. params 5.
            return (mParams & FORCEDOWNLOAD) == FORCEDOWNLOAD;
        }

        public boolean downloadWithoutWifi() {
            return (mParams & DOWNLOAD_WITHOUTWIFI) == DOWNLOAD_WITHOUTWIFI;
        }

        public boolean returnWithoutContext() {
            // True when bit 4 is set. Results are then delivered even after the context is cleared
            // or was never set.
            return (mParams & RETURN_WITHOUT_CONTEXT) == RETURN_WITHOUT_CONTEXT;
        }

        public Context getContext() {
            return mContext;
        }

        /**
         * Unlike the constructor, this does not subscribe to EventBus, so a context set here is
         * not released by onEvent.
         */
        public void setContext(Context context) {
            mContext = context;
        }
    }

}
