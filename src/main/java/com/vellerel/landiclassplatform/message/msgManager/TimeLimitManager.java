/*
 * Collects RTC statistics from Agora callbacks and hands out per-window summaries, and separately
 * limits how often a log key may print. The set* methods append samples to lists held by the one
 * shared instance. The matching get* methods turn those lists into entities keyed by user id: the
 * teacher id from setId gets type 2, everyone else type 1, and the local user (uid "0") is keyed
 * by the profile id. Volume and CPU samples are emptied on each read, while audio and network
 * samples keep accumulating. isNeedPrint keeps, per key, the last allowed time in milliseconds of
 * elapsed realtime.
 */
package com.vellerel.landiclassplatform.message.msgManager;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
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
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 用于限制一段时间内，只能打印一次信息
 */
public class TimeLimitManager {
    /**
     * Maps each log key to the elapsedRealtime stamp of its last allowed print; a new key starts
     * at 0, so its first check compares against the device uptime.
     */
    private final Map<String, Long> mTimeMap = new ArrayMap<>();

    private TimeLimitManager sInstance;

    /**
     * agora的音量信息
     */
    private DataRtcTimeEntity mDataRtcTimeEntity;

    /**
     * Created eagerly; setRtcStats appends to its two lists and getCpuUsageAverage reads and
     * empties them.
     */
    private DataCpuUsageEntity mDataCpuUsageEntity = new DataCpuUsageEntity();

    /**
     * 音频质量
     */
    private ArrayMap<String, DataAudioQualityEntity> mAudioMap = new ArrayMap<>();
    /**
     * Output of getAudioQualityAverage, cleared and refilled on each call, so a map returned
     * earlier changes under a caller that keeps it.
     */
    private ArrayMap<String, DataAudioQualityAverageEntity> mAudioAverageMap = new ArrayMap<>();

    /**
     * 网路质量
     */
    private ArrayMap<String, DataNetworkQualityEntity> mNetworkMap = new ArrayMap<>();
    /**
     * Reused output of getNetWorQualityAverage, with the same clear-and-refill behaviour as
     * mAudioAverageMap.
     */
    private ArrayMap<String, DataNetworkQualityAverageEntity> mNetworkAverageMap = new ArrayMap<>();


    private String mClassId;

    /**
     * 老师id
     */
    private String mTeacherId;
    /**
     * 会议中的其他人的id
     */
    private String mOtherId;

    private TimeLimitManager() {
    }


    /**
     * Returns the instance built by the holder class, which the JVM initialises on first access,
     * so all callers share one set of sample lists.
     */
    public static TimeLimitManager getInstance() {
        return Singleton.INSTANCE;
    }


    private static class Singleton {
        private static final TimeLimitManager INSTANCE = new TimeLimitManager();
    }

    /**
     * Volume samples are routed into the teacher, self and other lists against these ids at the
     * moment they arrive, so set them before setAgoraVolume runs; the quality summaries compare
     * against mTeacherId only when they are read.
     */
    public void setId(String classId, String teacherId, String otherId) {
        mClassId = classId;
        mTeacherId = teacherId;
        mOtherId = otherId;
    }

    /**
     * agora 音量获取
     *
     * @param infos 声音的回调
     */
    public void setAgoraVolume(IRtcEngineEventHandler.AudioVolumeInfo[] infos, int totalVolume) {
        // Created lazily on the first callback; until then getDataAgoraVolumeAverage returns null.
        if (mDataRtcTimeEntity == null) {
            mDataRtcTimeEntity = new DataRtcTimeEntity();
        }
        //总音量
        mDataRtcTimeEntity.totalVolume.add(totalVolume);
        // Each reported speaker is routed by uid, so one callback can add to several per-user
        // lists while totalVolume gets exactly one entry.
        for (IRtcEngineEventHandler.AudioVolumeInfo info : infos) {
            saveUserVolume(info, mDataRtcTimeEntity);
        }
    }

