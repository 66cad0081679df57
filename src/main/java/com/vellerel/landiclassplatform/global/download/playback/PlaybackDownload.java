/*
 * Downloads the files a playback needs as one parallel batch and reports start, averaged progress,
 * and success or failure to a PlaybackDownloadListener. It also copies that state into the
 * CommonResultEntity passed with the data. Callers first call setDownloadData to build the tasks,
 * then startDownload to run them. The FileDownloader callbacks update a per-task map that
 * calcProgress averages, and if the H5 main URL fails the batch is rebuilt from the backup set and
 * restarted. Separately, saveDownloadStatus stores the state per class id through
 * UserProfileManger, and isFull checks on disk whether the needed files are present and, for H5
 * material, match their MD5.
 */
package com.vellerel.landiclassplatform.global.download.playback;

import android.text.TextUtils;

import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.entity.DownloadHistoryProgressEntity;
import com.vellerel.landiclassplatform.entity.DownloadStatusInterface;
import com.vellerel.landiclassplatform.interfaces.playback.H5InfoBean;
import com.vellerel.landiclassplatform.interfaces.playback.PlaybackDataManager;
import com.vellerel.landiclassplatform.utils.FileUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 功能描述：下载文件
 */
public class PlaybackDownload {

    /**
     * Entity passed to setDownloadData; its progress and downloadStatus are written from the
     * callbacks, so setDownloadData must run before startDownload.
     */
    private CommonResultEntity mDataBean;

    private static final String TAG = "PlaybackDownload";

    /**
     * Tasks for the current batch, created by setDownloadData and handed to the queue set by
     * startDownload; the error path also pauses each of them.
     */
    private List<BaseDownloadTask> mBaseDownloadTasks;

    private PlaybackDownloadListener mPlaybackDownloadListener;

    private FileDownloadQueueSet mFileDownloadQueueSet;

    /**
     * key:task的下载id
     * value:任务的下载状态
     */
    private ConcurrentHashMap<Integer, DownloadInfo> mMap;

    /**
     * Last status set: 0 on the first pending callback, 3 on progress, 1 when every task in the
     * map has completed, 2 on pause or error.
     */
    @DownloadStatusInterface
    private int downloadStatus;

    /**
     * Makes onStart fire once per batch; resetDownloadData clears it, so a rebuilt batch
     * (including the backup-URL restart) reports start again.
     */
    private boolean hasPending = false;

    /**
     * Set true on the first pending callback when a listener is set, and false on pause, or on
     * success or failure when a listener is set; pauseDownload does nothing while it is false.
     */
    private boolean isDownloadNow;

    private boolean hasH5UrlInDownload;

    private final PlaybackDataManager mDataManager = PlaybackDataManager.getInstance();

    public boolean isDownloadNow() {
        return isDownloadNow;
    }

    public void setDownloadNow(boolean downloadNow) {
        isDownloadNow = downloadNow;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }


    /**
     * Replaces the batch: clears the old tasks, then creates one unstarted task per URL with its
     * target path. A null or empty set leaves the batch empty, and startDownload then returns
     * without doing anything.
     */
    public void setDownloadData(Set<PlaybackDataManager.DownloadUrl> list, CommonResultEntity downloadData) {
        this.mDataBean = downloadData;
        resetDownloadData();
        if (list != null && !list.isEmpty()) {
            for (PlaybackDataManager.DownloadUrl downloadUrl : list) {
                String path = getDownloadPath(downloadUrl);
                LogUtil.i(TAG, "className:"+TAG+" methodName:setDownloadData\tdownloadUrl:" + downloadUrl+"\tdownloadPath:"+path);
                mBaseDownloadTasks.add(FileDownloader.getImpl().create(downloadUrl.url)
                        .setPath(path));
            }
        }

    }

    /**
     * 获取下载路径
     *
     * @param downloadUrl url
     * @return 下载路径
     */
    private String getDownloadPath(PlaybackDataManager.DownloadUrl downloadUrl) {
        // Type 0 files go to the general download directory and every other type to the H5
        // teaching-material directory, the same split getFileLoadComplete makes through its md5
        // argument.
        if (downloadUrl.type == 0) {
            return DirectoryConfig.DIR_DOWNLOAD + File.separator + FileUtil.getFileNameByUrlWithExtension(downloadUrl.url);
        } else {
            return DirectoryConfig.DIR_WEB_H5_CLASS_TEACHING_MATERIAL + FileUtil.getFileNameByUrlWithExtension(downloadUrl.url);
        }
    }

