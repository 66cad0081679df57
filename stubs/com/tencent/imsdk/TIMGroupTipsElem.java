// Stand-in for the Tencent IM SDK (its Java needs native libraries that don't load here): a group tips
// element.
package com.tencent.imsdk;

public class TIMGroupTipsElem extends TIMElem {
    @Override
    public TIMElemType getType() {
        return TIMElemType.GroupTips;
    }
}
