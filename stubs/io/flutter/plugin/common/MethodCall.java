// Stand-in for the Flutter engine (not served here): one method call on a channel, its name and arguments.
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class MethodCall {

    /** The name of the method called. */
    public final String method;

    /** The arguments, as they were given (often a JSON string in this app). */
    public final Object arguments;

    public MethodCall(@NonNull String method, @Nullable Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @Override
    public String toString() {
        return "MethodCall{" + method + ", " + arguments + "}";
    }
}
