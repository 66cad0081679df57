/*
 * Builds the guide pages, one layout for each entry of the array given to the constructor. Each
 * page gets an image that Glide loads from a fixed drawable list at the same position. A listener
 * set through setOnAddClickListener is attached to the page's tv_click view when that view exists.
 * It only reaches pages created after it is set. Pages are added to and removed from the container
 * directly, and each page object is its own view.
 */
package com.vellerel.landiclassplatform.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.vellerel.landiclassplatform.R;

public class GuidePageAdapter extends PagerAdapter {
    /**
     * Layout resource ids, one per page; the length of this array is the page count.
     */
    private int[] mCarArray;
    /**
     * Read with the same position as mCarArray, so each layout is paired with the image at that
     * index.
     */
    private int[] mResource = {R.drawable.ic_first_item1, R.drawable.ic_first_item2, R.drawable.ic_third_item1};
    private AddClickListener mAddClickListener;

    public GuidePageAdapter(int[] carArray) {
        mCarArray = carArray;
    }

    @Override
    public int getCount() {
        return mCarArray.length;
    }

    /**
     * @param container ViewPager
     * @param position  滑动的位置
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        // Inflated with no parent, then attached to the container below.
        View view = View.inflate(container.getContext(), mCarArray[position], null);
        ImageView imageView = view.findViewById(R.id.iv_guide);

        // dontAnimate shows the image without Glide's fade transition.
        Glide.with(container.getContext())
                .load(mResource[position])
                .dontAnimate()
                .into(imageView);

        //设置按钮监听事件
        enterClick(view, position);

        container.addView(view);
        return view;
    }

    /**
     * 设置写入按钮监听事件
     */
    private void enterClick(View view, final int position) {
        // Pages created before a listener is set, and pages whose layout has no tv_click, get no
        // click handling.
        if (mAddClickListener != null && view != null) {
            final TextView textView = view.findViewById(R.id.tv_click);
            if (textView == null) {
                return;
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured when the page was created.
                    mAddClickListener.onAddButtonClickListener(textView, position);
                }
            });
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view that instantiateItem returned as the page object.
        container.removeView((View) object);
    }

    public void setOnAddClickListener(AddClickListener addClickListener) {
        mAddClickListener = addClickListener;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Matches because instantiateItem returns the view itself as the page's key.
        return object == view;
    }

    public interface AddClickListener {
        void onAddButtonClickListener(View view, int position);
    }
}
