// Stand-in for the Agora RTC SDK (its Java needs native libraries that don't load here): create()
// returns an engine that connects to nothing; its calls only keep simple state and return 0
// (success). Joining a channel is answered as the SDK does, on its own thread (onJoinChannelSuccess);
// what the other side of a channel does (users joining, leaving, quality) comes only through the
// handler that eventHandler() hands out, as a test drives it.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

public class RtcEngine {
    private static final String SDK_VERSION = "3.4.0-stand-in";

    private final Context mContext;
    private final String mAppId;
    private final IRtcEngineEventHandler mHandler;
    private int mChannelProfile;
    private int mClientRole;
    private boolean mVideoEnabled;
    private boolean mPreviewing;
    private boolean mLocalAudioEnabled = true;
    private boolean mLocalVideoMuted;
    private boolean mSpeakerphone;
    private String mChannel;
    private int mUid;
    private String mLogFile;
    private VideoCanvas mLocalCanvas;
    private VideoCanvas mRemoteCanvas;

    private static IRtcEngineEventHandler sLastHandler;

    private RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        mContext = context;
        mAppId = appId;
        mHandler = handler;
        sLastHandler = handler;
    }

    /** The event handler of the engine created last (the app's), for the other side of a channel. */
    public static IRtcEngineEventHandler eventHandler() {
        return sLastHandler;
    }

    public static synchronized RtcEngine create(Context context, String appId,
            IRtcEngineEventHandler handler) throws Exception {
        return new RtcEngine(context, appId, handler);
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setChannelProfile(int profile) {
        mChannelProfile = profile;
        return 0;
    }

    public int setClientRole(int role) {
        mClientRole = role;
        return 0;
    }

    public int enableVideo() {
        mVideoEnabled = true;
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return 0;
    }

    public int setParameters(String parameters) {
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    public int setLogFile(String filePath) {
        mLogFile = filePath;
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        mLocalCanvas = local;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        mRemoteCanvas = remote;
        return 0;
    }

    public int setLocalVideoMirrorMode(int mode) {
        return 0;
    }

    public int startPreview() {
        mPreviewing = true;
        return 0;
    }

    public int stopPreview() {
        mPreviewing = false;
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        mSpeakerphone = defaultToSpeaker;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        mSpeakerphone = enabled;
        return 0;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        mChannel = channelName;
        mUid = optionalUid;
        new Thread(() -> mHandler.onJoinChannelSuccess(channelName, optionalUid, 0), "agora-callback").start();
        return 0;
    }

    public int leaveChannel() {
        mChannel = null;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        mLocalVideoMuted = muted;
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        mLocalAudioEnabled = enabled;
        return 0;
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        return 0;
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        return 0;
    }
}
