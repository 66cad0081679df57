/*
 * Creates Flutter engines keyed by a string id, caches them, and builds the Activity intents and
 * Fragments that show them. Every engine made here goes into the shared FlutterEngineCache under
 * its id. Later lookups, invoke and the handler registration methods all find engines there. For a
 * new engine the Dart entrypoint runs only when the host's onCreate fires; for an engine already
 * in the cache, onCreate instead sends a "runRoute" call over the engine's custom method channel.
 * Caller callbacks are stored in static maps on MyFlutterActivity or MyFlutterFragment under a
 * random 32-character id, and that id is written into the intent extras or fragment bundle as
 * "kHandlersId".
 */
package com.vellerel.landiclassplatform.flutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.vellerel.landiclassplatform.flutter.InteractionHandler.MyFlutterActivityInteractionHandler;
import com.vellerel.landiclassplatform.flutter.InteractionHandler.MyFlutterComponentInteractionHandler;
import com.vellerel.landiclassplatform.flutter.InteractionHandler.MyFlutterFragmentInteractionHandler;

import io.flutter.embedding.android.SplashScreen;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterMain;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/// 管理类的工作就是提供环境供 dart 工程执行
public class MyFlutterEngineManager {
    private static final String TAG = "MyFlutterEngineManager";

    //region external interface
    /// Generate an engine with the specified ID and start it.
    public static void launchAnEngineWithId(String engineId, String entrypointName, MYFlutterMessage supremeData, Context context, @Nullable FlutterCallHandler flutterCallHandler)
    {
        // Builds an engine that starts running Dart at once, before any activity or fragment is
        // attached to it. The entrypoint is the function named entrypointName inside the app's
        // Dart bundle.
        DartExecutor.DartEntrypoint dartEntryPoint = generateDartEntryPoint(entrypointName);

        // Automatic plugin registration is enabled only when engineId is exactly
        // "com.global.engine"; any other id passes false to the engine constructor.
        MyFlutterEngine engine = new MyFlutterEngine(context, engineId, supremeData, automaticallyRegisterPluginsForEngine(engineId));
        // The call handler is attached before the entrypoint is executed; a null handler is passed
        // through unchanged.
        engine.addHandler(flutterCallHandler);

        // Running the entrypoint here, instead of in a host's onCreate, is what lets
        // getIntentWithCachedEngine and getFragmentWithCachedEngine later show a route on this
        // engine with a runRoute call rather than starting Dart again.
        engine.getDartExecutor().executeDartEntrypoint(dartEntryPoint);
        // Caching under engineId makes the engine visible to invoke, registerHandlerFor and the
        // cached-engine getters. Putting another engine under the same id later replaces this one
        // in the cache.
        FlutterEngineCache.getInstance().put(engineId,engine);
    }


    /**
     * Returns an intent for a fresh engine that is destroyed together with the activity. The new
     * engine is cached immediately, replacing any engine already held under engineId.
     */
    public static Intent getIntentWithNewEngine(String engineId, String entrypointName, MYFlutterMessage supremeData, Context context, @Nullable MyFlutterActivityInteractionHandler interactionHandler, @Nullable FlutterCallHandler flutterCallHandler) {
        return internal_getIntentWithEngine(engineId, entrypointName, supremeData, context, interactionHandler, flutterCallHandler, true);
    }

    /**
     * Fragment counterpart of getIntentWithNewEngine: the fresh engine is cached at once and is
     * destroyed together with the fragment.
     */
    public static Fragment getFragmentWithNewEngine(String engineId,String entrypointName, MYFlutterMessage supremeData, Context context, @Nullable MyFlutterFragmentInteractionHandler interactionHandler, @Nullable FlutterCallHandler flutterCallHandler){
        return internal_getFragmentWithEngine(engineId, entrypointName, supremeData, context, interactionHandler, flutterCallHandler, true);
    }