    /**
     * 保存用户所占音量
     *
     * @param info                音量大小
     * @param dataRtcTimeEntities 存取的实体
     */
    private void saveUserVolume(IRtcEngineEventHandler.AudioVolumeInfo info, DataRtcTimeEntity dataRtcTimeEntities) {
        String uId = String.valueOf(info.uid);
        if (TextUtils.isEmpty(uId)) {
            LogUtil.d("TimeLimitManager", "user volume uid is null");
            return;
        }
        int volume = info.volume;
        // The teacher check runs first, then the local "0", then the other participant, so a uid
        // equal to mTeacherId never lands in another list; a uid matching none of them is dropped.
        if (TextUtils.equals(mTeacherId, uId)) {
            dataRtcTimeEntities.teacherList.add(volume);
        } else if ("0".equals(uId)) {
            dataRtcTimeEntities.meList.add(volume);
        } else if (TextUtils.equals(mOtherId, uId)) {
            dataRtcTimeEntities.otherList.add(volume);
        }
    }

    /**
     * Each value in the result is the largest sample collected since the previous call, not a
     * mean. When isVoiceOpen is true, the other participant is left out. The samples are cleared
     * afterwards, so the next call starts a fresh window.
     */
    public DataAgoraVolumeEntity getDataAgoraVolumeAverage(boolean isVoiceOpen) {
        if (mDataRtcTimeEntity == null) {
            LogUtil.e("TimeLimitManager", "data rtc time entity is null");
            return null;
        }
        DataAgoraVolumeEntity dataAgoraVolumeEntity = new DataAgoraVolumeEntity();

        ArrayMap<String, DataUserAgoraVolumeEntity> userMap = new ArrayMap<>();

        List<Integer> totalVolumeList = mDataRtcTimeEntity.totalVolume;
        List<Integer> teacherVideoList = mDataRtcTimeEntity.teacherList;
        List<Integer> meVideoList = mDataRtcTimeEntity.meList;
        List<Integer> otherVideoList = mDataRtcTimeEntity.otherList;


        //每次上传都传所有得信息，所有需要对所有得数据进行全体获取最大值
        //总音量最大值
        totalVolume(dataAgoraVolumeEntity, totalVolumeList);


        //老师音量
        peopleVolume(userMap, teacherVideoList, mTeacherId, true);
        //获取自己的音量
        peopleVolume(userMap, meVideoList, UserProfileManger.getInstance().getId(), false);
        //获取其他人的音量值
        if (!isVoiceOpen) {
            peopleVolume(userMap, otherVideoList, mOtherId, false);
        }


        // Entries are put in the order teacher, self, other, so if two of those ids are equal, the
        // later entry overwrites the earlier one.
        dataAgoraVolumeEntity.user = userMap;
        //数据清理
        mDataRtcTimeEntity.clear();
        return dataAgoraVolumeEntity;
    }

    /**
     * 保存人员的音量
     *
     * @param userMap        传输的map
     * @param volumeList     音量list
     * @param uId            用户id
     * @param isTeacher      是否是老师，老师为2，其他为1
     */
    private void peopleVolume(ArrayMap<String, DataUserAgoraVolumeEntity> userMap, List<Integer> volumeList, String uId, boolean isTeacher) {
        // Builds one entry whose volume is the largest sample, or 0 for a null or empty list; for
        // example, samples [3, 9, 4] give 9. The entry is stored under uId and replaces any
        // earlier entry with that key.
        DataUserAgoraVolumeEntity dataUserAgoraVolumeEntity = new DataUserAgoraVolumeEntity();
        dataUserAgoraVolumeEntity.type = isTeacher ? 2 : 1;
        if (volumeList == null || volumeList.size() == 0) {
            dataUserAgoraVolumeEntity.volume = 0;
        } else {
            Integer max = volumeList.get(0);
            for (Integer integer : volumeList) {
                if (integer > max) {
                    max = integer;
                }
            }
            dataUserAgoraVolumeEntity.volume = max;
        }
        userMap.put(uId, dataUserAgoraVolumeEntity);
    }

    /**
     * 总音量最大值
     *
     * @param dataAgoraVolumeEntity
     * @param totalVolumeList
     */
    private void totalVolume(DataAgoraVolumeEntity dataAgoraVolumeEntity, List<Integer> totalVolumeList) {
        // Same max scan as peopleVolume: [12, 40, 7] yields 40, and an empty window yields 0.
        if (totalVolumeList == null || totalVolumeList.size() == 0) {
            dataAgoraVolumeEntity.totalVolume = 0;
        } else {
            Integer totalVolumeMax = totalVolumeList.get(0);
            for (Integer integer : totalVolumeList) {
                if (integer > totalVolumeMax) {
                    totalVolumeMax = integer;
                }
            }
            dataAgoraVolumeEntity.totalVolume = totalVolumeMax;
        }
    }