    private void resetDownloadData() {
        if (mBaseDownloadTasks == null) {
            mBaseDownloadTasks = new ArrayList<>();
        }
        mBaseDownloadTasks.clear();
        hasPending = false;
    }

    /**
     * Call after setDownloadData. Rebuilds the id-to-info map from the current tasks, so progress
     * averages over this batch only, then starts all tasks in parallel with one shared listener.
     */
    public void startDownload() {
        if (mBaseDownloadTasks == null || mBaseDownloadTasks.size() == 0) {
            return;
        }
        if (mMap == null) {
            mMap = new ConcurrentHashMap<>();
        }
        mMap.clear();
        for (BaseDownloadTask downloadTask : mBaseDownloadTasks) {
            mMap.put(downloadTask.getId(), new DownloadInfo());
        }
        mFileDownloadQueueSet = new FileDownloadQueueSet(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Only the first pending callback of the batch counts; onStart and status 0 happen
                // only if a listener is set.
                if (!hasPending) {
                    hasPending = true;
                    if (mPlaybackDownloadListener != null) {
                        isDownloadNow = true;
                        mPlaybackDownloadListener.onStart();
                        setDownloadStatus(0);
                    }
                }
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                int id = task.getId();
                DownloadInfo downloadInfo = mMap.get(id);
                // A task id missing from the map gets a fresh entry, which is then stored and
                // counted in the average.
                if (downloadInfo == null) {
                    downloadInfo = new DownloadInfo();
                }
                // Per-task percentage in the range 0 to 100, e.g. 30 of 120 bytes gives 25.0; an
                // unknown size gives 0.
                downloadInfo.progress = totalBytes > 0 ? soFarBytes * 100.0 / totalBytes : 0;
                downloadInfo.status = 3;
                mMap.put(id, downloadInfo);

                //计算总的下载进度
                double progress = calcProgress();
                setDownloadStatus(3);
                mDataBean.progress = progress;

                if (mPlaybackDownloadListener != null) {
                    mPlaybackDownloadListener.onProgress(progress);
                }
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                int id = task.getId();
                DownloadInfo downloadInfo = mMap.get(id);
                if (downloadInfo == null) {
                    // Completion callbacks for ids not in this batch's map are ignored.
                    return;
                }
                downloadInfo.status = 1;
                mMap.put(id, downloadInfo);


                // Any entry that is null or not yet at status 1 ends the check, so success is
                // reported only when every task in the map has completed.
                for (Map.Entry<Integer, DownloadInfo> entry : mMap.entrySet()) {
                    DownloadInfo value = entry.getValue();
                    if (value == null) {
                        return;
                    }
                    if (value.status != 1) {
                        return;
                    }
                }


                setDownloadStatus(1);
                if (mPlaybackDownloadListener != null) {
                    mPlaybackDownloadListener.onSuccess();
                    // Progress is set to 100 and isDownloadNow is cleared only when a listener is
                    // set.
                    mDataBean.progress = 100;
                    isDownloadNow = false;
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                isDownloadNow = false;
                setDownloadStatus(2);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // The batch is retried only when H5 info exists, a backup URL exists, and the
                // failing URL equals the main URL. In that case it is rebuilt from
                // getNeedDownloadUrlSet(true) and started again; every other error ends the batch.
                H5InfoBean h5InfoBean = mDataManager.getH5InfoBean();
                if (h5InfoBean != null) {
                    boolean isNoBackUrl = h5InfoBean.isNoBackUrl;
                    String url = task.getUrl();
                    if (isNoBackUrl) {
                        setDownloadError(e);
                    } else if (h5InfoBean.mainUrl.equals(url)) {
                        //主地址下载不了。使用备份地址
                        setDownloadData(mDataManager.getNeedDownloadUrlSet(true), mDataBean);

                        startDownload();
                    } else {//备份地址下载不了，下载失败
                        setDownloadError(e);
                    }

                } else {
                    setDownloadError(e);
                }
            }

            // Sets status 2, pauses every task in the batch so the others stop too, and reports
            // onFailure if a listener is set.
            private void setDownloadError(Throwable e) {
                setDownloadStatus(2);
                for (BaseDownloadTask baseDownloadTask : mBaseDownloadTasks) {
                    int id = baseDownloadTask.getId();
                    FileDownloader.getImpl().pause(id);
                }

                if (mPlaybackDownloadListener != null) {
                    mPlaybackDownloadListener.onFailure(e);
                    isDownloadNow = false;
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        });

        // With no automatic retries, the first failure of any task reaches error() at once.
        mFileDownloadQueueSet.setAutoRetryTimes(0);
        mFileDownloadQueueSet.downloadTogether(mBaseDownloadTasks);
        mFileDownloadQueueSet.start();
    }

    /**
     * Keeps the field and the entity's downloadStatus in step; mDataBean must already be set or
     * this throws.
     */
    private void setDownloadStatus(@DownloadStatusInterface int downloadStatus) {
        this.downloadStatus = downloadStatus;
        mDataBean.downloadStatus = this.downloadStatus;
    }

    /**
     * Loads the stored history once, merges each entity into it by class id, and writes the whole
     * list back in one call. Null or empty input writes nothing.
     */
    public void saveDownloadStatus(List<CommonResultEntity> downloadList) {
        if (downloadList == null || downloadList.size() == 0) {
            return;
        }


        List<DownloadHistoryProgressEntity> progressHistory = getProgressHistory();


        for (CommonResultEntity downloadEntity : downloadList) {
            saveOneDownloadStatus(progressHistory, downloadEntity);
        }

        UserProfileManger.getInstance().setDownloadProgress(progressHistory);
    }

    /**
     * Updates the first history entry whose classId matches, or appends a new one; entities with
     * an empty id are skipped. In both branches status 3 is stored as 2, e.g. an entity at 40 with
     * status 3 is saved as 40 with status 2.
     */
    public void saveOneDownloadStatus(List<DownloadHistoryProgressEntity> progressHistory, CommonResultEntity downloadEntity) {
        String classId = downloadEntity.id;
        if (TextUtils.isEmpty(classId)) {
            return;
        }

        boolean has = false;
        for (DownloadHistoryProgressEntity entity : progressHistory) {

            if (classId.equals(entity.classId)) {
                entity.progress = downloadEntity.progress;
                int downloadStatus = downloadEntity.downloadStatus;
                // 下载中的记录按暂停保存
                if (downloadStatus == 3) {
                    entity.status = 2;
                } else {
                    entity.status = downloadStatus;
                }
                has = true;
                break;
            }
        }
        if (!has) {
            progressHistory.add(new DownloadHistoryProgressEntity(
                    classId, downloadEntity.progress, downloadEntity.downloadStatus == 3 ? 2 : downloadEntity.downloadStatus));
        }
    }

    /**
     * Never returns null, so callers can add to the list directly.
     */
    public List<DownloadHistoryProgressEntity> getProgressHistory() {
        List<DownloadHistoryProgressEntity> entityList = UserProfileManger.getInstance().getDownloadProgress();

        if (entityList == null) {
            entityList = new ArrayList<>();
        }
        return entityList;
    }

    /**
     * Per-task state: status uses the same codes as downloadStatus, and progress runs from 0 to
     * 100.
     */
    private static class DownloadInfo {
        @DownloadStatusInterface
        public int status;
        public double progress;
    }

    /**
     * Sums the per-task percentages and divides by the number of entries, so a task with no
     * progress callback yet counts as 0. Returns 0 if no batch was started.
     */
    private double calcProgress() {
        double progress = 0;

        if (mMap != null && mMap.size() != 0) {
            for (Map.Entry<Integer, DownloadInfo> entry : mMap.entrySet()) {
                DownloadInfo downloadInfo = entry.getValue();

                if (downloadInfo != null) {
                    progress += downloadInfo.progress;
                }
            }
            progress /= mMap.size();
        }
        return progress;
    }

    public void setPlaybackDownloadListener(PlaybackDownloadListener downloadListener) {
        this.mPlaybackDownloadListener = downloadListener;
    }

    /**
     * Returns -1 when no download is running. Otherwise it pauses all FileDownloader tasks, not
     * only this batch's, and returns the averaged progress at that moment.
     */
    public double pauseDownload() {
        if (!isDownloadNow) {
            return -1;
        }

        FileDownloader.getImpl().pauseAll();

        double progress = calcProgress();
        return progress;
    }

    /**
     * 是否已经下载
     *
     * @return true已经下载；false未下载
     */
    public boolean isFull() {
        // A null or empty URL set counts as not downloaded.
        Set<PlaybackDataManager.DownloadUrl> list = PlaybackDataManager.getInstance().getNeedDownloadUrlSet();
        if (list == null || list.size() == 0) {
            return false;
        }

        for (PlaybackDataManager.DownloadUrl downloadUrl : list) {
            // Type 1 entries are skipped here; the H5 file is checked below by the MD5 from the H5
            // info.
            if (downloadUrl.type == 1) {
                continue;
            }

            String url = downloadUrl.url;
            boolean is = getFileLoadComplete(url);
            if (!is) {
                return false;
            }
        }
        LogUtil.i(TAG, "className:" + TAG + " methodName:isFull 非h5课件检验完毕");
        H5InfoBean h5InfoBean = mDataManager.getH5InfoBean();

        if (h5InfoBean == null) {
            LogUtil.i(TAG, "className:" + TAG + " methodName:isFull 当前没有h5");
            return true;
        }

        // The H5 file passes if the copy named after the main URL matches the MD5. Otherwise the
        // backup URL's copy is tried, unless there is no backup.
        String mainUrl = h5InfoBean.mainUrl;
        String fileMd5 = h5InfoBean.fileMd5;
        LogUtil.i(TAG, "className:" + TAG + " methodName:isFull h5 md5值是：" + fileMd5);
        if (getFileLoadComplete(mainUrl, fileMd5)) {
            LogUtil.i(TAG, "className:" + TAG + " methodName:isFull h5课件检验完毕，当前使用的是主地址");
            return true;
        }

        if (h5InfoBean.isNoBackUrl) {
            LogUtil.i(TAG, "className:" + TAG + " methodName:isFull h5课件检验完毕，主备份地址检验不通过，目前没有备份地址");
            return false;
        }
        LogUtil.i(TAG, "className:" + TAG + " methodName:isFull h5课件检验完毕，主备份地址检验不通过，开始检验备份地址");

        boolean ret = true;
        if (!getFileLoadComplete(h5InfoBean.backupUrl, fileMd5)) {
            LogUtil.i(TAG, "className:" + TAG + " methodName:isFull h5课件检验完毕，当前备份地址检验不通过");
            ret = false;
        }

        return ret;
    }


    public static boolean getFileLoadComplete(String url) {
        return getFileLoadComplete(url, null);
    }

    /**
     * A non-null md5 selects the H5 directory and requires the file's hash to equal it; with null,
     * only a matching file in the download directory is needed.
     */
    public static boolean getFileLoadComplete(String url, String md5) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Saved under this name by getDownloadPath, and read back under it by the player.
        String s = FileUtil.getFileNameByUrlWithExtension(url);
        boolean isH5 = md5 != null;
        File file;
        if (!isH5) {
            file = new File(DirectoryConfig.DIR_DOWNLOAD);
        } else {
            file = new File(DirectoryConfig.DIR_WEB_H5_CLASS_TEACHING_MATERIAL);
        }
        if (!file.exists() || !file.isDirectory()) {
            return false;
        }
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return false;
        }
        boolean ret = false;
        for (File f : files) {
            String absolutePath = f.getAbsolutePath();
            // Files are matched by substring of the absolute path; paths containing ".temp" are
            // passed over, and the first other match decides the result.
            if (absolutePath.contains(s)) {
                if (!absolutePath.contains(".temp")) {
                    if (isH5) {
                        String s1 = null;
                        try {
                            s1 = FileUtil.inputStreamToMd5(new FileInputStream(f));
                        } catch (FileNotFoundException e) {
                            // If the file cannot be opened the hash stays null, and the comparison
                            // yields false.
                            e.printStackTrace();
                        }

                        ret = md5.equals(s1);
                    } else { //不用校验
                        ret = true;
                    }
                    break;
                }

            }
        }

        return ret;
    }
}
