/*
 * A page fragment for playback that stores a file path and a page number in its arguments. It
 * supplies those values, together with its layout's drawing view and zoom frame, to
 * PageFragmentTeach through overridden hooks. onEvent redraws the drawing layer only while the
 * playback activity's current material type is PDF.
 */
package com.vellerel.landiclassplatform.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.PlaybackClassActivity;
import com.vellerel.landiclassplatform.event.EventUpdate;
import com.vellerel.landiclassplatform.interfaces.playback.view.SimpleDrawLineView;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.whiteboard.DrawLineView;

/**
 * pdf文件分页展示的Fragment
 */

public class VideoPlaybackFragment extends PageFragmentTeach {
    protected static final String TAG = "VideoPlaybackFragment";
    protected static final String TAG_PAGE = "VideoPlaybackFragmentPAGE";
    protected static final String TAG_FILE = "VideoPlaybackFragmentFILE";

    /**
     * 返回一个PageFragment对象。
     */
    static public PageFragmentTeach newInstance(String path, int pageNum, String videoImg) {
        Log.d(TAG, "pdf file Name:" + path);
        //新建一个Fragment对象
        VideoPlaybackFragment pageFragment = new VideoPlaybackFragment();
        //传入参数
        Bundle args = new Bundle();
        // getPageNum and getFileAddress read these values back from getArguments(), so they
        // survive the fragment being recreated.
        args.putInt(TAG_PAGE, pageNum);
        args.putString(TAG_FILE, path);

        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.d(TAG, "VideoPlaybackFragment onCreateView");
        // root is inherited from PageFragmentTeach and is assigned here before the view is
        // returned.
        root = inflater.inflate(R.layout.fragment_video_playback, container, false);
        return root;
    }

    @Override
    protected DrawLineView getDrawLineView(View v) {
        // The cast requires draw_line_view in this layout to be a SimpleDrawLineView; any other
        // type throws ClassCastException.
        return (SimpleDrawLineView) v.findViewById(R.id.draw_line_view);
    }

    @Override
    protected GestureFrameLayout getZoomFrameLayout(View v) {
        return v.findViewById(R.id.zoomFrameLayout);
    }

    @Override
    protected String getFileAddress(Bundle bundle) {
        // The bundle parameter is ignored and the path comes from the arguments. It is null when
        // there are no arguments.
        Bundle args = getArguments();
        if (args == null) return null;
        LogUtil.d(TAG, args.getString(TAG_FILE));
        return args.getString(TAG_FILE);
    }

    @Override
    protected int getPageNum(Bundle bundle) {
        LogUtil.v(TAG, "getPageNum");
        Bundle args = getArguments();
        // Returns 0 both when there are no arguments and when the key is absent, since getInt
        // defaults to 0.
        if (args == null) return 0;
        LogUtil.d(TAG, "arguments.getInt(TAG_PAGE):" + args.getInt(TAG_PAGE));
        return args.getInt(TAG_PAGE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEvent(EventUpdate eventUpdate) {
        LogUtil.i(TAG, "className:" + TAG + " methodName:EventUpdate onEvent");
        // Calling equals on the constant tolerates a null currentMaterialType. drawLineView is
        // inherited and can be null before the view exists.
        if (PlaybackClassActivity.PB_MATERIAL_TYPE_PDF.equals(PlaybackClassActivity.currentMaterialType) && this.drawLineView != null) {
            drawLineView.invalidate();
        }
    }
}
