/*
 * Picks a RecyclerView scroll target from the current hour, using the hours parsed from
 * ConstantUtil.TIME_ARRAYS at firstIndex and lastIndex. Hours before the midpoint of those two
 * give 0. Later hours give an offset from lastPosition, and only the upper end is clamped to the
 * array's last index.
 */
package com.vellerel.landiclassplatform.tool;

import com.vellerel.landiclassplatform.utils.ConstantUtil;
import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.TimeUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class RecyclerPositionCheckUtil {
    private static final String TAG = "RecyclerPositionCheckUt";

    public static int recyclerTimePositionCheck(int firstIndex,int lastPosition,int lastIndex){
        int hourOfToday=TimeUtil.getHourOfToday();
        // Takes the text before the first ':' as the hour. Indexes outside TIME_ARRAYS throw.
        int firstTime= NumberUtil.toInt(ConstantUtil.TIME_ARRAYS[firstIndex].split(":")[0]);
        int lastTime= NumberUtil.toInt(ConstantUtil.TIME_ARRAYS[lastIndex].split(":")[0]);
        // The midpoint uses integer division. For example, first 6 and last 22 give 14, so hour 10
        // returns 0.
        if (hourOfToday<(firstTime+lastTime)/2){
            LogUtil.i(TAG,"RecyclerPositionCheckUtil>>>realLastPosition hourOfToday<(firstTime+lastTime)/2");
            return 0;
        }else {
            int startScrollPosition=lastPosition+1-firstIndex;//滚动时的偏移值
            int realCenterPosition=(lastIndex+1-firstIndex)/2;//recyclerView真实的中间点
            int realLastPosition;//最终的定位位置
            int offsetRealLastPosition;//最终的定位位置偏离真实中间位置的值
            if (hourOfToday<lastTime){
                //在前一天
                offsetRealLastPosition=(lastTime-hourOfToday)*2+2;
                realLastPosition=realCenterPosition-offsetRealLastPosition+startScrollPosition;
            }else {
                //在后一天
                offsetRealLastPosition=(hourOfToday-lastTime)*2+2;
                // Example: hour 23 with lastTime 22 gives an offset of 4, so 31+4=35.
                realLastPosition=startScrollPosition+offsetRealLastPosition;
            }

            LogUtil.i(TAG,"RecyclerPositionCheckUtil>>>startScrollPosition:"+startScrollPosition+"\trealCenterPosition:"+realCenterPosition+"\toffsetRealLastPosition:"+offsetRealLastPosition);
            // Caps the result at the last index. A negative value is returned as it is.
            return Math.min(realLastPosition,ConstantUtil.TIME_ARRAYS.length-1);
        }
    }

}
