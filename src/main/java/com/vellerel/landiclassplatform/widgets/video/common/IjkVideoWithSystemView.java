/*
 * Hosts one of two video players inside this FrameLayout and swaps between them. Every constructor
 * ends in init, which reads the last chosen type from UserProfileManger and calls switchVideo.
 * switchVideo stops the previous player when the type changes, builds the requested wrapper once,
 * makes its view the only child, and saves the type back. Callers drive playback through the
 * IVideoView returned by switchVideo or getCurrentVideoView.
 */
package com.vellerel.landiclassplatform.widgets.video.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.ijkplayer.ijk.IjkVideoView;

/**
 * 分别使用原生的videoview 与second方案的videoView
 */
public class IjkVideoWithSystemView extends FrameLayout {
    private static final String TAG = "IjkVideoWithSystemView";
    /**
     * Starts at 0 by default, but releaseLastVideo ignores it while currentVideoView is still
     * null.
     */
    private int currentType;//当前播放的视频类型
    private Context mContext;
    private SystemVideoView mSystemVideoView;//原生的
    private ThirdIJkVideoView mThirdIJkVideoView;//第三方的
    private IVideoView currentVideoView;//当前播放的view

    public IjkVideoWithSystemView(@NonNull Context context) {
        super(context);


        init(context);
    }

    public IjkVideoWithSystemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);


        init(context);
    }

    public IjkVideoWithSystemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        this.mContext = context;

        //读取默认
        int videoType = UserProfileManger.getInstance().getMicroVideoType();
        LogUtil.i(TAG, "className:" + TAG
                + " methodName:init"
                + "\tmicroVideoType:" + videoType);

        // A saved type other than 0 or 1 leaves no player attached and currentVideoView null.
        switchVideo(videoType);
    }

    /**
     * 切换videoview
     *
     * @param type
     */
    public IVideoView switchVideo(@TYPE int type) {
        LogUtil.i(TAG, "className:" + TAG
                + " methodName:switchVideo"
                + "\ttype:" + type);
        //释放之前的资源
        releaseLastVideo(type);

        if (type == TYPE.TYPE_VIDEO_IJK) {
            // Each wrapper is created at most once and reused, so switching back returns the same
            // view with its listeners.
            if (mThirdIJkVideoView == null) {
                IjkVideoView ijkVideoView = new IjkVideoView(mContext);
                ijkVideoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                mThirdIJkVideoView = new ThirdIJkVideoView(ijkVideoView);
            }

            // Children are cleared only when the wrapper actually changes, so repeating the same
            // type does not detach the playing view.
            if (currentVideoView != mThirdIJkVideoView) {
                removeAllViews();
                addView(mThirdIJkVideoView.getVideoView());
            }

            currentVideoView = mThirdIJkVideoView;
            currentType = type;
            //save
            UserProfileManger.getInstance().setMicroVideoType(type);

            return mThirdIJkVideoView;

        } else if (type == TYPE.TYPE_VIDEO_VIEW) {
            // The system VideoView is centred in the frame, while the IJK view fills it without
            // gravity.
            if (mSystemVideoView == null) {
                VideoView videoView = new VideoView(mContext);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                videoView.setLayoutParams(params);
                mSystemVideoView = new SystemVideoView(videoView);
            }

            if (currentVideoView != mSystemVideoView) {
                removeAllViews();
                addView(mSystemVideoView.getVideoView());
            }

            currentVideoView = mSystemVideoView;
            currentType = type;
            //save
            UserProfileManger.getInstance().setMicroVideoType(type);

            return mSystemVideoView;
        }

        // Reached for an unknown type; releaseLastVideo has already stopped a different current
        // player, which stays attached and current.
        return null;
    }

    private void releaseLastVideo(int type) {
        if (currentVideoView == null) {
            return;
        }

        // The same type means no stop: switching 1 to 1 keeps playback running, while 1 to 0 stops
        // the IJK view before the system view is added.
        if (currentType == type) {
            return;
        }

        currentVideoView.stop();
    }

    public IVideoView getCurrentVideoView() {
        return currentVideoView;
    }

    //视频播放器类型
    public @interface TYPE {
        /**
         * These values are what UserProfileManger stores and init reads back.
         */
        int TYPE_VIDEO_IJK = 1;
        int TYPE_VIDEO_VIEW = 0;
    }
}
