// Stand-in for the Tencent IM SDK (its Java needs native libraries that don't load here): refresh
// listener. The stand-in never calls it.
package com.tencent.imsdk;

import java.util.List;

public interface TIMRefreshListener {
    void onRefresh();

    void onRefreshConversation(List<TIMConversation> conversations);
}
