/*
 * Abstract listener whose three ViewPager callbacks do nothing, so a subclass overrides only the
 * callbacks it uses.
 */
package com.vellerel.landiclassplatform.interfaces.playback;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager.OnPageChangeListener 的空实现，只重写需要的方法
 */
public abstract class SimplePageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
