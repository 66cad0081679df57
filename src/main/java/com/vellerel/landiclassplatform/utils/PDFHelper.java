/*
 * Opens a PDF with MuPDF and renders single pages to bitmaps. The page count is read once when the
 * document is opened, and one Cookie is reused for every draw.
 */
package com.vellerel.landiclassplatform.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import com.artifex.mupdfdemo.MuPDFCore;

public class PDFHelper {

    private MuPDFCore core;
    private MuPDFCore.Cookie cookie;
    private int pageCount = -1;

    public PDFHelper(Context context, String file) throws Exception {
        core = new MuPDFCore(context, file);
        cookie = core.new Cookie();
        pageCount = core.countPages();
    }

    public Bitmap getPageAsync(int page, int width, int height) {
        // Delegates to getPage and renders on the calling thread.
        return getPage(page, width, height);
    }

    public int getPageCount() {
        return pageCount;
    }

    public Bitmap getPage(int page, int width, int height) {
        // pages are numbered from 0 to pageCount - 1
        if (page >= pageCount || page < 0) {
            return null;
        }

        PointF pageSize = core.getPageSize(page);
        // Fits the page inside width by height and keeps its aspect ratio: a 600x800 page in a
        // 300x300 box gets scale min(0.5, 0.375) = 0.375 and renders at 225x300.
        float scale = Math.min(width / pageSize.x, height / pageSize.y);
        Point targetSize = new Point((int) (pageSize.x * scale), (int) (pageSize.y * scale));
        Bitmap bitmap = Bitmap.createBitmap(targetSize.x, targetSize.y, Bitmap.Config.ARGB_8888);
        core.drawPage(bitmap,
                page, targetSize.x, targetSize.y,
                0, 0, targetSize.x, targetSize.y,
                cookie);
        return bitmap;
    }
}
