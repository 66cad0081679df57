// Stand-in for the Flutter engine (not served here): a plain Activity that takes the cached engine (or makes one), lets the subclass configure it, shows a plain FrameLayout (and the splash view, if any) and then reports the Flutter UI as displayed.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.view.FlutterMain;

public class FlutterActivity extends Activity {

    /** Intent extra: id of the engine in FlutterEngineCache to use. */
    public static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";
    /** Intent extra: whether the engine is destroyed with this activity. */
    public static final String EXTRA_DESTROY_ENGINE_WITH_ACTIVITY = "destroy_engine_with_activity";

    private FlutterEngine flutterEngine;
    private boolean destroyEngineWithActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpFlutterEngine();
        configureFlutterEngine(flutterEngine);

        final FrameLayout container = new FrameLayout(this);
        if (getRenderMode() == RenderMode.texture) {
            container.addView(new FlutterTextureView(this), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        final SplashScreen splashScreen = provideSplashScreen();
        final View splashView = splashScreen != null ? splashScreen.createSplashView(this, savedInstanceState) : null;
        if (splashView != null) {
            container.addView(splashView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setContentView(container);

        // The first frame would come after onCreate, so the UI counts as displayed once the main
        // looper runs the posted task.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (splashView != null) {
                splashScreen.transitionToFlutter(() -> container.removeView(splashView));
            }
            onFlutterUiDisplayed();
        });
    }

    private void setUpFlutterEngine() {
        Intent intent = getIntent();
        String cachedEngineId = intent != null ? intent.getStringExtra(EXTRA_CACHED_ENGINE_ID) : null;
        if (cachedEngineId != null) {
            flutterEngine = FlutterEngineCache.getInstance().get(cachedEngineId);
            if (flutterEngine == null) {
                throw new IllegalStateException("The requested cached FlutterEngine did not exist in the FlutterEngineCache: '" + cachedEngineId + "'");
            }
            destroyEngineWithActivity = intent.getBooleanExtra(EXTRA_DESTROY_ENGINE_WITH_ACTIVITY, false);
        } else {
            flutterEngine = new FlutterEngine(this, null, false);
            flutterEngine.getDartExecutor().executeDartEntrypoint(
                    new DartExecutor.DartEntrypoint(FlutterMain.findAppBundlePath(), "main"));
            destroyEngineWithActivity = intent == null || intent.getBooleanExtra(EXTRA_DESTROY_ENGINE_WITH_ACTIVITY, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (destroyEngineWithActivity && flutterEngine != null) {
            flutterEngine.destroy();
        }
    }

    /** The engine of this activity; null before onCreate. */
    @Nullable
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /** Called in onCreate once the engine is known. */
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
    }

    /** The splash shown until the Flutter UI is displayed; null for none. */
    @Nullable
    public SplashScreen provideSplashScreen() {
        return null;
    }

    @NonNull
    public RenderMode getRenderMode() {
        return RenderMode.surface;
    }

    /** Called once the Flutter UI counts as displayed. */
    public void onFlutterUiDisplayed() {
    }

    /** Builds an intent that starts the activity with a new engine, destroyed with the activity. */
    public static class NewEngineIntentBuilder {
        private final Class<? extends FlutterActivity> activityClass;

        protected NewEngineIntentBuilder(@NonNull Class<? extends FlutterActivity> activityClass) {
            this.activityClass = activityClass;
        }

        @NonNull
        public Intent build(@NonNull Context context) {
            return new Intent(context, activityClass)
                    .putExtra(EXTRA_DESTROY_ENGINE_WITH_ACTIVITY, true);
        }
    }

    /** Builds an intent that starts the activity with the engine cached under an id. */
    public static class CachedEngineIntentBuilder {
        private final Class<? extends FlutterActivity> activityClass;
        private final String cachedEngineId;
        private boolean destroyEngineWithActivity = false;

        protected CachedEngineIntentBuilder(@NonNull Class<? extends FlutterActivity> activityClass, @NonNull String engineId) {
            this.activityClass = activityClass;
            this.cachedEngineId = engineId;
        }

        public CachedEngineIntentBuilder destroyEngineWithActivity(boolean destroyEngineWithActivity) {
            this.destroyEngineWithActivity = destroyEngineWithActivity;
            return this;
        }

        @NonNull
        public Intent build(@NonNull Context context) {
            return new Intent(context, activityClass)
                    .putExtra(EXTRA_CACHED_ENGINE_ID, cachedEngineId)
                    .putExtra(EXTRA_DESTROY_ENGINE_WITH_ACTIVITY, destroyEngineWithActivity);
        }
    }
}
