/*
 * Sends an MQTT heartbeat for each handled message and queues the next one, so a single outside
 * message starts a repeating loop.
 */
package com.vellerel.landiclassplatform.tool;

import android.os.Handler;
import android.os.Message;

import com.vellerel.landiclassplatform.message.msgManager.MsgFactory;
import com.vellerel.landiclassplatform.message.msgManager.MsgManager;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class MqttHBIntervalHandler extends Handler {
  private int mInterval;

  public MqttHBIntervalHandler() {
    super();
    mInterval= UserProfileManger.getInstance().getMqttHeartBeatInterval();
    // The profile value is in seconds with a floor of 2, so 0 becomes 2000 ms and 5 becomes 5000
    // ms.
    if (mInterval < 2) {
      mInterval = 2;
    }
    mInterval = mInterval * 1000;
  }

  @Override
  public void handleMessage(Message msg) {
    sendHeartBeat();
    sendEmptyMessageDelayed(0, mInterval);
    LogUtil.i("MqttHBIntervalHandler", "mInterval:" + mInterval);
  }

  private void sendHeartBeat() {
    LogUtil.i("MqttHBIntervalHandler", "sendHeartBeat");
    MsgManager.getInstance().sendHeartBeat(MsgFactory.getInstance().heartBeatMsg());
  }
}
