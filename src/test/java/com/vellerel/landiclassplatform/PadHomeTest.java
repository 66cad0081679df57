/*
 * Logs a student into the pad against a Backend started for each test and checks what the home
 * then shows and opens. Most tests click a part of today's class area and read the intent the home
 * starts next, comparing its class id, material id or page address with the backend's data. Others
 * change the backend after log in by booking or cancelling a class, moving its clock or clearing
 * its season pictures. One sends a teacher's message through the MQTT broker. Each of these then
 * checks how the home follows.
 */
package com.vellerel.landiclassplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellerel.landiclassplatform.activity.HomeActivity;
import com.vellerel.landiclassplatform.activity.InteractivePreviewActivity;
import com.vellerel.landiclassplatform.activity.LoginActivity;
import com.vellerel.landiclassplatform.activity.MicroClassActivity;
import com.vellerel.landiclassplatform.activity.PreviewPadActivity;
import com.vellerel.landiclassplatform.activity.TeachingActivity;
import com.vellerel.landiclassplatform.activity.WebActivity;
import com.vellerel.landiclassplatform.message.msgManager.MQTTMsgManager;
import com.vellerel.landiclassplatform.utils.LoginManager;
import com.vellerel.landiclassplatform.utils.TimeUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import backend.Backend;

