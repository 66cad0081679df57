// Stand-in for the Flutter engine (not served here): no Dart VM; holds a DartExecutor (the messenger), the navigation channel and the added plugins.
package io.flutter.embedding.engine;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;

import java.util.LinkedHashMap;
import java.util.Map;

public class FlutterEngine {

    private final DartExecutor dartExecutor;
    private final NavigationChannel navigationChannel;
    private final Plugins plugins = new Plugins();

    /**
     * dartVmArgs are not used. automaticallyRegisterPlugins is not acted on: there is no generated
     * plugin registrant here, so only the plugins added through getPlugins() are held.
     */
    public FlutterEngine(@NonNull Context context, @Nullable String[] dartVmArgs, boolean automaticallyRegisterPlugins) {
        dartExecutor = new DartExecutor();
        navigationChannel = new NavigationChannel(dartExecutor);
    }

    @NonNull
    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    @NonNull
    public NavigationChannel getNavigationChannel() {
        return navigationChannel;
    }

    @NonNull
    public PluginRegistry getPlugins() {
        return plugins;
    }

    /** Drops the plugins and the channel handlers; the record of calls sent toward Dart stays. */
    public void destroy() {
        plugins.plugins.clear();
        dartExecutor.removeAllHandlers();
    }

    private static class Plugins implements PluginRegistry {
        private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();

        @Override
        public void add(@NonNull FlutterPlugin plugin) {
            if (!plugins.containsKey(plugin.getClass())) {
                plugins.put(plugin.getClass(), plugin);
            }
        }

        @Override
        public boolean has(@NonNull Class<? extends FlutterPlugin> pluginClass) {
            return plugins.containsKey(pluginClass);
        }
    }
}
