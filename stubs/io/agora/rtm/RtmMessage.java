// Stand-in for the Agora RTM SDK (its Java needs native libraries that don't load here): a text
// message of a channel or a peer.
package io.agora.rtm;

public class RtmMessage {
    private final String mText;

    RtmMessage(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
