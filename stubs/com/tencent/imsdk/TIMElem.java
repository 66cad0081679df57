// Stand-in for the Tencent IM SDK (its Java needs native libraries that don't load here): one element of a
// message.
package com.tencent.imsdk;

public class TIMElem {
    public TIMElemType getType() {
        return TIMElemType.Invalid;
    }
}