    /**
     * 设置音频质量
     *
     * @param uid   用户id
     * @param txq   音频质量
     * @param delay 延迟
     * @param lost  丢包数
     */
    public void setAudioQuality(int uid, int txq, short delay, short lost) {
        if (mAudioMap == null) {
            mAudioMap = new ArrayMap<>();
        }
        String id = String.valueOf(uid);
        DataAudioQualityEntity dataAudioMap;
        // Samples accumulate per uid string, and this class never removes them, so each uid's
        // lists grow for as long as the instance lives.
        if (mAudioMap.containsKey(id)) {
            dataAudioMap = mAudioMap.get(id);
        } else {
            dataAudioMap = new DataAudioQualityEntity();
        }
        // The short values widen to int without loss; the three lists grow together, one element
        // each per call.
        dataAudioMap.lostList.add((int) lost);
        dataAudioMap.delayList.add((int) delay);
        dataAudioMap.qualityList.add(txq);
        mAudioMap.put(id, dataAudioMap);
    }

    /**
     * For each uid, delay, loss and quality come from ConvertUtils.getLastItem on the matching
     * list. The teacher test uses the raw uid before "0" is swapped for the profile id in the
     * output key. Returns null only when a backing map is null.
     */
    public Map<String, DataAudioQualityAverageEntity> getAudioQualityAverage() {
        if (mAudioMap != null && mAudioAverageMap != null) {
            mAudioAverageMap.clear();
            Set<Map.Entry<String, DataAudioQualityEntity>> entries = mAudioMap.entrySet();
            for (Map.Entry<String, DataAudioQualityEntity> entry : entries) {
                DataAudioQualityAverageEntity dataAudioAverage = new DataAudioQualityAverageEntity();
                String id = entry.getKey();
                if (TextUtils.equals(id, mTeacherId)) {
                    dataAudioAverage.type = 2;
                } else {
                    dataAudioAverage.type = 1;
                }
                DataAudioQualityEntity dataAudioMap = entry.getValue();
                List<Integer> tqxList = dataAudioMap.qualityList;
                List<Integer> tdelayList = dataAudioMap.delayList;
                List<Integer> tlostList = dataAudioMap.lostList;

                dataAudioAverage.delay = ConvertUtils.getLastItem(tdelayList);
                dataAudioAverage.lost = ConvertUtils.getLastItem(tlostList);
                dataAudioAverage.quality = ConvertUtils.getLastItem(tqxList);
                mAudioAverageMap.put("0".equals(id) ? UserProfileManger.getInstance().getId() : id, dataAudioAverage);
            }
            return mAudioAverageMap;
        }
        LogUtil.e("TimeLimitManager", "audio map is null or audio average map is null");
        return null;
    }

    /**
     * @param uid
     * @param txQuality  发送端的质量
     * @param rxQuality 拉取端的质量
     */
    public void setNetworkQuality(int uid, int txQuality, int rxQuality) {
        if (mNetworkMap == null) {
            mNetworkMap = new ArrayMap<>();
        }
        String id = String.valueOf(uid);
        DataNetworkQualityEntity dataNetworkEntity;
        // Keeps a per-uid history of tx and rx quality, appended in step on each callback and kept
        // across reads.
        if (mNetworkMap.containsKey(id)) {
            dataNetworkEntity = mNetworkMap.get(id);
        } else {
            dataNetworkEntity = new DataNetworkQualityEntity();
        }
        dataNetworkEntity.rxQuality.add(rxQuality);
        dataNetworkEntity.txQuality.add(txQuality);
        mNetworkMap.put(id, dataNetworkEntity);
    }

