// Stand-in for the Tencent IM SDK (its Java needs native libraries that don't load here): a conversation;
// sendMessage delivers to no one and calls back onSuccess with the message.
package com.tencent.imsdk;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
        if (callback == null) {
            return;
        }
        if (msg == null) {
            callback.onError(6017, "invalid parameters");
            return;
        }
        callback.onSuccess(msg);
    }
}
