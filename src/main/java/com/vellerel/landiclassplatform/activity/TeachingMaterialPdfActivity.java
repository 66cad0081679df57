/*
 * Shows one lesson's courseware in a PDF preview fragment below a title bar with a back button.
 * getIntentData reads the lesson from the extra keyed by
 * TeachingMaterialDetailActivity.INTENT_COURSE_WARE. initView then binds the title bar, and
 * initFragment places a PreviewMobileMaterialFragment into the frame container, passing it the
 * lesson's main and backup PDF addresses.
 */
package com.vellerel.landiclassplatform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseTeachingActivity;
import com.vellerel.landiclassplatform.entity.MaterialPackageDetailEntity;
import com.vellerel.landiclassplatform.fragment.PreviewMobileMaterialFragment;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.io.Serializable;

/**
 * 教材 pdf
 */
public class TeachingMaterialPdfActivity extends BaseTeachingActivity implements View.OnClickListener {

    private static final String TAG = TeachingMaterialPdfActivity.class.getSimpleName();
    private ImageView ivBack;
    private TextView tvTitleName;
    private MaterialPackageDetailEntity data;
    private PreviewMobileMaterialFragment mPreviewMobileMaterialFragment;
    private FrameLayout frameContainer;

    /**
     * The fragment step relies on the lesson that getIntentData read before this method runs.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        //初始化界面控件
        initView();

        //初始化碎片界面
        initFragment();
    }

    @Override
    protected void getIntentData(Intent intent) {
        LogUtil.i(TAG, "className:" + TAG + " methodName:getIntentData");
        //获取课件数据
        Serializable serializableExtra = intent.getSerializableExtra(TeachingMaterialDetailActivity.INTENT_COURSE_WARE);
        // A missing or differently typed extra leaves data null; initFragment then adds no
        // fragment, so only the title bar appears.
        if (serializableExtra instanceof MaterialPackageDetailEntity) {
            data = (MaterialPackageDetailEntity) serializableExtra;
        }
    }

    /**
     * 初始化碎片界面
     */
    private void initFragment() {
        LogUtil.i(TAG, "className:" + TAG + " methodName:initFragment");
        if (data == null) {
            LogUtil.i(TAG, "className:" + TAG + " methodName:initFragment data is null");
            return;
        }

        //初始化PDF预览界面
        mPreviewMobileMaterialFragment = PreviewMobileMaterialFragment.newInstance();
        //设置数据-主地址和备用地址
        mPreviewMobileMaterialFragment.setEmaterials(data.class_pdf, data.class_pdf_backup);
        //获取碎片管理器
        FragmentManager fm = getSupportFragmentManager();
        //碎片事务处理
        FragmentTransaction transaction = fm.beginTransaction();
        //添加碎片界面
        transaction.replace(R.id.frame_container, mPreviewMobileMaterialFragment);
        // commitAllowingStateLoss commits even after the activity state has been saved, at the
        // cost that this change may be missing if that saved state is restored.
        transaction.commitAllowingStateLoss();
    }

    private void initView() {
        frameContainer = (FrameLayout) findViewById(R.id.frame_container);

        //返回
        ivBack = (ImageView) findViewById(R.id.iv_back);
        //添加点击事件
        ivBack.setOnClickListener(this);
        //标题
        tvTitleName = (TextView) findViewById(R.id.tv_title_name);
        //标题文字
        tvTitleName.setText(R.string.string_course_ware_detail);
    }

    /**
     * 点击事件完成
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Only the back icon registers this listener, so each click here finishes the activity.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public int initLayout() {
        return R.layout.activity_teaching_material_pdf;
    }
}
