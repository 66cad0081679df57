package com.vellerel.landiclassplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.vellerel.landiclassplatform.adapter.MainListAdapter;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.flutter.MyFlutterActivity;
import com.vellerel.landiclassplatform.flutter.module.CommonModule;
import com.vellerel.landiclassplatform.flutter.module.CourseModule;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.http.abouthttp.CookieStore;
import com.vellerel.landiclassplatform.message.msgManager.MsgManager;
import com.vellerel.landiclassplatform.service.VellerelService;

import backend.Backend;
import cn.jpush.android.api.JPushInterface;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The phone start (launcher → MyFlutterActivity) and what the Dart side would do on the method channel
 * com.dy.base.methodChannel: deliver calls to the app's handler and read what the app sent toward Dart.
 */
final class Phone {

    static final String CHANNEL = "com.dy.base.methodChannel";
    private static final Gson GSON = new Gson();

    final ActivityController<MyFlutterActivity> controller;
    final MyFlutterActivity activity;
    final DartExecutor dart;

    private Phone(ActivityController<MyFlutterActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.dart = activity.getFlutterEngine().getDartExecutor();
    }

    /**
     * Starts the app from the launcher on a phone screen and opens the Flutter container it leads to. Statics
     * that outlive a test (profile, cookie store, HTTP client, cached engines) are dropped first, as a new process
     * would have them.
     */
    static Phone start() {
        forgetProcessState();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric runs no service on bindService; hand over VellerelService's binder as Android would.
        Intent service = new Intent(app, VellerelService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(service.getComponent(),
                Robolectric.setupService(VellerelService.class).onBind(service));
        PadLogin.serveFileDownloads();
        return launch();
    }

    /** Taps the launcher icon again in the same process (cached engine and all). */
    static Phone launch() {
        Application app = RuntimeEnvironment.getApplication();
        Activity launcher = AppStart.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        idleFor(2);
        Intent flutter = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MyFlutterActivity.class.getName(), flutter.getComponent().getClassName());
        return open(flutter);
    }

    /** Opens MyFlutterActivity from an Intent the app built, as the system would, window focus included. */
    static Phone open(Intent intent) {
        ActivityController<MyFlutterActivity> controller = Robolectric.buildActivity(MyFlutterActivity.class, intent);
        controller.setup();
        controller.get().onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return new Phone(controller);
    }

    static void forgetProcessState() {
        AppStart.forgetProfile();
        setStatic(CookieStore.class, "sCookieStore", null);
        AsyncHttpClientUtil.client = null;
        FlutterEngineCache.getInstance().clear();
        java.net.CookieHandler.setDefault(null); // flutter/util/HttpUtils installs one JVM-wide on its first use
        MsgManager.getInstance().reset(); // an earlier test's class signalling, still connected as the same student
        // Tap guards keep the uptime of the last tap; each test's clock starts anew.
        setStatic(CourseModule.class, "mLastGoToClassClickTime", 0L);
        setStatic(CourseModule.class, "mLastGoToHomeworkTime", 0L);
        setStatic(CourseModule.class, "mLastPlaybackClickTime", 0L);
        setStatic(MainListAdapter.class, "mLastClickTime", 0L);
        setStatic(CommonModule.class, "lastTime", 0L);
    }

