// Stand-in for the Agora RTM SDK (its Java needs native libraries that don't load here): the
// messages of a joined channel.
package io.agora.rtm;

public interface RtmChannelListener {
    void onMessageReceived(RtmMessage message, RtmChannelMember fromMember);
}
