/*
 * Checks the slide-captcha round trip that Dart drives over the method channel. The test starts
 * the Backend, points the app's API base URL at it, and gives the captcha the Backend's register
 * and validate addresses as api_1 and api_2. It then asks for a verification and waits for the
 * reply, which arrives later. Finally it checks that the Backend issued exactly one challenge and
 * that the result code Dart receives is "1".
 */
package com.vellerel.landiclassplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vellerel.landiclassplatform.http.ApisInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;

/** Job: the slide captcha Dart asks for (flutter/module/VerificationModule), over the Geetest stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FlutterCaptchaTest {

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
    public void captchaTakesAChallengeFromApi1AndReportsThatNoPuzzleCouldBeSolved() {
        Map<String, Object> urls = new HashMap<>();
        // The path's first character is dropped before it is appended to baseUrl(), so both
        // addresses are built the same way from the same base.
        urls.put("api_1", backend.baseUrl() + Backend.GEETEST_REGISTER_PATH.substring(1));
        urls.put("api_2", backend.baseUrl() + Backend.GEETEST_VALIDATE_PATH.substring(1));
        // Init must succeed before kGt3Verification is called, because the verification reads the
        // two addresses set here.
        assertTrue(phone.call("kGt3VerificationInit", Phone.message(urls)).succeeded());

        Phone.Reply reply = phone.call("kGt3Verification", null);
        // The verification answers asynchronously, so right after the call the reply is still
        // pending.
        assertFalse(reply.answered());

        Phone.waitFor("captcha result", reply::answered);
        // Exactly one challenge proves api_1 was actually fetched once before the result came
        // back.
        assertEquals(1, backend.geetestChallengesIssued());
        // The puzzle page can't be shown here (stand-in), which the SDK reports as a dialog error: "1" = failed.
        assertEquals(Collections.singletonList("1"), Phone.custom(reply.value));
    }
}
