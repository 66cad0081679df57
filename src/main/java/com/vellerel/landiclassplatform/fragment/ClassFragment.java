/*
 * Shows the student's booked classes in a pinned-header list inside a swipe-to-refresh layout,
 * with a default page for an empty or failed load. getData runs on every resume while logged in,
 * on pull-to-refresh and on a tap of the default page. It requests the list through Apis, and the
 * response callbacks drive the refresh spinner, the default page and the adapter. Each callback
 * first checks that the fragment is still attached, because a response can arrive after it has
 * left its activity. Off Wi-Fi, the list is filled only after a confirmation dialog, unless shared
 * CommonConfig flags record earlier consent.
 */
package com.vellerel.landiclassplatform.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.adapter.MainListAdapter;
import com.vellerel.landiclassplatform.config.CommonConfig;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.MainClassListDataEntity;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.DialogUtil;
import com.vellerel.landiclassplatform.utils.LoginManager;
import com.vellerel.landiclassplatform.utils.NetworkUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.NoConflictSwipeRefreshLayout;
import com.vellerel.landiclassplatform.widgets.PinnedHeaderListView;

public class ClassFragment extends BaseFragment {
    private static final String TAG = "ClassFragment";
    private PinnedHeaderListView listView;
    private NoConflictSwipeRefreshLayout refreshLayout;
    private MainListAdapter adapter;
    private View defaultPage;
    private ImageView ivDefault;
    private TextView tvDefault;

    public static ClassFragment newInstance() {
        return new ClassFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * This must run before any getData call, because the response callbacks use refreshLayout,
     * adapter and the default-page views assigned here.
     */
    private void initView(View view) {
        refreshLayout = (NoConflictSwipeRefreshLayout) view.findViewById(R.id.main_swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtil.d("TAG_VELLEREL","[课表]学生刷新数据");
                getData();
            }
        });

        listView = (PinnedHeaderListView) view.findViewById(R.id.main_pinnedHeaderListView);

        // mContext is already set here, because onAttach runs before onViewCreated. The adapter
        // starts empty and is filled only through refreshAdapter or cleared in onFailed.
        adapter = new MainListAdapter(mContext);
        listView.setAdapter(adapter);

        defaultPage = view.findViewById(R.id.main_defaultPage);
        // The refresh layout is given both the default page and the list view; how it uses them is
        // defined in NoConflictSwipeRefreshLayout.
        refreshLayout.setNoDate(defaultPage);
        refreshLayout.setPinnedHeaderListView(listView);
        ivDefault = (ImageView) view.findViewById(R.id.iv_default);
        tvDefault = (TextView) view.findViewById(R.id.tv_default);

