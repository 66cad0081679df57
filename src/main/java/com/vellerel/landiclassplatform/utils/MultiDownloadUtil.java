/*
 * Downloads a set of files in parallel through DownloadUtil and merges their callbacks into one
 * progress, success or failure report for a MultiDownloadListener. download() resets the per-batch
 * state, may split 100 percent evenly across the sources, posts onStart and starts one
 * DownloadUtil.get per Source. Each download's handler writes its weighted progress and file path
 * back into its Source, and calculateProgress and allFileDownloaded read those fields across the
 * whole set. The stopped flag ends the batch on the first failure or once every source has a path,
 * and callbacks that arrive after that return early. MultiDownloadDialogListener turns these
 * events into a progress dialog and a retry/exit dialog.
 */
package com.vellerel.landiclassplatform.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.io.File;
import java.util.Set;

import org.apache.http.Header;

public class MultiDownloadUtil {

    private static final String TAG = "DownloadUtil";
    /**
     * Static, so it is shared by every instance: cancel() sets it to true, and the onStart and
     * onFailure callbacks of any download set it back to false.
     */
    public static boolean isCancel = false;

    private Set<Source> sourceList;
    private Activity ctx;
    private MultiDownloadListener listener;
    /**
     * Created on the thread that constructs this object, so the onStart and onSuccess/onFinish
     * calls posted to it run on that thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Becomes true on the first failure or once all sources are downloaded, and stays true until
     * the next download() call resets it.
     */
    private boolean stopped;
    private boolean succeeded;

    /**
     * Returns false without starting anything when sourceList is null or empty, and returns true
     * once every download has been queued; with divideProportion each source's own proportion is
     * overwritten by an even share.
     */
    public boolean download(final Activity ctx, Set<Source> sourceList, final MultiDownloadListener listener, boolean divideProportion) {
        LogUtil.d(TAG, "download list:" + ToStringUtil.collectionToString(sourceList));
        if (sourceList == null || sourceList.isEmpty()) {
            LogUtil.e(TAG, "sourceList is empty");
            return false;
        }

        if (divideProportion) {
            // Integer division truncates: with 3 sources each gets (int)(0.333 * 100) = 33, so a
            // finished batch reports 99 rather than 100.
            int proportion = (int) (1.0f / sourceList.size() * 100);
            for (Source source : sourceList) {
                source.proportion = proportion;
            }
        }

        // Runs before the new context, sources and listener are stored, so the flags and
        // references left by an earlier batch cannot leak into this one.
        reset();
        this.ctx = ctx;
        this.sourceList = sourceList;
        this.listener = listener;

        // Posted rather than called directly, so if download() runs on the handler's thread,
        // onStart is delivered only after download() has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
        for (final Source source : sourceList) {
            Download(source);
        }
        return true;
    }

    private void reset() {
        LogUtil.d(TAG, "reset");
        this.listener = null;
        this.ctx = null;
        this.sourceList = null;
        setStopped(false);
        setSucceeded(false);
    }

    /**
     * Does nothing unless a batch has set ctx; otherwise it cancels through DownloadUtil for that
     * context and tells the listener onCancel.
     */
    public void cancel() {
        LogUtil.d(TAG, "cancel");
        if (ctx != null) {
            isCancel = true;
            DownloadUtil.cancelDownload(ctx);
            if (listener != null) {
                listener.onCancel();
            }
            printCallStatck();
        }
    }

    public static void printCallStatck() {
    }

    private void Download(final Source source) {
        LogUtil.d(TAG, "Download:" + source);
        if (source == null) {
            return;
        }

        DownloadUtil.get(
                ctx,
                source.url,
                new DownloadUtil.FileDownloadHandler(ctx, DownloadUtil.FileDownloadHandler.DOWNLOAD_WITHOUTWIFI) {
                    @Override
                    public void onSuccess(int i, Header[] headers, File file) {
                        printCallStatck();
                        LogUtil.d(TAG, "onSuccess source:" + source);
                        if (isStopped()) {
                            LogUtil.e(TAG, "already stopped");
                            return;
                        }

                        if (file == null) {
                            LogUtil.e(TAG, "downloaded file is null");
                            return;
                        }

                        String filePath = file.getAbsolutePath();

                        LogUtil.d(TAG, "downloaded filePath:" + filePath);
                        // A non-empty downloadedFilePath is what allFileDownloaded treats as "this
                        // source is done".
                        source.downloadedFilePath = filePath;
                        LogUtil.d(TAG, "dw.notify 100 percent");
                        if (source.listener != null) {
                            source.listener.onDownloaded(filePath, source);
                        }
                        // Calls the handler's own onProgress, so this source's share becomes its
                        // full proportion before the total is recomputed.
                        onProgress(100);

                        // setStopped runs immediately, but onSuccess and onFinish are posted, so
                        // callbacks arriving in between are already ignored.
                        if (allFileDownloaded()) {
                            LogUtil.d(TAG, "allFileDownloaded");
                            setStopped(true);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        setSucceeded(true);
                                        listener.onSuccess(sourceList);
                                        listener.onFinish();
                                    }
                                }
                            });

                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                        isCancel = false;
                        LogUtil.e(TAG, "onFailure source:" + source);
                        // Cancels the remaining downloads and sends listener.onCancel before the
                        // failure is reported; the stopped check below lets only the first failure
                        // reach onFailed and onFinish.
                        MultiDownloadUtil.this.cancel();
                        if (isStopped()) {
                            LogUtil.e(TAG, "already stopped");
                            return;
                        }
                        setStopped(true);
                        if (listener != null) {
                            listener.onFailed(throwable);
                            listener.onFinish();
                        }
                    }

