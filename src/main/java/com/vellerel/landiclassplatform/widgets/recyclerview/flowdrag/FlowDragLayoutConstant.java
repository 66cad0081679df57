/*
 * Defines four integer alignment modes for the flow drag layout, grouped under the AlignMode
 * IntDef so lint can flag ints outside 0 to 3 wherever that annotation is applied.
 */
package com.vellerel.landiclassplatform.widgets.recyclerview.flowdrag;

import androidx.annotation.IntDef;

public interface FlowDragLayoutConstant {
    @IntDef({
            TWO_SIDE,
            LEFT,
            RIGHT, CENTER
    })
    @interface AlignMode {
    }

    //两端对齐布局,横向平分单行所有view的margin
    int TWO_SIDE = 0;
    //左对齐(横向排列的view,单行的view居左显示,结尾预留正方形)
    int LEFT = 1;
    //右对齐(横向排列的view,单行的view居右显示,开头预留正方形)
    int RIGHT = 2;
    //居中对齐(横向排列的view,单行的view居中显示,居中一单行最多view计算居中,每个正方形的宽度为最大子view的宽度)
    int CENTER = 3;
}
