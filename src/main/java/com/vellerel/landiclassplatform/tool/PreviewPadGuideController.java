/*
 * Drives numbered PadGuideView overlays over a MaskFrameLayout in PreviewPadActivity and
 * implements GuideController so the views can call back through onOperaClick. The constructor
 * links each view to this controller, sets its action label to "完成", gives it its key as number
 * (with the second argument false), and hides it. start shows only the view keyed 0. A click
 * closes all guides and passes the position to the activity. isShow reflects the flag that start
 * sets and close clears.
 */
package com.vellerel.landiclassplatform.tool;

import android.view.View;

import com.vellerel.landiclassplatform.activity.PreviewPadActivity;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.MaskFrameLayout;
import com.vellerel.landiclassplatform.widgets.PadGuideView;

import java.util.Map;

public class PreviewPadGuideController implements GuideController{

    private static final String TAG = "PreviewPadGuideController";

    private Map<Integer, PadGuideView> map;
    private MaskFrameLayout frameLayout;
    private PreviewPadActivity previewPadActivity;
    private boolean isShowGuide;

    public PreviewPadGuideController(PreviewPadActivity previewPadActivity, MaskFrameLayout frameLayout, Map<Integer, PadGuideView> map) {
        this.previewPadActivity = previewPadActivity;
        this.frameLayout = frameLayout;
        this.map = map;
        // A null map skips the wiring. start then logs and returns with the flag still set to
        // true.
        if (map != null) {
            Integer key;
            PadGuideView view;
            for (Map.Entry<Integer, PadGuideView> entry : map.entrySet()) {
                key = entry.getKey();
                view = entry.getValue();
                view.setController(this);
                view.setOperate("完成");
                view.setNumber(key, false);
                view.setVisibility(View.GONE);
            }
        }
    }

    public void close() {
        this.isShowGuide = false;
        if (map != null && map.size() != 0) {
            for (Map.Entry<Integer, PadGuideView> entry : map.entrySet()) {
                // Views become INVISIBLE here, so they keep their layout space. start uses GONE
                // for the views it hides.
                entry.getValue().setVisibility(View.INVISIBLE);
            }
        }
        // The mask is hidden even when the map is null.
        frameLayout.setVisibility(View.GONE);
    }

    public void hideGuideView() {

    }

    public void start() {
        this.isShowGuide = true;
        if (map == null) {
            LogUtil.e(TAG, "className:MinorGuideController methodName:start\t");
            return;
        }
        for (Map.Entry<Integer, PadGuideView> entry : map.entrySet()) {
            Integer key = entry.getKey();
            PadGuideView view = entry.getValue();
            // Only key 0 is shown, and the mask's visibility is left as it is.
            view.setVisibility(key == 0 ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public void onOperaClick(int position) {
        close();
        // The guide is closed before the activity reacts to the chosen position.
        previewPadActivity.click(position);
    }

    public boolean isShow() {
        return isShowGuide;
    }

    public void startClassGuide() {
    }
}
