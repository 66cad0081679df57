/*
 * Checks how the Flutter container activity ties Android lifecycle events to Dart. The tests cover
 * broadcast receivers that are registered for exactly as long as the container lives, storage
 * permission asked for on Dart's behalf, pushes opened before launch that are replayed on start,
 * and a course status check run when the user returns from homework. They also cover a forced
 * class re-entry that is picked up from the stored profile. The Backend starts before every test,
 * but the phone starts inside each test, so a test can set up process state first.
 */
package com.vellerel.landiclassplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.vellerel.landiclassplatform.activity.HomeworkActivity;
import com.vellerel.landiclassplatform.activity.WebActivity;
import com.vellerel.landiclassplatform.flutter.entity.FlutterReEnterClassEntity;
import com.vellerel.landiclassplatform.http.ApisInterface;
import com.vellerel.landiclassplatform.interfaces.HomeRecevier;
import com.vellerel.landiclassplatform.interfaces.NetWorkChangeReceiver;
import com.vellerel.landiclassplatform.tool.PermissionStatusValidCheck;
import com.vellerel.landiclassplatform.utils.UserProfileManger;

import io.flutter.plugin.common.MethodCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;

/** Job: the Flutter container and its lifecycle glue (MyFlutterActivity, entrance/FlutterEnterManager). */
@RunWith(RobolectricTestRunner.class)
public class FlutterContainerTest {

    private Backend backend;
    private Phone phone;

    /**
     * The phone is left unstarted here because some tests, such as the push replay, must queue
     * pushes before the container starts.
     */
    @Before
    public void startBackend() {
        backend = Backend.start();
        ApisInterface.ApiBaseUrlConfig.setURL(backend.baseUrl());
    }

    @After
    public void tearDown() {
        // phone stays null if a test fails before starting it, so closing is guarded.
        if (phone != null) {
            phone.close();
        }
        backend.stop();
    }

    /**
     * Scans Robolectric's list of receivers registered on the application and returns true as soon
     * as one is an instance of the given class. It returns false when none match or the list is
     * empty.
     */
    private static boolean registered(Class<?> receiverClass) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiverClass.isInstance(wrapper.getBroadcastReceiver())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void networkAndHomeKeyReceiversLiveAsLongAsTheContainer() {
        phone = Phone.start();
        assertTrue(registered(NetWorkChangeReceiver.class));
        assertTrue(registered(HomeRecevier.class));

        // Closing the container must unregister both receivers, or they would outlive the
        // activity.
        phone.close();
        assertFalse(registered(NetWorkChangeReceiver.class));
        assertFalse(registered(HomeRecevier.class));
    }

    @Test
    public void storageAskedForByDartAndADenialIsExplained() {
        phone = Phone.start();
        assertTrue(phone.call("kRequestStoragePermission", null).succeeded());
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Both storage permissions are expected in a single request, write first and read second,
        // since the lists are compared in order.
        assertEquals(Arrays.asList(storage), Arrays.asList(shadowOf(phone.activity).getLastRequestedPermission().requestedPermissions));

        // Feeds in a denial of both permissions under the storage request code, the path that
        // should bring up the help dialog.
        phone.activity.onRequestPermissionsResult(PermissionStatusValidCheck.PERMISSION_RESULT_CODE_LOCAL_STORAGE, storage,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertTrue(Phone.texts(help.getWindow().getDecorView()).contains("打开 存储 权限"));
    }

    @Test
    public void pushesOpenedWhileTheAppWasClosedAreReplayed() {
        // Clears process state so the following pushes are handled as if the app was not running,
        // and are queued instead of sent to Dart.
        Phone.forgetProcessState();
        Phone.openPush("{\"page\":\"/mine/medals\"}");
        Phone.openPush("{\"url\":\"http://127.0.0.1/news/1.html\"}");

        phone = Phone.start();
        // The URL push is replayed at start as a WebActivity, with the address passed in the
        // WEB_URL extra.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/news/1.html", web.getStringExtra("WEB_URL"));

        // The page push is held back at first: nothing is sent right after start, and
        // KJSTurnToPage appears only after two seconds of idling.
        assertTrue(phone.sent("KJSTurnToPage").isEmpty());
        Phone.idleFor(2);
        MethodCall turn = phone.sent("KJSTurnToPage").get(0);
        assertEquals("/mine/medals", ((Map<?, ?>) Phone.custom(turn.arguments)).get("page"));
    }

    @Test
    public void finishedHomeworkIsCheckedOnReturnAndReportedToDart() throws Exception {
        phone = Phone.start();
        // Signs in first, because the status check on return is made for a signed-in user.
        phone.signIn(backend.baseUrl(), "13800000001", "abc123");
        Map<String, Object> homework = new HashMap<>();
        homework.put("classId", "40002");
        homework.put("source", "1");
        homework.put("type", "1");
        homework.put("url", "http://127.0.0.1/homework/40002");
        phone.call("goToHomework", Phone.message(homework));
        assertEquals(HomeworkActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Returning to the container is what triggers the check of the homework that was opened.
        phone.leaveAndComeBack();

        // The status arrives asynchronously, so the test polls until at least one
        // kCourseStatusChange has been sent.
        Phone.waitFor("kCourseStatusChange", () -> !phone.sent("kCourseStatusChange").isEmpty());
        Map<?, ?> status = (Map<?, ?>) Phone.custom(phone.sent("kCourseStatusChange").get(0).arguments);
        assertEquals("40002", status.get("classId"));
        assertEquals("1", status.get("finalStatus"));
        // Checked once: the next return asks no more.
        phone.leaveAndComeBack();
        // Even after idling, the count stays at one, which confirms the check is not repeated.
        Phone.idleFor(1);
        assertEquals(1, phone.sent("kCourseStatusChange").size());
    }

    @Test
    public void classIsEnteredAgainAfterAForcedRefresh() {
        phone = Phone.start();
        // What the live class leaves behind when the teacher makes the app refresh (TeachingActivity).
        FlutterReEnterClassEntity reEnter = new FlutterReEnterClassEntity();
        reEnter.shouldReEnter = true;
        reEnter.classId = "40001";
        // The entity is stored in the profile before the return, so the container finds it on
        // resume.
        UserProfileManger.getInstance().setFlutterReEnterClass(reEnter);
        // Camera and microphone are granted ahead of time, so entering the class needs no
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        phone.leaveAndComeBack();

        Phone.waitFor("class check", () -> ShadowDialog.getLatestDialog() != null);
        Dialog check = ShadowDialog.getLatestDialog();
        assertTrue(Phone.texts(check.getWindow().getDecorView()).contains("正在进入教室…"));
        // After it is used, the stored entity is cleared to null, so a later return does not enter
        // the class again.
        assertEquals(null, UserProfileManger.getInstance().getFlutterReEnterClass());
    }
}
