/*
 * Checks the session hand-off from Dart to native code over the channel. A login that Dart
 * performed against the Backend is passed in with kLogin; the native side stores the profile and
 * sends the same session id on its own requests. Logout, a refused login, and setting and clearing
 * cookies are checked against the user profile, the login flag and the cookie store.
 */
package com.vellerel.landiclassplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.vellerel.landiclassplatform.flutter.MyFlutterActivity;
import com.vellerel.landiclassplatform.http.ApisInterface;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.http.abouthttp.CookieStore;
import com.vellerel.landiclassplatform.utils.LoginManager;
import com.vellerel.landiclassplatform.utils.UserProfileManger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Job: the session Dart hands over on the channel (flutter/module/LoginModule) and its end. */
@RunWith(RobolectricTestRunner.class)
public class FlutterSessionTest {

    private Backend backend;
    private Phone phone;

    @Before
    public void setUp() {
        backend = Backend.start();
        ApisInterface.ApiBaseUrlConfig.setURL(backend.baseUrl());
        phone = Phone.start();
    }

    @After
    public void tearDown() {
        phone.close();
        backend.stop();
    }

    @Test
    public void dartLoginGivesNativeRequestsTheSession() throws Exception {
        // dartVMLaunched is called first, as it is at a real start, before Dart hands over the
        // login.
        assertTrue(phone.call("dartVMLaunched", null).succeeded());
        // Performs the login against the Backend the way Dart would, and returns what kLogin
        // receives.
        Phone.DartLogin login = Phone.dartLogin(backend.baseUrl(), "13800000001", "abc123");

        assertTrue(phone.call("kLogin", login.message()).succeeded());
        assertEquals("10001", UserProfileManger.getInstance().getId());
        assertEquals("Lily", UserProfileManger.getInstance().getNickname());
        // The profile fields and the login flag are all set from the response passed in.
        assertTrue(LoginManager.instance().isLogined());
        // The app's own client now sends the session the server gave Dart.
        assertEquals("10001", backend.userOfSession(AsyncHttpClientUtil.getPhpSessionId()));
    }

    @Test
    public void dartLogoutEndsTheSessionAndOpensANewHome() throws Exception {
        phone.signIn(backend.baseUrl(), "13800000001", "abc123");

        // Logout clears the login flag, the profile id and the stored cookie.
        assertTrue(phone.call("kLogout", null).succeeded());
        assertFalse(LoginManager.instance().isLogined());
        assertEquals("", UserProfileManger.getInstance().getId());
        assertEquals("", CookieStore.getCookie());
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyFlutterActivity.class.getName(), home.getComponent().getClassName());
        // A new container is started with FLAG_ACTIVITY_CLEAR_TASK, which replaces the old task.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void refusedDartLoginStoresNoProfile() throws Exception {
        Phone.DartLogin login = Phone.dartLogin(backend.baseUrl(), "13800000001", "wrong");
        // The Backend refuses the wrong password with errorCode 400.
        assertEquals(400.0, login.responseJSON.get("errorCode"));

        // kLogin still succeeds on the channel, yet stores no id and leaves the user logged out.
        assertTrue(phone.call("kLogin", login.message()).succeeded());
        assertEquals("", UserProfileManger.getInstance().getId());
        assertFalse(LoginManager.instance().isLogined());
    }

    @Test
    public void cookieSetByDartIsUsedUntilDartClearsIt() throws Exception {
        Phone.DartLogin login = Phone.dartLogin(backend.baseUrl(), "13800000002", "tom2020");
        // The Set-Cookie values Dart received are sent as a JSON string under "cookie".
        String cookies = new com.google.gson.Gson().toJson(login.setCookie);
        assertTrue(phone.call("kSetCookie", Phone.message(java.util.Collections.singletonMap("cookie", cookies))).succeeded());
        assertTrue(CookieStore.getCookie().startsWith(Backend.SESSION_COOKIE + "="));
        // The stored cookie starts with the session cookie name, and the session id the app sends
        // maps to that student.
        assertEquals(backend.student("13800000002").id, backend.userOfSession(AsyncHttpClientUtil.getPhpSessionId()));

        assertTrue(phone.call("kClearCookie", null).succeeded());
        assertTrue(phone.call("kClearHeaders", null).succeeded());
        assertTrue(phone.call("kClearUserData", null).succeeded());
        // After the three clear calls, the cookie is empty and the saved Set-Cookie list is null.
        assertEquals("", CookieStore.getCookie());
        assertNull(UserProfileManger.getInstance().getSetCookieArrayList());
    }
}
