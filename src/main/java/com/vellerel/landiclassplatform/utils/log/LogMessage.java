/*
 * Carries one entry through the log queue. It is either a levelled line with tag, thread and time
 * (logType 0), or a raw event JSON or volume string marked by logType.
 */
package com.vellerel.landiclassplatform.utils.log;

/**
 * @describe: LogProducer与LogConsumer消息队列中的队列定义
 */
public class LogMessage {

    /**
     * LogUtil uses this with type 1 for event JSON and type 2 for volume text; level, tag and
     * threadName stay null and time stays 0.
     */
    public LogMessage(int type,String message){
        this.logType = type;
        this.message = message;
    }

    public LogMessage(String level, String tag, String message, String threadName, long time) {
        this.level = level;
        this.tag = tag;
        this.message = message;
        this.threadName = threadName;
        this.time = time;
        this.logType = 0;
    }

    public int logType; //0:common 1:event 2:volume
    public String level;
    public String tag;
    public String message;
    public String threadName;
    public long time;

    /**
     * logType is left out of this text.
     */
    @Override
    public String toString() {
        return "LogMessage{" +
                "level='" + level + '\'' +
                ", tag='" + tag + '\'' +
                ", message='" + message + '\'' +
                ", threadName='" + threadName + '\'' +
                ", time=" + time +
                '}';
    }
}
