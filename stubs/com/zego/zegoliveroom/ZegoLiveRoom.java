// Stand-in for the Zego LiveRoom SDK (not served here, and its Java needs native libraries): a room object that
// connects to nothing; its calls only keep simple state and return true. Logging into a room is answered as
// the SDK does, on the main thread (an empty room); what the other side does comes only through roomCallback()
// and imCallback(), as a test drives them.
package com.zego.zegoliveroom;

import android.app.Application;
import android.view.View;

import com.zego.zegoliveroom.callback.IZegoDeviceEventCallback;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.callback.im.IZegoIMCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;

import java.util.HashMap;
import java.util.Map;

public class ZegoLiveRoom {
    private static final String SDK_VERSION = "stand-in";
    private static SDKContextEx sSDKContext;
    private static String sUserID;
    private static String sUserName;
    private static ZegoLiveRoom sLastRoom;

    private IZegoLivePublisherCallback mPublisherCallback;
    private IZegoLivePlayerCallback mPlayerCallback;
    private IZegoIMCallback mIMCallback;
    private IZegoRoomCallback mRoomCallback;
    private IZegoDeviceEventCallback mDeviceEventCallback;
    private ZegoAvConfig mAvConfig;
    private String mRoomID;
    private String mPublishingStreamID;
    private View mPreviewView;
    private boolean mPreviewing;
    private boolean mMicEnabled = true;
    private final Map<String, View> mPlayingStreams = new HashMap<>();

    /** What the SDK needs from the app */
    public interface SDKContextEx {
        Application getAppContext();

        String getSoFullPath();

        String getLogPath();

        long getLogFileSize();
    }

    public static boolean setSDKContext(SDKContextEx context) {
        sSDKContext = context;
        return true;
    }

    public static boolean setUser(String userID, String userName) {
        sUserID = userID;
        sUserName = userName;
        return true;
    }

    public static String version2() {
        return SDK_VERSION;
    }

    public boolean initSDK(long appID, byte[] appSignature, IZegoInitSDKCompletionCallback callback) {
        return true;
    }

    public void setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
        mPublisherCallback = callback;
    }

    public void setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) {
        mPlayerCallback = callback;
    }

    public void setZegoIMCallback(IZegoIMCallback callback) {
        mIMCallback = callback;
    }

    public void setZegoRoomCallback(IZegoRoomCallback callback) {
        mRoomCallback = callback;
    }

    public void setZegoDeviceEventCallback(IZegoDeviceEventCallback callback) {
        mDeviceEventCallback = callback;
    }

    public void setRoomConfig(boolean audienceCreateRoom, boolean userStateUpdate) {
    }

    public void setLatencyMode(int mode) {
    }

    public boolean setAVConfig(ZegoAvConfig config) {
        mAvConfig = config;
        return true;
    }

    public boolean loginRoom(String roomID, int role, IZegoLoginCompletionCallback callback) {
        mRoomID = roomID;
        sLastRoom = this;
        new android.os.Handler(android.os.Looper.getMainLooper()).post(
                () -> callback.onLoginCompletion(0, new com.zego.zegoliveroom.entity.ZegoStreamInfo[0]));
        return true;
    }

    /** The room callback of the room logged into last (the app's), for the other side of a room. */
    public static IZegoRoomCallback roomCallback() {
        return sLastRoom == null ? null : sLastRoom.mRoomCallback;
    }

    /** The IM callback (room members coming and going) of the room logged into last, for the other side of a room. */
    public static IZegoIMCallback imCallback() {
        return sLastRoom == null ? null : sLastRoom.mIMCallback;
    }

    public boolean logoutRoom() {
        mRoomID = null;
        mPublishingStreamID = null;
        mPlayingStreams.clear();
        return true;
    }

    public boolean startPublishing(String streamID, String title, int flag) {
        mPublishingStreamID = streamID;
        return true;
    }

    public boolean stopPublishing() {
        mPublishingStreamID = null;
        return true;
    }

    public boolean setAppOrientation(int orientation) {
        return true;
    }

    public boolean setPreviewView(View view) {
        mPreviewView = view;
        return true;
    }

    public boolean setPreviewViewMode(int mode) {
        return true;
    }

    public boolean startPreview() {
        mPreviewing = true;
        return true;
    }

    public boolean stopPreview() {
        mPreviewing = false;
        return true;
    }

    public boolean startPlayingStream(String streamID, View view) {
        mPlayingStreams.put(streamID, view);
        return true;
    }

    public boolean stopPlayingStream(String streamID) {
        mPlayingStreams.remove(streamID);
        return true;
    }

    public boolean setViewMode(int mode, String streamID) {
        return true;
    }

    public boolean enableMic(boolean enable) {
        mMicEnabled = enable;
        return true;
    }

    public boolean setPlayVolume(int volume, String streamID) {
        return true;
    }
}
