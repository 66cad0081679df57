// Stand-in for the Tencent IM SDK (its Java needs native libraries that don't load here): new-message
// listener. The stand-in receives no messages, so it never calls it.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    /**
     * @return true stops the message from reaching the next listener
     */
    boolean onNewMessages(List<TIMMessage> msgs);
}
