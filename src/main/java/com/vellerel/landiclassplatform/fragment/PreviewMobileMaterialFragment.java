/*
 * Shows a preview textbook PDF inside the fragment using the MuPDF reader. Once the view exists,
 * initEMaterialPdf opens a local copy of prevMdl if one is found. Otherwise it downloads prevMdl,
 * falls back to prevBdl on failure, and shows progress in an overlay. initPdf then builds a
 * MuPDFCore, shows the page label from its page count, and adds a MuPDFReaderView whose page moves
 * keep mPage current. setEmaterials must be called before the view is created, because the lookup
 * reads prevMdl there, and onDestroyView releases the core.
 */
package com.vellerel.landiclassplatform.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.artifex.mupdfdemo.FilePicker;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.DownloadUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.io.File;
import java.text.MessageFormat;

import org.apache.http.Header;

/**
 * @desc 移动端预览-教材
 */
public class PreviewMobileMaterialFragment extends BaseFragment implements FilePicker.FilePickerSupport, View.OnClickListener {

    private static final String TAG = "PreviewPadEMaterialFragment";
    private MuPDFReaderView mMuPDFReaderView;
    private MuPDFCore core;
    private ImageView ivBg;
    /**
     * One-based page shown to the user; it is set to 1 when a document opens and to the child
     * index plus one on each page move.
     */
    private int mPage;
    private int pageCount;
    private FrameLayout frameLayoutEMaterial;
    private TextView tvPage;
    private String prevBdl;
    private String prevMdl;
    private RelativeLayout rlEMaterialProgress;
    private TextView tvProgress;
    private ProgressBar pbEMaterial;
    private TextView tvCancelProgress;
    /**
     * Last percent written to the log; starting at -1 means the first progress report, even 0, is
     * logged.
     */
    private int lastProgress = -1;

    public static PreviewMobileMaterialFragment newInstance() {
        return new PreviewMobileMaterialFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_mobile_e_material, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initEMaterialPdf();
    }

    private void initEMaterialPdf() {// 预习教材
        LogUtil.i(TAG, "className:PreviewMobileEMaterialFragment methodName:initEMaterialPdf\t");
        // Only the prevMdl URL is checked for a local file; prevBdl is reached only through the
        // download fallback.
        File preFile = DownloadUtil.getFileByUrl(prevMdl);
        if (preFile != null && preFile.exists()) {// 优先加载本地课本
            LogUtil.i(TAG, "[预习教材]加载本地的教材");
            initPdf(preFile.getAbsolutePath());
        } else {// 网络请求教材
            LogUtil.i(TAG, "[预习教材]本地不有预习的教材，开始下载教材");
            // Nothing is fetched when both URLs are empty; if just prevMdl is empty, download
            // still runs with it and the failure handler moves on to prevBdl.
            if (TextUtils.isEmpty(prevMdl) && TextUtils.isEmpty(prevBdl)) {
                LogUtil.i(TAG, "className:PreviewMobileEMaterialFragment methodName:initEMaterialPdf 教材都为空");
                return;
            }
            download(prevMdl);
        }
    }

    private void download(String pdfUrl) {
        LogUtil.i(TAG, "download  pdfUrl=" + pdfUrl);
        DownloadUtil.get(mContext, pdfUrl, new DownloadUtil.FileDownloadHandler(mContext) {
            @Override
            public void onStart() {
                LogUtil.i(TAG, "download  onStart");
                rlEMaterialProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                LogUtil.i(TAG, "download  onSuccess  file=" + file);
                initPdf(file.getAbsolutePath());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                LogUtil.e(TAG, "download  onFailure  statusCode=" + statusCode + ",throwable=" + (throwable == null ? "" : throwable.getMessage()) + ",file=" + file);
                // An empty prevMdl attempt retries with prevBdl when prevBdl is set.
                if (TextUtils.isEmpty(pdfUrl) && !TextUtils.isEmpty(prevBdl)) {
                    download(prevBdl);
                    return;
                }
                // The chain ends once prevBdl itself has failed: with prevMdl "a.pdf" and prevBdl
                // "b.pdf", a failed "a.pdf" retries "b.pdf", and a failed "b.pdf" lands here,
                // shows the error and hides the overlay.
                if (pdfUrl.equals(prevBdl)) {
                    if (throwable != null) {
                        ToastUtil.showLong(throwable.getLocalizedMessage());
                    }
                    rlEMaterialProgress.setVisibility(View.GONE);
                } else {
                    download(prevBdl);
                }
            }

            @Override
            public void onProgress(int percent) {
                // Only the logging is deduplicated; the bar and text are updated on every report,
                // so 42 shows "42/100".
                if (lastProgress != percent) {
                    lastProgress = percent;
                    LogUtil.i(TAG, "className:PreviewMobileEMaterialFragment methodName:onProgress\tpercent:" + percent);
                }
                pbEMaterial.setProgress(percent);
                tvProgress.setText(MessageFormat.format("{0}/100", percent));
            }

            @Override
            public void onFinish() {
                LogUtil.i(TAG, "download  onFinish");
                rlEMaterialProgress.setVisibility(View.GONE);
            }
        });
    }

