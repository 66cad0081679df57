/*
 * Checks that native events reach Dart over the channel while the app runs. Pushes opened while
 * the container is up are sent to Dart at once, with no replay delay. Relaunching after the
 * container closes keeps the existing engine, which is told to run the home route instead of
 * starting Dart again.
 */
package com.vellerel.landiclassplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import io.flutter.plugin.common.MethodCall;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** Job: native events reach Dart on the channel (MyFlutterEngineManager.invoke). */
@RunWith(RobolectricTestRunner.class)
public class FlutterEventsTest {

    private Phone phone;

    @After
    public void tearDown() {
        phone.close();
    }

    @Test
    public void pushesOpenedWhileTheAppRunsGoToDartAtOnce() {
        phone = Phone.start();
        Phone.openPush("{\"url\":\"http://127.0.0.1/news/2.html\"}");
        Phone.openPush("{\"id\":\"7\"}");

        // A URL push becomes a kJSOpenURL call whose arguments carry the address under "url".
        List<MethodCall> open = phone.sent("kJSOpenURL");
        assertEquals("http://127.0.0.1/news/2.html", ((Map<?, ?>) Phone.custom(open.get(0).arguments)).get("url"));
        List<MethodCall> autoLogin = phone.sent("JSAutoLogin");
        assertEquals(1, autoLogin.size());
        // Exactly one JSAutoLogin call is sent after the two pushes, and it carries no arguments.
        assertNull(autoLogin.get(0).arguments);
    }

    @Test
    public void openingTheAppAgainRunsTheHomeRouteOnTheKeptEngine() {
        phone = Phone.start();
        phone.close();
        // Clears the activity starts left over from the first run, so the relaunch begins with an
        // empty queue.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        phone = Phone.launch();

        List<MethodCall> runRoute = phone.sent("runRoute");
        assertEquals(1, runRoute.size());
        Map<?, ?> custom = (Map<?, ?>) Phone.custom(runRoute.get(0).arguments);
        assertEquals("/homePage", custom.get("route"));
        assertEquals(true, custom.get("isInitial"));
        // A single executed entrypoint shows the relaunch reused the engine and did not start Dart
        // a second time.
        assertTrue(phone.dart.getExecutedEntrypoints().size() == 1);
    }
}
