/*
 * Wraps the render view for the SDK type it is built with: Agora gets its engine-made SurfaceView,
 * Zego a plain SurfaceView, and TRTC a TXCloudVideoView. getView returns the view in use.
 */
package com.vellerel.landiclassplatform.message.msgManager;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import com.tencent.rtmp.ui.TXCloudVideoView;

import io.agora.rtc.RtcEngine;

public class RtcView {
    private int type;
    private SurfaceView surfaceView;
    private TXCloudVideoView rtcView;
    /**
     * AGORA and ZEGO render into a SurfaceView (ZegoVideoManager hands getSurfaceView to the SDK), TRTC into its own view.
     */
    public RtcView(Context context, int type){
        this.type = type;
        // A LIVE type matches none of these branches, so both views stay null and getView returns
        // null.
        if(type == RTCVideoMangerType.AGORA){
            surfaceView = RtcEngine.CreateRendererView(context);
        }
        if(type == RTCVideoMangerType.ZEGO){
            surfaceView = new SurfaceView(context);
        }
        if(type == RTCVideoMangerType.TRTC){
            rtcView = new TXCloudVideoView(context);
        }
    }

    public int getType() {
        return type;
    }

    public TXCloudVideoView getRtcView() {
        return rtcView;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * Any type other than TRTC returns surfaceView.
     */
    public View getView(){
        if(type == RTCVideoMangerType.AGORA){
            return surfaceView;
        }else if(type == RTCVideoMangerType.TRTC){
            return rtcView;
        }else{
            return surfaceView;
        }
    }
}
