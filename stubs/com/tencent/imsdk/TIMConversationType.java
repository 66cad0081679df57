// Stand-in for the Tencent IM SDK (its Java needs native libraries that don't load here): the kinds of
// conversation.
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C,
    Group
}
