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
     * Only AGORA and TRTC create a view. For any other type both views stay null.
     */
    public RtcView(Context context, int type){
        this.type = type;
        if(type == RTCVideoMangerType.AGORA){
            surfaceView = RtcEngine.CreateRendererView(context);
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
     * Any type other than TRTC returns surfaceView, which is null unless the type was AGORA.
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