                    @Override
                    public void onStart() {
                        isCancel = false;
                        LogUtil.d(TAG, "onStart source:" + source);
                        if (isStopped()) {
                            LogUtil.e(TAG, "already stopped");
                            return;
                        }
                    }

                    @Override
                    public void onFinish() {
                        LogUtil.d(TAG, "onFinish source:" + source);
                        if (isStopped()) {
                            LogUtil.e(TAG, "already stopped");
                            return;
                        }

                    }

                    @Override
                    public void onProgress(int progress) {
                        if (isStopped()) {
                            LogUtil.d(TAG, "progress isStop " + progress);
                            return;
                        }
                        // Scales 0-100 progress by this source's share: at 50 percent with
                        // proportion 33 the source holds 50 * 33 / 100 = 16.
                        source.progress = progress * source.proportion / 100;
                        int totalProgress = calculateProgress();
                        if (listener != null) {
                            listener.onProgress(totalProgress);
                        }
                    }
                });
    }

    /**
     * Returns true only when every source in the current set has a non-empty downloaded path.
     */
    private boolean allFileDownloaded() {
        for (Source source : sourceList) {
            if (TextUtils.isEmpty(source.downloadedFilePath)) {
                return false;
            }
        }

        return true;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        LogUtil.d(TAG, "setStopped, stopped:" + stopped);
        this.stopped = stopped;
    }

    /**
     * Sums the weighted progress of all sources; with evenly split proportions the result stays
     * between 0 and 100.
     */
    private int calculateProgress() {
        int total = 0;
        for (Source source : sourceList) {
            total += source.progress;
        }

        return total;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public void setSucceeded(boolean succeeded) {
        this.succeeded = succeeded;
    }

    /**
     * Left abstract because onSuccess and onCancel are not implemented here; a subclass must
     * supply them and inherits dialog handling for the other events.
     */
    public static abstract class MultiDownloadDialogListener
            implements MultiDownloadListener{

        private BaseActivity ctx;
        private ProgressDialog dialog;
        private boolean cancelable = true;
        private DownloadListener listener;

        public MultiDownloadDialogListener(BaseActivity ctx, boolean cancelable, DownloadListener listener) {
            this.ctx = ctx;
            this.cancelable = cancelable;
            this.listener = listener;
        }

        public void onStart() {
            LogUtil.d(TAG, "dw.onStart");
            // The dialog's cancel button only forwards to the DownloadListener; stopping the
            // downloads is up to that listener.
            dialog = DialogUtil.makeProgressDialogHorizontal(ctx,
                    R.string.biz_download_dub,
                    false, ctx.getString(R.string.dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (null != listener) {
                                listener.onCancel();
                            }
                        }
                    });
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        }

        @Override
        public void onFinish() {
            LogUtil.d(TAG, "dw.onFinish");
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
        }

        @Override
        public void onProgress(int progress) {
            if (dialog != null && dialog.isShowing()) {
                dialog.setProgress(progress);
            }
        }

        @Override
        public void onFailed(Throwable t) {
            LogUtil.d(TAG, "dw.onFailed");
            BizDialogUtil.showDialog(ctx, null, ctx.getString(R.string.dub_download_failed),
                    ctx.getString(R.string.dub_download_retry),
                    ctx.getString(R.string.dub_download_exit),
                    new MaterialDialog.ButtonCallback() {

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            LogUtil.d(TAG, "dw.go to retry");
                            // Retry is posted to the activity's decor view, so it runs after the
                            // failure dialog's button callback has returned.
                            ctx.getWindow().getDecorView().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.retry();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            LogUtil.d(TAG, "dw.exit");

                            // Choosing exit closes the whole activity.
                            ctx.finish();
                        }
                    }, cancelable);
        }
    }

    /**
     * Per-download record holding the url, its share of total progress and the results written
     * back by the download handler; it does not override equals or hashCode, so a Set keeps
     * separate instances even when their urls match.
     */
    public static class Source {
        public String url;
        public int type;
        /**
         * Percentage of the total progress this source accounts for; overwritten when download()
         * splits evenly.
         */
        public int proportion;
        /**
         * Set only when the download succeeds.
         */
        public String downloadedFilePath;
        public int progress;
        OnSourceDownloadedListener listener;

        public Source(String url, int type, int proportion, OnSourceDownloadedListener listener) {
            this.url = url;
            this.type = type;
            this.proportion = proportion;
            this.listener = listener;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Source{");
            sb.append("url='").append(url).append('\'');
            sb.append(", type=").append(type);
            sb.append(", proportion=").append(proportion);
            sb.append(", downloadedFilePath='").append(downloadedFilePath).append('\'');
            sb.append(", progress=").append(progress);
            sb.append('}');
            return sb.toString();
        }
    }

    public interface OnSourceDownloadedListener {
        void onDownloaded(String filePath, Source source);
    }

    public interface MultiDownloadListener {
        void onProgress(int progress);

        void onFinish();

        void onFailed(Throwable t);

        void onSuccess(Set<Source> succeedSourceMap);

        void onStart();

        void onCancel();
    }

    public interface DownloadListener {
        void retry();

        void onCancel();
    }
}
