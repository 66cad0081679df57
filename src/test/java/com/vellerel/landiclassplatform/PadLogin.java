package com.vellerel.landiclassplatform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.vellerel.landiclassplatform.activity.HomeActivity;
import com.vellerel.landiclassplatform.activity.LoginActivity;
import com.vellerel.landiclassplatform.http.ApisInterface;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.http.abouthttp.CookieStore;
import com.vellerel.landiclassplatform.utils.UserProfileManger;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * The pad's log in, for real against the replacement backend, and the waiting that requests to it need. Shared by
 * the tests that start on the home screen.
 */
final class PadLogin {

    private PadLogin() {
    }

    /**
     * Starts LoginActivity, points the app at the backend (LoginActivity.onCreate first sets its own fixed route),
     * types the mobile and password, clicks login and builds HomeActivity from the Intent the app started.
     *
     * @param guideSeen whether this pad has shown the home guide before (a returning user); a first use walks it
     */
    static HomeActivity logIn(Backend backend, String mobile, String password, boolean guideSeen) {
        AppStart.forgetProfile();
        Application app = RuntimeEnvironment.getApplication();
        CookieStore.getCookieStore(app).clear();
        Activity login = AppStart.start(new Intent(app, LoginActivity.class));
        ApisInterface.ApiBaseUrlConfig.setURL(backend.baseUrl());
        settle();
        ((EditText) login.findViewById(R.id.editUsername)).setText(mobile);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        if (guideSeen) {
            UserProfileManger.getInstance().setIsMinorGuideOver(true);
            UserProfileManger.getInstance().setIsClassGuideOver(true);
        }
        HomeActivity home = (HomeActivity) AppStart.start(next[0]);
        settle();
        return home;
    }

    /** Runs the main looper, a frame at a time, until the condition holds (the backend answers on its own threads). */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            step();
        }
    }

    /** Lets the requests in flight come back and be handled, and what they start; at most 10 s. */
    static void settle() {
        long end = System.currentTimeMillis() + 10_000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            step();
            boolean busy = AsyncHttpClientUtil.client != null
                    && ((ThreadPoolExecutor) AsyncHttpClientUtil.client.getThreadPool()).getActiveCount() > 0;
            quiet = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
    }

    /** One frame: a pending layout holds the main queue behind its barrier until a frame passes. */
    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
