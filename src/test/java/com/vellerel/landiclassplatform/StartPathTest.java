/*
 * Drives the app's launcher entry under Robolectric and checks where it leads. On an xlarge
 * landscape configuration the launcher only forwards to SplashActivity, which after three seconds
 * sends a returning user to LoginActivity. On the default configuration the launcher shows its own
 * background, waits two seconds and starts MyFlutterActivity at "/homePage". The cached engine
 * "com.global.engine" must then have run the Dart "main" entrypoint. The profile is forgotten
 * before every test, so flags one test sets never reach the next.
 */
package com.vellerel.landiclassplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.vellerel.landiclassplatform.activity.LoginActivity;
import com.vellerel.landiclassplatform.activity.SplashActivity;
import com.vellerel.landiclassplatform.flutter.MyFlutterActivity;
import com.vellerel.landiclassplatform.utils.UserProfileManger;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The start path from the manifest's launcher, on a pad and on a phone screen. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Before
    public void freshProfile() {
        // Runs before each test so the policy and first-use flags start unset; only
        // padLaterUseGoesToLogin sets them.
        AppStart.forgetProfile();
    }

    private static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent comes from the package manager, so the test follows whatever activity the
        // manifest marks as launcher instead of naming it.
        return AppStart.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static void wait(int seconds) {
        // Advances the main looper's clock and runs what was posted for that time, so the splash
        // delays fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Starts the pad's splash as the launcher does and lets its 3 s pass. */
    private static Activity padSplash() {
        // On a pad the launcher's first started intent must name SplashActivity; the splash is
        // then started from that intent.
        Intent splash = shadowOf(launch()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Activity activity = AppStart.start(splash);
        wait(3);
        return activity;
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void padLaterUseGoesToLogin() {
        // Both flags false describe a user who has already seen the policy dialog and used the app
        // before.
        UserProfileManger.getInstance().setIsFirstShowPolicyDialog(false);
        UserProfileManger.getInstance().setIsFirstUseApp(false);
        Activity splash = padSplash();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void phoneShowsSplashThenFlutterHome() {
        Activity launcher = launch();
        assertNotNull(launcher.findViewById(R.id.iv_bg));
        // Nothing is started before the delay; the two seconds below are what move the phone on to
        // Flutter.
        assertEquals(null, shadowOf(launcher).getNextStartedActivity());
        wait(2);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MyFlutterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/homePage", next.getStringExtra("initialRoute"));
        Activity flutter = AppStart.start(next);
        assertTrue(flutter instanceof MyFlutterActivity);
        // The engine is looked up in the cache under this id once MyFlutterActivity is running,
        // and its first executed entrypoint must be main.
        FlutterEngine engine = FlutterEngineCache.getInstance().get("com.global.engine");
        assertEquals("main", engine.getDartExecutor().getExecutedEntrypoints().get(0).dartEntrypointFunctionName);
    }
}