    /**
     * Reuses the engine cached under engineId when there is one. Otherwise it falls back to
     * creating one with destroyWithActivity false, so that engine stays cached after the activity
     * closes and the next call takes the reuse path.
     */
    public static Intent getIntentWithCachedEngine(String engineId, String entrypointName, MYFlutterMessage supremeData, Context context, @Nullable MyFlutterActivityInteractionHandler interactionHandler, @Nullable FlutterCallHandler flutterCallHandler) {
        MyFlutterEngine engine = getEngineWithEngineId(engineId);
        if (engine == null) {
            return internal_getIntentWithEngine(engineId, entrypointName, supremeData, context, interactionHandler, flutterCallHandler, false);
        }
        // destroyEngineWithActivity(false) keeps the shared cached engine alive when this activity
        // finishes, so it remains available to later callers by id.
        Intent intent = MyFlutterActivity.withCachedEngine(engineId).destroyEngineWithActivity(false).build(context);
        // This handler forwards every callback to the caller's handler and differs from a plain
        // forwarder only in onCreate. generateMyFlutterActivityParams wraps it once more and adds
        // the engine-replenishing step.
        generateMyFlutterActivityParams(intent, engineId, supremeData, context, new MyFlutterActivityInteractionHandler() {
            @Override
            public void onCreate(@Nullable Bundle savedInstanceState, Activity instance) {
                // The cached engine already runs its Dart code, so instead of executing an
                // entrypoint the host asks Dart to show supremeData.initialRoute. For example,
                // route "/home" is sent as a JSON string holding custom.route "/home" and
                // custom.isInitial true. No result handler is given, and the caller's onCreate
                // runs right after the call is sent, without waiting for Dart's reply.
                invoke("runRoute", getRunRouteParams(supremeData.initialRoute), engineId, null);
                if (interactionHandler != null) {
                    interactionHandler.onCreate(savedInstanceState, instance);
                }
            }

            @Override
            public void onFlutterUiDisplayed(){
                if (interactionHandler != null) {
                    interactionHandler.onFlutterUiDisplayed();
                }
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (interactionHandler != null) {
                    interactionHandler.onActivityResult(requestCode, resultCode, data);
                }
            }

            @Override
            public void onStart(Context instance) {
                if (interactionHandler != null) {
                    interactionHandler.onStart(instance);
                }
            }

            @Override
            public void onRestart(Activity instance) {
                if (interactionHandler != null) {
                    interactionHandler.onRestart(instance);
                }
            }

            @Override
            public void onResume(Activity instance) {
                if (interactionHandler != null) {
                    interactionHandler.onResume(instance);
                }
            }

            @Override
            public void onContentChanged(Activity instance) {
                if (interactionHandler != null) {
                    interactionHandler.onContentChanged(instance);
                }
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus){
                if (interactionHandler != null) {
                    interactionHandler.onWindowFocusChanged(hasFocus);
                }
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,@NonNull int[] grantResults){
                if (interactionHandler != null) {
                    interactionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }

            @Override
            public void onDestroy(Context instance){
                if (interactionHandler != null) {
                    interactionHandler.onDestroy(instance);
                }
            }

            @Override
            public void onUserLeaveHint(){
                if (interactionHandler != null) {
                    interactionHandler.onUserLeaveHint();
                }
            }

            @Override
            public void onPermissionsGranted(int requestCode,@NonNull List<String> perms){
                if (interactionHandler != null) {
                    interactionHandler.onPermissionsGranted(requestCode, perms);
                }
            }

            @Override
            public void onPermissionsDenied(int requestCode,@NonNull List<String> perms){
                if (interactionHandler != null) {
                    interactionHandler.onPermissionsDenied(requestCode, perms);
                }
            }

            @Override
            public void onRationaleAccepted(int requestCode){
                if (interactionHandler != null) {
                    interactionHandler.onRationaleAccepted(requestCode);
                }
            }

            @Override
            public void onRationaleDenied(int requestCode){
                if (interactionHandler != null) {
                    interactionHandler.onRationaleDenied(requestCode);
                }
            }

            @Override
            public void finish(){
                if (interactionHandler != null) {
                    interactionHandler.finish();
                }
            }

            // With no caller handler, no splash screen is supplied and null is returned.
            @Override
            public SplashScreen provideSplashScreen(){
                if (interactionHandler != null) {
                    return interactionHandler.provideSplashScreen();
                } else {
                    return null;
                }
            }

            // With no caller handler the loading flag defaults to true; with one, the caller's
            // handler decides.
            @Override
            public boolean isNeedLoading() {
                if (interactionHandler != null) {
                    return interactionHandler.isNeedLoading();
                } else {
                    return true;
                }
            }


            @Override
            public void onConfigurationChanged(Configuration newConfig){
                if (interactionHandler != null) {
                    interactionHandler.onConfigurationChanged(newConfig);
                }
            }

            @Override
            public void dispatchTouchEvent(Activity instance,MotionEvent ev){
                if (interactionHandler != null) {
                    interactionHandler.dispatchTouchEvent(instance, ev);
                }
            }

            @Override
            public void onTrimMemory(int level){
                if (interactionHandler != null) {
                    interactionHandler.onTrimMemory(level);
                }
            }

            @Override
            public void onPause(){
                if (interactionHandler != null) {
                    interactionHandler.onPause();
                }
            }

            @Override
            public void onLowMemory(){
                if (interactionHandler != null) {
                    interactionHandler.onLowMemory();
                }
            }

            // Only forwards. The recreation of a missing engine happens in the outer wrapper built
            // by generateMyFlutterActivityParams, which runs its check before calling into this
            // forwarder.
            @Override
            public void replenishEngine() {
                if (interactionHandler != null) {
                    interactionHandler.replenishEngine();
                }
            }
        }, flutterCallHandler);
        return intent;
    }

    /**
     * Fragment counterpart of getIntentWithCachedEngine. It either reuses the cached engine and
     * requests the initial route with runRoute, or creates a kept-alive engine
     * (destroyWithFragment false) when none is cached.
     */
    public static Fragment getFragmentWithCachedEngine(String engineId, String entrypointName, MYFlutterMessage supremeData, Context context, @Nullable MyFlutterFragmentInteractionHandler interactionHandler, @Nullable FlutterCallHandler flutterCallHandler){
        MyFlutterEngine engine = getEngineWithEngineId(engineId);
        if (engine == null) {
            return internal_getFragmentWithEngine(engineId, entrypointName, supremeData, context, interactionHandler, flutterCallHandler, false);
        }
        Fragment fragment = MyFlutterFragment.withCachedEngine(engineId).destroyEngineWithFragment(false).build();
        // The route and handler id are written into the fragment's argument bundle; a new Bundle
        // is used when the built fragment has no arguments.
        Bundle bundle = fragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Unlike the activity path, this handler is stored as given, with no extra wrapper and no
        // engine-replenishing step.
        generateMyFlutterFragmentParams(bundle, supremeData, new MyFlutterFragmentInteractionHandler() {
            @Override
            public void onCreate(@Nullable Bundle savedInstanceState, Context instance) {
                // As on the activity path, Dart already runs on the cached engine, so the initial
                // route is requested over the custom channel with isInitial true and the reply is
                // ignored.
                invoke("runRoute", getRunRouteParams(supremeData.initialRoute), engineId, null);
                if (interactionHandler != null) {
                    interactionHandler.onCreate(savedInstanceState, instance);
                }
            }
            @Override
            public void onAttached() {
                if (interactionHandler != null) {
                    interactionHandler.onAttached();
                }
            }

            @Override
            public void onFlutterUiDisplayed() {
                if (interactionHandler != null) {
                    interactionHandler.onFlutterUiDisplayed();
                }
            }
        }, flutterCallHandler);
        return fragment;
    }

    /**
     * Sends a method call to Dart on the custom channel of the engine cached under engineId and
     * reports the outcome to handler as a success flag plus a result. If no engine is cached under
     * that id, the call is dropped silently and handler is never invoked.
     */
    public static void invoke(String method,@Nullable Object arguments,String engineId, @Nullable FlutterCalledHandler handler){
        // The cast assumes the engine cached under this id is a MyFlutterEngine, which holds for
        // every engine this class puts in the cache.
        MyFlutterEngine flutterEngine = (MyFlutterEngine) FlutterEngineCache.getInstance().get(engineId);
        if (flutterEngine == null) {
            return;
        }
        flutterEngine.getCustomMethodChannel().invokeMethod(method, arguments, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                // A successful reply reaches handler as (true, result); result may itself be null
                // when Dart returns nothing.
                if (handler != null) {
                    handler.handler(true, result);
                }
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                // Error code, message and details are all discarded. An error reply and an
                // unimplemented method therefore both reach handler as the same (false, null).
                if (handler != null) {
                    handler.handler(false, null);
                }
            }

            @Override
            public void notImplemented() {
                if (handler != null) {
                    handler.handler(false, null);
                }
            }
        });
    }

    /**
     * Requires an engine already cached under engineId. The lookup result is used without a null
     * check, so an unknown id throws NullPointerException here.
     */
    public static void registerHandlerFor(String engineId, @Nullable FlutterCallHandler handler)
    {
        MyFlutterEngine engine = getEngineWithEngineId(engineId);
        engine.addHandler(handler);
    }

    /**
     * Same precondition as registerHandlerFor: engineId must name an engine that is currently
     * cached, or the call throws NullPointerException.
     */
    public static void unregisterHandlerFor(String engineId, @Nullable FlutterCallHandler handler)
    {
        MyFlutterEngine engine = getEngineWithEngineId(engineId);
        engine.removeHandler(handler);
    }
    //endregion


    //region inner interface
    protected static boolean isExist(String engineId){
        // True when the shared cache holds any engine under engineId, whatever its type.
        // replenishEngine uses this check to decide whether to rebuild.
        return FlutterEngineCache.getInstance().get(engineId) != null;
    }

    /**
     * Returns null when nothing is cached under engineId. The cached-engine getters use that null
     * to choose the create path.
     */
    protected static MyFlutterEngine getEngineWithEngineId(String engineId)
    {
        return (MyFlutterEngine) FlutterEngineCache.getInstance().get(engineId);
    }
    //endregion


    //region private interface
    private static Intent internal_getIntentWithEngine(final String engineId, String entrypointName, MYFlutterMessage supremeData, Context context, @Nullable MyFlutterActivityInteractionHandler interactionHandler, @Nullable FlutterCallHandler flutterCallHandler, boolean destroyWithActivity){
        // The engine is created now and cached before the intent is built, so it can be looked up
        // by id when the activity starts. Its Dart code does not run until the activity's
        // onCreate.
        final MyFlutterEngine engine = new MyFlutterEngine(context, engineId, supremeData, automaticallyRegisterPluginsForEngine(engineId));
        // getDartEntrypoint also puts the engine in the cache, replacing any engine held under the
        // same id.
        DartExecutor.DartEntrypoint dartEntryPoint = getDartEntrypoint(engineId, entrypointName, engine);
        // destroyWithActivity is true when called from getIntentWithNewEngine. It is false for the
        // fallback in getIntentWithCachedEngine, where the engine must stay cached for later
        // reuse.
        Intent intent = MyFlutterActivity.withCachedEngine(engineId).destroyEngineWithActivity(destroyWithActivity).build(context);
        generateMyFlutterActivityParams(intent, engineId, supremeData, context, new MyFlutterActivityInteractionHandler() {
            @Override
            public void onCreate(@Nullable Bundle savedInstanceState, Activity instance) {
                // Executing the entrypoint here defers all Dart work until the hosting activity is
                // created. It runs before the caller's own onCreate is forwarded.
                engine.getDartExecutor().executeDartEntrypoint(dartEntryPoint);
                if (interactionHandler != null) {
                    interactionHandler.onCreate(savedInstanceState, instance);
                }
            }
            @Override
            public void onFlutterUiDisplayed() {
                if (interactionHandler != null) {
                    interactionHandler.onFlutterUiDisplayed();
                }
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data){
                if (interactionHandler != null) {
                    interactionHandler.onActivityResult(requestCode, resultCode, data);
                }
            }

            @Override
            public void onStart(Context instance) {
                if (interactionHandler != null) {
                    interactionHandler.onStart(instance);
                }
            }

            @Override
            public void onRestart(Activity instance) {
                if (interactionHandler != null) {
                    interactionHandler.onRestart(instance);
                }
            }

            @Override
            public void onResume(Activity instance) {
                if (interactionHandler != null) {
                    interactionHandler.onResume(instance);
                }
            }

            @Override
            public void onContentChanged(Activity instance) {
                if (interactionHandler != null) {
                    interactionHandler.onContentChanged(instance);
                }
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus){
                if (interactionHandler != null) {
                    interactionHandler.onWindowFocusChanged(hasFocus);
                }
            }

            @Override
            public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults){
                if (interactionHandler != null) {
                    interactionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }

            @Override
            public void onDestroy(Context instance){
                if (interactionHandler != null) {
                    interactionHandler.onDestroy(instance);
                }
            }

            @Override
            public void onUserLeaveHint(){
                if (interactionHandler != null) {
                    interactionHandler.onUserLeaveHint();
                }
            }

            @Override
            public void onPermissionsGranted(int requestCode,@NonNull List<String> perms){
                if (interactionHandler != null) {
                    interactionHandler.onPermissionsGranted(requestCode, perms);
                }
            }

            @Override
            public void onPermissionsDenied(int requestCode,@NonNull List<String> perms){
                if (interactionHandler != null) {
                    interactionHandler.onPermissionsDenied(requestCode, perms);
                }
            }

            @Override
            public void onRationaleAccepted(int requestCode){
                if (interactionHandler != null) {
                    interactionHandler.onRationaleAccepted(requestCode);
                }
            }

            @Override
            public void onRationaleDenied(int requestCode){
                if (interactionHandler != null) {
                    interactionHandler.onRationaleDenied(requestCode);
                }
            }

            @Override
            public void finish(){
                if (interactionHandler != null) {
                    interactionHandler.finish();
                }
            }

            @Override
            public SplashScreen provideSplashScreen(){
                if (interactionHandler != null) {
                    return interactionHandler.provideSplashScreen();
                } else {
                    return null;
                }
            }

            @Override
            public boolean isNeedLoading() {
                if (interactionHandler != null) {
                    return interactionHandler.isNeedLoading();
                } else {
                    return true;
                }
            }


            @Override
            public void onConfigurationChanged(Configuration newConfig){
                if (interactionHandler != null) {
                    interactionHandler.onConfigurationChanged(newConfig);
                }
            }

            @Override
            public void dispatchTouchEvent(Activity instance,MotionEvent ev){
                if (interactionHandler != null) {
                    interactionHandler.dispatchTouchEvent(instance, ev);
                }
            }

            @Override
            public void onTrimMemory(int level){
                if (interactionHandler != null) {
                    interactionHandler.onTrimMemory(level);
                }
            }

            @Override
            public void onPause(){
                if (interactionHandler != null) {
                    interactionHandler.onPause();
                }
            }

            @Override
            public void onLowMemory(){
                if (interactionHandler != null) {
                    interactionHandler.onLowMemory();
                }
            }

            // Only forwards; rebuilding a missing engine is done by the outer wrapper in
            // generateMyFlutterActivityParams.
            @Override
            public void replenishEngine() {
                if (interactionHandler != null) {
                    interactionHandler.replenishEngine();
                }
            }
        }, flutterCallHandler);
        return intent;
    }



    /**
     * Fragment counterpart of internal_getIntentWithEngine. The engine is cached immediately, and
     * its entrypoint runs only when the fragment's onCreate fires.
     */
    private static Fragment internal_getFragmentWithEngine(String engineId, String entrypointName, MYFlutterMessage supremeData, Context context, @Nullable MyFlutterFragmentInteractionHandler interactionHandler, @Nullable FlutterCallHandler flutterCallHandler, boolean destroyWithFragment){
        final MyFlutterEngine engine = new MyFlutterEngine(context, engineId, supremeData, automaticallyRegisterPluginsForEngine(engineId));
        DartExecutor.DartEntrypoint dartEntryPoint = getDartEntrypoint(engineId, entrypointName, engine);
        // destroyWithFragment is true from getFragmentWithNewEngine and false for the fallback in
        // getFragmentWithCachedEngine.
        Fragment fragment = MyFlutterFragment.withCachedEngine(engineId).destroyEngineWithFragment(destroyWithFragment).build();
        Bundle bundle = fragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        generateMyFlutterFragmentParams(bundle, supremeData, new MyFlutterFragmentInteractionHandler() {
            @Override
            public void onCreate(@Nullable Bundle savedInstanceState, Context instance){
                // Starts the Dart entrypoint when the fragment is created, before the caller's
                // onCreate is forwarded.
                engine.getDartExecutor().executeDartEntrypoint(dartEntryPoint);
                if (interactionHandler != null) {
                    interactionHandler.onCreate(savedInstanceState, instance);
                }
            }
            @Override
            public void onAttached() {
                if (interactionHandler != null) {
                    interactionHandler.onAttached();
                }
            }

            @Override
            public void onFlutterUiDisplayed() {
                if (interactionHandler != null) {
                    interactionHandler.onFlutterUiDisplayed();
                }
            }
        }, flutterCallHandler);
        return fragment;
    }

    /**
     * Writes the initial route into the intent and registers the handlers in MyFlutterActivity's
     * static maps under a fresh id, which is also stored in the intent as "kHandlersId". The map
     * entries stay in place after this method returns; nothing here removes them.
     */
    private static void generateMyFlutterActivityParams(Intent intent, final String engineId, final MYFlutterMessage supremeData, final Context context, @Nullable final MyFlutterActivityInteractionHandler interactionHandler, @Nullable FlutterCallHandler flutterCallHandler) {
        intent.putExtra("initialRoute", supremeData.initialRoute);

        // This outer wrapper forwards every callback unchanged except replenishEngine, which first
        // restores a missing engine before forwarding.
        MyFlutterActivityInteractionHandler myInteractionHandler = new MyFlutterActivityInteractionHandler() {
            @Override
            public void onCreate(@Nullable Bundle savedInstanceState, Activity instance){
                if (interactionHandler != null) {
                    interactionHandler.onCreate(savedInstanceState, instance);
                }
            }
            @Override
            public void onFlutterUiDisplayed() {
                if (interactionHandler != null) {
                    interactionHandler.onFlutterUiDisplayed();
                }
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data){
                if (interactionHandler != null) {
                    interactionHandler.onActivityResult(requestCode, resultCode, data);
                }
            }

            @Override
            public void onStart(Context instance) {
                if (interactionHandler != null) {
                    interactionHandler.onStart(instance);
                }
            }

            @Override
            public void onRestart(Activity instance) {
                if (interactionHandler != null) {
                    interactionHandler.onRestart(instance);
                }
            }

            @Override
            public void onResume(Activity instance) {
                if (interactionHandler != null) {
                    interactionHandler.onResume(instance);
                }
            }

            @Override
            public void onContentChanged(Activity instance) {
                if (interactionHandler != null) {
                    interactionHandler.onContentChanged(instance);
                }
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus){
                if (interactionHandler != null) {
                    interactionHandler.onWindowFocusChanged(hasFocus);
                }
            }

            @Override
            public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults){
                if (interactionHandler != null) {
                    interactionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }

            @Override
            public void onDestroy(Context instance){
                if (interactionHandler != null) {
                    interactionHandler.onDestroy(instance);
                }
            }

            @Override
            public void onUserLeaveHint(){
                if (interactionHandler != null) {
                    interactionHandler.onUserLeaveHint();
                }
            }

            @Override
            public void onPermissionsGranted(int requestCode,@NonNull List<String> perms){
                if (interactionHandler != null) {
                    interactionHandler.onPermissionsGranted(requestCode, perms);
                }
            }

            @Override
            public void onPermissionsDenied(int requestCode,@NonNull List<String> perms){
                if (interactionHandler != null) {
                    interactionHandler.onPermissionsDenied(requestCode, perms);
                }
            }

            @Override
            public void onRationaleAccepted(int requestCode){
                if (interactionHandler != null) {
                    interactionHandler.onRationaleAccepted(requestCode);
                }
            }

            @Override
            public void onRationaleDenied(int requestCode){
                if (interactionHandler != null) {
                    interactionHandler.onRationaleDenied(requestCode);
                }
            }

            @Override
            public void finish(){
                if (interactionHandler != null) {
                    interactionHandler.finish();
                }
            }

            @Override
            public SplashScreen provideSplashScreen(){
                if (interactionHandler != null) {
                    return interactionHandler.provideSplashScreen();
                } else {
                    return null;
                }
            }

            @Override
            public boolean isNeedLoading() {
                if (interactionHandler != null) {
                    return interactionHandler.isNeedLoading();
                } else {
                    return true;
                }
            }


            @Override
            public void onConfigurationChanged(Configuration newConfig){
                if (interactionHandler != null) {
                    interactionHandler.onConfigurationChanged(newConfig);
                }
            }

            @Override
            public void dispatchTouchEvent(Activity instance,MotionEvent ev){
                if (interactionHandler != null) {
                    interactionHandler.dispatchTouchEvent(instance, ev);
                }
            }

            @Override
            public void onTrimMemory(int level){
                if (interactionHandler != null) {
                    interactionHandler.onTrimMemory(level);
                }
            }

            @Override
            public void onPause(){
                if (interactionHandler != null) {
                    interactionHandler.onPause();
                }
            }

            @Override
            public void onLowMemory(){
                if (interactionHandler != null) {
                    interactionHandler.onLowMemory();
                }
            }

            @Override
            public void replenishEngine() {
                // If nothing is cached under engineId any more, a new engine is built with the
                // same id, data and plugin flag, then cached so later lookups by id succeed.
                boolean exist = isExist(engineId);
                if (!exist) {
                    // The replacement engine is only cached; no Dart entrypoint is executed on it
                    // here. The caller's replenishEngine runs after the engine is back in the
                    // cache.
                    MyFlutterEngine engine = new MyFlutterEngine(context, engineId, supremeData, automaticallyRegisterPluginsForEngine(engineId));
                    FlutterEngineCache.getInstance().put(engineId, engine);
                }
                if (interactionHandler != null) {
                    interactionHandler.replenishEngine();
                }
            }
        };
        // A new random id per call means two intents for the same engineId get separate handler
        // entries instead of overwriting each other.
        String handlersId = getUUID32();
        intent.putExtra("kHandlersId", handlersId);
        // interactionHandlers receives this wrapper, not the caller's handler. flutterCallHandlers
        // receives the caller's call handler as given, possibly null.
        MyFlutterActivity.interactionHandlers.put(handlersId, myInteractionHandler);
        MyFlutterActivity.flutterCallHandlers.put(handlersId, flutterCallHandler);
    }

    /**
     * Fragment version of the parameter setup: route and handler id go into the bundle, and the
     * handlers are stored unwrapped in MyFlutterFragment's static maps under a fresh random id.
     */
    private static void generateMyFlutterFragmentParams(Bundle bundle,MYFlutterMessage supremeData,@Nullable MyFlutterFragmentInteractionHandler interactionHandler,@Nullable FlutterCallHandler flutterCallHandler){
        bundle.putString("initialRoute", supremeData.initialRoute);

        String handlersId = getUUID32();
        bundle.putString("kHandlersId", handlersId);
        MyFlutterFragment.interactionHandlers.put(handlersId, interactionHandler);
        MyFlutterFragment.flutterCallHandlers.put(handlersId, flutterCallHandler);
    }

    /**
     * Caches the engine under engineId as a side effect, replacing any engine there, and then
     * builds the entrypoint. Callers rely on this to make the engine findable by id before any
     * host is created.
     */
    @NonNull
    private static DartExecutor.DartEntrypoint getDartEntrypoint(String engineId, String entrypointName, MyFlutterEngine engine) {
        FlutterEngineCache.getInstance().put(engineId, engine);
        return generateDartEntryPoint(entrypointName);
    }

    /// 生成 dart 入口
    private static DartExecutor.DartEntrypoint generateDartEntryPoint(String entrypointName)
    {
        // Points the entrypoint at the app's compiled Dart bundle and names the top-level Dart
        // function to run; entrypointName must match such a function in that bundle.
        DartExecutor.DartEntrypoint dartEntryPoint = new DartExecutor.DartEntrypoint(FlutterMain.findAppBundlePath(), entrypointName);
        return dartEntryPoint;
    }

    /**
     * Get-or-create: returns the engine cached under engineId, or builds a new one and caches it
     * without running any Dart entrypoint.
     */
    private static MyFlutterEngine getMyFlutterEngine(String engineId, MYFlutterMessage supremeData, Context context) {
        MyFlutterEngine engine = getEngineWithEngineId(engineId);
        if (engine == null) {
            engine = new MyFlutterEngine(context, engineId, supremeData, automaticallyRegisterPluginsForEngine(engineId));
            FlutterEngineCache.getInstance().put(engineId, engine);
        }
        return engine;
    }

    /**
     * The comparison is exact and case-sensitive, so only "com.global.engine" turns on automatic
     * plugin registration. A null engineId throws NullPointerException here.
     */
    private static boolean automaticallyRegisterPluginsForEngine(String engineId){
        return engineId.equals("com.global.engine");
    }

    /**
     * Builds the runRoute argument as a JSON string, nesting route and isInitial under "custom".
     * For route "/home" the object has custom.route "/home" and custom.isInitial true. Gson leaves
     * out null values by default, so a null route yields a "custom" object holding only isInitial.
     */
    private static String getRunRouteParams(String route){
        Map<String,Object> mapmap = new ArrayMap<>();
        Map<String,Object> map = new ArrayMap<>();
        map.put("route", route);
        map.put("isInitial", true);
        mapmap.put("custom", map);
        Gson gson = new Gson();
        return gson.toJson(mapmap);
    }

    /**
     * A random UUID's 36-character text minus its four hyphens leaves 32 hexadecimal characters,
     * used as the handler-map key and the "kHandlersId" value.
     */
    private static String getUUID32(){
        return UUID.randomUUID().toString().replace("-", "").toLowerCase();
    }
    //endregion
}
