// Stand-in for the MuPDF viewer library (not served here): one view per page of a MuPDFCore; each
// page is drawn with MuPDFCore.drawPage, fitted into the size the view gets.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Pages are drawn into a bitmap on the thread that lays out the view or calls getView, whereas the
 * MuPDF viewer's page views draw in a background task.
 */
public class MuPDFPageAdapter extends BaseAdapter {

    private final Context context;
    private final FilePicker.FilePickerSupport filePickerSupport;
    private final MuPDFCore core;

    public MuPDFPageAdapter(Context context, FilePicker.FilePickerSupport filePickerSupport, MuPDFCore core) {
        this.context = context;
        this.filePickerSupport = filePickerSupport;
        this.core = core;
    }

    @Override
    public int getCount() {
        return core.countPages();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PageView pageView;
        if (convertView instanceof PageView) {
            pageView = (PageView) convertView;
        } else {
            pageView = new PageView(context, core);
        }
        pageView.setPage(position);
        return pageView;
    }

    /** Shows one page, drawn again whenever the view's size changes. */
    static class PageView extends ImageView {

        private final MuPDFCore core;
        private final MuPDFCore.Cookie cookie;
        private int page = -1;
        private Bitmap bitmap;

        PageView(Context context, MuPDFCore core) {
            super(context);
            this.core = core;
            this.cookie = core.new Cookie();
            setScaleType(ScaleType.FIT_CENTER);
            setBackgroundColor(Color.GRAY);
        }

        void setPage(int page) {
            if (this.page != page) {
                this.page = page;
                render(getWidth(), getHeight());
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            render(w, h);
        }

        private void render(int width, int height) {
            if (page < 0 || width <= 0 || height <= 0) {
                return;
            }
            PointF size = core.getPageSize(page);
            float scale = Math.min(width / size.x, height / size.y);
            int w = Math.max(1, (int) (size.x * scale));
            int h = Math.max(1, (int) (size.y * scale));
            Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            core.drawPage(bm, page, w, h, 0, 0, w, h, cookie);
            setImageBitmap(bm);
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = bm;
        }
    }
}
