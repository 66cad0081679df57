/*
 * Wraps each subclass layout in a shared base layout that holds a no-network banner, and can hide
 * the action bar and go full screen first. The final onCreate applies the full-screen settings
 * before super.onCreate and then inflates both layouts. It passes the subclass's own root view,
 * not the wrapper, to initView. onEvent shows or hides the banner from each EventNetChanged.
 */
package com.vellerel.landiclassplatform.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.event.EventNetChanged;

public abstract class BaseExtendActivity extends BaseActivity {

    private TextView mTvNoNet;
    private ViewGroup mViewGroup;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // The full-screen settings run before super.onCreate, so the window flags are in place
        // before any content is set.
        setFullScreen();
        super.onCreate(savedInstanceState);
        initView(savedInstanceState, initLayout());
    }

    private void setFullScreen() {
        if (isFullScreen()) {
            //Hide the action bar
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            //Set full screen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    private View initLayout() {
        int layoutId = getLayoutId();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewGroup = (ViewGroup) layoutInflater.inflate(R.layout.base_layout, null, false);

        mTvNoNet = mViewGroup.findViewById(R.id.tv_no_net);
        View contentView = layoutInflater.inflate(layoutId, null, false);
        // Index 0 puts the subclass content ahead of the base layout's own children, such as
        // tv_no_net. setContentView takes the wrapper, while the inner view is returned for
        // initView.
        mViewGroup.addView(contentView, 0);
        setContentView(mViewGroup);
        return contentView;
    }


    /**
     * Shows tv_no_net when the event reports no connection and hides it with GONE, which frees its
     * space, when connected. mTvNoNet is assigned in onCreate, so events must arrive after that.
     */
    public void onEvent(EventNetChanged eventNetChanged) {
        if (eventNetChanged.isNetworkConnected) {
            mTvNoNet.setVisibility(View.GONE);
        } else {
            mTvNoNet.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * @return The layout file id
     */
    public abstract int getLayoutId();

    /**
     * Initialize the view
     */
    protected abstract void initView(Bundle savedInstanceState, View rootView);

    /**
     * Override to return true for a full-screen window with the action bar hidden.
     */
    protected boolean isFullScreen() {
        return false;
    }

}
