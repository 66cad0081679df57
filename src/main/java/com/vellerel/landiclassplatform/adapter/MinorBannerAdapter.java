package com.vellerel.landiclassplatform.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.vellerel.landiclassplatform.R;

/**
 * 小班课首页没有课程时的banner
 * <p>
 * Shows a fixed set of banner pictures in an endless loop: the count is Integer.MAX_VALUE and
 * page n shows picture n % size, so the pager can start in the middle (the fragment uses
 * 1073741824) and page both ways.
 */
public class MinorBannerAdapter extends PagerAdapter {

    private final int[] mResource = {R.drawable.icon_minor_banner_one, R.drawable.icon_minor_banner_two,
            R.drawable.icon_minor_banner_three};

    public MinorBannerAdapter() {
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(container.getContext())
                .load(mResource[position % mResource.length])
                .dontAnimate()
                .into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return object == view;
    }
}
