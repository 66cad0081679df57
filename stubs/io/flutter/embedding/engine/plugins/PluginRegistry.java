// Stand-in for the Flutter engine (not served here): the plugins added to an engine.
package io.flutter.embedding.engine.plugins;

import androidx.annotation.NonNull;

public interface PluginRegistry {

    /** Adds a plugin to the engine; a second plugin of the same class is ignored. */
    void add(@NonNull FlutterPlugin plugin);

    /** Whether a plugin of this class was added. */
    boolean has(@NonNull Class<? extends FlutterPlugin> pluginClass);
}
