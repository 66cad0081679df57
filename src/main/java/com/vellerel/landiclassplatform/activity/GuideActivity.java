/*
 * Runs a full-screen three-page intro pager with a row of indicator dots. On each page change the
 * dot at the selected index is lit and all others are greyed. The button callback from the page
 * adapter opens LoginActivity, clears the first-use flag and finishes this screen. Dot state
 * depends on the ll_dot children in the layout, not on the page count.
 */
package com.vellerel.landiclassplatform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.adapter.GuidePageAdapter;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class GuideActivity extends BaseActivity {

    private static final String TAG = "GuideActivity";

    private GuidePageAdapter mPageAdapter;
    private int[] mGuidePage;
    private LinearLayout mLayoutDot;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("TAG_VELLEREL", "[引导页]进入引导页");
        // Must be called before setContentView, or the framework throws once content has been
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);
        // Registers the page-change listener before mLayoutDot is assigned in initDot. This is
        // safe only because onPageSelected fires later, on user swipes.
        initAdapter();
        initDot();
    }

    private void initDot() {
        LogUtil.d("GuideActivity", "init Dot");
        mLayoutDot = this.findViewById(R.id.ll_dot);
        // Lights only the first dot at start. The other dots keep their layout-file drawable until
        // the first page change.
        if (mLayoutDot.getChildAt(0) != null) {
            ((ImageView) mLayoutDot.getChildAt(0)).setImageResource(R.drawable.shape_guide_light);
        }
    }

    private void initAdapter() {
        mViewPager = findViewById(R.id.view_pager);
        mGuidePage = new int[]{R.layout.item_guide_first, R.layout.item_guide_second, R.layout.item_guide_third};
        mPageAdapter = new GuidePageAdapter(mGuidePage);
        // With three pages, a limit of 3 keeps every page alive, so swiping back never re-inflates
        // a page.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mPageAdapter);
        setListener();
    }

    private void setListener() {
        mPageAdapter.setOnAddClickListener(new GuidePageAdapter.AddClickListener() {
            @Override
            public void onAddButtonClickListener(View view, int position) {
                LogUtil.d("TAG_VELLEREL", "[引导页]学生点击了进入课表界面的按钮");
                Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
                startActivity(intent);
                // When getInstance returns null, the first-use flag is left unchanged.
                UserProfileManger userProfileManger = UserProfileManger.getInstance();
                if (userProfileManger != null) {
                    userProfileManger.setIsFirstUseApp(false);
                }
                // Finishing removes the guide from the back stack, so pressing Back on the login
                // screen does not return here.
                finish();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.d("TAG_VELLEREL", "[引导页]当前的页码是：" + position);
                configDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Out-of-range positions are ignored; for example, position 3 with three dots changes nothing.
     * Children that are not ImageViews are skipped but still take up an index.
     */
    private void configDot(int position) {
        int childCount = mLayoutDot.getChildCount();
        if (position < 0 || position >= childCount) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            View view = mLayoutDot.getChildAt(i);
            if (view instanceof ImageView) {
                if (i == position) {
                    ((ImageView) view).setImageResource(R.drawable.shape_guide_light);
                } else {
                    ((ImageView) view).setImageResource(R.drawable.shape_guide_gray);
                }
            }
        }
    }
}
