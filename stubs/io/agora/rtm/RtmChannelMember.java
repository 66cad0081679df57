// Stand-in for the Agora RTM SDK (its Java needs native libraries that don't load here): who sent a
// channel message.
package io.agora.rtm;

public class RtmChannelMember {
    private final String mUserId;

    RtmChannelMember(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }
}