        //点击默认页时重新获取数据
        defaultPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("TAG_VELLEREL","[课表]当前课表没有数据，学生点击刷新界面");
                getData();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("TAG_VELLEREL","[课表]回到了课表界面");
        // A fetch happens on every resume but only for a logged-in user; otherwise the list keeps
        // what the adapter already holds.
        if (LoginManager.instance().isLogined()) {
            LogUtil.d(TAG, "刷新数据");
            getData();
        }
    }

    private void getData() {
        LogUtil.d(TAG, "获取教材 getData");
        // The default page is hidden before the request so an old empty or error message is not
        // shown during loading; the callbacks show it again when needed.
        defaultPage.setVisibility(View.GONE);
        Apis.getInstance().getBookedClassList(mContext,
                new AsyncHttpClientUtil.RestResponseHandler<MainClassListDataEntity>() {
                    @Override
                    public void onStart() {
                        LogUtil.d(TAG ,"开始获取数据，getData onStart");
                        if (!detectFragmentIsAdd()){
                            LogUtil.d(TAG,"onStart 当前的ClassFragment 和 Activity没有绑定");
                            return;
                        }
                        // The spinner started here is stopped in onFinish, and also in onFailed.
                        refreshLayout.setRefreshing(true);
                    }

                    @Override
                    public void onSuccess(MainClassListDataEntity result) {
                        LogUtil.d(TAG ,"获取数据成功，getData onSuccess");
                        if (!detectFragmentIsAdd()){
                            LogUtil.d(TAG,"OnSuccess 当前的ClassFragment 和 Activity没有绑定");
                            return;
                        }
                        // An empty result shows the "no class" page but does not return. Flow goes
                        // on to the network branch below, which passes null or the empty list to
                        // the adapter so old rows are cleared.
                        if (result == null || result.data == null || result.data.isEmpty()) {
                            LogUtil.d(TAG ,"获取数据成功，数据为空");
                            ivDefault.setImageResource(R.drawable.icon_default_page);
                            tvDefault.setText(getString(R.string.no_class));
                            defaultPage.setVisibility(View.VISIBLE);
                            LogUtil.d("TAG_VELLEREL","当前没有预约课程");
                        }else {
                            LogUtil.d(TAG ,"获取数据成功，数据不为空");
                            defaultPage.setVisibility(View.GONE);
                            LogUtil.d("TAG_VELLEREL","[课表]当前一共有"+result.data.size()+"节预约课");
                        }
                        // With no network the adapter is left unchanged, even though a result
                        // arrived; only a toast is shown.
                        if (!NetworkUtil.isNetworkAvailable(mContext)){
                            ToastUtil.showShort(("请检查您的网络状态"));
                        }else {
                            if (DeviceUtil.isWifiConnected()) {
                                refreshAdapter(result);
                            } else {
                                // Both flags are static in CommonConfig, so they are shared
                                // app-wide and outlive this fragment. Both are true only after the
                                // dialog was shown and the user chose to continue, so the list is
                                // filled without asking again.
                                if (CommonConfig.isShowWithoutWifiDialog && CommonConfig.isWithoutWifiDownload) {
                                    refreshAdapter(result);
                                } else {
                                    // The dialog is built from mContext and is shown only while
                                    // the fragment is still added.
                                    if (isAdded()){
                                        // The flag is set as soon as the dialog appears. If the
                                        // user then declines, isWithoutWifiDownload stays false,
                                        // so the next fetch off Wi-Fi asks again.
                                        CommonConfig.isShowWithoutWifiDialog = true;

                                        DialogUtil.showDialog(mContext, mContext.getString(R.string.download_no_wifi), mContext.getString(R.string.continue_download), new

                                                MaterialDialog.ButtonCallback() {
                                                    @Override
                                                    public void onPositive(MaterialDialog dialog) {
                                                        super.onPositive(dialog);
                                                        LogUtil.i(TAG, "MainListAdapter Method onPositive click agree download video without wifi");
                                                        // Recording consent makes later fetches off Wi-Fi
                                                        // skip the dialog through the check above.
                                                        CommonConfig.isWithoutWifiDownload = true;
                                                        refreshAdapter(result);
                                                    }

                                                    @Override
                                                    public void onNegative(MaterialDialog dialog) {
                                                        super.onNegative(dialog);
                                                        LogUtil.w(TAG, "Cancel Download Click");
                                                        // Declining still fills the list; only the stored
                                                        // consent differs from the positive choice.
                                                        refreshAdapter(result);
                                                    }
                                                });
                                    }else {
                                        LogUtil.w(TAG,"ClassFragment Method onSuccess class fragment is not add");
                                    }
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailed(BaseEntity result) {
                        LogUtil.e("TAG_VELLEREL","预约课程获取失败");
                        if (!detectFragmentIsAdd()){
                            LogUtil.d(TAG,"onFailed 当前的ClassFragment 和 Activity没有绑定");
                            return;
                        }
                        // On failure the list is emptied and the failure image and network-error
                        // text replace the "no class" page.
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        adapter.setData(null);
                        adapter.notifyDataSetChanged();
                        ivDefault.setImageResource(R.drawable.icon_default_failed_page);
                        tvDefault.setText(getString(R.string.net_eorror));
                        defaultPage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        LogUtil.d(TAG,"刷新结束了");
                        // This checks only for null, not for attachment, so the spinner is stopped
                        // even when the earlier callbacks returned early.
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * A null result passes null to the adapter, the same as in onFailed.
     */
    private void refreshAdapter(@Nullable MainClassListDataEntity result) {
        adapter.setData(result == null ? null : result.data);
        adapter.notifyDataSetChanged();
    }


    /**
     * 检测Fragment是否处于活动状态
     */
    private boolean detectFragmentIsAdd(){
        // Both checks are needed before touching views or resources from an asynchronous callback;
        // isAdded alone is also used before showing the dialog.
        return (getActivity() != null && isAdded());
    }
}