/** The pad's home after a real log in: the home shell, today's class page and cancelling a class. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PadHomeTest {

    /**
     * A new fake server is started before every test and stopped after it.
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

    @Test
    public void homeShowsTheStudentAndTakesWhetherSheMayBookAndTheClassSettingsFromTheServer() {
        // Tom's name, his permission to book and the heartbeat interval of 10 all come from the
        // server during log in and are checked right after it.
        HomeActivity home = PadLogin.logIn(backend, PadLogin.TOM, PadLogin.TOM_PASSWORD, true);
        assertEquals("Tom", PadLogin.text(home, R.id.tv_name));
        assertTrue(UserProfileManger.getInstance().getCanOrderClass());
        assertEquals(10, UserProfileManger.getInstance().getMqttHeartBeatInterval());
    }

    @Test
    public void aLogOutFromAnotherScreenClosesAllAndLeadsToLogIn() {
        HomeActivity home = PadLogin.logIn(backend, PadLogin.TOM, PadLogin.TOM_PASSWORD, true);
        // A second screen is opened above the home so that the log out starts somewhere other than
        // the home.
        Activity web = AppStart.start(new Intent(home, WebActivity.class).putExtra(WebActivity.WEB_URL, "about:blank"));
        // Another screen's log out (LoginManager.setReLogin) brings the home back to close all and log in again.
        LoginManager.instance().setReLogin(web);
        // The re-login takes effect only on returning to the home: the home finishes, the login
        // state is cleared and LoginActivity is started.
        PadLogin.backToHome(web);
        assertTrue(home.isFinishing());
        assertFalse(LoginManager.instance().isLogined());
        assertEquals(LoginActivity.class.getName(), PadLogin.nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void withoutASeasonPictureTheHomeShowsTheDayOrNightPictureAndKeepsItAtTheMinuteTick() {
        // With no season pictures on the server, the home falls back to the day and night
        // pictures, shown by alpha rather than visibility: the current one at 1 and the other at
        // 0.
        backend.clearSeasonPictures();
        HomeActivity home = PadLogin.logIn(backend, PadLogin.TOM, PadLogin.TOM_PASSWORD, true);
        boolean day = TimeUtil.isDayTime();
        View dayPicture = home.findViewById(R.id.iv_placeholder_day_time);
        View nightPicture = home.findViewById(R.id.iv_placeholder_day_night);
        assertEquals(day ? 1f : 0f, dayPicture.getAlpha(), 0.01f);
        assertEquals(day ? 0f : 1f, nightPicture.getAlpha(), 0.01f);

        // The minute tick is sent by hand, and the three seconds passed after it give the home
        // time to update the pictures.
        home.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        PadLogin.pass(Duration.ofSeconds(3));
        boolean now = TimeUtil.isDayTime(); // the tick may come as 06:00 or 18:00 passes
        assertEquals(now ? 1f : 0f, dayPicture.getAlpha(), 0.01f);
        assertEquals(now ? 0f : 1f, nightPicture.getAlpha(), 0.01f);
    }

    // ------------------------------------------------------------------ today's class

    @Test
    public void todaysClassShowsTheNextClass() {
        // Lily's booked class fills the class area with its level, unit and teacher.
        HomeActivity home = PadLogin.logIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD, true);
        assertTrue(PadLogin.texts(home.findViewById(R.id.cl_content_minor)).containsAll(
                Arrays.asList("Level 1", "Unit 1 Hello", "Teacher Anna")));
        // The button for entering the class is not shown for this class.
        assertFalse(home.findViewById(R.id.fcfv_go_to_class).isShown());
    }

    @Test
    public void learningMaterialOpensThePreviewOfTheClass() {
        HomeActivity home = PadLogin.logIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD, true);
        // Not read yet: its notice is a mark in the button's corner, clear of the button's word.
        View material = home.findViewById(R.id.fcfv_learning_material);
        // The word is the button's own text view, and the notice is a separate image inside the
        // same button.
        TextView word = material.findViewById(R.id.tv_text);
        View notice = material.findViewById(R.id.iv_notice);
        assertTrue(PadLogin.shownInside(notice, material));
        int[] mark = new int[2];
        int[] words = new int[2];
        notice.getLocationInWindow(mark);
        word.getLocationInWindow(words);
        // The mark's bottom edge must not pass the top of the word's text, padding included. For
        // example, a mark at y 10 that is 20 high ends at 30, which passes for a word at y 25 with
        // 8 of top padding (33) but fails with 2 (27).
        assertTrue(mark[1] + notice.getHeight() <= words[1] + word.getTotalPaddingTop());
        material.performClick();
        Intent preview = PadLogin.nextStarted(home);
        assertEquals(PreviewPadActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets the class id 40001 and material id 30001 of Lily's class, and its data
        // carries text from the class's content.
        assertEquals("40001", preview.getStringExtra("class_id"));
        assertEquals("30001", preview.getStringExtra("mid"));
        assertTrue(preview.getStringExtra("TAG_PREVIEW_PAD_DATA").contains("Hello, I am Lily."));
    }

    @Test
    public void interactivePreviewOpensTheClassesPage() {
        HomeActivity home = PadLogin.logIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD, true);
        home.findViewById(R.id.fcfv_interactive_preview).performClick();
        Intent h5 = PadLogin.nextStarted(home);
        assertEquals(InteractivePreviewActivity.class.getName(), h5.getComponent().getClassName());
        // The address is the backend's base with the material id in the path and the class id as a
        // query.
        assertEquals(backend.baseUrl() + "static/h5/preview/30001?class_id=40001", h5.getStringExtra("TAG_HTML_URL"));
    }

    @Test
    public void microClassOpensTheClassesMicroClass() {
        HomeActivity home = PadLogin.logIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD, true);
        home.findViewById(R.id.fcfv_micro_class).performClick();
        Intent micro = PadLogin.nextStarted(home);
        assertEquals(MicroClassActivity.class.getName(), micro.getComponent().getClassName());
        assertEquals("30001", micro.getStringExtra("mid"));
        // MICRO_SOURCE is passed as the string "3", and the material id goes in mid.
        assertEquals("3", micro.getStringExtra("MICRO_SOURCE"));
    }

    @Test
    public void teachersNameOpensTheTeachersPage() {
        HomeActivity home = PadLogin.logIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD, true);
        home.findViewById(R.id.tv_teacher_name).performClick();
        Intent teacher = PadLogin.nextStarted(home);
        assertEquals(WebActivity.class.getName(), teacher.getComponent().getClassName());
        assertEquals(backend.baseUrl() + "static/teacher/20001", teacher.getStringExtra(WebActivity.WEB_URL));
    }

    @Test
    public void bedTimeStoryOpensItsPage() {
        HomeActivity home = PadLogin.logIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD, true);
        ImageView entry = home.findViewById(R.id.iv_mirror_bed_time_story);
        // The entry's picture must be the bed-time-story drawable itself, read from the resource
        // it was made from.
        assertEquals(R.drawable.layout_ic_bed_time_story, shadowOf(entry.getDrawable()).getCreatedFromResId());
        entry.performClick();
        Intent story = PadLogin.nextStarted(home);
        assertEquals(WebActivity.class.getName(), story.getComponent().getClassName());
        assertEquals("睡前故事", story.getStringExtra(WebActivity.WEB_URL_TITLE));
    }

    @Test
    public void refreshShowsAClassBookedMeanwhile() {
        HomeActivity home = PadLogin.logIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD, true);
        // The new class is booked after log in, so the home can show it only once the refresh
        // button loads the classes again. It then replaces Unit 1 Hello as the class shown.
        backend.scheduleClass(PadLogin.LILY, "20002", "30002", 10);
        home.findViewById(R.id.iv_minor_refresh).performClick();
        PadLogin.settle();
        assertEquals("Unit 2 Colours", PadLogin.text(home, R.id.tv_material_name));
    }

    @Test
    public void theLiveClassLeftToBeEnteredAgainIsEnteredAnewByTheHome() throws Exception {
        // This class is booked before log in and is the one entered from the home, and
        // scheduleClass returns the id the live class uses.
        String classId = backend.scheduleClass(PadLogin.LILY, "20002", "30002", 10);
        HomeActivity home = PadLogin.logIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD, true);
        Activity live = PadLogin.enterClass(home).get();

        // The teacher has the class refreshed (a message on the class's channel of the broker): the live class
        // leaves after its notice and the app brings the home back, which enters the class anew.
        String refresh = "{\"type\":602,\"uuid\":\"refresh-1\",\"sender\":\"20002\",\"data\":"
                + "{\"classid\":\"" + classId + "\",\"alertMsg\":\"老师刷新了教室\",\"type\":0}}";
        // A separate MQTT client plays the teacher, with in-memory persistence so nothing is
        // written to disk.
        MqttClient teacher = new MqttClient(PadLogin.BROKER, "teacher-20002", new MemoryPersistence());
        teacher.connect();
        // The message is published again on every poll, 300 ms apart, until the class's toast
        // appears, so it still arrives if the live class subscribes to its channel only after the
        // first send.
        PadLogin.until(() -> {
            publish(teacher, MQTTMsgManager.TopicTool.getSubChannelTopic(classId), refresh);
            PadLogin.pass(Duration.ofMillis(300));
            return "老师刷新了教室".equals(ShadowToast.getTextOfLatestToast());
        });
        teacher.disconnect();
        teacher.close();
        // Five seconds let the live class finish leaving after its notice before the home is
        // brought back.
        PadLogin.pass(Duration.ofSeconds(5));
        PadLogin.backToHome(live);
        // The next started activity is polled for, and it must be TeachingActivity for the same
        // class id.
        Intent again = PadLogin.until(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(TeachingActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(classId, again.getStringExtra(TeachingActivity.TAG_CLASS_ID));
    }

    /**
     * Wraps the checked MqttException in an unchecked one so that callers, such as the polling
     * lambda above, need not declare it.
     */
    private static void publish(MqttClient client, String topic, String message) {
        try {
            client.publish(topic, new MqttMessage(message.getBytes(StandardCharsets.UTF_8)));
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ first use, cancelling

    @Test
    public void aFirstUseWalksTheHomeGuideThenTheChestWithTheWaitingMedalOpens() {
        // Passing false, unlike the other tests, leaves the home guide unfinished, so the first of
        // five guide steps shows and the chest fragment is not added yet.
        HomeActivity home = PadLogin.logIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD, false);
        int[] steps = {R.id.minor_guide_step_one, R.id.minor_guide_step_two, R.id.minor_guide_step_three,
                R.id.minor_guide_step_four, R.id.minor_guide_step_five};
        assertTrue(home.findViewById(steps[0]).isShown());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("treasureChest") == null);
        // Each step must be shown under the mask when it is reached, and its operate button moves
        // on to the next.
        for (int i = 0; i < steps.length; i++) {
            View step = home.findViewById(steps[i]);
            assertTrue(step.isShown());
            assertTrue(home.findViewById(R.id.mask_frameLayout).isShown());
            step.findViewById(R.id.tv_operate).performClick();
            PadLogin.settle();
        }
        // After the fifth step the mask goes, the guide is recorded as over, and only then is the
        // chest with the waiting medal added.
        assertFalse(home.findViewById(R.id.mask_frameLayout).isShown());
        assertTrue(UserProfileManger.getInstance().getIsMinorGuideOver());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("treasureChest") != null);
    }

    @Test
    public void cancellingAClassMoreThanTwoHoursAheadRemovesIt() {
        // 180 minutes ahead is three hours, past the two-hour limit, and this class comes before
        // Lily's Unit 1 Hello, so it is the one shown and cancelled.
        String classId = backend.scheduleClass(PadLogin.LILY, "20002", "30002", 180);
        HomeActivity home = PadLogin.logIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD, true);
        assertEquals("Unit 2 Colours", PadLogin.text(home, R.id.tv_material_name));

        // Cancelling asks first, and only the button in the latest dialog sends the request.
        home.findViewById(R.id.tv_cancel_class).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_know).performClick();
        PadLogin.settle();

        // The backend no longer holds the booking, the success string is shown and the home goes
        // back to Unit 1 Hello.
        assertFalse(backend.isBooked(classId));
        assertEquals(home.getString(R.string.string_cancel_class_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Unit 1 Hello", PadLogin.text(home, R.id.tv_material_name));
    }

    @Test
    public void theServerRefusesToCancelWithinTwoHoursAndTheAppShowsWhy() {
        // At 150 minutes ahead the pad still allows cancelling, but once the server's clock moves
        // an hour on, the class is 90 minutes away, under 120, so the server refuses.
        String classId = backend.scheduleClass(PadLogin.LILY, "20002", "30002", 150);
        HomeActivity home = PadLogin.logIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD, true);
        // An hour passes on the server; the pad still shows the class as cancellable.
        backend.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofHours(1)));

        home.findViewById(R.id.tv_cancel_class).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_know).performClick();
        PadLogin.settle();

        // The refusal leaves the booking in place and the home unchanged, with the server's reason
        // shown as the toast.
        assertTrue(backend.isBooked(classId));
        assertEquals("距离上课不足2小时，不能取消课程", ShadowToast.getTextOfLatestToast());
        assertEquals("Unit 2 Colours", PadLogin.text(home, R.id.tv_material_name));
    }
}
