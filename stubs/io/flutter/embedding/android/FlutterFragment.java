// Stand-in for the Flutter engine (not served here): a plain androidx Fragment that takes the cached engine (or makes one), lets the subclass configure it, shows a plain FrameLayout and then reports the Flutter UI as displayed.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.view.FlutterMain;

public class FlutterFragment extends Fragment {

    /** Argument: id of the engine in FlutterEngineCache to use. */
    public static final String ARG_CACHED_ENGINE_ID = "cached_engine_id";
    /** Argument: whether the engine is destroyed when the fragment is detached. */
    public static final String ARG_DESTROY_ENGINE_WITH_FRAGMENT = "destroy_engine_with_fragment";

    private FlutterEngine flutterEngine;
    private boolean destroyEngineWithFragment;

    public FlutterFragment() {
        setArguments(new Bundle());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        String cachedEngineId = args != null ? args.getString(ARG_CACHED_ENGINE_ID) : null;
        if (cachedEngineId != null) {
            flutterEngine = FlutterEngineCache.getInstance().get(cachedEngineId);
            if (flutterEngine == null) {
                throw new IllegalStateException("The requested cached FlutterEngine did not exist in the FlutterEngineCache: '" + cachedEngineId + "'");
            }
            destroyEngineWithFragment = args.getBoolean(ARG_DESTROY_ENGINE_WITH_FRAGMENT, false);
        } else {
            flutterEngine = new FlutterEngine(context, null, false);
            flutterEngine.getDartExecutor().executeDartEntrypoint(
                    new DartExecutor.DartEntrypoint(FlutterMain.findAppBundlePath(), "main"));
            destroyEngineWithFragment = args == null || args.getBoolean(ARG_DESTROY_ENGINE_WITH_FRAGMENT, true);
        }
        configureFlutterEngine(flutterEngine);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        if (getRenderMode() == RenderMode.texture) {
            FlutterTextureView textureView = new FlutterTextureView(inflater.getContext());
            root.addView(textureView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            onFlutterTextureViewCreated(textureView);
        }
        // The first frame would come after the view is made, so the UI counts as displayed once
        // the main looper runs the posted task.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isAdded() && getView() != null) {
                onFlutterUiDisplayed();
            }
        });
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (destroyEngineWithFragment && flutterEngine != null) {
            flutterEngine.destroy();
        }
    }

    /** The engine of this fragment; null before onAttach. */
    @Nullable
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /** Called in onAttach once the engine is known. */
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
    }

    /** Called when the texture view of the texture render mode is made. */
    public void onFlutterTextureViewCreated(@NonNull FlutterTextureView flutterTextureView) {
    }

    /** Called once the Flutter UI counts as displayed. */
    public void onFlutterUiDisplayed() {
    }

    @NonNull
    public RenderMode getRenderMode() {
        return RenderMode.surface;
    }

    /** Back is handed to Dart's navigator: a popRoute call is sent toward Dart. */
    public void onBackPressed() {
        if (flutterEngine != null) {
            flutterEngine.getNavigationChannel().popRoute();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends FlutterFragment> T newFragment(Class<? extends FlutterFragment> fragmentClass, Bundle values) {
        FlutterFragment fragment;
        try {
            fragment = fragmentClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Could not instantiate FlutterFragment subclass (" + fragmentClass.getName() + ")", e);
        }
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        args.putAll(values);
        return (T) fragment;
    }

    /** Builds a fragment with a new engine, destroyed with the fragment. */
    public static class NewEngineFragmentBuilder {
        private final Class<? extends FlutterFragment> fragmentClass;

        public NewEngineFragmentBuilder(@NonNull Class<? extends FlutterFragment> subclass) {
            this.fragmentClass = subclass;
        }

        @NonNull
        public <T extends FlutterFragment> T build() {
            Bundle values = new Bundle();
            values.putBoolean(ARG_DESTROY_ENGINE_WITH_FRAGMENT, true);
            return newFragment(fragmentClass, values);
        }
    }

    /** Builds a fragment with the engine cached under an id. */
    public static class CachedEngineFragmentBuilder {
        private final Class<? extends FlutterFragment> fragmentClass;
        private final String engineId;
        private boolean destroyEngineWithFragment = false;

        protected CachedEngineFragmentBuilder(@NonNull Class<? extends FlutterFragment> subclass, @NonNull String engineId) {
            this.fragmentClass = subclass;
            this.engineId = engineId;
        }

        @NonNull
        public CachedEngineFragmentBuilder destroyEngineWithFragment(boolean destroyEngineWithFragment) {
            this.destroyEngineWithFragment = destroyEngineWithFragment;
            return this;
        }

        @NonNull
        public <T extends FlutterFragment> T build() {
            Bundle values = new Bundle();
            values.putString(ARG_CACHED_ENGINE_ID, engineId);
            values.putBoolean(ARG_DESTROY_ENGINE_WITH_FRAGMENT, destroyEngineWithFragment);
            return newFragment(fragmentClass, values);
        }
    }
}
