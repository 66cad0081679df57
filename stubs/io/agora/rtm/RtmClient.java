// Stand-in for the Agora RTM SDK (its Java needs native libraries that don't load here). No service
// is reached: log in always succeeds, and the channels of the clients made in this process are the
// only ones there are (RtmChannel), so a channel message goes to the other clients that joined the
// same channel here. Results come back on a thread of their own, as the SDK's do. It keeps the token each
// user logged in with (loginToken), which a service would check.
package io.agora.rtm;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RtmClient {
    public static final int CONNECTION_STATE_DISCONNECTED = 1;
    public static final int CONNECTION_STATE_CONNECTED = 3;

    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    private final RtmClientListener mListener;
    private volatile String mUserId;

    private RtmClient(RtmClientListener listener) {
        mListener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("appId is empty");
        }
        return new RtmClient(listener);
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        answer(() -> {
            if (userId == null || userId.isEmpty()) {
                fail(callback, 3, "invalid user id");
                return;
            }
            mUserId = userId;
            TOKENS.put(userId, token == null ? "" : token);
            mListener.onConnectionStateChanged(CONNECTION_STATE_CONNECTED, 1);
            succeed(callback);
        });
    }

    public void logout(ResultCallback<Void> callback) {
        answer(() -> {
            mUserId = null;
            mListener.onConnectionStateChanged(CONNECTION_STATE_DISCONNECTED, 2);
            succeed(callback);
        });
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        return new RtmChannel(this, channelId, listener);
    }

    public RtmMessage createMessage(String text) {
        return new RtmMessage(text);
    }

    public void release() {
        mUserId = null;
    }

    /** The token this user last logged in with ("" for none), or null if the user never logged in here. */
    public static String loginToken(String userId) {
        return TOKENS.get(userId);
    }

    String userId() {
        return mUserId;
    }

    static void answer(Runnable result) {
        new Thread(result, "rtm-callback").start();
    }

    static void succeed(ResultCallback<Void> callback) {
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    static void fail(ResultCallback<Void> callback, int code, String description) {
        if (callback != null) {
            callback.onFailure(new ErrorInfo(code, description));
        }
    }
}
