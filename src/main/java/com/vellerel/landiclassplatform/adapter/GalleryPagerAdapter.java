/*
 * Pages through a document by creating a new PageFragmentTeach for each position from the stored
 * pdfPath and classId, with the page count fixed at construction. setPrimaryItem records the
 * fragment being shown, and getCurrentFragment returns it to callers. Returning POSITION_NONE
 * makes notifyDataSetChanged destroy and recreate every page.
 */
package com.vellerel.landiclassplatform.adapter;

import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vellerel.landiclassplatform.fragment.PageFragmentTeach;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.ScrollControlViewPager;

/**
 * 翻页适配器
 */
public class GalleryPagerAdapter extends FragmentStatePagerAdapter {
    //数据数量
    private int count;
    protected String pdfPath;
    protected String classId;

    /**
     * Null until the pager first calls setPrimaryItem.
     */
    protected PageFragmentTeach currentFragment;
    protected ViewPager viewPager;

    public GalleryPagerAdapter(FragmentManager fm, String pdfPath, String classId, int count, ScrollControlViewPager viewPager) {
        super(fm);
        this.pdfPath = pdfPath;
        this.classId = classId;
        this.count = count;
        this.viewPager = viewPager;
    }

    /**
     * The base class calls this only when it needs a new fragment for a position; the pager
     * position is passed to the fragment.
     */
    public PageFragmentTeach getItem(int position) {
        Log.d("GalleryPagerAdapter", "getItem position = " + position);
        PageFragmentTeach fragment = PageFragmentTeach.newInstance(pdfPath, position, classId);
        // Each page gets the pager reference, which the constructor receives as a
        // ScrollControlViewPager.
        fragment.setViewPager(viewPager);
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The cast holds because getItem is the only source of fragments in this adapter.
        currentFragment = (PageFragmentTeach) object;
        super.setPrimaryItem(container, position, object);
    }

    public PageFragmentTeach getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        LogUtil.d("GalleryPagerAdapter", "destroyItem");
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Marks every page as stale on notifyDataSetChanged, so pages are rebuilt rather than
        // kept.
        return POSITION_NONE;
    }
}
