package com.vellerel.landiclassplatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import com.vellerel.landiclassplatform.http.ApisInterface;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.http.abouthttp.CookieStore;
import com.vellerel.landiclassplatform.utils.UserProfileManger;

import backend.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start command (see README): runs the app in Robolectric from the manifest's launcher, once on a pad screen and
 * once on a phone screen, with the replacement backend (stubs/backend) started in-process and the app pointed at it,
 * lets the start-up delays pass, prints the activity that shows with its visible texts and saves a PNG of the screen
 * under target/. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    @Config(qualifiers = "xlarge-land")
    public void pad() throws Exception {
        Backend backend = Backend.start();
        try {
            show("pad", run(backend));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void phone() throws Exception {
        Backend backend = Backend.start();
        try {
            show("phone", run(backend));
        } finally {
            backend.stop();
        }
    }

    /**
     * Starts the launcher activity and follows each activity it starts, as a device would. After each start the app is
     * pointed at the backend again: the login screen sets a fixed route of its own when it is created.
     */
    static Activity run(Backend backend) {
        forgetProfile();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = null;
        pointAt(backend);
        while (intent != null) {
            top = start(intent);
            pointAt(backend);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            intent = shadowOf(top).getNextStartedActivity();
        }
        return top;
    }

    /**
     * Points the app at the replacement backend: the route setting the code has, the fixed address the register
     * screen sends the typed number to, and the log service's (which the backend serves too: unanswered, each of the
     * screens' frequent logs would be sent again and again and keep the HTTP client busy).
     */
    static void pointAt(Backend backend) {
        ApisInterface.ApiBaseUrlConfig.setURL(backend.baseUrl());
        ApisInterface.Api.ABSOLUTE_SPECIAL_URL_MOBILE_UPLOAD_TO_SERVER = backend.baseUrl() + "mobile/Public/getUserMobile";
        ApisInterface.Api.ABSOLUTE_PATH_LOG_TRACKING_APP = backend.baseUrl() + "logstores/app-platform-log/track";
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from other threads), at most 10 s. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * UserProfileManger keeps the SharedPreferences of the Application it first saw, CookieStore the cookie store
     * made on it and AsyncHttpClientUtil the client holding that store; each test has a new Application (and empty
     * preferences), so these singletons are dropped before a test's first start.
     */
    static void forgetProfile() {
        try {
            Field instance = UserProfileManger.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            Field cookies = CookieStore.class.getDeclaredField("sCookieStore");
            cookies.setAccessible(true);
            cookies.set(null, null);
            AsyncHttpClientUtil.client = null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Activity start(Intent intent) {
        // The app re-posts a frame callback from every frame (UIFrameCallback): frames come only as the clock moves.
        ShadowChoreographer.setPaused(true);
        PadLogin.watchRequests();
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(String screen, Activity activity) throws Exception {
        // one more second: a dialog shown at the end of the start-up delays gets laid out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing()
                ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        if (root != activity.getWindow().getDecorView()) {
            texts.append("  [dialog]\n");
            collect(root, texts);
        }
        System.out.println("== " + screen + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : "") + "\n" + texts);
        File png = new File("target", "screen-" + screen + ".png");
        save(activity.getWindow().getDecorView(), root, png);
        System.out.println("   saved " + png.getAbsolutePath());
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the activity and, centred over it, the dialog that shows. */
    private static void save(View view, View dialog, File png) throws Exception {
        int w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        if (dialog != view) {
            if (dialog.getWidth() == 0) {
                dialog.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
                dialog.layout(0, 0, dialog.getMeasuredWidth(), dialog.getMeasuredHeight());
            }
            canvas.drawColor(0x99000000);
            canvas.translate((w - dialog.getWidth()) / 2f, (h - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
