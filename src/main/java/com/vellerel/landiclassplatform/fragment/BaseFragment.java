/*
 * Base fragment that keeps the host context and sorts the screen as nearer 4:3 or nearer 16:9. On
 * each attach it reads the display's pixel size, derives the width-to-height ratio and compares it
 * with both reference ratios. Subclasses read the results from the protected fields once the
 * fragment is attached.
 */
package com.vellerel.landiclassplatform.fragment;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;

import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";
    protected Context mContext;

    //屏幕的宽度
    protected int width;

    //屏幕的高度
    protected int height;

    //屏幕宽高比
    protected double ratio;

    //默认的宽高比（4:3）
    protected double ratio43;

    //默认的宽高比（16:9）
    protected double ratio169;

    //屏幕的宽高比与默认宽高比（4:3）的差值
    protected double abs43;

    //屏幕的宽高比与默认宽高比（16:9）的差值
    protected double abs169;

    protected boolean isRatioFourToThree;

    @Override
    public void onAttach(Context context) {
        // The context is stored before super.onAttach, and calcRatio runs after it, so every field
        // is filled before any later lifecycle callback of a subclass.
        this.mContext = context;

        super.onAttach(context);

        calcRatio();

    }

    protected void calcRatio() {
        this.width = getScreenPixels()[0];
        this.height = getScreenPixels()[1];

        // Width and height are cast to double so the division is not truncated to an integer.
        this.ratio = (double) this.width / (double) this.height;
        this.ratio43 = 4.0 / 3.0;
        this.ratio169 = 16.0 / 9.0;

        //当m4-3 > m169说明判定为16:9
        //当m4-3 < m169说明判定为4:3
        this.abs43 = Math.abs(this.ratio - ratio43);
        this.abs169 = Math.abs(this.ratio - ratio169);

        // The smaller distance wins. For example, 1024x768 gives 1.333, so abs43 is 0 and the flag
        // is true, while 1920x1080 gives 1.778, so abs169 is about 0 and the flag is false. An
        // exact tie falls to 16:9 because the test is strict.
        this.isRatioFourToThree = (abs43 < abs169) ? true : false;
    }

    /**
     * Returns {widthPixels, heightPixels} from the resources' display metrics and logs both
     * values; calcRatio calls it twice, once for each value.
     */
    private int[] getScreenPixels() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        LogUtil.i(TAG, TAG + " getScreenPixels\t" + "widthPixels:" + widthPixels + "\t" + "heightPixels:" + heightPixels);
        int[] rtnPixels = {widthPixels, heightPixels};
        return rtnPixels;
    }

}
