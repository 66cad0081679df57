/*
 * Checks how the container reacts to Dart reporting route changes through inAndOutView. Entering
 * the player route switches to full-screen sensor landscape, and leaving it restores portrait and
 * clears full screen. The back key pops a Dart route through the navigation channel, except on the
 * home page, where it finishes the activity.
 */
package com.vellerel.landiclassplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import io.flutter.embedding.engine.systemchannels.NavigationChannel;
import io.flutter.plugin.common.MethodCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job: Dart reports the route it shows (inAndOutView); the container turns the screen and handles back. */
@RunWith(RobolectricTestRunner.class)
public class FlutterRouteTest {

    private Phone phone;

    @Before
    public void setUp() {
        phone = Phone.start();
    }

    @After
    public void tearDown() {
        phone.close();
    }

    /**
     * Builds the same message Dart sends: the route, whether it was entered, and "push" or "pop"
     * to match.
     */
    private void route(String route, boolean isIn) {
        Map<String, Object> custom = new HashMap<>();
        custom.put("route", route);
        custom.put("isIn", isIn);
        custom.put("type", isIn ? "push" : "pop");
        phone.call("inAndOutView", Phone.message(custom));
    }

    /**
     * Reports whether the given window flag is currently set on the activity's window.
     */
    private boolean flag(int flag) {
        return (phone.activity.getWindow().getAttributes().flags & flag) != 0;
    }

    @Test
    public void playerIsFullScreenLandscapeAndBackPopsToTheHomePage() {
        route("/dyPlayerView", true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, phone.activity.getRequestedOrientation());
        assertTrue(flag(WindowManager.LayoutParams.FLAG_FULLSCREEN));

        // Back on the player does not finish the activity; it sends popRoute to Dart as the last
        // navigation-channel call.
        phone.activity.onBackPressed();
        List<MethodCall> navigation = phone.dart.sentToDart(NavigationChannel.CHANNEL);
        assertEquals("popRoute", navigation.get(navigation.size() - 1).method);
        assertFalse(phone.activity.isFinishing());

        route("/dyPlayerView", false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, phone.activity.getRequestedOrientation());
        // Leaving the player sets FLAG_FORCE_NOT_FULLSCREEN and removes FLAG_FULLSCREEN.
        assertTrue(flag(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN));
        assertFalse(flag(WindowManager.LayoutParams.FLAG_FULLSCREEN));

        route("/homePage", true);
        phone.activity.onBackPressed();
        // On the home page, back finishes the container instead of sending the pop to Dart.
        assertTrue(phone.activity.isFinishing());
    }
}
