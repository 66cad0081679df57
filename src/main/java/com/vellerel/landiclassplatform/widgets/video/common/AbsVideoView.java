/*
 * Base for IVideoView adapters: it keeps the wrapped Android view, returns it from getVideoView,
 * and passes touch listeners straight to it.
 */
package com.vellerel.landiclassplatform.widgets.video.common;

import android.view.View;

/**
 * 抽象的videoview的wrapper
 */
public abstract class AbsVideoView implements IVideoView{

    private View mView;
    //事件监听
    protected View.OnTouchListener mOnTouchListener;

    public AbsVideoView(View view){
        this.mView =view;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        this.mOnTouchListener =listener;
        mView.setOnTouchListener(mOnTouchListener);
    }

    @Override
    public View getVideoView() {
        return mView;
    }
}
