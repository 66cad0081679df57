/*
 * Shows a vertical list of cartoon units under a banner image, both supplied by the launching
 * intent. onCreate builds the views, then getIntentData parses the JSON extra into UnitSBean items
 * and hands them to the adapter together with the token extra. The banner path is loaded into the
 * header with Glide. The adapter starts empty and is filled only after parsing, so initView must
 * run before getIntentData.
 */
package com.vellerel.landiclassplatform.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.adapter.AnimationLearningAdapter;
import com.vellerel.landiclassplatform.base.BaseActivity;
import com.vellerel.landiclassplatform.dialog.CommonLoadingDialog;
import com.vellerel.landiclassplatform.entity.ListCartoonThemeEntity;
import com.vellerel.landiclassplatform.entity.ListCartoonUnitEntity;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.List;

public class AnimationLearningActivity extends BaseActivity {

    private static final String TAG = "AnimationLearningActivi";

    private FrameLayout flBackContainer;
    private ImageView ivBack;

    private RecyclerView mRecyclerView;

    private ImageView ivHeadImage;

    private AnimationLearningAdapter mAnimationLearningAdapter;
    private ListCartoonThemeEntity.ResultBean mResultBean;
    private CommonLoadingDialog mCommonLoadingDialog;
    private Gson mGson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreen();
        setContentView(R.layout.activity_animation_learning);
        mGson = new Gson();
        initView();
        // Must stay after initView, because it calls setNewData on the adapter that initView
        // creates.
        getIntentData();
    }

    private void getIntentData() {
        String json = getIntent().getStringExtra("INTENT_THEME_DATA");
        String token = getIntent().getStringExtra("INTENT_THEME_TOKEN");
        String path = getIntent().getStringExtra("INTENT_THEME_BANNER_IMAGE");
        LogUtil.i(TAG, "className:AnimationLearningActivity methodName:getIntentData" + "\tjson:" + json + "\ttoken:" + token);
        // A missing or empty JSON extra leaves the list empty and skips the banner load as well,
        // so the header keeps whatever its layout file sets.
        if (!TextUtils.isEmpty(json)) {
            // The anonymous TypeToken subclass carries the generic type, so Gson builds real
            // UnitSBean objects instead of untyped maps. Malformed JSON makes fromJson throw, and
            // this method does not catch it.
            List<ListCartoonUnitEntity.UnitSBean> data = mGson.fromJson(json, new TypeToken<List<ListCartoonUnitEntity.UnitSBean>>() {
            }.getType());
            mAnimationLearningAdapter.setNewData(data, token);
            setHeadImage(path);
        }
    }

    private void initView() {

        flBackContainer = findViewById(R.id.fl_back_container);
        flBackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivBack = findViewById(R.id.iv_back);

        mRecyclerView = findViewById(R.id.recycler_view);
        ivHeadImage = (ImageView) findViewById(R.id.iv_head_image);
        // Reads the layout params of the header, list and back views, so it has to run after all
        // four are found.
        resetLayout();
        // Created with no data; getIntentData supplies the items and token later through
        // setNewData.
        mAnimationLearningAdapter = new AnimationLearningAdapter(this,null);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAnimationLearningAdapter);
    }

    private void setHeadImage(String path) {
        // The same drawable serves as the placeholder while loading and as the image when the load
        // fails.
        Glide.with(this)
                .load(path)
                .error(R.drawable.icon_home_banner_grinding_error)
                .placeholder(R.drawable.icon_home_banner_grinding_error)
                .into(ivHeadImage);
    }

    /**
     * Sizes views as fractions of the inherited width and height fields. With width 1024 the
     * header is 280 tall. With height 768 the list top margin is -20, which pulls it up over the
     * header. The list and back container get padding of 30 on each side, and the back icon
     * becomes 38 by 44. The casts require these parents in the layout file: RelativeLayout for the
     * header, LinearLayout for the list, FrameLayout for the back icon.
     */
    private void resetLayout() {
        double temp;
        temp = width;
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) ivHeadImage.getLayoutParams();
        layoutParams1.height = (int) (0.2734375d * temp);
        ivHeadImage.setLayoutParams(layoutParams1);

        temp = height;

        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
        layoutParams2.topMargin = (int) (-0.026041666666666668d * temp);
        mRecyclerView.setPadding((int) (0.0390625d * temp)
                , (int) (0.0390625d * temp)
                , (int) (0.0390625d * temp)
                , (int) (0.0390625d * temp));
        mRecyclerView.setLayoutParams(layoutParams2);

        temp = height;
        flBackContainer.setPadding(
                (int) (0.0390625d * temp)
                , (int) (0.0390625d * temp)
                , (int) (0.0390625d * temp)
                , (int) (0.0390625d * temp));

        temp = height;
        FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) ivBack.getLayoutParams();
        layoutParams3.width = (int) (0.049479166666666664d * temp);
        layoutParams3.height = (int) (0.057291666666666664d * temp);
        ivBack.setLayoutParams(layoutParams3);
    }

}
