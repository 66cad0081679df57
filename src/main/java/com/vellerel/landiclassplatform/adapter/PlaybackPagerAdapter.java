/*
 * Pages a PDF for playback by building a VideoPlaybackFragment for each page position, passing it
 * the PDF path, that position and the class id. Every page is also given the shared
 * swipe-controlled pager. The constructor hands its arguments to GalleryPagerAdapter, which holds
 * the pdfPath, classId and viewPager fields read in getItem.
 */
package com.vellerel.landiclassplatform.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.vellerel.landiclassplatform.fragment.PageFragmentTeach;
import com.vellerel.landiclassplatform.fragment.VideoPlaybackFragment;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.ScrollControlViewPager;

/**
 * 此类用来向VideoPlaybackFragment中传递相关数据的
 */
public class PlaybackPagerAdapter extends GalleryPagerAdapter {

    public PlaybackPagerAdapter(FragmentManager fragmentManager, String pdfPath, String classId, int pdfPageNum, ScrollControlViewPager viewPager) {
        super(fragmentManager, pdfPath, classId, pdfPageNum, viewPager);
    }

    @Override
    public PageFragmentTeach getItem(int position) {
        LogUtil.v("PlaybackPagerAdapter", "getItem position:" + position);
        // The pager position is passed as the page index.
        PageFragmentTeach pageFragmentTeach = VideoPlaybackFragment.newInstance(pdfPath, position, classId);
        pageFragmentTeach.setViewPager(viewPager);
        return pageFragmentTeach;
    }

    @Override
    public PageFragmentTeach instantiateItem(ViewGroup container, int position) {
        // The cast relies on the fragment returned by the superclass being one created by getItem
        // above.
        return (VideoPlaybackFragment) super.instantiateItem(container, position);
    }
}
