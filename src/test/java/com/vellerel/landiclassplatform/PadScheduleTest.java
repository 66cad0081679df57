/*
 * Drives the class schedule end to end against a backend started fresh for each test. Every test
 * logs a seeded student in through PadLogin, opens the schedule from the home, finds rows by the
 * texts they show and taps their cells. Each tap is checked through the Intent the home started.
 * Where the flow goes on, that Intent is started as its screen through AppStart and the screen is
 * driven by hand. What a screen saves is read back from the backend's record of lesson steps, and
 * the schedule's rows are looked up again to see it shown.
 */
package com.vellerel.landiclassplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerel.landiclassplatform.activity.HomeActivity;
import com.vellerel.landiclassplatform.activity.HomeworkActivity;
import com.vellerel.landiclassplatform.activity.MicroClassActivity;
import com.vellerel.landiclassplatform.activity.PreviewPadActivity;
import com.vellerel.landiclassplatform.activity.WebActivity;
import com.vellerel.landiclassplatform.base.BaseMicroActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.Backend;
import wendu.webviewjavascriptbridge.WVJBWebView;

/** The class schedule (upcoming, finished, make-up) opened from the pad's home after a real log in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PadScheduleTest {

    /**
     * Started before and stopped after each test, so every test logs in against its own running
     * instance.
     */
    private Backend backend;

    @Before
    public void up() {
        backend = Backend.start();
    }

    @After
    public void down() {
        backend.stop();
    }

    /** Opens the schedule from today's class page. */
    private static RecyclerView openSchedule(HomeActivity home) {
        // The class page's entry switches the home to the schedule in place, with no new activity,
        // so the list is found in the home itself. Settle lets the schedule's requests come back
        // before the list is read, and the back-home button showing is the sign that the schedule
        // is open.
        home.findViewById(R.id.iv_enter_class).performClick();
        PadLogin.settle();
        assertTrue(home.findViewById(R.id.iv_back_home).isShown());
        return home.findViewById(R.id.recycler_view);
    }

    @Test
    public void anUpcomingClassIsListedAndItsMaterialOpensThePreview() {
        // Lily logs in as a returning user, so no home guide is walked before the schedule opens.
        HomeActivity home = PadLogin.logIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD, true);
        // row waits up to 30 s for a visible row showing this lesson's title; the row must also
        // show its level and teacher.
        View upcoming = PadLogin.row(openSchedule(home), "Unit 1 Hello");
        assertTrue(PadLogin.texts(upcoming).containsAll(java.util.Arrays.asList("Level 1", "Teacher Anna")));
        upcoming.findViewById(R.id.fcfv_learning_material).performClick();
        Intent preview = PadLogin.nextStarted(home);
        assertEquals(PreviewPadActivity.class.getName(), preview.getComponent().getClassName());
        // The extras are compared as strings, which is how the Intent carries them for this seeded
        // class.
        assertEquals("3", preview.getStringExtra("source"));
        assertEquals("40001", preview.getStringExtra("class_id"));
    }

    @Test
    public void anUpcomingClassesTeacherOpensTheTeachersPage() {
        HomeActivity home = PadLogin.logIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD, true);
        PadLogin.row(openSchedule(home), "Unit 1 Hello").findViewById(R.id.tv_teacher_name).performClick();
        // Only the class of the started screen is checked; the teacher's page itself is not
        // opened.
        assertEquals(WebActivity.class.getName(), PadLogin.nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void aFinishedClassesHomeworkOpens() {
        HomeActivity home = PadLogin.logIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD, true);
        View row = PadLogin.row(openSchedule(home), "Unit 2 Colours");
        // Each cell's arrow stands beside its word, clear of it; the last cell has none.
        PadLogin.settle();
        // Bounds are read only after settle has let layout pass, so widths and positions are real.
        ViewGroup cells = row.findViewById(R.id.ll_functionality);
        int arrows = 0;
        for (int i = 0; i < cells.getChildCount(); i++) {
            View arrow = cells.getChildAt(i).findViewById(R.id.iv_arrow);
            if (arrow != null && arrow.isShown()) {
                arrows++;
                View word = cells.getChildAt(i).findViewById(R.id.tv_text);
                assertTrue(PadLogin.shownInside(word, cells));
                assertFalse(Rect.intersects(PadLogin.bounds(arrow), PadLogin.bounds(word)));
            }
        }
        // At least one shown arrow must be found, or the loop above would pass having checked
        // nothing.
        assertTrue(arrows > 0);
        assertFalse(row.findViewById(R.id.fcfv_homework).findViewById(R.id.iv_arrow).isShown());
        row.findViewById(R.id.fcfv_homework).performClick();
        Intent homework = PadLogin.nextStarted(home);
        assertEquals(HomeworkActivity.class.getName(), homework.getComponent().getClassName());
        // The homework URL is built on the backend's own base URL, so the test follows whatever
        // address the backend was started on.
        assertEquals(backend.baseUrl() + "static/h5/homework/30002?class_id=40002",
                homework.getStringExtra(HomeworkActivity.INTENT_TAG_HOMEWORK_URL));
        assertEquals("1", homework.getStringExtra(HomeworkActivity.INTENT_TAG_SOURCE));
        // While the page loads its overlay shows; once loaded, the page and the back button show.
        Activity screen = AppStart.start(homework);
        // The web page is the first child that the screen puts in its fragment container.
        WebView page = (WebView) ((ViewGroup) screen.findViewById(R.id.fragment_content)).getChildAt(0);
        assertTrue(PadLogin.shownWithPicture(screen.findViewById(R.id.iv_progress_bg)));
        // The loading animation and bar stand in the overlay's middle.
        PadLogin.settle();
        float[] overlay = PadLogin.centre(screen.findViewById(R.id.cl_root));
        // Centres are compared within one pixel, since a centre taken as half of a width or height
        // can fall on a half pixel.
        assertEquals(overlay[1], PadLogin.centre(screen.findViewById(R.id.iv_gif))[1], 1);
        assertEquals(overlay[0], PadLogin.centre(screen.findViewById(R.id.iv_progress_bg))[0], 1);
        assertFalse(page.isShown());
        // No page really loads under Robolectric, so the test calls the screen's WebViewClient
        // itself with the last URL the view was told to load, as a finished load would.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertFalse(screen.findViewById(R.id.cl_root).isShown());
        assertTrue(page.isShown());
        assertTrue(screen.findViewById(R.id.iv_pad_back).isShown());
    }

    /**
     * Mia's finished class offers a go-out test (出门测) and has no recording: the test opens and, once done, shows
     * checked, and no replay is offered. Her trial class tests the device: its steps remind her of none.
     */
    @Test
    public void aFinishedClassesGoOutTestIsCheckedOnceDoneAndATrialClassTestingTheDeviceRemindsOfNoStep() {
        // Mia is a seeded student with no constant in PadLogin, so she logs in with her own mobile
        // and password.
        HomeActivity home = PadLogin.logIn(backend, "13900000003", "panda88", true);
        RecyclerView list = openSchedule(home);
        View material = PadLogin.row(list, "Unit 1 Hello").findViewById(R.id.fcfv_learning_material);
        assertTrue(material.isShown());
        assertFalse(material.findViewById(R.id.iv_notice).isShown());

        View playback = PadLogin.row(list, "Unit 2 Numbers").findViewById(R.id.fcfv_playback);
        // While the recording is still being generated, its marker shows on the replay cell, and a
        // tap answers with a toast instead of starting a screen.
        assertTrue(playback.findViewById(R.id.iv_source_generating).isShown());
        PadLogin.pass(java.time.Duration.ofSeconds(1));
        playback.performClick();
        assertEquals(home.getString(R.string.string_playback_generating), ShadowToast.getTextOfLatestToast());
        View goOut = PadLogin.row(list, "Unit 2 Numbers").findViewById(R.id.fcfv_go_out_confirm);
        assertTrue(goOut.isShown());
        assertFalse(goOut.findViewById(R.id.iv_check).isShown());
        goOut.performClick();
        Intent test = PadLogin.nextStarted(home);
        assertEquals(backend.baseUrl() + "static/h5/cmc/30004?class_id=40005",
                test.getStringExtra(HomeworkActivity.INTENT_TAG_HOMEWORK_URL));

        // The page's script tells the app the test is done: the backend keeps it and the schedule shows it checked.
        HomeworkActivity page = (HomeworkActivity) AppStart.start(test);
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.fragment_content)).getChildAt(0);
        ((WVJBWebView) shadowOf(web).getJavascriptInterface("WVJBNative")).onJsCall("finishedHomework", null, "");
        // The backend records the step under the student's mobile and the class; waiting for the
        // save first keeps the row check from racing it.
        PadLogin.until(() -> backend.lessonSteps("13900000003", "40005").contains("cmc"));
        // The row is looked up again on each try, so a row that the list rebuilt after its refresh
        // is still found.
        PadLogin.until(() -> PadLogin.row(list, "Unit 2 Numbers").findViewById(R.id.fcfv_go_out_confirm)
                .findViewById(R.id.iv_check).isShown());
    }

    @Test
    public void backHomeLeavesTheScheduleForTodaysClass() {
        HomeActivity home = PadLogin.logIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD, true);
        openSchedule(home);
        home.findViewById(R.id.iv_back_home).performClick();
        PadLogin.settle();
        // The back-home button hiding and today's class page showing together tell that the
        // schedule was left.
        assertFalse(home.findViewById(R.id.iv_back_home).isShown());
        assertTrue(home.findViewById(R.id.cl_content_minor).isShown());
    }

    @Test
    public void aMakeUpLessonsMicroClassIsSavedAndItsRowShowsItDone() {
        HomeActivity home = PadLogin.logIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD, true);
        RecyclerView list = openSchedule(home);

        // The make-up tab takes a tap once the make-up list has come: it then reads as the finished tab does, no
        // longer greyed.
        PadLogin.until(() -> {
            // The tab row is found by a text it shows; both tabs are read from that same row.
            View tabs = PadLogin.row(list, "已完成课程");
            return ((TextView) tabs.findViewById(R.id.tv_class_makeup)).getCurrentTextColor()
                    == ((TextView) tabs.findViewById(R.id.tv_class_finished)).getCurrentTextColor();
        });
        PadLogin.row(list, "已完成课程").findViewById(R.id.tv_class_makeup).performClick();
        PadLogin.settle();
        // The make-up lesson's row is found by the text it shows while no time is chosen for it.
        View makeUp = PadLogin.row(list, home.getString(R.string.string_not_selected_time));
        View micro = makeUp.findViewById(R.id.fcfv_micro_class);
        assertFalse(micro.findViewById(R.id.iv_check).isShown());
        micro.performClick();
        Intent intent = PadLogin.nextStarted(home);
        assertEquals(MicroClassActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("MICRO_SOURCE"));

        // The micro class plays to its end: it saves the make-up event, and the schedule asks for the lesson's state.
        BaseMicroActivity microClass = (BaseMicroActivity) AppStart.start(intent);
        // Calling onTimeFinish directly ends the micro class without playing it through; settle
        // then lets the save and the schedule's request come back.
        microClass.onTimeFinish();
        PadLogin.settle();
        // Exactly one step, micro_lesson, is saved for this make-up lesson under its own class id.
        assertEquals(Collections.singleton("micro_lesson"), backend.lessonSteps(PadLogin.LILY, "46001"));
        // The row is found again once the schedule has asked for the lesson's state, before its
        // check is read.
        makeUp = PadLogin.row(list, home.getString(R.string.string_not_selected_time));
        assertTrue(PadLogin.shownWithPicture(makeUp.findViewById(R.id.fcfv_micro_class).findViewById(R.id.iv_check)));
    }
}
