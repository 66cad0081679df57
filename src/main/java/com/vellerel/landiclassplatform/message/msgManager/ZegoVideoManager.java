/*
 * Wraps a ZEGO ZegoLiveRoom engine as the ZEGO variant of the app's RTC video manager. A lazily
 * created singleton configures the SDK once. It registers publisher, player, IM and room callbacks
 * and fixes a small video profile. joinChannel logs into a room named by the channel, publishes a
 * stream id built from the channel and uid, and reports the remote users already streaming. Remote
 * streams live in allStreams, keyed by user id; room callbacks fill and prune it, and
 * previewRemote and muteRemoteOtherAudio look streams up there. leaveChannel stops playback,
 * preview and the room session, then drops the listener.
 */
package com.vellerel.landiclassplatform.message.msgManager;

import android.app.Application;
import android.content.Context;
import android.view.OrientationEventListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.interfaces.JoinChannelFailListener;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoDeviceEventCallback;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.callback.im.IZegoIMCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.AuxData;
import com.zego.zegoliveroom.entity.ZegoBigRoomMessage;
import com.zego.zegoliveroom.entity.ZegoConversationMessage;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoStreamQuality;
import com.zego.zegoliveroom.entity.ZegoUserState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Every SDK call goes through the single zegoApi engine that configZego builds.
 */
public class ZegoVideoManager extends RTCBaseVideoManger {
    /**
     * Set by the first getInstance call and reused for the life of the process.
     */
    public static ZegoVideoManager instance;
    /**
     * APP_ID and APP_SIGNATURE are read by initSDK inside the constructor, so any change to them
     * must happen before the first getInstance call.
     */
    private static long APP_ID = 0L;
    private static byte[] APP_SIGNATURE = new byte[32];
    private static final String TAG = "TAG_ZEGO";
    /**
     * Null until configZego runs; the null check at the top of configZego keeps the engine from
     * being built or configured twice.
     */
    private ZegoLiveRoom zegoApi;
    /**
     * Built by joinChannel and reused by resumePushLocalStream, so resuming republishes under the
     * same id as the last join.
     */
    private String streamId;
    /**
     * Room id from the last joinChannel, also passed as the second argument of startPublishing.
     */
    private String channel;
    /**
     * User ids already reported through a stream; onUserUpdate checks it so an IM join event does
     * not report the same user a second time. It is cleared on each login completion, not in
     * leaveChannel.
     */
    private Set<String> userSet;
    /**
     * Holds one stream per user id; while a user's first stream is stored, later added streams
     * from that user are ignored.
     */
    private HashMap<String, ZegoStreamInfo> allStreams = new HashMap<>();
    /**
     * Built on the first previewLocal call and only enabled or disabled afterwards.
     */
    private OrientationEventListener orientationEventListener;
    /**
     * Also survives leaveChannel, so the next preview starts in the last orientation seen.
     */
    private int localPreveiewOrientation = 1; // 当前竖屏 设置为 1; 当前横屏状态为 3

    /**
     * Building the instance also initialises the SDK, so the first getInstance call does all
     * engine setup.
     */
    private ZegoVideoManager() {
        configZego();
    }

    /**
     * Creates the instance on first use; later calls return the same object.
     */
    public static ZegoVideoManager getInstance() {
        if (instance == null) {
            instance = new ZegoVideoManager();
        }
        return instance;
    }