    /** Leaves the screen for another one of the app and comes back to it. */
    void leaveAndComeBack() {
        controller.pause().stop();
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void close() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Delivers a call as Dart sends it on the app's channel; the reply can be read from the result. */
    Reply call(String method, @Nullable Object arguments) {
        Reply reply = new Reply();
        assertTrue("no handler on " + CHANNEL, dart.deliver(CHANNEL, new MethodCall(method, arguments), reply));
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    /** The calls the app sent toward Dart under this method name, in order. */
    List<MethodCall> sent(String method) {
        List<MethodCall> calls = new ArrayList<>();
        for (MethodCall call : dart.sentToDart(CHANNEL)) {
            if (call.method.equals(method)) {
                calls.add(call);
            }
        }
        return calls;
    }

    /** The arguments the Dart side passes: a MYFlutterMessage JSON text with the values under "custom". */
    static String message(Object custom) {
        return GSON.toJson(Collections.singletonMap("custom", custom));
    }

    /** A map of these keys and values, in turn: a row or an argument as Dart passes it. */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The "custom" part of a MYFlutterMessage JSON text the app sent or answered. */
    static Object custom(Object messageJson) {
        return GSON.fromJson((String) messageJson, Map.class).get("custom");
    }

    /** The texts a view and its children show, one a line. */
    static String texts(android.view.View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof android.widget.TextView) {
            out.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until the condition holds: HTTP answers arrive from other threads. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** What Dart's own HTTP client gets from PcStudents/login: the JSON answer and the Set-Cookie headers. */
    static DartLogin dartLogin(String baseUrl, String mobile, String password) throws Exception {
        // Dart's own client: no cookie handling of the JVM (the app may have installed one) is involved.
        HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl + "LDV1/PcStudents/login"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("username=" + URLEncoder.encode(mobile, "UTF-8")
                        + "&password=" + md5(password)))
                .build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        return new DartLogin(GSON.fromJson(response.body(), Map.class),
                new ArrayList<>(response.headers().allValues("Set-Cookie")));
    }

    /** What a request of Dart's own HTTP client (or another device's), signed in on its own, gets. */
    static String dartRequest(String baseUrl, String mobile, String password, String path, String form) throws Exception {
        String session = dartLogin(baseUrl, mobile, password).setCookie.get(0).split(";")[0];
        HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl + "LDV1/" + path))
                .header("Content-Type", "application/x-www-form-urlencoded").header("Cookie", session)
                .POST(HttpRequest.BodyPublishers.ofString(form))
                .build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    /** The user taps a JPush notification with these extras. */
    static void openPush(String extras) {
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        opened.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        RuntimeEnvironment.getApplication().sendBroadcast(opened);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Starts the app on a phone, points it at the backend and signs in there as Dart does. */
    static Phone signedIn(Backend backend, String mobile, String password) throws Exception {
        AppStart.pointAt(backend);
        Phone phone = start();
        phone.signIn(backend.baseUrl(), mobile, password);
        return phone;
    }

    /** The app's log file (DirectoryConfig.DIR_LOGS) that holds this text, or null. */
    static File logFileWith(String text) {
        File[] files = new File(DirectoryConfig.DIR_LOGS).listFiles(File::isFile);
        for (File f : files == null ? new File[0] : files) {
            try {
                if (new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains(text)) {
                    return f;
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return null;
    }

    /** Signs in as Dart does: its own login request, then kLogin with the answer and the cookies. */
    void signIn(String baseUrl, String mobile, String password) throws Exception {
        DartLogin login = dartLogin(baseUrl, mobile, password);
        assertTrue(call("kLogin", login.message()).succeeded());
    }

    static final class DartLogin {
        final Map<?, ?> responseJSON;
        final List<String> setCookie;

        DartLogin(Map<?, ?> responseJSON, List<String> setCookie) {
            this.responseJSON = responseJSON;
            this.setCookie = setCookie;
        }

        /** The kLogin arguments: the login answer and the response headers. */
        String message() {
            Map<String, Object> custom = new java.util.HashMap<>();
            custom.put("responseJSON", responseJSON);
            custom.put("headers", Collections.singletonMap("set-cookie", setCookie));
            custom.put("auto", false);
            return Phone.message(custom);
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static void setStatic(Class<?> cls, String field, Object value) {
        try {
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Result a Dart call waits on: records the answer. */
    static final class Reply implements MethodChannel.Result {
        int answers;
        Object value;
        String errorCode;
        boolean notImplemented;

        // As in the engine, only the first answer reaches Dart; later ones are only counted.
        @Override
        public void success(@Nullable Object result) {
            if (answers++ == 0) {
                value = result;
            }
        }

        @Override
        public void error(String code, @Nullable String message, @Nullable Object details) {
            if (answers++ == 0) {
                errorCode = code + ": " + message;
            }
        }

        @Override
        public void notImplemented() {
            if (answers++ == 0) {
                notImplemented = true;
            }
        }

        boolean answered() {
            return answers > 0;
        }

        /** Answered with success, once. */
        boolean succeeded() {
            return answers == 1 && errorCode == null && !notImplemented;
        }

        @Override
        public String toString() {
            return "Reply{answers=" + answers + ", value=" + value + ", error=" + errorCode
                    + ", notImplemented=" + notImplemented + "}";
        }
    }
}
