// Stand-in for the Agora RTM SDK (its Java needs native libraries that don't load here): what the
// client reports about its connection and the messages peers send it.
package io.agora.rtm;

public interface RtmClientListener {
    void onConnectionStateChanged(int state, int reason);

    void onMessageReceived(RtmMessage message, String peerId);
}
