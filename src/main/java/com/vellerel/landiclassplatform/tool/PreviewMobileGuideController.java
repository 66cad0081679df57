/*
 * Drives a numbered set of guide overlay views placed over a MaskFrameLayout in
 * PreviewMobileActivity. The constructor links each view back to this controller, gives it its map
 * key as its number, and hides it. start shows only the view keyed 0. When a guide's operation is
 * clicked, the view calls onOperaClick, which hides every view and the mask before handing the
 * position to the activity. isShow reports the flag that start sets and close clears.
 */
package com.vellerel.landiclassplatform.tool;

import android.view.View;

import com.vellerel.landiclassplatform.activity.PreviewMobileActivity;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.MaskFrameLayout;
import com.vellerel.landiclassplatform.widgets.PreviewMobileGuideView;

import java.util.Map;

public class PreviewMobileGuideController {

    private static final String TAG = "PreviewMobileGuideController";

    private Map<Integer, PreviewMobileGuideView> map;
    private MaskFrameLayout frameLayout;
    private PreviewMobileActivity pdfMobileActivity;
    private boolean isShowGuide;

    public PreviewMobileGuideController(PreviewMobileActivity pdfMobileActivity, MaskFrameLayout frameLayout, Map<Integer, PreviewMobileGuideView> map) {
        this.pdfMobileActivity = pdfMobileActivity;
        this.frameLayout = frameLayout;
        this.map = map;
        // A null map skips the wiring. start then logs and returns, but it still sets the flag.
        if (map != null) {
            Integer key;
            PreviewMobileGuideView view;
            for (Map.Entry<Integer, PreviewMobileGuideView> entry : map.entrySet()) {
                key = entry.getKey();
                view = entry.getValue();
                view.setController(this);
                view.setNumber(key);
                view.setVisibility(View.GONE);
            }
        }
    }

    public void close() {
        this.isShowGuide = false;
        if (map != null && map.size() != 0) {
            for (Map.Entry<Integer, PreviewMobileGuideView> entry : map.entrySet()) {
                entry.getValue().setVisibility(View.GONE);
            }
        }
        // Runs even when the map is null, so the mask is always hidden.
        frameLayout.setVisibility(View.GONE);
    }


    public void start() {
        this.isShowGuide = true;
        if (map == null) {
            LogUtil.e(TAG, "className:MinorGuideController methodName:start\t");
            return;
        }
        for (Map.Entry<Integer, PreviewMobileGuideView> entry : map.entrySet()) {
            Integer key = entry.getKey();
            PreviewMobileGuideView view = entry.getValue();
            // Only key 0 becomes visible, and start does not change frameLayout's visibility.
            view.setVisibility(key == 0 ? View.VISIBLE : View.GONE);
        }
    }


    public void onOperaClick(int position) {
        close();
        // close runs first, so the guide and the mask are gone before the activity handles the
        // click.
        pdfMobileActivity.click(position);
    }

    public boolean isShow() {
        return isShowGuide;
    }

    public void startClassGuide() {
    }
}
