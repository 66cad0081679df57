package com.vellerel.landiclassplatform.utils.log;

import java.util.concurrent.BlockingQueue;

/**
 * @describe: 模拟生产者，将LogUtil中生成的日志字符串保存在队列中
 */
public class LogProducer {

    private BlockingQueue<LogMessage> mQueue;

    public LogProducer(BlockingQueue<LogMessage> sBlockingQueue) {
        this.mQueue = sBlockingQueue;
    }


    public void sendMessageToConsumer(LogMessage message){
        try {
            // LogUtil passes an unbounded LinkedBlockingQueue, so put does not wait for space. If
            // the thread is interrupted, the message is offered without waiting and the interrupt is kept.
            mQueue.put(message);
        } catch (InterruptedException e) {
            e.printStackTrace();
            mQueue.offer(message);
            Thread.currentThread().interrupt();
        }
    }
}
