// Stand-in for the Agora RTM SDK (its Java needs native libraries that don't load here): who sent a
// channel message.
package io.agora.rtm;

public class RtmChannelMember {
    private final String mUserId;
    private final String mChannelId;

    RtmChannelMember(String userId, String channelId) {
        mUserId = userId;
        mChannelId = channelId;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getChannelId() {
        return mChannelId;
    }
}
