// Stand-in for the Agora RTM SDK (its Java needs native libraries that don't load here): a channel
// joined by the clients of this process; a message sent on it reaches the other members here.
package io.agora.rtm;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RtmChannel {
    /**
     * Membership lives only in this process, keyed by channel id, while the Agora RTM service
     * keeps it across devices.
     */
    private static final Map<String, List<RtmChannel>> MEMBERS = new ConcurrentHashMap<>();

    private final RtmClient mClient;
    private final String mId;
    private final RtmChannelListener mListener;

    RtmChannel(RtmClient client, String id, RtmChannelListener listener) {
        mClient = client;
        mId = id;
        mListener = listener;
    }

    public void join(ResultCallback<Void> callback) {
        RtmClient.answer(() -> {
            if (mClient.userId() == null) {
                RtmClient.fail(callback, 102, "not logged in");
                return;
            }
            List<RtmChannel> members = MEMBERS.computeIfAbsent(mId, id -> new CopyOnWriteArrayList<>());
            if (!members.contains(this)) {
                members.add(this);
            }
            RtmClient.succeed(callback);
        });
    }

    public void leave(ResultCallback<Void> callback) {
        RtmClient.answer(() -> {
            List<RtmChannel> members = MEMBERS.get(mId);
            if (members != null) {
                members.remove(this);
            }
            RtmClient.succeed(callback);
        });
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        List<RtmChannel> members = MEMBERS.get(mId);
        String sender = mClient.userId();
        if (members == null || !members.contains(this) || sender == null) {
            RtmClient.answer(() -> RtmClient.fail(callback, 5, "not in the channel"));
            return;
        }
        String text = message.getText();
        RtmClient.answer(() -> {
            for (RtmChannel member : members) {
                if (member != this) {
                    // Only the text is copied to each other member here, on one callback thread,
                    // while the SDK delivers through its service.
                    member.mListener.onMessageReceived(new RtmMessage(text), new RtmChannelMember(sender));
                }
            }
            RtmClient.succeed(callback);
        });
    }

    public void release() {
        List<RtmChannel> members = MEMBERS.get(mId);
        if (members != null) {
            members.remove(this);
        }
    }
}
