package com.vellerel.landiclassplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.vellerel.landiclassplatform.activity.VellerelSchemeActivity;
import com.vellerel.landiclassplatform.base.SwitchPadMobileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The customer voice link (activity/VellerelSchemeActivity, global/Scheme) as the system routes it by the manifest. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void theLinkStartsTheAppOnAColdStartAndLeavesTheRunningAppAsItIs() {
        AppStart.forgetProfile();
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("vellerel://app/CustomerVoice?key=cv-10002-anna-30002"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(VellerelSchemeActivity.class.getName(), handler.activityInfo.name);
        // Another path is no link of the app's.
        assertNull(app.getPackageManager().resolveActivity(new Intent(link).setData(Uri.parse("vellerel://app/Other?key=k")), 0));
        link.setClassName(app, handler.activityInfo.name);

        // Cold: the process was started for the link, which goes on through the launcher's start.
        Activity cold = AppStart.start(link);
        assertTrue(cold.isFinishing());
        Intent start = shadowOf(cold).getNextStartedActivity();
        assertEquals(SwitchPadMobileActivity.class.getName(), start.getComponent().getClassName());
        AppStart.start(start);

        // Warm: the app is on screen; the link only comes and goes.
        Activity warm = AppStart.start(link);
        assertTrue(warm.isFinishing());
        assertNull(shadowOf(warm).getNextStartedActivity());
    }
}