    private void initPdf(String absolutePath) {
        LogUtil.i(TAG, "initPdf  path=" + absolutePath);
        try {
            // openFile also stores the core in the field, so a throwing constructor leaves core at
            // its previous value and lands in the catch below.
            core = openFile(absolutePath);
            if (core == null) {
                return;
            }
            pageCount = core.countPages();
            // The page label is set to page 1 at once, before the reader exists; for a 12-page
            // document it reads "1/12".
            mPage = 1;
            setPageNumber();

            mMuPDFReaderView = new MuPDFReaderView(mContext) {
                @Override
                protected void onMoveToChild(int i) {
                    // After onDestroyView clears core, late page moves are ignored instead of
                    // reaching the released document.
                    if (core == null)
                        return;
                    super.onMoveToChild(i);
                    // The child index is zero-based, so moving to child 0 shows page 1.
                    mPage = i + 1;
                    LogUtil.i(TAG, "[预习教材]学生翻页了当前的页码是：" + mPage);
                    setPageNumber();
                }

            };
            mMuPDFReaderView.setAdapter(new MuPDFPageAdapter(mContext, this, core));
            // Index 0 puts the reader under any children already in the frame, since a FrameLayout
            // draws later children on top.
            frameLayoutEMaterial.addView(mMuPDFReaderView, 0);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showLong(getResources().getString(R.string.pdf_error));
            LogUtil.e(TAG, "initPdf:" + LogUtil.getStackTraceString(e));
        }

    }


    /**
     * 设置页次
     */
    private void setPageNumber() {
        // A one-page document hides the label; any other count, including 0, shows
        // "mPage/pageCount".
        if (pageCount == 1) {
            tvPage.setVisibility(View.GONE);
        } else {
            tvPage.setVisibility(View.VISIBLE);
            tvPage.setText(MessageFormat.format("{0}/{1}", mPage, pageCount));
        }
    }


    /**
     * 加载pdf
     */
    private MuPDFCore openFile(String path) throws Exception {
        core = new MuPDFCore(mContext, path);
        return core;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check skips a view whose PDF never opened, and nulling the field lets
        // onMoveToChild see that the core is gone.
        if (core != null) {
            core.onDestroy();
            core = null;
        }
    }

    @Override
    public void performPickFor(FilePicker picker) {

    }

    private void initView(View view) {
        tvPage = view.findViewById(R.id.tv_page);
        rlEMaterialProgress = view.findViewById(R.id.rl_e_material_progress);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlEMaterialProgress.getLayoutParams();
        // The progress overlay is 60 percent of the device width, for example 648 px on a 1080 px
        // wide device.
        layoutParams.width = (int) (DeviceUtil.getDeviceWidth() * 0.6d);
        rlEMaterialProgress.setLayoutParams(layoutParams);
        tvProgress = view.findViewById(R.id.tv_progress);
        pbEMaterial = view.findViewById(R.id.pb_e_material);
        tvCancelProgress = view.findViewById(R.id.tv_cancel_progress);
        tvCancelProgress.setOnClickListener(this);
        frameLayoutEMaterial = view.findViewById(R.id.frame_layout_e_material);
    }


    public void setEmaterials(String prevBdl, String prevMdl) {
        // Nulls become empty strings, so the TextUtils checks and the equals call in the download
        // path work on both values.
        this.prevBdl = prevBdl == null ? "" : prevBdl;
        this.prevMdl = prevMdl == null ? "" : prevMdl;
        LogUtil.i(TAG, "className:PreviewMobileEMaterialFragment methodName:setEmaterials\tprevBdl:" + prevBdl + "\tprevMdl:" + prevMdl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel_progress:
                // Only the overlay is hidden here; nothing in this handler stops the running
                // download.
                rlEMaterialProgress.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 获取当前的页码
     */
    public int getPage() {
        // One-based; stays 0 until a document has opened.
        return mPage;
    }

    public String getPrevMdl() {
        return prevMdl;
    }

    public String getPrevBdl() {
        return prevBdl;
    }
}
