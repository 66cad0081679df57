// Stand-in for the Flutter engine (not served here): the line between the app and Dart; method calls travel as objects, not bytes.
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What a MethodChannel needs from its messenger: a place to keep the handler of a channel, and a
 * way to send a call toward Dart.
 */
public interface BinaryMessenger {

    /** Keeps the handler for calls that Dart sends on this channel; null removes it. */
    void setMessageHandler(@NonNull String channel, @Nullable MethodChannel.MethodCallHandler handler);

    /** Sends a call toward Dart on this channel; the callback gets Dart's answer, if one comes. */
    void send(@NonNull String channel, @NonNull MethodCall call, @Nullable MethodChannel.Result callback);
}
