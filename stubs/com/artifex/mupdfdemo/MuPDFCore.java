// Stand-in for the MuPDF library (not served here; the real MuPDFCore is native). Opens a PDF file
// with Android's PdfRenderer where that works and draws its pages with it. Where PdfRenderer cannot
// read the file (or is not really there, as on a test host), the pages are counted and measured from
// the file's own page objects (/Type /Page, /MediaBox) and drawn as blank white pages. A file that is
// missing or is no PDF fails to open, as with MuPDF.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {

    /** A4 in points, for pages whose size cannot be read. */
    private static final PointF DEFAULT_PAGE_SIZE = new PointF(595f, 842f);

    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern PAGE_COUNT = Pattern.compile("/Count\\s+(\\d+)");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[0-9.]+)\\s+(-?[0-9.]+)\\s+(-?[0-9.]+)\\s+(-?[0-9.]+)\\s*\\]");

    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private int pageCount;
    private PointF fallbackPageSize = DEFAULT_PAGE_SIZE;

    /** Goes with a drawPage call; drawing here is quick, so there is nothing to cancel. */
    public class Cookie {

        public Cookie() {
        }
    }

    public MuPDFCore(Context context, String filename) throws Exception {
        File file = filename == null ? null : new File(filename);
        if (file == null || !file.isFile()) {
            throw new Exception("Cannot open file: " + filename);
        }
        if (!readLatin1(file, 5).startsWith("%PDF")) {
            throw new Exception("Cannot open file: " + filename + " is not a PDF");
        }
        openRenderer(file);
        if (renderer == null) {
            String text = readLatin1(file, file.length());
            pageCount = countPageObjects(text);
            fallbackPageSize = firstMediaBox(text);
        }
    }

    private void openRenderer(File file) {
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            pageCount = renderer.getPageCount();
            if (pageCount <= 0) {
                // Nothing readable through PdfRenderer here.
                closeRenderer();
            }
        } catch (IOException | RuntimeException | LinkageError e) {
            closeRenderer();
        }
    }

    private void closeRenderer() {
        if (renderer != null) {
            try {
                renderer.close();
            } catch (RuntimeException ignored) {
            }
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
            }
            descriptor = null;
        }
        pageCount = 0;
    }

    /** The first max bytes of the file, one char per byte. */
    private static String readLatin1(File file, long max) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) Math.min(max, file.length())];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.ISO_8859_1);
        } finally {
            in.close();
        }
    }

    /** Page objects in the file; else the largest /Count of a page tree; else one page. */
    private static int countPageObjects(String text) {
        int pages = 0;
        Matcher m = PAGE_OBJECT.matcher(text);
        while (m.find()) {
            pages++;
        }
        if (pages == 0) {
            Matcher c = PAGE_COUNT.matcher(text);
            while (c.find()) {
                try {
                    pages = Math.max(pages, Integer.parseInt(c.group(1)));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return Math.max(pages, 1);
    }

    private static PointF firstMediaBox(String text) {
        Matcher m = MEDIA_BOX.matcher(text);
        if (m.find()) {
            try {
                float w = Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1));
                float h = Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2));
                if (w > 0 && h > 0) {
                    return new PointF(w, h);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return DEFAULT_PAGE_SIZE;
    }

    /** Closes the file; the core draws no page after this. */
    public synchronized void onDestroy() {
        closeRenderer();
    }

    public int countPages() {
        return pageCount;
    }

    /** The page's size in points. */
    public synchronized PointF getPageSize(int page) {
        if (renderer != null && page >= 0 && page < pageCount) {
            PdfRenderer.Page p = renderer.openPage(page);
            try {
                if (p.getWidth() > 0 && p.getHeight() > 0) {
                    return new PointF(p.getWidth(), p.getHeight());
                }
            } finally {
                p.close();
            }
        }
        return new PointF(fallbackPageSize.x, fallbackPageSize.y);
    }

    /**
     * Draws the part (patchX, patchY, patchW x patchH) of the page scaled to pageW x pageH into the
     * bitmap, white where the page has nothing.
     */
    public synchronized void drawPage(Bitmap bm, int page, int pageW, int pageH,
                                      int patchX, int patchY, int patchW, int patchH, Cookie cookie) {
        bm.eraseColor(Color.WHITE);
        if (renderer == null || page < 0 || page >= pageCount) {
            return;
        }
        PdfRenderer.Page p = renderer.openPage(page);
        try {
            Matrix matrix = new Matrix();
            matrix.setScale(pageW / (float) p.getWidth(), pageH / (float) p.getHeight());
            matrix.postTranslate(-patchX, -patchY);
            p.render(bm, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        } catch (RuntimeException e) {
            bm.eraseColor(Color.WHITE);
        } finally {
            p.close();
        }
    }
}
