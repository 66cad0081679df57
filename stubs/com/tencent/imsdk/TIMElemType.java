// Stand-in for the Tencent IM SDK (its Java needs native libraries that don't load here): the kinds of
// message elements.
package com.tencent.imsdk;

public enum TIMElemType {
    Invalid,
    Text,
    GroupTips,
    GroupSystem
}
