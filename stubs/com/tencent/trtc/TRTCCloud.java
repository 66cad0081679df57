// Stand-in for the Tencent TRTC SDK (its Java needs native libraries that don't load here): one shared
// engine that connects to nothing; its calls only keep simple state. Entering a room is answered as the
// SDK does, on its own thread (onEnterRoom); what the other side does comes only through listener(),
// as a test drives it.
package com.tencent.trtc;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

public class TRTCCloud {
    private static final String SDK_VERSION = "13.2.0.20058-stand-in";
    private static TRTCCloud sInstance;
    private static String sLogDirPath;
    private static TRTCCloudListener.TRTCLogListener sLogListener;

    private final Context mContext;
    private TRTCCloudListener mListener;
    private TRTCCloudDef.TRTCVideoEncParam mVideoEncParam;
    private TRTCCloudDef.TRTCParams mParams;
    private int mScene;
    private boolean mInRoom;
    private boolean mLocalAudio;
    private boolean mLocalAudioMuted;
    private boolean mLocalVideoMuted;
    private int mLocalFillMode;
    private TXCloudVideoView mLocalView;
    private final Map<String, TXCloudVideoView> mRemoteViews = new HashMap<>();
    private final Map<String, Boolean> mRemoteAudioMuted = new HashMap<>();

    private TRTCCloud(Context context) {
        mContext = context;
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud(context);
        }
        return sInstance;
    }

    public static synchronized void destroySharedInstance() {
        sInstance = null;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static void setLogDirPath(String path) {
        sLogDirPath = path;
    }

    public static void setLogListener(TRTCCloudListener.TRTCLogListener logListener) {
        sLogListener = logListener;
    }

    public void setListener(TRTCCloudListener listener) {
        mListener = listener;
    }

    /** The listener the app set, for the other side of a room. */
    public TRTCCloudListener listener() {
        return mListener;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        mVideoEncParam = param;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams param, int scene) {
        mParams = param;
        mScene = scene;
        mInRoom = true;
        TRTCCloudListener listener = mListener;
        if (listener != null) {
            new Thread(() -> listener.onEnterRoom(1), "trtc-callback").start();
        }
    }

    public void exitRoom() {
        mInRoom = false;
        mRemoteViews.clear();
    }

    public void startLocalAudio() {
        mLocalAudio = true;
    }

    public void stopLocalAudio() {
        mLocalAudio = false;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        mLocalView = view;
    }

    public void stopLocalPreview() {
        mLocalView = null;
    }

    public void setLocalViewFillMode(int mode) {
        mLocalFillMode = mode;
    }

    public void setRemoteViewFillMode(String userId, int mode) {
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        mRemoteViews.put(userId, view);
    }

    public void muteLocalAudio(boolean mute) {
        mLocalAudioMuted = mute;
    }

    public void muteLocalVideo(boolean mute) {
        mLocalVideoMuted = mute;
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        mRemoteAudioMuted.put(userId, mute);
    }
}
