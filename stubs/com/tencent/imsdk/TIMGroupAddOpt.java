// Stand-in for the Tencent IM SDK (its Java needs native libraries that don't load here): who may join a
// group.
package com.tencent.imsdk;

public enum TIMGroupAddOpt {
    TIM_GROUP_ADD_ANY
}
