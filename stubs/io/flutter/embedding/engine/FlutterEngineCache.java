// Stand-in for the Flutter engine (not served here): the process-wide map of engines by id.
package io.flutter.embedding.engine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class FlutterEngineCache {

    private static FlutterEngineCache instance;

    private final Map<String, FlutterEngine> engines = new HashMap<>();

    @NonNull
    public static synchronized FlutterEngineCache getInstance() {
        if (instance == null) {
            instance = new FlutterEngineCache();
        }
        return instance;
    }

    /** Puts the engine under the id, replacing any other; a null engine removes the id. */
    public void put(@NonNull String engineId, @Nullable FlutterEngine engine) {
        if (engine != null) {
            engines.put(engineId, engine);
        } else {
            engines.remove(engineId);
        }
    }

    @Nullable
    public FlutterEngine get(@NonNull String engineId) {
        return engines.get(engineId);
    }

    /** Empties the cache (it lives as long as the process, e.g. across tests). */
    public void clear() {
        engines.clear();
    }
}
