/*
 * Tracks the download and unzip state of each animation lesson. An Info is built from a class
 * record, and the lesson zip is looked up in the material folder under the main url's file name
 * first and then the backup's. The zip's MD5 is checked, after which the zip is unzipped, reported
 * as ready, or reported as needing a download. Downloads run through IDownload with this manager
 * as the listener, and its progress, error and onComplete callbacks update classInfoStatusMap,
 * keyed by classId, and notify the single registered status listener.
 * MyH5ClassSourceStatusListener turns those statuses into TeachingActivity actions, including
 * starting the download itself, so one process-wide instance holds all this state.
 */
package com.vellerel.landiclassplatform.global.h5;

import android.content.Context;
import android.text.TextUtils;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.TeachingActivity;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.entity.CommonAnimationCourse;
import com.vellerel.landiclassplatform.entity.CommonMaterialEntity;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.global.download.h5.DownloadListener;
import com.vellerel.landiclassplatform.global.download.h5.IDownload;
import com.vellerel.landiclassplatform.global.download.h5.WebH5Download;
import com.vellerel.landiclassplatform.global.threads.ExecutorsHelper;
import com.vellerel.landiclassplatform.message.msgManager.MsgFactory;
import com.vellerel.landiclassplatform.message.msgManager.MsgManager;
import com.vellerel.landiclassplatform.utils.DownloadUtil;
import com.vellerel.landiclassplatform.utils.FileUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * description:管理类型为web_h5_class的动画课 的下载、解压、解压包的管理
 */
public class WebH5ClassManager implements DownloadListener<WebH5ClassManager.Info> {

  private static final String TAG = "WebH5ClassManager";

