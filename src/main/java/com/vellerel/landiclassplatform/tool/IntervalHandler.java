/*
 * Collects Agora RTC samples between ticks and, on each tick, reduces them to one report per
 * metric, sent through LogUtil's data util under the class id. The metrics are volume, audio
 * quality, network quality and CPU usage. The setters feed per-tick buffers and are synchronized
 * with onIntervalBack, so a report never reads a buffer mid-append. send() queues the first tick,
 * and each handled message queues the next until stop(); setId should run first so uids can be
 * matched. Volume and CPU buffers are reset after each report, while the per-uid audio and network
 * maps are kept across ticks.
 */
package com.vellerel.landiclassplatform.tool;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.vellerel.landiclassplatform.entity.DataAgoraVolumeEntity;
import com.vellerel.landiclassplatform.entity.DataAudioQualityAverageEntity;
import com.vellerel.landiclassplatform.entity.DataAudioQualityEntity;
import com.vellerel.landiclassplatform.entity.DataCpuUsageAverageEntity;
import com.vellerel.landiclassplatform.entity.DataCpuUsageEntity;
import com.vellerel.landiclassplatform.entity.DataNetworkQualityAverageEntity;
import com.vellerel.landiclassplatform.entity.DataNetworkQualityEntity;
import com.vellerel.landiclassplatform.entity.DataRtcTimeEntity;
import com.vellerel.landiclassplatform.entity.DataUserAgoraVolumeEntity;
import com.vellerel.landiclassplatform.utils.ConvertUtils;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class IntervalHandler extends Handler {
  /**
   * Message code used both to queue ticks and, in stop(), to remove them.
   */
  public int mWhat = 0;
  public IntervalListener mIntervalListener;
  /**
   * Tick period in milliseconds, changed by setInterval; a tick already queued keeps the delay it
   * was queued with.
   */
  public long mDefaultInterval = 10 * 1000L;
  /**
   * Baseline for the listener; only send() resets it, so the listener gets time since start, not
   * since the last tick.
   */
  public long mLastTime = SystemClock.elapsedRealtime();
  private String mOtherId, mTeacherId, mClassId;
  /**
   * Raw volume samples for the current tick: filled by setAgoraVolume, read and cleared by
   * intervalVolume.
   */
  private DataRtcTimeEntity mDataRtcTimeEntity;
  /**
   * When true, the third participant's volume is left out of the report.
   */
  private boolean mIsOneToOne;

  public IntervalHandler(boolean isOneToOne) {
    mIsOneToOne = isOneToOne;
    mDataCpuUsageEntity = new DataCpuUsageEntity();
    mAudioMap = new ArrayMap<>();
    mAudioAverageMap = new ArrayMap<>();
    mNetworkMap = new ArrayMap<>();
    mNetworkAverageMap = new ArrayMap<>();
  }

  /**
   * The teacher and other ids are compared with String.valueOf of Agora int uids, so they must be
   * decimal uid strings to match.
   */
  public void setId(String classId, String teacherId, String otherId) {
    mClassId = classId;
    mTeacherId = teacherId;
    mOtherId = otherId;
  }

  //define interface
  public interface IntervalListener {
    void interval(long value);
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    // Queuing the next tick before doing the work keeps the period measured from the start of each
    // tick.
    sendEmptyMessageDelayed(mWhat, mDefaultInterval);
    if (mIntervalListener != null) {
      long currentTime = SystemClock.elapsedRealtime();
      // Worked example: with a 10 s period the listener gets about 10000, then 20000, then 30000,
      // because mLastTime is not advanced here.
      mIntervalListener.interval(currentTime - mLastTime);
    }
    onIntervalBack();
  }

  /*
   * 统计一次时间
   */
  private synchronized void onIntervalBack() {
    intervalVolume();
    intervalQuality();
    intervalNetWork();
    intervalCpuUsage();
  }

  /*
   * 统计声音
   */
  private void intervalVolume() {
    // Still null if no volume callback came before the first tick; an empty entity makes every
    // volume report 0.
    if (mDataRtcTimeEntity == null) {
      LogUtil.e("TimeLimitManager", "data rtc time entity is null");
      mDataRtcTimeEntity = new DataRtcTimeEntity();
    }
    DataAgoraVolumeEntity entity = new DataAgoraVolumeEntity();
    ArrayMap<String, DataUserAgoraVolumeEntity> userMap = new ArrayMap<>();
    List<Integer> totalVolumeList = mDataRtcTimeEntity.totalVolume;
    List<Integer> teacherVolumeList = mDataRtcTimeEntity.teacherList;
    List<Integer> myVolumeList = mDataRtcTimeEntity.meList;
    List<Integer> otherVolumeList = mDataRtcTimeEntity.otherList;
    totalVolume(entity, totalVolumeList);
    peopleVolume(userMap, teacherVolumeList, mTeacherId, true);
    // The local user is looked up in the profile because saveUserVolume files Agora's local uid
    // "0" under meList.
    peopleVolume(userMap, myVolumeList, UserProfileManger.getInstance().getId(), false);
    if (!mIsOneToOne) {
      peopleVolume(userMap, otherVolumeList, mOtherId, false);
    }
    entity.user = userMap;
    // Reset after the report is built, so the next tick only covers samples from its own period.
    mDataRtcTimeEntity.clear();
    LogUtil.getDataUtil().dataAgoraVolume(mClassId, entity);
  }


  /*
   * 总音量统计
   */
  private void totalVolume(DataAgoraVolumeEntity entity, List<Integer> totalVolumeList) {
    // The reported total is the peak sample, e.g. [3, 40, 12] gives 40; null or empty gives 0.
    if (totalVolumeList == null || totalVolumeList.size() == 0) {
      entity.totalVolume = 0;
      return;
    }
    Integer temp = totalVolumeList.get(0);
    for (Integer item : totalVolumeList) {
      if (item > temp) {
        temp = item;
      }
    }
    entity.totalVolume = temp;
  }

  /**
   * Records the peak volume for one person, typed 2 for teacher and 1 otherwise. An entry is put
   * even with no samples (volume 0), and equal ids overwrite each other in userMap.
   */
  private void peopleVolume(ArrayMap<String, DataUserAgoraVolumeEntity> userMap,
      List<Integer> volumeList, String id, boolean isTeacher) {
    DataUserAgoraVolumeEntity entity = new DataUserAgoraVolumeEntity();
    entity.type = isTeacher ? 2 : 1;
    if (volumeList == null || volumeList.size() == 0) {
      entity.volume = 0;
      userMap.put(id, entity);
      return;
    }
    Integer temp = volumeList.get(0);
    for (Integer item : volumeList) {
      if (item > temp) {
        temp = item;
      }
    }
    entity.volume = temp;
    userMap.put(id, entity);
  }

  /**
   * Called per Agora volume callback: appends the mixed total and routes each speaker's volume to
   * its list.
   */
  public synchronized void setAgoraVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers,
      int totalVolume) {
    if (mDataRtcTimeEntity == null) {
      mDataRtcTimeEntity = new DataRtcTimeEntity();
    }
    mDataRtcTimeEntity.totalVolume.add(totalVolume);
    for (IRtcEngineEventHandler.AudioVolumeInfo speaker : speakers) {
      saveUserVolume(speaker, mDataRtcTimeEntity);
    }
  }

  private void saveUserVolume(IRtcEngineEventHandler.AudioVolumeInfo speaker,
      DataRtcTimeEntity entity) {
    String uid = String.valueOf(speaker.uid);
    if (TextUtils.isEmpty(uid)) {
      LogUtil.d("TimeLimitManager", "user volume uid is null");
      return;
    }
    int volume = speaker.volume;
    // The order of checks is teacher, then local "0", then other; a uid matching none of these is
    // dropped.
    if (TextUtils.equals(mTeacherId, uid)) {
      entity.teacherList.add(volume);
      return;
    }
    if ("0".equals(uid)) {
      entity.meList.add(volume);
      return;
    }
    if (TextUtils.equals(mOtherId, uid)) {
      entity.otherList.add(volume);
    }
  }

  /*
   * 音频质量
   */
  private ArrayMap<String, DataAudioQualityEntity> mAudioMap;
  private ArrayMap<String, DataAudioQualityAverageEntity> mAudioAverageMap;

  /**
   * Builds one entry per uid seen so far, typed 2 for the teacher, and reduces each list with
   * ConvertUtils. The map is sent even when empty.
   */
  private void intervalQuality() {
    if (mAudioMap == null) {
      mAudioMap = new ArrayMap<>();
    }
    if (mAudioAverageMap == null) {
      mAudioAverageMap = new ArrayMap<>();
    }
    // The average map is reused across ticks, so it is emptied first to drop entries from the
    // previous report.
    mAudioAverageMap.clear();
    for (Map.Entry<String, DataAudioQualityEntity> item : mAudioMap.entrySet()) {
      DataAudioQualityAverageEntity averageEntity = new DataAudioQualityAverageEntity();
      String uid = item.getKey();
      if (TextUtils.equals(uid, mTeacherId)) {
        averageEntity.type = 2;
      } else {
        averageEntity.type = 1;
      }
      DataAudioQualityEntity dataAudioQualityEntity = item.getValue();
      List<Integer> qualityList = dataAudioQualityEntity.qualityList;
      List<Integer> delayList = dataAudioQualityEntity.delayList;
      List<Integer> lostList = dataAudioQualityEntity.lostList;
      averageEntity.delay = ConvertUtils.getLastItem(delayList);
      averageEntity.lost = ConvertUtils.getLastItem(lostList);
      averageEntity.quality = ConvertUtils.getLastItem(qualityList);
      // Agora's local uid "0" is replaced with the profile id so the report names the local user.
      mAudioAverageMap.put("0".equals(uid) ? UserProfileManger.getInstance().getId() : uid,
          averageEntity);
    }
    LogUtil.getDataUtil().dataAudioQuality(mClassId, mAudioAverageMap);
  }

  /**
   * Same per-uid pass as intervalQuality, but for transmit and receive network quality.
   */
  private void intervalNetWork() {
    if (mNetworkMap == null) {
      mNetworkMap = new ArrayMap<>();
    }
    if (mNetworkAverageMap == null) {
      mNetworkAverageMap = new ArrayMap<>();
    }
    mNetworkAverageMap.clear();
    for (Map.Entry<String, DataNetworkQualityEntity> item : mNetworkMap.entrySet()) {
      DataNetworkQualityAverageEntity averageEntity = new DataNetworkQualityAverageEntity();
      String uid = item.getKey();
      if (TextUtils.equals(uid, mTeacherId)) {
        averageEntity.type = 2;
      } else {
        averageEntity.type = 1;
      }
      DataNetworkQualityEntity networkQuality = item.getValue();
      List<Integer> txQuality = networkQuality.txQuality;
      List<Integer> rxQuality = networkQuality.rxQuality;
      averageEntity.tx_quality = ConvertUtils.getLastItem(txQuality);
      averageEntity.rx_quality = ConvertUtils.getLastItem(rxQuality);
      mNetworkAverageMap.put("0".equals(uid) ? UserProfileManger.getInstance().getId() : uid,
          averageEntity);
    }
    LogUtil.getDataUtil().dataNetWorkQuality(mClassId, mNetworkAverageMap);
  }

  /*
   * cpu占比
   */

  private DataCpuUsageEntity mDataCpuUsageEntity;

  /**
   * The null branch reports 0.0 for both values; otherwise each list is reduced with ConvertUtils
   * and then reset after sending.
   */
  private void intervalCpuUsage() {
    DataCpuUsageAverageEntity entity = new DataCpuUsageAverageEntity();
    if (mDataCpuUsageEntity == null) {
      entity.app_usage = 0.0;
      entity.total_usage = 0.0;
      LogUtil.getDataUtil().dataCpuUsage(mClassId, entity);
      return;
    }
    List<Double> totalUsage = mDataCpuUsageEntity.totalUsage;
    List<Double> appUsage = mDataCpuUsageEntity.appUsage;
    entity.total_usage = ConvertUtils.getSortListMinDouble(totalUsage);
    entity.app_usage = ConvertUtils.getSortListMinDouble(appUsage);
    LogUtil.getDataUtil().dataCpuUsage(mClassId, entity);
    mDataCpuUsageEntity.clear();
  }

  /**
   * A null unit leaves the period unchanged; for example (SECONDS, 5) sets 5000 ms.
   */
  public void setInterval(TimeUnit unit, long interval) {
    if (unit == null) {
      return;
    }
    mDefaultInterval = unit.toMillis(interval);
  }

  /**
   * 存储音频质量数值
   */
  public synchronized void setAudioQuality(int uid, int quality, short delay, short lost) {
    if (mAudioMap == null) {
      mAudioMap = new ArrayMap<>();
    }
    String key = String.valueOf(uid);
    DataAudioQualityEntity item;
    if (mAudioMap.containsKey(key)) {
      item = mAudioMap.get(key);
    } else {
      item = new DataAudioQualityEntity();
    }
    item.lostList.add((int) lost);
    item.delayList.add((int) delay);
    item.qualityList.add(quality);
    mAudioMap.put(key, item);
  }

  private ArrayMap<String, DataNetworkQualityEntity> mNetworkMap;
  private ArrayMap<String, DataNetworkQualityAverageEntity> mNetworkAverageMap;


  /**
   * Appends one receive and one transmit sample under the uid's key, creating the entry on first
   * sight.
   */
  public synchronized void setNetworkQuality(int uid, int txQuality, int rxQuality) {
    if (mNetworkMap == null) {
      mNetworkMap = new ArrayMap<>();
    }
    String key = String.valueOf(uid);
    DataNetworkQualityEntity item;
    if (mNetworkMap.containsKey(key)) {
      item = mNetworkMap.get(key);
    } else {
      item = new DataNetworkQualityEntity();
    }
    item.rxQuality.add(rxQuality);
    item.txQuality.add(txQuality);
    mNetworkMap.put(key, item);
  }

  /**
   * 存储cpu数值
   */
  public synchronized void setRtcStats(IRtcEngineEventHandler.RtcStats stats) {
    if (mDataCpuUsageEntity == null) {
      mDataCpuUsageEntity = new DataCpuUsageEntity();
    }
    if (stats == null) {
      mDataCpuUsageEntity.appUsage.add(0.0);
      mDataCpuUsageEntity.totalUsage.add(0.0);
      return;
    }
    mDataCpuUsageEntity.appUsage.add(stats.cpuAppUsage);
    mDataCpuUsageEntity.totalUsage.add(stats.cpuTotalUsage);
  }

  public void setIntervalListener(IntervalListener listener) {
    mIntervalListener = listener;
  }

  /**
   * Each call queues another self-repeating chain, so stop() should come before calling send()
   * again.
   */
  public void send() {
    mLastTime = SystemClock.elapsedRealtime();
    sendEmptyMessageDelayed(mWhat, mDefaultInterval);
  }

  /**
   * Only cancels pending ticks; buffered samples stay until the next report.
   */
  public void stop() {
    removeMessages(mWhat);
  }
}
