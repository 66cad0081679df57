/*
 * Displays a PDF material with MuPDF, together with a page counter and a download progress panel.
 * setEmaterials has to be called before onViewCreated. onViewCreated opens the cached file for
 * prevMdl if one exists; otherwise it downloads prevMdl and falls back to prevBdl if that download
 * fails. Once a file is available, initPdf opens a MuPDFCore and builds a reader view whose page
 * moves update mPage and the counter, then inserts that view into the frame. The field core is
 * shared by initPdf, the reader callback and onDestroy, which releases it and clears it so that
 * late page moves are ignored.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.artifex.mupdfdemo.FilePicker;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.bumptech.glide.Glide;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.utils.DownloadUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.io.File;
import java.text.MessageFormat;

import org.apache.http.Header;

public class PreviewPadMaterialFragment extends BaseFragment implements FilePicker.FilePickerSupport, View.OnClickListener {
    private static final String TAG = "PreviewPadEMaterialFragment";
    private ImageView ivBg;
    private TextView tvPage;
    private MuPDFReaderView mMuPDFReaderView;

    private RelativeLayout rlMaterialProgress;
    private TextView tvProgress;
    private ProgressBar pbEMaterial;
    private TextView tvCancelProgress;

    private FrameLayout frameLayoutMaterial;
    private String prevBdl;
    private String prevMdl;
    private int pageCount;
    private int mPage;
    private MuPDFCore core;
    /**
     * Holds the last percent that was logged, so repeated callbacks with the same value log only
     * once. Starting at -1 means the first callback, even one at 0, is logged.
     */
    private int lastProgress = -1;
    public static PreviewPadMaterialFragment newInstance() {
        return new PreviewPadMaterialFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_pad_material, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initEMaterialPdf();
    }

    private void initEMaterialPdf() {
        LogUtil.i(TAG, "className:" + TAG + " methodName:initEMaterialPdf\t");
        File file = DownloadUtil.getFileByUrl(prevMdl);
        // A null lookup result and a file that does not exist on disk both lead to a download.
        if (file != null && file.exists()) {
            LogUtil.i(TAG, "[预习教材]加载本地的教材");
            initPdf(file.getAbsolutePath());
        } else {
            LogUtil.i(TAG, "[预习教材]本地不有预习的教材，开始下载教材");
            download(prevMdl);
        }
    }

    /**
     * 下载教材
     */
    private void download(String pdfUrl) {
        LogUtil.i(TAG, "download  pdfUrl=" + pdfUrl);
        DownloadUtil.get(mContext, pdfUrl, new DownloadUtil.FileDownloadHandler(mContext) {
            @Override
            public void onStart() {
                LogUtil.i(TAG, "download  onStart");
                rlMaterialProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                LogUtil.i(TAG, "download  onSuccess  file=" + file);
                initPdf(file.getAbsolutePath());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                LogUtil.e(TAG, "download  onFailure  statusCode=" + statusCode + ",throwable=" + ((throwable == null) ? "" : throwable.getMessage()) + ",file=" + file);
                // A failure on prevMdl retries once with prevBdl. A failure on prevBdl, or on an
                // empty URL, stops and hides the panel. Example: prevMdl fails, so
                // download(prevBdl) runs; if that also fails, pdfUrl equals prevBdl and the chain
                // ends instead of looping.
                if (TextUtils.isEmpty(pdfUrl) || pdfUrl.equals(prevBdl)) {
                    if (throwable != null) {
                        ToastUtil.showLong(throwable.getLocalizedMessage());
                    }
                    rlMaterialProgress.setVisibility(View.GONE);
                } else {
                    download(prevBdl);
                }
            }

            @Override
            public void onProgress(int percent) {
                if (lastProgress != percent){
                    lastProgress = percent;
                    LogUtil.i(TAG,"className:" + TAG + " methodName:onProgress\tpercent:" + percent);
                }

                // The bar and the text are updated on every callback, even when the percent has
                // not changed. For example, 45 shows "45/100".
                pbEMaterial.setProgress(percent);
                tvProgress.setText(MessageFormat.format("{0}/100", percent));
            }

            @Override
            public void onFinish() {
                LogUtil.i(TAG, "download  onFinish");
                rlMaterialProgress.setVisibility(View.GONE);
            }
        });
    }

    private void initPdf(String filePath) {
        LogUtil.i(TAG, "initPdf  path=" + filePath);
        try {
            core = openFile(filePath);
            // openFile either returns a new core or throws, so this check guards only against a
            // null from the constructor path.
            if (core == null) return;
            pageCount = core.countPages();
            // mPage is 1-based, while the reader's child index is 0-based, hence the i + 1 below.
            mPage = 1;
            setPageNumber();
            mMuPDFReaderView = new MuPDFReaderView(mContext) {
                @Override
                protected void onMoveToChild(int i) {
                    // Once onDestroy has cleared core, page moves are dropped and neither mPage
                    // nor the counter changes.
                    if (core == null) return;
                    super.onMoveToChild(i);
                    mPage = (i + 1);
                    LogUtil.i(TAG, "[预习教材]学生翻页了当前的页码是：" + mPage);
                    setPageNumber();
                }
            };
            mMuPDFReaderView.setAdapter(new MuPDFPageAdapter(mContext, PreviewPadMaterialFragment.this, core));
            // Index 0 puts the reader beneath the frame's existing children, so views declared in
            // that frame stay drawn on top of it.
            frameLayoutMaterial.addView(mMuPDFReaderView, 0);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showLong(getResources().getString(R.string.pdf_error));
            LogUtil.e(TAG, "initPdf:" + LogUtil.getStackTraceString(e));
        }
    }

    private void setPageNumber() {
        // A single-page document hides the counter. Otherwise the counter shows, for example,
        // "3/10".
        if (pageCount == 1) {
            tvPage.setVisibility(View.GONE);
        } else {
            tvPage.setVisibility(View.VISIBLE);
            tvPage.setText(MessageFormat.format("{0}/{1}", mPage, pageCount));
        }
    }

    private MuPDFCore openFile(String path) throws Exception {
        // openFile also assigns the field core, so the field holds the new core as soon as
        // construction succeeds.
        core = new MuPDFCore(mContext, path);
        return core;
    }

    @Override
    public void performPickFor(FilePicker filePicker) {

    }

    private void initView(View view) {
        ivBg = view.findViewById(R.id.iv_bg);
        tvPage = view.findViewById(R.id.tv_page);
        rlMaterialProgress = view.findViewById(R.id.rl_e_material_progress);
        tvProgress = view.findViewById(R.id.tv_progress);
        pbEMaterial = view.findViewById(R.id.pb_e_material);
        tvCancelProgress = view.findViewById(R.id.tv_cancel_progress);
        tvCancelProgress.setOnClickListener(this);
        Glide.with(mContext).load(R.drawable.icon_preview_pad_e_material_bg).into(ivBg);
        frameLayoutMaterial = view.findViewById(R.id.frame_layout_e_material);
    }

    /**
     * pdl is stored as prevMdl and tried first; pdb is stored as prevBdl and used only after that
     * download fails. The call must happen before onViewCreated reads them.
     */
    public void setEmaterials(String pdb, String pdl) {
        this.prevBdl = pdb;
        this.prevMdl = pdl;
        LogUtil.i(TAG,"className:" + TAG + " methodName:setEmaterials\tprevBdl:" + pdb + "\tprevMdl:" + pdl);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (core != null) {
            // The core is released and the field set to null, so the reader's onMoveToChild
            // returns early after destruction.
            core.onDestroy();
            core = null;
        }
    }

    /**
     * Returns the 1-based current page. It is 0 until a PDF has been opened.
     */
    public int getPage() {
        return this.mPage;
    }

    public String getPrevMdl() {
        return this.prevMdl;
    }


    public String getPrevBdl() {
        return this.prevBdl;
    }
}