  /**
   * Carries one lesson through checkFile, the downloader callbacks and the listener; url is the
   * address currently being tried and switches from mainUrl to backUrl after a first failure,
   * which error relies on.
   */
  public static class Info {
    public String fileTag;//文件标记，取值为classId
    public String classId;//用来和classId比对的‘key’
    public String md5;//动画课主资源的md5值，用来做资源校验
    public String sha1;//保留字段
    public String mainUrl;//主地址
    public String backUrl;//备用地址
    public String url;//加载文件的地址
    public String mid;//动画课ID
    public double progress;//当前动画课累计下载进度
    public boolean isNoBackUrl;//标记无备用地址
    public boolean isNoUrl;//标记无主、备用地址

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder("Info{");
      sb.append("fileTag='").append(fileTag).append('\'');
      sb.append(", classId='").append(classId).append('\'');
      sb.append(", md5='").append(md5).append('\'');
      sb.append(", sha1='").append(sha1).append('\'');
      sb.append(", mainUrl='").append(mainUrl).append('\'');
      sb.append(", backUrl='").append(backUrl).append('\'');
      sb.append(", url='").append(url).append('\'');
      sb.append(", mid='").append(mid).append('\'');
      sb.append(", progress=").append(progress);
      sb.append(", isNoBackUrl=").append(isNoBackUrl);
      sb.append(", isNoUrl=").append(isNoUrl);
      sb.append('}');
      return sb.toString();
    }

  }

  /**
   * id key （classId） val key （status）
   */
  private Map<String, Integer> classInfoStatusMap = new ConcurrentHashMap<>();
  private Map<String, String> h5ClassDownloadMap = new ConcurrentHashMap<>();

  /**
   * 管理下载的对象
   */
  private IDownload<Info> mH5Download = new WebH5Download();

  /**
   * 动画课ID （mid key） 解压文件夹路径（val）
   */
  private final Map<String, String> mMap = new ConcurrentHashMap<>();
  /**
   * Only one listener is held at a time, and every status change for any class goes to it, so the
   * listener filters by classId itself.
   */
  public H5ClassSourceStatusListener mH5ClassSourceStatusListener;
  /**
   * Used only by checkClassHtmlData, so dist checks run one at a time off the calling thread.
   */
  private final ExecutorService mSingleExecutors = ExecutorsHelper.getInstance().createSingleExecutors();
  private MyH5ClassSourceStatusListener mMyH5ClassSourceStatusListener;

  /**
   * Every progress event marks the class as downloading, which is what stops
   * checkAndDownloadMaterialFile from starting a second download; info.progress is updated only
   * while a listener is set, and the listener reads it from there.
   */
  @Override
  public void progress(Info info, double progress) {
    classInfoStatusMap.put(info.classId, H5ClassSourceStatusListener.Status.downloading);
    if (mH5ClassSourceStatusListener != null) {
      info.progress = progress;
      mH5ClassSourceStatusListener.onStatus(info,
          H5ClassSourceStatusListener.Status.downloading,
          progress);
    }
  }

  @Override
  public void error(Info info, Throwable e) {

    // Deleting the partial file under the main url's name keeps a later checkFile from finding it.
    // When fixInfo copied the backup into mainUrl because only the backup was given, isNoBackUrl
    // is set, so the first failure already ends in downloadFail.
    if (info.mainUrl.equals(info.url)) { //主地址和url 一样证明刚开始下载失败
      LogUtil.w(TAG, "className:WebH5ClassManager methodName:error 使用备用地址");
      File file = new File(DirectoryConfig.DIR_WEB_H5_CLASS_TEACHING_MATERIAL,
          FileUtil.getFileNameByUrlWithExtension(info.url));
      FileUtil.deleteFile(file);
      info.url = info.backUrl;
      if (info.isNoBackUrl) {
        LogUtil.i(TAG, "className:WebH5ClassManager methodName:error 主地址下载失败,没用备用地址");
        setDownloadStatus(info, H5ClassSourceStatusListener.Status.downloadFail);
      } else {
        downloadFile(info, info.url);
      }
    } else {//主和备用都下载失败
      LogUtil.i(TAG, "className:WebH5ClassManager " +
          "methodName:error 主地址和备用地址都下载失败");
      setDownloadStatus(info, H5ClassSourceStatusListener.Status.downloadFail);
    }
    LogUtil.e(TAG, "className:WebH5ClassManager " +
        "methodName:" + "info:" + info.toString() + "\terror:" + LogUtil.getStackTraceString(e));
  }

  /**
   * 判断当前是否在动画课教学模式，如果是动画课教学模式，检查并下载动画教材
   *
   * @param context
   * @param classInfo
   */
  public void checkAndDownloadMaterialFile(Context context, CommonResultEntity classInfo) {

    // A null class record, or a context other than TeachingActivity, does nothing.
    if (classInfo == null) {
      return;
    }
    if (context instanceof TeachingActivity) {
      TeachingActivity activity = (TeachingActivity) context;
      LogUtil.i(TAG,
          "className:WebH5ClassManager methodName:checkAndDownloadMaterialFile" + "\thasH5:" + activity.hasH5());
      Integer integer = getInstance().getClassInfoStatusMap().get(classInfo.id);
      MyH5ClassSourceStatusListener myH5ClassSourceStatusListener =
          new MyH5ClassSourceStatusListener(context, classInfo);
      // The listener is replaced before the status check, so a download already in progress
      // reports its progress to the current activity.
      setH5ClassSourceStatusListener(myH5ClassSourceStatusListener);
      // The null check is needed because comparing a null Integer with an int would unbox it and
      // throw; a class never seen gets null here and goes to the file check.
      if (integer != null && integer == H5ClassSourceStatusListener.Status.downloading) {
        activity.showH5Notice("动画课程正在下载中。。。");
        LogUtil.i(TAG,
            "className:WebH5ClassManager " +
                "methodName:checkAndDownloadMaterialFile\t 当前正在下载h5动画教材");
      } else {
        createInfoAndCheckFile(classInfo);
      }
    }
  }

  public void createInfoAndCheckFile(CommonResultEntity classInfo) {
    // The check starts from mainUrl, which fixInfo may already have replaced with the backup
    // address.
    Info info = createInfoViaData(classInfo);
    checkFile(info, info.mainUrl);
  }

  /**
   * Dereferences classInfo.material and its animation_course directly, so both must be non-null.
   */
  private Info createInfoViaData(CommonResultEntity classInfo) {
    Info info = new Info();
    String id = classInfo.id;
    info.classId = id;
    CommonMaterialEntity materialEntity = classInfo.material;
    String mid = materialEntity.mid;
    info.mid = mid;
    info.fileTag = classInfo.id;
    CommonAnimationCourse animationCourse = materialEntity.animation_course;
    info.md5 = animationCourse.file_md5;
    info.mainUrl = animationCourse.main_url;
    info.backUrl = animationCourse.backup_url;
    // Starting url at mainUrl is what lets error tell a first failure from a backup failure.
    info.url = info.mainUrl;
    fixInfo(info);

    LogUtil.i(TAG,
        "className:WebH5ClassManager methodName:createInfoViaData\t" + "info:" + info.toString());
    return info;
  }

  /**
   * 暂停所有的下载并清空下载状态
   */
  public void resetStatus() {
    // pauseAll pauses every FileDownloader task in the process, not just the lesson downloads.
    FileDownloader.getImpl().pauseAll();

    // With the map cleared, the next check works only from the files on disk.
    Map<String, Integer> map = classInfoStatusMap;
    if (map != null) {
      map.clear();
    }
  }

  public void createDirectory() {
    File directory = new File(DirectoryConfig.DIR_WEB_H5_CLASS_TEACHING_MATERIAL);
    if (!directory.exists() && !directory.isDirectory()) {
      // mkdirs also creates missing parent folders; its result is only logged.
      boolean mkdirs = directory.mkdirs();//创建多层目录，成功返回true
      LogUtil.i(TAG, "className:WebH5ClassManager" +
          " methodName:createDirectory:" + mkdirs);
    }
  }

  /**
   * The holder class creates INSTANCE when getInstance first touches it, and the JVM makes that
   * class initialisation thread-safe.
   */
  private static class Singleton {
    private static final WebH5ClassManager INSTANCE = new WebH5ClassManager();
  }

  private WebH5ClassManager() {
  }


  public static WebH5ClassManager getInstance() {
    return Singleton.INSTANCE;
  }

  public void init() {
    createDirectory();
  }

  /**
   * 校验sd卡中的dist资源与assets中的是否一致，不一致则重新拷贝
   */
  public void checkClassHtmlData() {

    mSingleExecutors.execute(new Runnable() {
      @Override
      public void run() {
        LogUtil.i(TAG, "className:WebH5ClassManager methodName:run h5资源校验开始");
        // One combined MD5 of the assets dist tree is compared with the copy in storage, and any
        // difference causes the copy to be cleared and copied again in full.
        String assetsAllContentMd5 = FileUtil.getAssetsAllContentMd5("dist");
        String assetsAllContentMd51 = DirectoryConfig.DIR_WEB_H5_CLASS_FILE + "dist" + File.separator;
        String sdCardAllContentMd5 = FileUtil.getSDCardAllContentMD5(assetsAllContentMd51, DirectoryConfig.DIR_WEB_H5_CLASS_FILE);
        if (!assetsAllContentMd5.equals(sdCardAllContentMd5)) {
          LogUtil.i(TAG, "className:WebH5ClassManager methodName:run dist文件不完整，需要重新拷贝内容");
          File file = new File(assetsAllContentMd51);
          FileUtil.deleteFileKeepDir(file);
          // A failed copy is only logged and is not retried here.
          boolean flag = FileUtil.copyFileOrDirToSDCard("dist", DirectoryConfig.DIR_WEB_H5_CLASS_FILE);
          if (!flag) {
            LogUtil.e(TAG, "className:WebH5ClassManager methodName:run 拷贝失败");
          }
        } else {
          LogUtil.i(TAG, "className:WebH5ClassManager methodName:run dist文件完整");
        }
        LogUtil.i(TAG, "className:WebH5ClassManager methodName:run h5资源校验结束");
      }
    });
  }

  /**
   * setDownloadStatus always passes progress 0, so progress carries a value only with the
   * downloading state.
   */
  public interface H5ClassSourceStatusListener {

    /**
     * 下载状态
     */
    @interface Status {

      /**
       * The shown code tests these values with == as single states, never combining them as flags.
       */
      int download = 0x01;
      int downloading = 0x02;
      int downloaded = 0x04;
      int downloadFail = 0x08;
    }


    /**
     * 根据state 的值回调状态
     */
    void onStatus(Info info, @Status int state, double progress);
  }

  /**
   * The key is the mid. The result is null until an unzip has succeeded in this
   * process, because mMap lives only in memory.
   */
  public String getFileDirViaMid(String mid) {
    return mMap.get(mid);
  }

  /**
   * An empty url returns without changing the status, so the map keeps whatever progress last
   * wrote.
   */
  @Override
  public void onComplete(Info info) {
    String url = info.url;
    if (TextUtils.isEmpty(url)) {
      return;
    }
    //解压文件路径
    String directoryFile = DirectoryConfig.DIR_WEB_H5_CLASS_TEACHING_MATERIAL + info.mid + File.separator;
    File oldFile = new File(directoryFile);
    // The old extracted folder is removed first so files from an earlier package do not mix with
    // the new ones.
    FileUtil.deleteFileAndDir(oldFile);
    boolean state = unzipFile(info, url);
    if (state) {
      classInfoStatusMap.put(info.classId, H5ClassSourceStatusListener.Status.downloaded);
    }
    LogUtil.i(TAG, "className:WebH5ClassManager methodName:onComplete 解压结果:" + state);
  }

  /**
   * 解压文件
   */
  private boolean unzipFile(Info info, String url) {
    // The zip is found by the file name derived from the url, the same name checkFile and error
    // use, so all three must agree with where the downloader writes.
    String currentFileName = FileUtil.getFileNameByUrlWithExtension(url);//md5后的文件名称
    File mDownloadFile = new File(DirectoryConfig.DIR_WEB_H5_CLASS_TEACHING_MATERIAL
        , currentFileName);
    try {
      FileInputStream inputStream = new FileInputStream(mDownloadFile);
      //动画课id
      String fileDirectory = info.mid;
      //解压文件路径
      String filePath = DirectoryConfig.DIR_WEB_H5_CLASS_TEACHING_MATERIAL + fileDirectory;
      LogUtil.i(TAG, "className:WebH5ClassManager" +
          " methodName:onComplete" +
          " fileDirectory:" + fileDirectory +
          " targetDirectoryPath:" + filePath +
          " url:" + url);
      // The target is the material folder plus mid with no trailing separator, the same path
      // verifyFile inspects.
      FileUtil.unzip(inputStream, new File(filePath));
      // Only a successful unzip records the folder, which is what getFileDirViaMid returns.
      mMap.put(info.mid, filePath);
      // The downloaded status makes MyH5ClassSourceStatusListener call loadH5 on the activity.
      setDownloadStatus(info, H5ClassSourceStatusListener.Status.downloaded);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      // A half-extracted directory would count as downloaded in verifyFile.
      FileUtil.deleteFileAndDir(new File(DirectoryConfig.DIR_WEB_H5_CLASS_TEACHING_MATERIAL + info.mid));
      // A downloadFail status makes the listener switch the activity to the PDF material view.
      setDownloadStatus(info, H5ClassSourceStatusListener.Status.downloadFail);
      LogUtil.e(TAG, "className:WebH5ClassManager methodName:onComplete " + "e:" + LogUtil.getStackTraceString(e));
      return false;
    }
  }

  /**
   * 下载资源文件
   *
   * @param url 文件下载地址
   */
  public void downloadFile(Info info, String url) {
    LogUtil.i(TAG, "className:WebH5ClassManager methodName:downloadFile url:" + url);
    doDownload(info, url);
  }

  /**
   * 判断动画课是否已下载且校验通过，否则换地址或准备下载
   *
   * @param url
   */
  public void checkFile(Info info, String url) {
    // With no address at all only the map is updated, and the listener is not called.
    if (info.isNoUrl) {
      LogUtil.e(TAG, "className:WebH5ClassManager methodName:checkFile 当前没有主地址和备用地址");
      classInfoStatusMap.put(info.classId, H5ClassSourceStatusListener.Status.downloadFail);
      return;
    }
    String currentFileName = FileUtil.getFileNameByUrlWithExtension(url);
    LogUtil.i(TAG, "className:WebH5ClassManager " + "methodName:checkFile:" + currentFileName);


    File mDownloadFile = new File(DirectoryConfig.DIR_WEB_H5_CLASS_TEACHING_MATERIAL
        , currentFileName);
    // A missing zip, or a folder with that name, moves on to the backup address or to a download
    // request.
    if (!mDownloadFile.exists() || mDownloadFile.isDirectory()) {
      changeFileAndDownload(info, url);
    } else {
      LogUtil.i(TAG, "className:WebH5ClassManager " +
          "methodName:checkFile" +
          " verify file");
      // True means the MD5 matched; verifyFile has then already unzipped or reported downloaded,
      // and unzipFile reports its own outcome.
      boolean verify = verifyFile(info, url, mDownloadFile);
      if (!verify) {
        changeFileAndDownload(info, url);
      }
    }
  }

  /**
   * 修复一下只有备用地址没有主地址的情况.
   *
   * @param info
   */
  private void fixInfo(Info info) {
    // Examples: main and backup both empty set isNoUrl; main empty and backup "b" set mainUrl and
    // url to "b" with isNoBackUrl; main "a" with backup empty or "a" sets isNoBackUrl; main "a"
    // with backup "b" sets no flag.
    String mainUrl = info.mainUrl;
    String backUrl = info.backUrl;
    if (TextUtils.isEmpty(mainUrl)) {//主地址为空
      if (TextUtils.isEmpty(backUrl)) {//备用地址为空
        info.isNoUrl = true;
      } else {
        info.url = backUrl;
        info.mainUrl = backUrl;
        info.isNoBackUrl = true;
      }
      return;
    }
    if (TextUtils.isEmpty(backUrl)) {
      info.isNoBackUrl = true;
    } else {
      if (mainUrl.equals(backUrl)) {
        info.isNoBackUrl = true;
      }
    }
  }

  /**
   * 当前地址是主地址，准备下载备用地址,当前地址是备用地址，修改下载状态为"准备下载"
   *
   * @param info
   * @param url
   */
  private void changeFileAndDownload(Info info, String url) {
    // Trace with distinct main A and backup B, both zips missing: the A check calls checkFile for
    // B, whose missing zip gives the download status, and the listener then downloads again from
    // the start address.
    if (info.isNoBackUrl) {
      setDownloadStatus(info, H5ClassSourceStatusListener.Status.download);
      return;
    }
    if (url.equals(info.mainUrl)) {
      checkFile(info, info.backUrl);
    }
    if (url.equals(info.backUrl)) {
      setDownloadStatus(info, H5ClassSourceStatusListener.Status.download);
    }
  }

  /**
   * The map is written before the listener is told, so a listener that reads the map sees the new
   * state.
   */
  private void setDownloadStatus(Info info, int state) {
    classInfoStatusMap.put(info.classId, state);
    if (mH5ClassSourceStatusListener != null) {
      mH5ClassSourceStatusListener.onStatus(info, state, 0d);
    }
  }

  /**
   * 校验文件md5的值
   *
   * @param url
   * @param downloadFile
   */
  private boolean verifyFile(Info info, String url, File downloadFile) {


    // The check passes only for a non-empty MD5 equal to info.md5, and String.equals is
    // case-sensitive, so both must use the same hex form.
    String fileMd5Value = FileUtil.fileToMD5(downloadFile.getAbsolutePath());//当前文件的真实md5
    LogUtil.i(TAG, "className:WebH5ClassManager " +
        "methodName:verifyFile" +
        " fileMd5Value:" + fileMd5Value);
    // The path is the directory plus mid, where unzipFile extracts. For example, mid 42 gives
    // "42". An empty directory or a plain file there leads to an unzip, and a
    // non-empty directory counts as downloaded.
    String directoryFile = DirectoryConfig.DIR_WEB_H5_CLASS_TEACHING_MATERIAL + info.mid;
    File directoryFileD = new File(directoryFile);
    boolean checkResult = !TextUtils.isEmpty(fileMd5Value) && fileMd5Value.equals(info.md5);
    if (checkResult) {
      // A matching zip is unzipped unless a non-empty folder for the mid already exists; a plain
      // file in that place is deleted before unzipping.
      if (directoryFileD.exists()) {
        if (directoryFileD.isDirectory()) {// 是文件夹
          File[] files = directoryFileD.listFiles();
          if (files.length == 0) {
            unzipFile(info, url);
          } else {
            setDownloadStatus(info, H5ClassSourceStatusListener.Status.downloaded);
          }
        } else {
          FileUtil.deleteFile(directoryFileD);
          unzipFile(info, url);
        }
      } else {
        unzipFile(info, url);
      }
      return true;
    } else {
      // On a mismatch the zip is discarded and false returned, so the caller falls back to the
      // backup address or to a download.
      FileUtil.deleteFile(downloadFile);
      FileUtil.deleteFile(directoryFileD);
      return false;
    }
  }

  /**
   * 下载文件
   */
  private void doDownload(Info info, String content) {
    LogUtil.i(TAG, "className:WebH5ClassManager methodName:doDownload content" + info.toString());
    // Setting the listener on each call makes sure this manager receives progress, error and
    // onComplete for the new download.
    mH5Download.setDownloadListener(this);
    mH5Download.download(info, content, DirectoryConfig.DIR_WEB_H5_CLASS_TEACHING_MATERIAL);
  }

  public void setH5ClassSourceStatusListener(H5ClassSourceStatusListener listener) {
    mH5ClassSourceStatusListener = listener;
  }

  public Map<String, Integer> getClassInfoStatusMap() {
    return classInfoStatusMap;
  }

  /**
   * Clears statuses like resetStatus but leaves running downloads going.
   */
  public void clear() {
    Map<String, Integer> map = classInfoStatusMap;
    if (map != null) {
      map.clear();
    }
  }


  /**
   * Inner, non-static class, so it can call createInfoViaData and downloadFile on the manager; it
   * keeps the activity Context that was given when the check started.
   */
  public class MyH5ClassSourceStatusListener implements WebH5ClassManager.H5ClassSourceStatusListener {
    private Context mContext;
    private CommonResultEntity mClassInfo;

    public MyH5ClassSourceStatusListener(Context context, CommonResultEntity classInfo) {
      mContext = context;
      mClassInfo = classInfo;
    }

    @Override
    public void onStatus(Info info, @Status int state, double progress) {
      if (mClassInfo == null) {
        return;
      }
      if (mContext instanceof TeachingActivity) {
        TeachingActivity activity = (TeachingActivity) mContext;
        if (!TextUtils.isEmpty(mClassInfo.id)) {
          // Events for other classes are ignored, because the one registered listener receives the
          // status of every class.
          if (mClassInfo.id.equals(info.classId)) {
            if (state == Status.downloading) {
              // For progress 37.5 the notice reads "动画课程下载进度37.50%".
              activity.showH5Notice(MessageFormat.format("动画课程下载进度{0}%",
                  String.format(Locale.CHINA, "%.2f", info.progress)));
            } else if (state == Status.downloaded) {
              LogUtil.i(TAG, "className:MyH5ClassSourceStatusListener " +
                  "methodName:onStatus" +
                  "  Status.downloaded");
              activity.loadH5();
            } else if (state == Status.downloadFail) {
              LogUtil.i(TAG, "className:MyH5ClassSourceStatusListener " +
                  "methodName:onStatus" +
                  " Status.downloadFail");
              activity.setPdfMaterialUI();
              activity.dismissH5Notice();
              MsgManager.getInstance().sendMsg(MsgFactory.getInstance()
                  .classMaterialType("0"));
            } else if (state == Status.download) {
              LogUtil.i(WebH5ClassManager.TAG, "className:MyH5ClassSourceStatusListener " +
                  "methodName:onStatus" +
                  " Status.download");
              activity.showH5Notice(MyApplication.getInstance()
                  .getString(R.string.string_animation_prepare_download));
              // A fresh Info from the class record means the download starts at the start address,
              // main or else backup, whichever address the check ended on.
              Info in = createInfoViaData(mClassInfo);
              downloadFile(in, in.url);
            }
          }
        }
      }
    }
  }
}
