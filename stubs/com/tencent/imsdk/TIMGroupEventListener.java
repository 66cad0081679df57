// Stand-in for the Tencent IM SDK (its Java needs native libraries that don't load here): group event
// listener. The stand-in never calls it.
package com.tencent.imsdk;

public interface TIMGroupEventListener {
    void onGroupTipsEvent(TIMGroupTipsElem elem);
}
