// Stand-in for the Flutter engine (not served here): the route channel; stores the initial route and sends route calls toward Dart, where they are recorded.
package io.flutter.embedding.engine.systemchannels;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

public class NavigationChannel {

    /** The channel the route calls are sent on. */
    public static final String CHANNEL = "flutter/navigation";

    private final MethodChannel channel;
    private String initialRoute;

    public NavigationChannel(@NonNull DartExecutor dartExecutor) {
        this.channel = new MethodChannel(dartExecutor, CHANNEL);
    }

    public void setInitialRoute(@Nullable String initialRoute) {
        this.initialRoute = initialRoute;
        channel.invokeMethod("setInitialRoute", initialRoute);
    }

    @Nullable
    public String getInitialRoute() {
        return initialRoute;
    }

    public void popRoute() {
        channel.invokeMethod("popRoute", null);
    }
}
