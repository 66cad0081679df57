/*
 * Shows one PDF page as a zoomable image with a drawing board over it. Page number and file path
 * come from the arguments that newInstance writes. When the image view first gains a nonzero
 * width, the fragment asks the shared PDFBitmapFactory to render the page at the view's size. The
 * bitmap comes back asynchronously as an EventPDFGot through EventBus, and the fragment keeps only
 * the event for its own page, shows it and resizes the board to match. onDestroy unregisters,
 * recycles this page's cached bitmap and drops its view references; protected getters let
 * subclasses supply other arguments or views.
 */
package com.vellerel.landiclassplatform.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.TeachingActivity;
import com.vellerel.landiclassplatform.event.EventPDFGot;
import com.vellerel.landiclassplatform.event.EventUpdate;
import com.vellerel.landiclassplatform.message.MsgHead;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.ClearlySizeImageView;
import com.vellerel.landiclassplatform.widgets.whiteboard.DrawLineView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 主讲页
 */
public class PageFragmentTeach extends Fragment {
    /**
     * Argument keys written by newInstance and read back by getPageNum and getFileAddress.
     */
    private static final String TAG_PAGE = "PageFragmentTeachPAGE";
    private static final String TAG_FILE = "PageFragmentTeachFILE";
    private static final String TAG = "PageFragmentTeach";
    protected View root;
    private ClearlySizeImageView imageView;
    protected DrawLineView drawLineView;
    private int pageNumber;
    private GestureFrameLayout zoomFrameLayout;
    private String file;
    private ArrayList<MsgHead> WhiteboardMessageList;
    /**
     * Only read in onViewCreated, so setViewPager must be called before the view is created to
     * take effect.
     */
    private ViewPager vp;

    /**
     * Values go into the arguments bundle, which the platform keeps when it recreates the
     * fragment.
     */
    public static PageFragmentTeach newInstance(String file, int num, String realaudiopath) {
        PageFragmentTeach fragment = new PageFragmentTeach();
        Bundle args = new Bundle();
        args.putInt(TAG_PAGE, num);
        args.putString(TAG_FILE, file);
        fragment.setArguments(args);
        return fragment;
    }