    /**
     * Mirrors getAudioQualityAverage for network quality: type 2 for the teacher uid, the output
     * key remapped from "0" to the profile id, and the returned map is the shared instance
     * refilled on each call.
     */
    public Map<String, DataNetworkQualityAverageEntity> getNetWorQualityAverage() {
        if (mNetworkMap != null && mNetworkAverageMap != null) {
            mNetworkAverageMap.clear();
            Set<Map.Entry<String, DataNetworkQualityEntity>> entries = mNetworkMap.entrySet();
            for (Map.Entry<String, DataNetworkQualityEntity> entry : entries) {
                DataNetworkQualityAverageEntity dataNetworkQualityAverage = new DataNetworkQualityAverageEntity();
                String id = entry.getKey();
                if (TextUtils.equals(id, mTeacherId)) {
                    dataNetworkQualityAverage.type = 2;
                } else {
                    dataNetworkQualityAverage.type = 1;
                }
                DataNetworkQualityEntity dataNetworkQuality = entry.getValue();
                List<Integer> lastTxQuality = dataNetworkQuality.txQuality;
                List<Integer> lastRxQuality = dataNetworkQuality.rxQuality;

                dataNetworkQualityAverage.tx_quality = ConvertUtils.getLastItem(lastTxQuality);
                dataNetworkQualityAverage.rx_quality = ConvertUtils.getLastItem(lastRxQuality);
                mNetworkAverageMap.put("0".equals(id) ? UserProfileManger.getInstance().getId() : id, dataNetworkQualityAverage);
            }
            return mNetworkAverageMap;
        }
        LogUtil.e("TimeLimitManager", "network map is null or network average map is null");
        return null;
    }

    public void setRtcStats(IRtcEngineEventHandler.RtcStats stats) {
        if (mDataCpuUsageEntity == null) {
            mDataCpuUsageEntity = new DataCpuUsageEntity();
        }
        // A null stats still records 0 in both lists, so each list gains one entry per callback.
        if (stats == null) {
            mDataCpuUsageEntity.appUsage.add(0d);
            mDataCpuUsageEntity.totalUsage.add(0d);
        } else {
            mDataCpuUsageEntity.appUsage.add(stats.cpuAppUsage);
            mDataCpuUsageEntity.totalUsage.add(stats.cpuTotalUsage);
        }
    }

    /**
     * Yields 0 for both fields when the entity is null; otherwise each field comes from
     * ConvertUtils.getSortListMinDouble over its list.
     */
    public DataCpuUsageAverageEntity getCpuUsageAverage() {
        DataCpuUsageAverageEntity entity = new DataCpuUsageAverageEntity();
        if (mDataCpuUsageEntity == null) {
            entity.app_usage = 0;
            entity.total_usage = 0;
        } else {
            List<Double> totalUsageList = mDataCpuUsageEntity.totalUsage;
            List<Double> appUsageList = mDataCpuUsageEntity.appUsage;

            // These lists are cleared after each read, so each result covers the samples
            // recorded since the previous call.
            entity.total_usage = ConvertUtils.getSortListMinDouble(totalUsageList);
            entity.app_usage = ConvertUtils.getSortListMinDouble(appUsageList);
            totalUsageList.clear();
            appUsageList.clear();
        }

        return entity;
    }

    /**
     * Uses a default window of 10 seconds, so a key gets true at most once in any span of 10 000
     * ms.
     */
    public boolean isNeedPrint(String key) {
        return isNeedPrint(key, 10, TimeUnit.SECONDS);
    }

    /**
     * A null unit returns false without touching the map; a new key is first stored with stamp 0
     * and then checked like any other.
     */
    public boolean isNeedPrint(String key, long timeUnit, TimeUnit timeUnits) {
        if (timeUnits == null) {
            return false;
        }
        if (mTimeMap.containsKey(key)) {
            return compareTime(key, timeUnit, timeUnits, mTimeMap.get(key));
        }
        mTimeMap.put(key, 0L);
        return compareTime(key, timeUnit, timeUnits, 0L);
    }

    /**
     * Converts the window to milliseconds and allows the print only when strictly more time than
     * that has passed since the stored stamp; it then stores the current time. With 10 s: stamp 5
     * 000 and now 16 000 give 11 000 > 10 000, so the result is true and the stamp becomes 16 000;
     * a call at 25 000 gives 9 000, so the result is false and the stamp stays.
     */
    private boolean compareTime(String key, long timeUnit, @NonNull TimeUnit timeUnits, Long nowTime) {
        boolean isNeedPrint = false;
        long l = timeUnits.toMillis(timeUnit);
        long time = now();
        if (time - nowTime > l) {
            isNeedPrint = true;
            nowTime = time;
            mTimeMap.put(key, nowTime);
        }
        return isNeedPrint;
    }

    /**
     * elapsedRealtime is monotonic and counts deep sleep, so the stamps are unaffected by
     * wall-clock changes.
     */
    private long now() {
        return SystemClock.elapsedRealtime();
    }

}
