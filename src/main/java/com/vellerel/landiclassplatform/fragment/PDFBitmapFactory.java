/*
 * Renders PDF pages to bitmaps on a pool of 10 worker threads and caches pages that lie within 2
 * of the shared currentPage. Each bitmap that is not recycled is delivered as an EventPDFGot
 * posted to EventBus on the main thread, because getPDF returns nothing. One static instance is
 * kept for the most recently requested file name. Asking for a different file shuts down the old
 * pool, clears its map and builds a new instance. Callers update currentPage, request pages with
 * getPDF and free cached pages with recycleBitmap.
 */
package com.vellerel.landiclassplatform.fragment;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vellerel.landiclassplatform.event.EventPDFGot;
import com.vellerel.landiclassplatform.utils.PDFHelper;
import com.vellerel.landiclassplatform.utils.PDFHelperManager;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用户预加载必要的pdf
 */
public class PDFBitmapFactory {

    /**
     * File name the current instance was built for; getInstance compares against it to decide
     * whether to rebuild.
     */
    private static String fileName;
    /**
     * Bound to the main looper so that events posted from worker threads reach subscribers on the
     * UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private static PDFBitmapFactory instance;
    /**
     * Static, so it is shared by every instance; worker threads read it in getPDF to decide
     * whether to keep or recycle a rendered page.
     */
    public static int currentPage = 0;
    private int maxMemory;
    private PDFHelper pdfHelper;
    private ConcurrentHashMap<Integer, Bitmap> bitmapHashMap;
    private ExecutorService mExecutorService;


    private PDFBitmapFactory(String filename) {
        super();
        maxMemory = (int) Runtime.getRuntime().maxMemory();
        bitmapHashMap = new ConcurrentHashMap<>();
        mExecutorService = Executors.newFixedThreadPool(10);
        try {
            // If this throws, pdfHelper stays null and every later getPDF call returns without
            // rendering.
            pdfHelper = PDFHelperManager.get(filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PDFBitmapFactory getInstance(String filename) {
        // Rebuilds when there is no instance yet or the name differs; filename must be non-null
        // because equals is called on it.
        if (instance == null || !filename.equals(fileName)) {
            if (instance != null) {
                // The old pool accepts no new tasks after shutdown, and clearing the map drops its
                // cached references.
                instance.mExecutorService.shutdown();
                instance.bitmapHashMap.clear();
            }
            fileName = filename;
            instance = new PDFBitmapFactory(filename);
        }
        return instance;
    }


    /**
     * Does nothing if the page is not cached; otherwise it frees the bitmap's pixels and removes
     * the entry so later requests render the page again.
     */
    public void recycleBitmap(final int pageNumber) {
        Bitmap recyclePage = bitmapHashMap.get(pageNumber);
        if (recyclePage != null) {
            recyclePage.recycle();
            bitmapHashMap.remove(pageNumber);
        }
    }


    public void setCurrentPage(int page) {
        currentPage = page;
        LogUtil.d("PDFBitmapFactory", "currentPage:" + currentPage);
    }

    /**
     * The result is not returned; it arrives later as an EventPDFGot event, taken from the cache
     * if present or otherwise rendered at the given size.
     */
    public void getPDF(final int pageNumber, final int screenWidth, final int screenHeight) {
        LogUtil.d("PDFBitmapFactory", "传入的页码是：" + pageNumber);
        if (pdfHelper == null) {
            return;
        }
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("PDFBitmapFactory", "当前的线程:" + Thread.currentThread().getName());
                Bitmap bitmapFromNumber = bitmapHashMap.get(pageNumber);
                if (bitmapFromNumber != null) {
                    LogUtil.d("PageFragmentTeach", "bitmapHashMap is not null");
                } else {
                    bitmapFromNumber = pdfHelper.getPage(pageNumber, screenWidth, screenHeight);
                    LogUtil.d("PageFragmentTeach", "currentPage =" + currentPage + "pageNumber =" + pageNumber);
                    // Example: with currentPage 5, page 8 gives a distance of 3 and is recycled
                    // without being cached, while page 7 gives 2 and is stored.
                    if (Math.abs(currentPage - pageNumber) > 2) {
                        bitmapFromNumber.recycle();//释放内存
                    } else {
                        bitmapHashMap.put(pageNumber, bitmapFromNumber);
                    }
                }

                // A page that was just recycled because it lies outside the window is only logged,
                // so no event is sent for it.
                if (bitmapFromNumber.isRecycled()) {
                    LogUtil.d("PDFBitmapFactory", "bitmapFromNumber.isRecycled():" + bitmapFromNumber.isRecycled());
                } else {
                    final Bitmap finalBitmapFromNumber = bitmapFromNumber;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("PDFBitmapFactory", "pageNumber 在handler中要发送的页码:" + pageNumber);
                            EventBus.getDefault().post(new EventPDFGot(finalBitmapFromNumber, pageNumber));
                        }
                    });
                }
            }
        });
    }
}