    public void setViewPager(ViewPager vp) {
        this.vp = vp;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_page, container, false);
        return root;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.v(TAG, "onViewCreated");
        Bundle args = getArguments();
        //初始化页码
        pageNumber = getPageNum(args);
        //初始化文件路径
        file = getFileAddress(args);
        //内存初始化
        WhiteboardMessageList = new ArrayList<>();
        //初始化缩放控件
        zoomFrameLayout = getZoomFrameLayout(view);
        //图片控件初始化
        imageView = view.findViewById(R.id.pagefragment_imageView);
        //画板初始化
        this.drawLineView = getDrawLineView(view);
        //画板页码初始化
        drawLineView.setPageNum(pageNumber);//有可能不是主讲类，没有页码
        //允许缩放控件在ViewPager中滑动
        if (vp != null) {
            // Lets the zoom layout hand horizontal drags to the pager so pages can still be
            // swiped.
            zoomFrameLayout.getController()
                    .enableScrollInViewPager(vp);
        }
        //图片控件首次有宽度时加载页面图片
        imageView.setOnSizeChangedListener(new ClearlySizeImageView.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
                LogUtil.v(TAG, "imageView setOnSizeChangedListener");
                // Renders only on the first transition from no width: 0 to 1080 triggers a
                // request, while a later change such as 1080 to 720 does not.
                if (oldWidth <= 0
                        && newWidth > 0) {
                    makePageImage();
                }
            }
        });

        //订阅pdf消息
        EventBus.getDefault().register(this);


    }

    /**
     * 请求当前页的PDF图片，结果通过EventBus返回
     */
    private void makePageImage() {
        //临时解决imageView空指针
        if (imageView == null) {
            return;
        }
        // A zero width cannot size the rendered page, so the image is cleared and no request is
        // made.
        if (imageView.getWidth() == 0) {
            imageView.setImageBitmap(null);
            return;
        }
        // If another fragment's file is current, this call rebuilds the shared factory and
        // discards that file's cache.
        PDFBitmapFactory instance = PDFBitmapFactory.getInstance(file);
        instance.getPDF(pageNumber, imageView.getWidth(), imageView.getHeight());
    }


    /**
     * Every registered page fragment receives every page's event, so the page number filters out
     * the others; null or recycled bitmaps are ignored.
     */
    public void onEvent(EventPDFGot event) {
        LogUtil.v("PageFragmentTeach", "onEvent EventPDFGot");
        if (event.num == pageNumber) {
            Bitmap bm = event.bitmap;
            if (bm == null || bm.isRecycled()) {
                LogUtil.d(TAG, "照片回收了或者变空了");
            } else {
                setBitmap(bm);
                resetDrawlineView(bm);
            }
        }
    }

    /**
     * 备注：当待绘制图片变化的时候，对应画板宽高也需要变化
     */
    private void resetDrawlineView(Bitmap bm) {
        if (drawLineView == null) {
            LogUtil.e(TAG, "drawLineView == null,return");
            return;
        }
        if (bm != null) {
            // The board takes the bitmap's pixel size so that strokes line up with the page image;
            // the existing params object is changed in place.
            ViewGroup.LayoutParams drawLineViewLayoutParams = drawLineView.getLayoutParams();
            drawLineViewLayoutParams.width = bm.getWidth();
            drawLineViewLayoutParams.height = bm.getHeight();
        }
    }

    private void setBitmap(Bitmap bm) {
        if (bm == null) {
            LogUtil.d(TAG, "setBitmap  bm == null");
            return;
        }
        if (imageView == null) {
            LogUtil.d(TAG, "setBitmap imageview == null");
            return;
        }
        imageView.setImageBitmap(bm);
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "onDestroy and pageNumber = " + pageNumber);

        //取消订阅
        EventBus.getDefault().unregister(this);
        // Uses this fragment's file, so if another file is current the factory is rebuilt and
        // nothing cached for this page is recycled here.
        PDFBitmapFactory.getInstance(file).recycleBitmap(pageNumber);
        if (imageView != null) {
            // Detaches the bitmap from the view before the view reference is dropped.
            imageView.setImageBitmap(null);
            imageView = null;
        }

        if (vp != null) {
            vp = null;
        }
        if (WhiteboardMessageList != null) {
            WhiteboardMessageList.clear();
            WhiteboardMessageList = null;
        }

        if (drawLineView != null) {
            drawLineView.recycle();
            drawLineView = null;
        }

        super.onDestroy();

    }


    /**
     * 备注：缩放控件恢复原尺寸
     */
    public void resetPage() {
        LogUtil.d(TAG, "resetPage ");
        if (zoomFrameLayout == null) {
            LogUtil.e(TAG, "resetPage zoomFrameLayout==null,return");
            return;
        }
        // Returns the zoom and pan of the gesture layout to their initial state.
        zoomFrameLayout.getController().resetState();
    }

    /**
     * Protected so a subclass can take the file path from elsewhere in the bundle.
     */
    protected String getFileAddress(Bundle args) {
        return args.getString(TAG_FILE);
    }

    /**
     * Returns 0 when the key is absent, per Bundle.getInt.
     */
    protected int getPageNum(Bundle args) {
        return args.getInt(TAG_PAGE);
    }

    /**
     * 获取缩放部件
     */
    protected GestureFrameLayout getZoomFrameLayout(View view) {
        return (GestureFrameLayout) view.findViewById(R.id.zoomFrameLayout);
    }

    /**
     * 获取画板部件
     */
    protected DrawLineView getDrawLineView(View view) {
        // Marks the board with type "0", the value onEvent(EventUpdate) compares against
        // TeachingActivity.currentMaterialType.
        DrawLineView drawLineView = (DrawLineView) view.findViewById(R.id.pagefragment_drawlineview);
        drawLineView.setMaterialType("0");

        return drawLineView;
    }

    public void onEvent(EventUpdate event) {
        LogUtil.i(TAG, "className:PageFragmentTeach methodName:EventUpdate onEvent");
        // Redraws the board only while the activity's current material type is "0"; other types
        // ignore the update.
        if ("0".equals(TeachingActivity.currentMaterialType)) {
            if (drawLineView != null) {
                drawLineView.invalidate();
            }
        }
    }
}
