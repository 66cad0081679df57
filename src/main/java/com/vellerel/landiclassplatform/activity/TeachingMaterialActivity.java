/*
 * Lists the course packages available to the user in a vertical list. The list is fetched from the
 * server when the screen is built and again on each pull-to-refresh. Success replaces the whole
 * adapter list, a null body keeps the old one, and failure shows the server message in a toast.
 * Pressing the back icon posts a refresh event through CourseModule before the activity finishes.
 */
package com.vellerel.landiclassplatform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.adapter.TeachingMaterialAdapter;
import com.vellerel.landiclassplatform.base.BaseTeachingActivity;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.TeachingMaterialClassPackageEntity;
import com.vellerel.landiclassplatform.flutter.event.RNRefreshClassEvent;
import com.vellerel.landiclassplatform.flutter.module.CourseModule;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.List;

public class TeachingMaterialActivity extends BaseTeachingActivity implements View.OnClickListener {

    private static final String TAG = "TeachingMaterialActivity";
    public static final String INTENT_COURSE_SET_DATA = "INTENT_COURSE_SET_DATA";
    public static final String INTENT_PACKAGE_THEME_DATA = "INTENT_PACKAGE_THEME_DATA";
    private RecyclerView recyclerView;
    private TeachingMaterialAdapter adapter;
    private TextView tvTitleName;
    private ImageView ivBack;
    @Override
    public int initLayout() {
        return R.layout.activity_teaching_material;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // initView runs first so the adapter exists before a response arrives and calls
        // setNewData.
        initView();
        autoRefresh();
        autoRefresh();
        getTeachingMaterialData();
    }

    @Override
    protected void getIntentData(Intent intent) {
    }

    @Override
    public void onSwipeRefreshLayoutRefresh() {
        getTeachingMaterialData();
    }

    private void getTeachingMaterialData() {
        // The callback's onFinish hides the refresh indicator started by autoRefresh or by the
        // pull gesture.
        Apis.getInstance().getAvailableCourseSets(TeachingMaterialActivity.this, new AsyncHttpClientUtil.RestResponseHandler<TeachingMaterialClassPackageEntity>() {
            @Override
            public void onSuccess(TeachingMaterialClassPackageEntity teachingMaterialClassPackageEntity) {
                LogUtil.i(TAG, "className:TeachingMaterialActivity methodName:onSuccess getAvailableCoursesets");
                if (teachingMaterialClassPackageEntity == null) {
                    LogUtil.e(TAG, "className:TeachingMaterialActivity methodName:getAvailableCourseSets onSuccess teachingMaterialClassPackageEntity is null");
                    return;
                }
                List<TeachingMaterialClassPackageEntity.MaterialClassPackage> data = teachingMaterialClassPackageEntity.data;
                adapter.setNewData(data);
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                super.onFailed(baseEntity);
                int errorCode = baseEntity.getErrorCode();
                String errorMsg = baseEntity.getErrorMsg();
                LogUtil.e(TAG, "className:TeachingMaterialActivity methodName:getAvailableCourseSets onFailed\terrorCode:" + errorCode + "\terrorMsg:" + errorMsg);
                ToastUtil.showLong(errorMsg);
            }

            @Override
            public void onFinish() {
                closeRefresh();
            }
        });
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvTitleName = (TextView) findViewById(R.id.tv_title_name);

        tvTitleName.setText(R.string.string_teaching_material);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Starts empty until the first response fills it.
        adapter = new TeachingMaterialAdapter(this, null);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The refresh event is sent before finish, so a listener can reload its class list
            // once this screen closes.
            case R.id.iv_back:
                //通知RN刷新
                CourseModule.rnRefreshClassEvent(new RNRefreshClassEvent());
                finish();
                break;
            default:
                break;
        }
    }

}