    /**
     * The SDK context is set before the engine is created and initialised, so the engine starts
     * with the application context and log settings in place. Every callback and the AV config are
     * registered before any joinChannel can run.
     */
    private void configZego() {
        if (zegoApi != null) {
            return;
        }

        // Created here, inside the guard, so it exists only once the engine has been configured.
        userSet = new HashSet<>();
        ZegoLiveRoom.setSDKContext(
                new ZegoLiveRoom.SDKContextEx() {
                    @NonNull
                    @Override
                    public Application getAppContext() {
                        return MyApplication.getInstance();
                    }

                    @Nullable
                    @Override
                    public String getSoFullPath() {
                        return null;
                    }

                    @Nullable
                    @Override
                    public String getLogPath() {
                        return null;
                    }

                    @Override
                    public long getLogFileSize() {
                        // Log file size limit: 10 × 1024 × 1024 = 10,485,760 bytes.
                        return 10 * 1024 * 1024;
                    }
                }
        );
        // 创建 ZegoLiveRoom 实例
        zegoApi = new ZegoLiveRoom();
        // 初始化 SDK，传入 appId 和 appSign，以调用其他 SDK 接口
        zegoApi.initSDK(APP_ID, APP_SIGNATURE, new IZegoInitSDKCompletionCallback() {
            @Override
            public void onInitSDK(int errorCode) {
                // The init result is only logged; nothing waits for it, so later calls on zegoApi
                // are not held back by it.
                LogUtil.e(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:onInitSDK\t" + "errorCode:" + errorCode);
            }
        });

        zegoApi.setZegoLivePublisherCallback(new IZegoLivePublisherCallback() {
            @Override
            public void onPublishStateUpdate(int stateCode, String streamId, HashMap<String, Object> streamInfo) {
                // Flattens streamInfo into entries such as "key:Kvalue:V ", writing an empty
                // string for null values. A null map gives an empty string.
                StringBuilder builder = new StringBuilder();
                try {
                    if (streamInfo != null) {
                        for (Map.Entry<String, Object> entry : streamInfo.entrySet()) {
                            String mapKey = entry.getKey();
                            Object mapVal = entry.getValue();
                            builder.append("key:")
                                    .append(mapKey)
                                    .append("value:")
                                    .append(mapVal == null ? "" : mapVal.toString())
                                    .append(" ");
                        }
                    }
                } catch (Exception e) {
                    // A failure while walking the map is logged, and the state line below is still
                    // written with whatever was built so far.
                    LogUtil.e(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:onPublishStateUpdate\t" + "error:" + LogUtil.getStackTraceString(e));
                }
                LogUtil.i(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:onPublishStateUpdate\t" + "stateCode:" + stateCode + "\t" + "streamId:" + streamId + "\t" + "map:" + builder.toString());
            }

            @Override
            public void onJoinLiveRequest(int i, String s, String s1, String s2) {
                LogUtil.i(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:onJoinLiveRequest\t" + "seq:" + i + "\t" + "fromUserID:" + s + "\t" + "fromUserName:" + s1 + "\t" + "roomID:" + s2);
            }

            @Override
            public void onPublishQualityUpdate(String streamID, ZegoStreamQuality zegoStreamQuality) {
                if (zegoStreamQuality == null) {
                    LogUtil.e(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:onPublishQualityUpdate\t" + "zegoStreamQuality is null" + " streamID:" + streamID);
                    return;
                }
                LogUtil.i(TAG, "onPublishQualityUpdate streamID = " + streamID + " zegoStreamQuality = ZegoStreamQuality{videoBitrate=" + zegoStreamQuality.videoBitrate
                        + ", audioBitrate=" + zegoStreamQuality.audioBitrate + ", videoFPS=" + zegoStreamQuality.videoFPS
                        + ", videoCaptureFPS=" + zegoStreamQuality.videoCaptureFPS + ", audioBreakRate=" + zegoStreamQuality.audioBreakRate
                        + ", quality=" + zegoStreamQuality.quality + ", rtt=" + zegoStreamQuality.rtt + ", pktLostRate="
                        + zegoStreamQuality.pktLostRate + ", delay=" + zegoStreamQuality.delay + "}");
            }

            @Override
            public AuxData onAuxCallback(int expectedLength) {
                LogUtil.i(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:onAuxCallback\t" + "expectDataLength:" + expectedLength);
                // Returns null, so no aux data is handed back to the SDK.
                return null;
            }

            @Override
            public void onCaptureVideoSizeChangedTo(int i, int i1) {
                LogUtil.i(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:onCaptureVideoSizeChangedTo\t" + "width:" + i + "\t" + "height:" + i1);
            }

            @Override
            public void onMixStreamConfigUpdate(int i, String s, HashMap<String, Object> hashMap) {
                LogUtil.i(TAG, "onCaptureVideoSizeChangedTo" + "  i=" + i + " s = " + s + "hashMap = " + hashMap);
            }
        });
        // Every player callback only logs; play state and quality are not passed on to the
        // listener.
        zegoApi.setZegoLivePlayerCallback(new IZegoLivePlayerCallback() {
            @Override
            public void onPlayStateUpdate(int i, String s) {
                LogUtil.i(TAG, "onPlayStateUpdate" + "  stateCode=" + i + " streamID = " + s);
            }

            @Override
            public void onPlayQualityUpdate(String roomID, ZegoStreamQuality zegoStreamQuality) {
                if (zegoStreamQuality == null) {
                    LogUtil.e(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:onPlayQualityUpdate\t" + "zegoStreamQuality is null");
                    return;
                }
                LogUtil.i(TAG, "onPlayQualityUpdate" + "  roomID = " + roomID + " zegoStreamQuality = ZegoStreamQuality{videoBitrate="
                        + zegoStreamQuality.videoBitrate + ", audioBitrate=" + zegoStreamQuality.audioBitrate + ", videoFPS="
                        + zegoStreamQuality.videoFPS + ", videoCaptureFPS=" + zegoStreamQuality.videoCaptureFPS + ", audioBreakRate="
                        + zegoStreamQuality.audioBreakRate + ", quality=" + zegoStreamQuality.quality + ", rtt=" + zegoStreamQuality.rtt
                        + ", pktLostRate=" + zegoStreamQuality.pktLostRate + ", delay=" + zegoStreamQuality.delay + "}");
            }

            @Override
            public void onInviteJoinLiveRequest(int i, String s, String s1, String s2) {
                LogUtil.i(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:onInviteJoinLiveRequest\t" + "seq:" + i + "\t" + "fromUserID:" + s + "\t" + "fromUserName:" + s1 + "\t" + "roomID:" + s2);
            }

            @Override
            public void onRecvEndJoinLiveCommand(String s, String s1, String s2) {
                LogUtil.i(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:onRecvEndJoinLiveCommand\t" + "fromUserID:" + s + "\t" + "fromUserName:" + s1 + "\t" + "roomID:" + s2);
            }

            @Override
            public void onVideoSizeChangedTo(String s, int i, int i1) {
                LogUtil.i(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:onVideoSizeChangedTo\t" + "streamID:" + s + "\t" + "width:" + i + "\t" + "height:" + i1);
            }
        });
        // Set before any loginRoom call, so the room options are in place when joinChannel logs
        // in.
        zegoApi.setRoomConfig(true, true);
        zegoApi.setZegoIMCallback(new IZegoIMCallback() {
            @Override
            public void onUserUpdate(ZegoUserState[] zegoUserStates, int updateType) {
                // Joins are reported only for users not already in userSet. Leaves are always
                // reported. User ids must parse as int: "1234" is reported as 1234, while "abc"
                // throws NumberFormatException, which is logged, and that user is skipped.
                LogUtil.i(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:onUserUpdate\t" + "updateType:" + updateType);
                if (zegoUserStates == null) {
                    LogUtil.e(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:onUserUpdate\t" + "zegoUserStates is null");
                    return;
                }
                for (ZegoUserState zegoUserState : zegoUserStates) {
                    LogUtil.i(TAG, "zegoUserState{userID='" + zegoUserState.userID + "', userName='" + zegoUserState.userName
                            + "', updateFlag=" + zegoUserState.updateFlag + ", roomRole=" + zegoUserState.roomRole + "}");
                    // 1: 用户加入; 2: 用户离开
                    if (zegoUserState.updateFlag == 1) {
                        // Without a listener, joins are dropped; nothing is queued for later.
                        if (listener != null) {
                            String userId = zegoUserState.userID;
                            // A user already announced through onStreamUpdated or login is only
                            // logged here. IM joins do not add to userSet, so a repeated IM join
                            // for a user without a stream is reported again.
                            if (userSet.contains(userId)) {
                                LogUtil.i(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:onUserUpdate\t" + "user in room" + userId);
                            } else {
                                try {
                                    listener.onUserJoinRoom(Integer.parseInt(zegoUserState.userID), 0);
                                } catch (NumberFormatException e) {
                                    LogUtil.e(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:onUserUpdate\t" + LogUtil.getStackTraceString(e));
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if (zegoUserState.updateFlag == 2) {
                        // A leave is reported whether or not the user is in userSet or allStreams;
                        // stream cleanup happens separately in onStreamUpdated.
                        if (listener != null) {
                            try {
                                listener.onUserLeaved(Integer.parseInt(zegoUserState.userID), 0);
                            } catch (NumberFormatException e) {
                                LogUtil.e(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:onUserUpdate\t" + LogUtil.getStackTraceString(e));
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            @Override
            public void onUpdateOnlineCount(String roomId, int count) {

            }

            @Override
            public void onRecvRoomMessage(String roomId, ZegoRoomMessage[] messages) {

            }

            @Override
            public void onRecvBigRoomMessage(String roomId, ZegoBigRoomMessage[] messages) {

            }

            @Override
            public void onRecvConversationMessage(String senderId, String receiverId, ZegoConversationMessage message) {

            }
        });
        zegoApi.setZegoRoomCallback(new IZegoRoomCallback() {
            @Override
            public void onKickOut(int i, String s) {
                LogUtil.i(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:onKickOut\t" + "reason:" + i + "\t" + "roomID:" + s);
            }

            @Override
            public void onDisconnect(int errorCode, String roomId) {
                LogUtil.i(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:onDisconnect\t" + "errorCode:" + errorCode + "\t" + "roomID:" + roomId);
            }

            @Override
            public void onReconnect(int errorCode, String roomId) {
                LogUtil.i(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:onReconnect\t" + "errorCode:" + errorCode + "\t" + "roomID:" + roomId);
            }

            @Override
            public void onTempBroken(int errorCode, String roomId) {
                LogUtil.i(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:onTempBroken\t" + "errorCode:" + errorCode + "\t" + "roomID:" + roomId);
            }

            @Override
            public void onStreamUpdated(int type, ZegoStreamInfo[] streamInfos, String roomId) {
                LogUtil.i(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:onStreamUpdated\t" + "type:" + type + "\t" + "roomID:" + roomId);
                // 2001: 新增流; 2002: 删除流
                if (type == 2001) {
                    for (ZegoStreamInfo streamInfo : streamInfos) {
                        // The dedupe uses the user id, not the stream id, so a second stream from
                        // a user already in allStreams is ignored.
                        ZegoStreamInfo tempInfo = allStreams.get(streamInfo.userID);
                        if (tempInfo == null) {
                            // The stream is stored even when no listener is set. A user stored
                            // that way is not announced on a later add, because the lookup above
                            // then finds them.
                            allStreams.put(streamInfo.userID, streamInfo);
                            if (listener != null) {
                                LogUtil.i(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:onStreamUpdated\t" + "streamInfo.userID:" + streamInfo.userID);
                                userSet.add(streamInfo.userID);
                                try {
                                    // Join is reported before stream-join for the same parsed id.
                                    // A non-numeric id is logged and skipped, and the stream stays
                                    // in allStreams.
                                    listener.onUserJoinRoom(Integer.parseInt(streamInfo.userID), 0);
                                    listener.onUserStreamJoin(Integer.parseInt(streamInfo.userID), 0);
                                } catch (NumberFormatException e) {
                                    LogUtil.e(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:onStreamUpdated\t" + LogUtil.getStackTraceString(e));
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else if (type == 2002) {
                    for (ZegoStreamInfo streamInfo : streamInfos) {
                        // Only streams already tracked are removed; an unknown stream id in a
                        // removal is ignored.
                        ZegoStreamInfo tempInfo = allStreams.get(streamInfo.userID);
                        if (tempInfo != null) {
                            allStreams.remove(streamInfo.userID);
                            if (userSet.contains(streamInfo.userID)) {
                                userSet.remove(streamInfo.userID);
                            }
                            // Stops playback of the removed stream in case previewRemote had
                            // started it.
                            zegoApi.stopPlayingStream(streamInfo.streamID);
                        }
                    }
                }
            }

            @Override
            public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String s) {
                LogUtil.i(TAG, "onStreamExtraInfoUpdated" + "  zegoStreamInfos = " + zegoStreamInfos + " s = " + s);
            }

            @Override
            public void onRecvCustomCommand(String userId, String userName, String s2, String roomId) {
                LogUtil.i(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:onRecvCustomCommand\t" + "userID:" + userId + "\t" + "userName:" + userName + "\t" + "content:" + s2 + "\t" + "roomID:" + roomId);
            }
        });
        // The latency mode and the ZegoAvConfig preset below are applied once, at init, so they
        // hold for every room joined later.
        zegoApi.setLatencyMode(2);
        ZegoAvConfig zegoAvConfig = new ZegoAvConfig(2);
        // These setters replace the preset's bitrate (250,000 bps), frame rate (15 fps) and
        // capture and encode sizes (320×240).
        zegoAvConfig.setVideoBitrate(250000);
        zegoAvConfig.setVideoFPS(15);
        zegoAvConfig.setVideoCaptureResolution(320, 240);
        zegoAvConfig.setVideoEncodeResolution(320, 240);
        zegoApi.setAVConfig(zegoAvConfig);
    }

    // 创建渲染 View
    @Override
    public RtcView createRendererView(Context context) {
        // The view is tagged with the ZEGO type, and its surface view is what previewLocal and
        // previewRemote hand to the SDK.
        LogUtil.i(TAG, "className:" + this.getClass().getSimpleName() + " " + "methodName:createRendererView\t");
        return new RtcView(context, RTCVideoMangerType.ZEGO);
    }

    @Override
    public void joinChannel(String channel, final int uid) {
        this.channel = channel;
        LogUtil.i(TAG, "className:" + this.getClass().getSimpleName() + " " + "methodName:joinChannel\t" + "channel:" + channel + "\t" + "uid:" + uid);
        ZegoLiveRoom.setUser(uid + "", uid + "");
        streamId = channel + "-" + uid + "-android";

        zegoApi.loginRoom(channel, 2, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(final int errorCode, final ZegoStreamInfo[] streamInfos) {
                LogUtil.i(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:onLoginCompletion\t" + "errorCode:" + errorCode);
                // userSet is cleared on every completion, failed or not, so users from an earlier
                // room cannot block join reports in this one.
                userSet.clear();
                // On a non-zero errorCode nothing else happens here: no publishing and no listener
                // call.
                if (errorCode == 0) {
                    // Publishing starts only after login succeeds, using the streamId and channel
                    // set above.
                    zegoApi.startPublishing(streamId, channel, 0);
                    if (listener != null) {
                        listener.onJoinedChannelSuccess();
                    }
                    // Success is reported to the listener before these two helpers run and before
                    // the remote streams that already exist are announced.
                    mqttHBIntervalHandlerSendMessage();
                    detectJoinId(uid, channel);
                    // Streams that were already in the room follow the same one-per-user rule as
                    // onStreamUpdated: each is stored, added to userSet, and announced with join
                    // then stream-join.
                    if (streamInfos != null && streamInfos.length > 0) {
                        for (ZegoStreamInfo streamInfo : streamInfos) {
                            ZegoStreamInfo zstream = allStreams.get(streamInfo.userID);
                            if (zstream == null) {
                                allStreams.put(streamInfo.userID, streamInfo);
                                if (listener != null) {
                                    userSet.add(streamInfo.userID);
                                    listener.onUserJoinRoom(Integer.parseInt(streamInfo.userID), 0);
                                    listener.onUserStreamJoin(Integer.parseInt(streamInfo.userID), 0);
                                }
                            }
                        }
                    }
                }
            }
        });
        detectJoinChannel(0, channel);
    }

    @Override
    public void setRemoteVideoStreamType(int openId, int streamType) {
    }

    @Override
    public void previewLocal(RtcView view, int uid) {
        if (orientationEventListener == null) {
            orientationEventListener = new OrientationEventListener(MyApplication.getInstance()) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // 1 和 3 为有效方向，0 代表无效
                    int localPreveiewOrientation0 = 0;
                    // Sensor degrees map to 3 for 10–170 and to 1 for 190–350. For example, 90
                    // gives 3 and 270 gives 1. Readings of 0–9, 171–189 and 351–359, plus the
                    // unknown value -1, stay 0 and are ignored, so readings near those edges never
                    // switch modes.
                    if (orientation >= 10 && orientation <= 170) {
                        localPreveiewOrientation0 = 3;
                    } else if (orientation >= 190 && orientation <= 350) {
                        localPreveiewOrientation0 = 1;
                    }

                    if (localPreveiewOrientation0 == 0) {
                        return;
                    }

                    // Repeated readings in the same range return here, so the preview is restarted
                    // only on an actual change between 1 and 3.
                    if (localPreveiewOrientation0 == localPreveiewOrientation) {
                        return;
                    }

                    localPreveiewOrientation = localPreveiewOrientation0;

                    LogUtil.i(TAG, "previewLocal orientation = " + orientation + " localPreveiewOrientation = " + localPreveiewOrientation);
                    zegoApi.setAppOrientation(localPreveiewOrientation);
                    // The preview is stopped and started again after setAppOrientation so that the
                    // new orientation takes effect on the running preview.
                    zegoApi.stopPreview();
                    zegoApi.startPreview();
                }
            };
        }
        orientationEventListener.enable();
        // The surface has to be set before startPreview at the end of this method.
        zegoApi.setPreviewView(view.getSurfaceView());
        zegoApi.setPreviewViewMode(1);
        zegoApi.setAppOrientation(localPreveiewOrientation);
        LogUtil.i(TAG, "previewLocal init localPreveiewOrientation = " + localPreveiewOrientation);
        // The device callback is registered on each previewLocal call and only logs errors.
        zegoApi.setZegoDeviceEventCallback(new IZegoDeviceEventCallback() {
            @Override
            public void onDeviceError(String deviceName, int errorCode) {
                LogUtil.i(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:onDeviceError\t" + "deviceName:" + deviceName + "\t" + "errorCode:" + errorCode);
            }
        });
        zegoApi.startPreview();
    }

    @Override
    public void previewRemote(RtcView view, int uid) {
        LogUtil.i(TAG, "className:" + this.getClass().getSimpleName() + " " + "methodName:previewRemote\t" + "uid:" + uid);
        ZegoStreamInfo mainStreamInfo = allStreams.get(uid + "");
        if (mainStreamInfo == null) {
            LogUtil.e(TAG, "className:" + this.getClass().getSimpleName() + " " + "methodName:previewRemote\t" + "streamInfo is null");
            return;
        }
        // Stopping first means a stream already playing elsewhere is rebound to this view instead
        // of being started twice.
        boolean result = zegoApi.stopPlayingStream(mainStreamInfo.streamID);
        LogUtil.i(TAG, "className:" + this.getClass().getSimpleName() + " " + "methodName:previewRemote\t" + "stopPlayStreamResult:" + result);
        zegoApi.startPlayingStream(mainStreamInfo.streamID, view.getSurfaceView());
        zegoApi.setViewMode(1, mainStreamInfo.streamID);
    }

    @Override
    public void leaveChannel(String mCurrentClassId) {
        LogUtil.i(TAG, "className:" + this.getClass().getSimpleName() + " " + "methodName:leaveChannel\t" + "classId:" + mCurrentClassId);
        LogUtil.i(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:leaveChannel\t" + "classId");
        stopZegoPlayingStream();
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        allStreams.clear();
        // Preview stops before logout. The orientation listener is disabled, not discarded, so a
        // later previewLocal enables the same one.
        zegoApi.stopPreview();
        zegoApi.logoutRoom();
        listener = null;
    }

    /**
     * Walks allStreams and logs the result of each stopPlayingStream call. It depends on
     * allStreams not having been cleared yet.
     */
    private void stopZegoPlayingStream() {
        for (ZegoStreamInfo streamInfo : allStreams.values()) {
            LogUtil.i(TAG, "className:" + ZegoVideoManager.class.getSimpleName() + " " + "methodName:stopZegoPlayingStream\t" + "stopPlayStringResult:" + zegoApi.stopPlayingStream(streamInfo.streamID));
        }
    }

    @Override
    public void muteLocalAudioStream(boolean mute) {
        LogUtil.i(TAG, "className:" + this.getClass().getSimpleName() + " " + "methodName:muteLocalAudioStream\t" + "muted:" + mute);
        boolean result = zegoApi.enableMic(!mute);
        LogUtil.i(TAG, "className:" + this.getClass().getSimpleName() + " " + "methodName:muteLocalAudioStream\t" + "result:" + result);
    }

    @Override
    public void setJoinChannelFailListener(JoinChannelFailListener mJoinChannelFailListener) {
        // Stored in the inherited field; nothing in this class reads it.
        this.mJoinChannelFailListener = mJoinChannelFailListener;
    }

    @Override
    public String getSDKVersion() {
        // Reports the version string of the loaded SDK.
        return ZegoLiveRoom.version2();
    }

    @Override
    public void setLogFile() {

    }

    @Override
    public void stopPushLocalStream(RtcView view, int uid) {
        zegoApi.stopPublishing();
    }

    @Override
    public void resumePushLocalStream(RtcView view, int uid) {
        zegoApi.startPublishing(streamId, channel, 0);
    }

    @Override
    public void muteRemoteOtherAudio(boolean isMute, String uid) {
        LogUtil.i(TAG, "className:" + this.getClass().getSimpleName() + " " + "methodName:muteRemoteOtherAudio\t" + "isMute:" + isMute + "\t" + "uid:" + uid);
        ZegoStreamInfo streamInfo = allStreams.get(String.valueOf(uid));
        if (streamInfo == null) {
            LogUtil.e(TAG, "className:" + this.getClass().getSimpleName() + " " + "methodName:muteRemoteOtherAudio\t" + "zegoStreamInfo is null");
            return;
        }
        if (zegoApi == null) {
            LogUtil.e(TAG, "className:" + this.getClass().getSimpleName() + " " + "methodName:muteRemoteOtherAudio\t" + "zegoApi is null");
            return;
        }
        if (isMute) {
            zegoApi.setPlayVolume(0, streamInfo.streamID);
        } else {
            zegoApi.setPlayVolume(100, streamInfo.streamID);
        }
    }
}
