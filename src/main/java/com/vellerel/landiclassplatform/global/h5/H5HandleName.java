/*
 * Holds the handler name strings that page JavaScript and the app pass across the WebView bridge,
 * so both sides register and call handlers by the same text. Fields declared in an interface are
 * implicitly public static final, so each of these is a compile-time constant shared by every
 * user. The groups cover calls from the page into the app, the AMClass calls, and calls towards
 * native code. The nested annotation type only groups the key and value strings used when the page
 * asks for native abilities.
 */
package com.vellerel.landiclassplatform.global.h5;

/**
 * description:    js 端通过webview跟手机端交互的方法名
 */
public interface H5HandleName {

    //h5调用APP相关方法名
    public static final String SHARE_INFO = "wxShare";// js调用APP微信分享
    public static final String STOP_REPLAY = "stopReplay";// js调用APP停止重放
    public static final String REPLAY_LAST_REC = "replayLastRec";// js调用APP重听本题录音
    public static final String PAUSE_PLAY_ONLINE_MUSIC = "pausePlayOnlineMusic";// js调用APP暂停播放在线音频
    public static final String RESUME_PLAY_ONLINE_MUSIC = "resumePlayOnlineMusic";// js调用APP恢复播放在线音频
    public static final String STOP_PLAY_ONLINE_MUSIC = "stopPlayOnlineMusic";// js调用APP停止播放在线音频
    public static final String START_PLAY_ONLINE_MUSIC = "startPlayOnlineMusic";// js调用APP开始播放在线音频
    public static final String PLAY_AUDIO = "playAudio";// js调用APP播放音频
    public static final String START_ENGINE_FOR_ENGLISH_SCORE = "startEngineForEnglishScore";// js调用APP开始英语评测
    public static final String STOP_ENGINE = "stopEngine";// js调用APP停止评测
    public static final String STOP_ENGINE_WITH_CALLBACK = "stopEngineWithCallback";// js调用APP停止评测并返回评测结果
    public static final String FINISHED_HOMEWORK = "finishedHomework";// js调用APP完成作业
    public static final String GET_NATIVE_ABILITY = "getNativeAbility";// js调用APP获取本地能力
    public static final String IMAGE_DATA = "imageData";// js调用APP发送图片数据
    public static final String INIT_CLOUD_ENGINE = "initCloudEngine";// js调用APP初始化云引擎
    public static final String JUMP_BOOK_CLS = "jumpBookCls";
    public static final String QUIT_CONTROLLER = "quitController";//退出界面
    public static final String H5_LOG = "h5Log";// h5 日志上传
    public static final String STOP_AUDIO = "stopAudio";// h5 停止音频


    //H5调用AMclass
    public static final String AM_CLASS_LOAD_JSON = "AMClassLoadJson";
    public static final String AM_CLASS_SIGNAL_CALL = "AMClassSignalCall";

    //H5调用Native
    public static final String AM_CLASS_PLAY_AUDIO = "AMClassPlayAudio";//H5要求 Native 播放音频
    public static final String AM_CLASS_SIGNAL_CALLED = "AMClassSignalCalled";
    //H5 资源加载完成后向Native报告此状态
    public static final String AM_CLASS_RESOURCE_LOAD_FINISHED = "AMClassResourceLoadFinished";


    /**
     * 本地能力的键和值
     */
    @interface NativeAbility {
        /**
         * Values cross the bridge as text, so the allowed answer is the string "true" rather than
         * a boolean, and checks against it must compare strings.
         */
        String CAN_PLAY_AUDIO = "canPlayAudio";  // 是否允许播放音频
        String TRUE = "true";


    }

}
