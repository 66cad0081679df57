/*
 * Turns ViewPager callbacks into a single abstract callback that says whether a page change came
 * from a user drag. Scroll states are collected in a set. A selection reports true only when a
 * drag state was recorded and has not yet been cleared, either by a later selection or by the
 * pager going idle.
 */
package com.vellerel.landiclassplatform.interfaces.viewpager;

import androidx.collection.ArraySet;
import androidx.viewpager.widget.ViewPager;

import java.util.Set;

public abstract class OnUserMovePageChangeListener implements ViewPager.OnPageChangeListener {

    private Set<Integer> mStateSet = new ArraySet<>();

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override public void onPageSelected(int position) {
        if(mStateSet == null){
            return;
        }
        // For example, a drag (state 1) followed by onPageSelected(3) gives (3, true). A later
        // selection with no new drag gives false, because the drag mark was removed here.
        if (mStateSet.contains(ViewPager.SCROLL_STATE_DRAGGING)) {
            onPageChangeListener(position, true);
            mStateSet.remove(ViewPager.SCROLL_STATE_DRAGGING);
        } else {
            onPageChangeListener(position, false);
        }
    }

    @Override public void onPageScrollStateChanged(int state) {
        mStateSet.add(state);
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            mStateSet.remove(ViewPager.SCROLL_STATE_DRAGGING);
        }
    }

    public abstract void onPageChangeListener(int position, boolean isUserMove);
}
