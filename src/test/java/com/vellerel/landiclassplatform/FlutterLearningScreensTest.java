/*
 * Checks each channel call Dart uses to open a native learning screen, asserting the started
 * activity and the extras built from Dart's message. The Backend starts before each test and the
 * phone is signed in against it, so calls that fetch class or material data get real responses.
 * Most tests read the application's queue of started activities. Some wait for asynchronous work
 * such as the class check, downloads and progress events.
 */
package com.vellerel.landiclassplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.vellerel.landiclassplatform.activity.HomeworkActivity;
import com.vellerel.landiclassplatform.activity.InteractivePreviewActivity;
import com.vellerel.landiclassplatform.activity.MicroClassMobileActivity;
import com.vellerel.landiclassplatform.activity.PreviewMobileActivity;
import com.vellerel.landiclassplatform.activity.TeachingActivity;
import com.vellerel.landiclassplatform.activity.TeachingMaterialActivity;
import com.vellerel.landiclassplatform.activity.WebActivity;
import com.vellerel.landiclassplatform.tool.PermissionStatusValidCheck;
import com.vellerel.landiclassplatform.utils.DownloadUtil;

import io.flutter.plugin.common.MethodCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** Job: Dart opens the native learning screens (flutter/module/CourseModule, flutter/deal/*). */
@RunWith(RobolectricTestRunner.class)
public class FlutterLearningScreensTest {

    private Backend backend;
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // Sign-in happens in setup, because class, preview and replay calls need an authenticated
        // session with the Backend.
        phone = Phone.signedIn(backend, "13800000001", "abc123");
    }

    @After
    public void tearDown() {
        phone.close();
        backend.stop();
    }

    /**
     * Pops the oldest started activity off the application's queue, or returns null when the queue
     * is empty.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void gotoMicroClassOpensTheMicroClass() {
        // The ids become string extras: mid goes to "mid", classId to "MICRO_CLASS_ID" and source
        // to "MICRO_SOURCE".
        assertTrue(phone.call("gotoMicroClass", Phone.message(Phone.map("mid", "30001", "classId", "40001", "source", "1"))).succeeded());
        Intent micro = nextStarted();
        assertEquals(MicroClassMobileActivity.class.getName(), micro.getComponent().getClassName());
        assertEquals("30001", micro.getStringExtra("mid"));
        assertEquals("40001", micro.getStringExtra("MICRO_CLASS_ID"));
        assertEquals("1", micro.getStringExtra("MICRO_SOURCE"));

        // Ids sent as numbers open the same lesson.
        assertTrue(phone.call("gotoMicroClass", Phone.message(Phone.map("mid", 30001, "classId", 40001, "source", 1))).succeeded());
        // Numeric ids such as 30001 arrive as the same strings, "30001" and "40001", so both ways
        // of sending open the same lesson.
        micro = nextStarted();
        assertEquals("30001", micro.getStringExtra("mid"));
        assertEquals("40001", micro.getStringExtra("MICRO_CLASS_ID"));
    }

    @Test
    public void gotoWebPreviewOpensTheInteractivePreview() {
        phone.call("gotoWebPreview", Phone.message(Phone.map("classId", "40001", "mid", "30001",
                "preview_url", "http://127.0.0.1/preview/30001/index.html", "source", "1")));
        Intent preview = nextStarted();
        assertEquals(InteractivePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview address passes through unchanged as TAG_HTML_URL, and classId becomes
        // CLASS_ID.
        assertEquals("http://127.0.0.1/preview/30001/index.html", preview.getStringExtra("TAG_HTML_URL"));
        assertEquals("40001", preview.getStringExtra("CLASS_ID"));
    }

    @Test
    public void goToHomeworkOpensTheHomework() {
        phone.call("goToHomework", Phone.message(Phone.map("classId", "40002", "source", "1", "status", "0",
                "url", "http://127.0.0.1/homework/40002", "type", "1")));
        Intent homework = nextStarted();
        assertEquals(HomeworkActivity.class.getName(), homework.getComponent().getClassName());
        // The homework URL, class id and type are passed through unchanged under the INTENT_TAG_
        // extras.
        assertEquals("http://127.0.0.1/homework/40002", homework.getStringExtra("INTENT_TAG_HOMEWORK_URL"));
        assertEquals("40002", homework.getStringExtra("INTENT_TAG_CLASS_ID"));
        assertEquals("1", homework.getStringExtra("INTENT_TAG_TYPE"));
    }

    @Test
    public void gotoBookCourseOpensTheMaterials() {
        // The call needs no arguments, and a null message still opens the materials screen.
        phone.call("gotoBookCourse", null);
        assertEquals(TeachingMaterialActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void homeworkTapsCloserThanHalfASecondOpenOneScreen() {
        String homework = Phone.message(Phone.map("classId", "40002", "source", "1", "url", "http://127.0.0.1/homework/40002", "type", "1"));
        phone.call("goToHomework", homework);
        // goToHomework and goToCMC share one throttle, so a second tap right after the first opens
        // nothing.
        phone.call("goToCMC", homework);
        assertEquals(HomeworkActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Only one screen was queued, so the next poll returns null.
        assertEquals(null, nextStarted());

        Phone.idleFor(1);
        phone.call("goToCMC", homework);
        // After a second of idling the throttle has passed, and the same call opens the homework
        // again.
        assertEquals(HomeworkActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void gotoClassAsksForCameraAndMicrophoneThenChecksTheClassAndOpensIt() {
        // scheduleClass returns the new class's id as a string. That id is sent to Dart as a
        // Double, and expected back as the original string.
        String classId = backend.scheduleClass("13800000001", "20002", "30002", 10);
        phone.call("gotoClass", Phone.message(Phone.map("id", Double.valueOf(classId), "mid", 30002.0, "begin_time", "1.7974E9")));
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(phone.activity).getLastRequestedPermission().requestedPermissions));
        // The permission request also queues a start of the system permission screen; it is popped
        // here so the class screen is the next intent.
        shadowOf(phone.activity).getNextStartedActivity(); // the system's permission screen

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Feeds in the granted result under the camera-audio request code, which lets the class
        // check go ahead.
        phone.activity.onRequestPermissionsResult(PermissionStatusValidCheck.PERMISSION_RESULT_CODE_CAMERA_AUDIO,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Phone.waitFor("class check", () -> ShadowDialog.getLatestDialog() != null);
        // While the class is being checked, a dialog with the expected entering text is shown.
        assertTrue(Phone.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("正在进入教室…"));

        Phone.waitFor("the class", () -> shadowOf(phone.activity).peekNextStartedActivity() != null);
        Intent teaching = shadowOf(phone.activity).getNextStartedActivity();
        assertEquals(TeachingActivity.class.getName(), teaching.getComponent().getClassName());
        assertEquals(classId, teaching.getStringExtra(TeachingActivity.TAG_CLASS_ID));
        assertEquals("20002", teaching.getStringExtra(TeachingActivity.TAG_TEA_ID));
        // The main and backup PDF addresses are built from the Backend base URL plus the material
        // id's file paths.
        assertEquals(backend.baseUrl() + "static/pdf/30002_main.pdf", teaching.getStringExtra(TeachingActivity.TAG_PDF_URL));
        assertEquals(backend.baseUrl() + "static/pdf/30002_back.pdf", teaching.getStringExtra(TeachingActivity.TAG_BACKUP_PDF_URL));
        assertTrue(teaching.getBooleanExtra(TeachingActivity.TAG_IS_RN, false));
        // TAG_IS_RN is set to true for a class entered from Dart, and TAG_OTHER_ID is left off.
        assertFalse(teaching.hasExtra(TeachingActivity.TAG_OTHER_ID));
        // The checking dialog is dismissed once the class screen has been started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void gotoPreviewWithVideosOpensThePreviewOfTheMaterial() {
        // The ids arrive as doubles, such as 40001.0, yet become whole-number strings ("40001") in
        // the extras. The pdf path is relative.
        phone.call("gotoPreviewWithVideos", Phone.message(Phone.map("classId", 40001.0, "mid", 30001.0, "source", 1.0,
                "pdf", Phone.map("path", "static/pdf/30001_main.pdf"), "videos", Arrays.asList())));
        // The preview opens only after asynchronous work, so the test polls the queue with peek
        // instead of popping it.
        Phone.waitFor("the preview", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent preview = nextStarted();
        assertEquals(PreviewMobileActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("40001", preview.getStringExtra("class_id"));
        assertEquals("30001", preview.getStringExtra("mid"));
        assertEquals("1", preview.getStringExtra("source"));
        Map<?, ?> data = new Gson().fromJson(preview.getStringExtra("TAG_PREVIEW_PAD_DATA"), Map.class);
        // The relative pdf path is resolved against the Backend base URL and ends up as mainurl
        // inside the JSON of TAG_PREVIEW_PAD_DATA.
        assertEquals(backend.baseUrl() + "static/pdf/30001_main.pdf", data.get("mainurl"));
    }

    @Test
    public void runRouteOpensTheWebPageAndAnswersDartWhenItCloses() {
        Phone.Reply reply = phone.call("runRoute", Phone.message(Phone.map("routeType", "web",
                "route", "http://127.0.0.1/activity/summer.html", "h5Type", "1", "h5Title", "暑期活动")));
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/activity/summer.html", web.getStringExtra("WEB_URL"));
        assertEquals("暑期活动", web.getStringExtra("WEB_URL_TITLE"));
        // The web route's reply stays pending while the page is open.
        assertFalse(reply.answered());

        Activity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        page.finish();
        // Finishing the WebActivity answers the pending reply, so Dart learns the page has closed.
        assertTrue(reply.succeeded());
    }

    @Test
    public void runRouteOfAHomeworkPageOpensTheHomework() {
        Phone.Reply homework = phone.call("runRoute", Phone.message(Phone.map("routeType", "web",
                "route", "http://127.0.0.1/homework/40002", "h5Type", "2")));
        Intent opened = nextStarted();
        assertEquals(HomeworkActivity.class.getName(), opened.getComponent().getClassName());
        // A route whose h5Type is "2" opens HomeworkActivity instead of WebActivity, with
        // INTENT_TAG_TYPE set to "1".
        assertEquals("1", opened.getStringExtra("INTENT_TAG_TYPE"));
        // Unlike the plain web route, this reply is answered without waiting for the screen to
        // close.
        assertTrue(homework.succeeded());
    }

    @Test
    public void materialVideosAreDownloadedForLaterViewing() {
        String first = backend.materialVideoUrl("50001");
        String second = backend.materialVideoUrl("50002");
        Map<String, Object> materials = Phone.map("mid", "30001", "videos", Arrays.asList(
                Phone.map("id", "50001", "video", first), Phone.map("id", "50002", "video", "", "video_sm", second)));
        List<Object> classes = Collections.singletonList(Phone.map("id", "40001", "mid", "30001", "materials", materials));

        // The whole class list is sent as one message; the call returns at once while the
        // downloads continue in the background.
        Phone.Reply r = phone.call("kDownloadMaterialInWifi", Phone.message(classes));
        assertTrue(r.toString(), r.succeeded());

        // Saved under the app's name for the address, where the material screens look for them.
        Phone.waitFor("downloads", () -> downloaded(first) == 24 + 3000 && downloaded(second) == 24 + 2000);
    }

    @Test
    public void replayOfAClassWithoutPlaybackReportsAFailedDownloadToDart() {
        Map<String, Object> item = Phone.map("id", "49999", "mid", "30001", "mt_type", "1", "begin_time", "1.7974E9",
                "has_play_back_video", "1", "materials", Phone.map("mid", "30001"));
        Phone.Reply status = phone.call("getReplayLoadCacheStatus", Phone.message(item));
        // Before any download, its cache status is "0".
        assertEquals("0", ((Map<?, ?>) Phone.custom(status.value)).get("cacheStatus"));

        // The current status is sent with the press, as a list item would carry it.
        item.put("cacheStatus", "0");
        assertTrue(phone.call("replayBtnPress", Phone.message(item)).succeeded());

        // The outcome comes back as a kDownloadProgress event, so the test waits for the first
        // one.
        Phone.waitFor("kDownloadProgress", () -> !phone.sent("kDownloadProgress").isEmpty());
        MethodCall progress = phone.sent("kDownloadProgress").get(0);
        Map<?, ?> reported = (Map<?, ?>) ((Map<?, ?>) Phone.custom(progress.arguments)).get("item");
        assertEquals("3", reported.get("cacheStatus"));
        // The reported item has status "3", and its id has turned into the number 49999.0 even
        // though it was sent as the string "49999".
        assertEquals(49999.0, reported.get("id"));
    }

    /**
     * Returns the length of the file saved for the URL, or -1 when there is none yet, so polling
     * waits until the expected size is reached.
     */
    private static long downloaded(String url) {
        File file = DownloadUtil.getFileByUrl(url);
        return file == null ? -1 : file.length();
    }
}
