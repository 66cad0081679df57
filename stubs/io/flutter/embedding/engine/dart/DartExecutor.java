// Stand-in for the Flutter engine (not served here): no Dart runs; it records the entrypoints and the calls sent toward Dart, keeps the channel handlers, and delivers a call to them as Dart would.
package io.flutter.embedding.engine.dart;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {

    private static final String TAG = "DartExecutor";

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final List<SentCall> sentCalls = new ArrayList<>();
    private final List<DartEntrypoint> executedEntrypoints = new ArrayList<>();

    //----------engine side---------

    /** Records the entrypoint; no Dart code runs here. */
    public void executeDartEntrypoint(@NonNull DartEntrypoint dartEntrypoint) {
        executedEntrypoints.add(dartEntrypoint);
    }

    /** Every entrypoint executed on this executor, in order. */
    @NonNull
    public List<DartEntrypoint> getExecutedEntrypoints() {
        return Collections.unmodifiableList(executedEntrypoints);
    }

    //----------BinaryMessenger---------

    @Override
    public void setMessageHandler(@NonNull String channel, @Nullable MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(@NonNull String channel, @NonNull MethodCall call, @Nullable MethodChannel.Result callback) {
        // Nobody answers on Dart's side; a test may answer through SentCall.callback.
        sentCalls.add(new SentCall(channel, call, callback));
    }

    /** Drops the channel handlers, so that no further call reaches them. */
    public void removeAllHandlers() {
        handlers.clear();
    }

    //----------what Dart would see and do---------

    /** The calls the app sent toward Dart on this channel, in order. */
    @NonNull
    public List<MethodCall> sentToDart(@NonNull String channel) {
        List<MethodCall> calls = new ArrayList<>();
        for (SentCall sent : sentCalls) {
            if (sent.channel.equals(channel)) {
                calls.add(sent.call);
            }
        }
        return calls;
    }

    /** Every call the app sent toward Dart, on any channel, with its callback. */
    @NonNull
    public List<SentCall> getSentCalls() {
        return Collections.unmodifiableList(sentCalls);
    }

    /**
     * Delivers a call as Dart would send it on this channel. Without a handler the result gets
     * notImplemented(); a RuntimeException thrown by the handler is answered with error(), as the
     * engine does. Returns whether a handler was registered.
     */
    public boolean deliver(@NonNull String channel, @NonNull MethodCall call, @Nullable MethodChannel.Result result) {
        MethodChannel.Result reply = result != null ? result : IGNORED_RESULT;
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return false;
        }
        try {
            handler.onMethodCall(call, reply);
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to handle method call " + call.method + " on " + channel, e);
            reply.error("error", e.getMessage(), Log.getStackTraceString(e));
        }
        return true;
    }

    private static final MethodChannel.Result IGNORED_RESULT = new MethodChannel.Result() {
        @Override
        public void success(@Nullable Object result) {
        }

        @Override
        public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
        }

        @Override
        public void notImplemented() {
        }
    };

    /** One call sent toward Dart: its channel, the call, and the callback given with it (may be null). */
    public static final class SentCall {
        public final String channel;
        public final MethodCall call;
        @Nullable
        public final MethodChannel.Result callback;

        SentCall(String channel, MethodCall call, @Nullable MethodChannel.Result callback) {
            this.channel = channel;
            this.call = call;
            this.callback = callback;
        }
    }

    /** Where Dart code would start: the bundle path and the name of the entrypoint function. */
    public static class DartEntrypoint {
        @NonNull
        public final String pathToBundle;
        @NonNull
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(@NonNull String pathToBundle, @NonNull String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        @Override
        public String toString() {
            return "DartEntrypoint(" + pathToBundle + ", function: " + dartEntrypointFunctionName + ")";
        }
    }
}
