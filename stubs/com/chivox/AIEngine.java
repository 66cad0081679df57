// Stand-in for the Chivox speech-scoring SDK (not served here; the real AIEngine is a native library
// that sends the audio to Chivox's cloud). Plain Java: engines and sessions are only bookkeeping and
// the fed audio is counted. No score is ever made up: when a session stops, the callback gets a JSON
// error result saying that no scoring service is available.
package com.chivox;

import android.content.Context;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AIEngine {

    private static final String TAG = "AIEngine";

    /** Message type of a JSON result passed to aiengine_callback.run. */
    public static final int AIENGINE_MESSAGE_TYPE_JSON = 1;

    public interface aiengine_callback {
        int run(byte[] id, int type, byte[] data, int size);
    }

    /** One engine and its open session, if any. */
    private static class Engine {
        String tokenId;
        aiengine_callback callback;
        long fedBytes;
    }

    private static final Map<Long, Engine> ENGINES = new HashMap<>();
    private static long sNextHandle = 1;
    private static long sNextToken = 1;

    /** Creates an engine from its JSON configuration; returns its handle (never 0). */
    public static synchronized long aiengine_new(String cfg, Context context) {
        long handle = sNextHandle++;
        ENGINES.put(handle, new Engine());
        Log.i(TAG, "aiengine_new " + handle + " (stand-in, no scoring service)");
        return handle;
    }

    /**
     * Opens a scoring session. The session's token id is written into id as a zero-terminated
     * string. Returns 0, or -1 for an unknown engine.
     */
    public static synchronized int aiengine_start(long engine, String param, byte[] id, aiengine_callback callback,
                                                  Context context) {
        Engine e = ENGINES.get(engine);
        if (e == null) {
            return -1;
        }
        e.tokenId = "standin" + (sNextToken++);
        e.callback = callback;
        e.fedBytes = 0;
        if (id != null) {
            byte[] token = e.tokenId.getBytes(StandardCharsets.US_ASCII);
            int n = Math.min(token.length, id.length - 1);
            System.arraycopy(token, 0, id, 0, Math.max(n, 0));
            if (n >= 0 && n < id.length) {
                id[n] = 0;
            }
        }
        return 0;
    }

    /** Takes size bytes of audio for the open session. Returns 0, or -1 without a session. */
    public static synchronized int aiengine_feed(long engine, byte[] data, int size) {
        Engine e = ENGINES.get(engine);
        if (e == null || e.tokenId == null) {
            return -1;
        }
        e.fedBytes += Math.max(size, 0);
        return 0;
    }

    /**
     * Ends the open session. There is no scoring service to send the audio to, so the callback gets
     * an error result instead of a score. Returns 0, or -1 without a session.
     */
    public static int aiengine_stop(long engine) {
        aiengine_callback callback;
        String tokenId;
        long fedBytes;
        synchronized (AIEngine.class) {
            Engine e = ENGINES.get(engine);
            if (e == null || e.tokenId == null) {
                return -1;
            }
            callback = e.callback;
            tokenId = e.tokenId;
            fedBytes = e.fedBytes;
            e.tokenId = null;
            e.callback = null;
        }
        if (callback != null) {
            String result = "{\"tokenId\": \"" + tokenId + "\", \"error\": \"no scoring service available\", "
                    + "\"audioBytes\": " + fedBytes + "}";
            byte[] data = result.getBytes(StandardCharsets.UTF_8);
            callback.run(tokenId.getBytes(StandardCharsets.US_ASCII), AIENGINE_MESSAGE_TYPE_JSON, data, data.length);
        }
        return 0;
    }
}
