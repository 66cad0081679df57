/*
 * Turns each volume reading into text and queues it through LogUtil as a volume message. The
 * profile's volume-file-written flag decides the shape. While the flag is false, a full header
 * record is built and the flag is then set; after that, only a comma and the volume are sent.
 */
package com.vellerel.landiclassplatform.utils.log;

import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.utils.UserProfileManger;

/**
 * @describe: 音量的记录，将音量信息发送到日志队列
 */
public class LogVolumeUtil {
    private static final String COMMA = ",";
    private final UserProfileManger mManger;

    private String mUserId;

    private static class Singleton {
        private static final LogVolumeUtil INSTANCE = new LogVolumeUtil();
    }

    public static LogVolumeUtil getLogVolumeUtil() {
        return LogVolumeUtil.Singleton.INSTANCE;
    }

    private LogVolumeUtil() {
        mManger = UserProfileManger.getInstance();
        // The user id is read from the current profile each time a first record is written.
    }

    /**
     * 首次写入：workId,userId,source,时间(秒),volume
     * 之后每次写入：,volume
     */
    public void setVolume(String workId, int volume) {
        // Example: workId w1, user u9, source s, clock 123456789 ms, offset 0 and volume 35 give
        // w1,u9,s,123456,35; the next call with volume 40 gives ,40.
        StringBuffer buffer = new StringBuffer();
        if (mManger.getIsVolumeFileWrite()) {
            buffer.append(COMMA);
            buffer.append(volume);
        } else {
            mUserId = mManger.getUserBean().id;
            buffer.append(workId);
            buffer.append(COMMA);
            buffer.append(mUserId);
            buffer.append(COMMA);
            buffer.append(MyApplication.getInstance().getSource());
            buffer.append(COMMA);
            //毫秒转换为秒
            buffer.append((System.currentTimeMillis() + mManger.getTimeOffset()) / 1000);
            buffer.append(COMMA);
            buffer.append(volume);
            mManger.setIsVolumeFileWrite(true);
        }

        LogUtil.sendVolumeMessageToProducer(buffer.toString());
    }

}
