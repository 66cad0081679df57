package com.vellerel.landiclassplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vellerel.landiclassplatform.activity.AwardsActivity;
import com.vellerel.landiclassplatform.activity.HomeActivity;
import com.vellerel.landiclassplatform.activity.TeachingActivity;
import com.vellerel.landiclassplatform.activity.VideoPlayActivity;
import com.vellerel.landiclassplatform.adapter.MainListAdapter;
import com.vellerel.landiclassplatform.dialog.EvaluateDialog;
import com.vellerel.landiclassplatform.dialog.HelpDeskDialog;
import com.vellerel.landiclassplatform.dialog.ParentalLockDialog;
import com.vellerel.landiclassplatform.message.msgManager.MQTTMsgManager;
import com.vellerel.landiclassplatform.message.msgManager.MsgManager;
import com.vellerel.landiclassplatform.message.msgManager.RTCBaseVideoManger;
import com.vellerel.landiclassplatform.message.msgManager.RTCVideoMangerType;
import com.vellerel.landiclassplatform.widgets.ijkplayer.VideoPlayerIJK;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import backend.Backend;
import io.agora.rtc.RtcEngine;

/**
 * The live class entered from the pad's home, with the teacher's side on the MQTT broker (mosquitto on
 * 127.0.0.1:1883): the parental lock and the help desk, the awards screen, the teacher's video and the rating of
 * the teacher when she leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class LiveClassAwardsTest {

    private static final String TEACHER = "20002";
    private static final String LILY_ID = "10001";
    /** The lock's numbers as it asks for them, for the digits 0 to 9. */
    private static final String LOCK_NUMBERS = "零壹贰叁肆伍陆柒捌玖";
    private static final int[] DIGITS = {R.id.tv_number_zero, R.id.tv_number_one, R.id.tv_number_two,
            R.id.tv_number_three, R.id.tv_number_four, R.id.tv_number_five, R.id.tv_number_six,
            R.id.tv_number_seven, R.id.tv_number_eight, R.id.tv_number_nine};

    private Backend backend;
    private MqttClient teacher;
    private String classId;
    private ActivityController<TeachingActivity> teaching;
    /** The class screen's start of the awards screen, whose result it waits for. */
    private ShadowActivity.IntentForResult awardsStart;
    /** What reached the class's topic and the help desk's topic, from anyone. */
    private final List<JsonObject> seen = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void up() {
        backend = Backend.start();
        RTCBaseVideoManger.type = RTCVideoMangerType.AGORA;
        MainListAdapter.mLastClickTime = 0; // uptime starts anew in each test
        TeachingActivity.currentClassMode = 0;
        // The class's sounds and the teacher's video play through MediaPlayer; Robolectric's needs their length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void down() throws MqttException {
        MsgManager.getInstance().reset();
        if (teacher != null) {
            teacher.disconnect();
            teacher.close();
        }
        backend.stop();
    }

    /**
     * Logs Lily in, books a class of this material with teacher 20002 in 10 minutes, enters it from today's class on
     * the home and starts the class screen from the Intent the home built; the teacher's side listens on the broker
     * beforehand. In class once the pad's heartbeat reaches the broker and its subscriptions are in place.
     */
    private TeachingActivity enterClass(String mid, String... classmates) throws MqttException {
        HomeActivity home = PadLogin.logIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD, true);
        classId = backend.scheduleClass(PadLogin.LILY, TEACHER, mid, 10);
        for (String classmate : classmates) {
            backend.addClassmate(PadLogin.LILY, classId, classmate);
        }
        teacher = new MqttClient(PadLogin.BROKER, "teacher_" + UUID.randomUUID(), new MemoryPersistence());
        teacher.connect();
        IMqttMessageListener keep = (topic, message) -> seen.add(JsonParser.parseString(new String(message.getPayload())).getAsJsonObject());
        teacher.subscribe(new String[]{MQTTMsgManager.TopicTool.getSubChannelTopic(classId), MQTTMsgManager.TopicTool.TOPIC_HELP_DESK,
                MQTTMsgManager.TopicTool.TOPIC_MQTT_HEART_BEAT}, new int[]{1, 1, 1}, new IMqttMessageListener[]{keep, keep, keep});
        teaching = PadLogin.enterClass(home);
        PadLogin.until(() -> fromLily(630) != null);
        PadLogin.untilSubscribed();
        return teaching.get();
    }

    /** Publishes a message of this type on the class's topic, as the teacher's side writes it. */
    private void publish(int type, String data) throws MqttException {
        String message = "{\"type\":" + type + ",\"version\":2,\"src\":1,\"sender\":\"" + TEACHER + "\",\"uuid\":\""
                + UUID.randomUUID() + "\",\"data\":" + data + "}";
        teacher.publish(MQTTMsgManager.TopicTool.getSubChannelTopic(classId), message.getBytes(), 1, false);
    }

    /** The last message of this type that Lily sent on the broker, or null. */
    private JsonObject fromLily(int type) {
        synchronized (seen) {
            JsonObject last = null;
            for (JsonObject j : seen) {
                if (j.get("type").getAsInt() == type && LILY_ID.equals(j.get("sender").getAsString())) {
                    last = j;
                }
            }
            return last;
        }
    }

    private static boolean hasChild(ViewGroup group, Class<? extends View> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the prize's seat draws it after its video: a parent draws its children by Z, those of one Z in order. */
    private static boolean drawnAboveTheSeatsVideo(View prize) {
        ViewGroup seat = (ViewGroup) prize.getParent();
        for (int i = 0; i < seat.getChildCount(); i++) {
            View video = seat.getChildAt(i);
            if (video instanceof SurfaceView) {
                return prize.getZ() > video.getZ() || prize.getZ() == video.getZ() && seat.indexOfChild(prize) > i;
            }
        }
        throw new AssertionError("no video in the seat");
    }

    /** Lets the view's animations run to their ends, as frames would; each end may start the next. */
    private static void finishAnimations(View view) {
        for (int i = 0; i < 10 && view.getAnimation() != null && !view.getAnimation().hasEnded(); i++) {
            Animation animation = view.getAnimation();
            animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
            PadLogin.pass(Duration.ofSeconds(2));
            animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
            PadLogin.settle();
        }
    }

    /** The teacher switches to the awards mode: the class screen opens the awards screen, which is built here. */
    private AwardsActivity openAwards() throws MqttException {
        publish(410, "{\"type\":1,\"classid\":\"" + classId + "\"}");
        // (Started activities are kept for the whole app: the home's start of the class screen comes first.)
        awardsStart = PadLogin.until(() -> {
            ShadowActivity.IntentForResult next = shadowOf(teaching.get()).getNextStartedActivityForResult();
            return next == null || next.intent.getComponent().getClassName().equals(AwardsActivity.class.getName()) ? next : null;
        });
        teaching.pause().stop();
        AwardsActivity awards = Robolectric.buildActivity(AwardsActivity.class, awardsStart.intent).setup().get();
        PadLogin.settle();
        return awards;
    }

    /** The awards screen's result reaches the class screen, which comes back to the front. */
    private void backToClass(AwardsActivity awards) {
        PadLogin.until(awards::isFinishing);
        shadowOf(teaching.get()).receiveResult(awardsStart.intent, shadowOf(awards).getResultCode(), shadowOf(awards).getResultIntent());
        teaching.restart().resume();
        PadLogin.settle();
    }

    @Test
    public void theAwardsScreenShowsTheClassOnVideoFliesTheTeachersAwardToLilyAndHandsItBackToTheClass() throws Exception {
        TeachingActivity activity = enterClass("30002", PadLogin.TOM);
        RtcEngine.eventHandler().onUserJoined(10002, 0); // Tom comes on video
        RtcEngine.eventHandler().onFirstRemoteVideoDecoded(10002, 640, 480, 0);
        PadLogin.settle();
        AwardsActivity awards = openAwards();
        assertFalse(hasChild(activity.findViewById(R.id.rl_me), SurfaceView.class)); // her video moved to the awards
        assertEquals("Lily", PadLogin.text(awards, R.id.tv_name));
        // Both seats show on the screen, each with its name and likes.
        for (int part : new int[]{R.id.fl_student_top, R.id.tv_name, R.id.tv_like_num, R.id.fl_student_top_other,
                R.id.tv_name_other, R.id.tv_like_num_other}) {
            assertTrue(PadLogin.shownInside(awards.findViewById(part), awards.findViewById(android.R.id.content)));
        }
        assertTrue(hasChild(awards.findViewById(R.id.fl_student_top), SurfaceView.class));
        assertTrue(hasChild(awards.findViewById(R.id.rl_teacher_bottom), SurfaceView.class));
        assertFalse(awards.findViewById(R.id.iv_ph_top_left).isShown()); // no crown won yet

        // A crown for Lily: it flies up to her place and opens there.
        publish(405, "{\"tid\":\"" + TEACHER + "\",\"awardid\":1,\"classid\":\"" + classId + "\",\"sids\":[\"" + LILY_ID + "\"]}");
        ImageView flying = awards.findViewById(R.id.iv_move_left);
        PadLogin.until(() -> flying.getAnimation() != null);
        finishAnimations(flying);
        assertEquals(R.drawable.layer_crown_open, shadowOf(flying.getDrawable()).getCreatedFromResId());
        // A medal for Tom flies to his place.
        publish(405, "{\"tid\":\"" + TEACHER + "\",\"awardid\":2,\"classid\":\"" + classId + "\",\"sids\":[\"10002\"]}");
        ImageView toTom = awards.findViewById(R.id.iv_move_right);
        PadLogin.until(() -> toTom.getAnimation() != null);
        finishAnimations(toTom);

        // Back to the class mode: the class gets the award and shows her video again.
        publish(410, "{\"type\":0,\"classid\":\"" + classId + "\"}");
        PadLogin.until(awards::isFinishing);
        assertEquals(AwardsActivity.TEACHING_BACK_RETURN_RESULT_CODE, shadowOf(awards).getResultCode());
        backToClass(awards);
        assertFalse(activity.isFinishing());
        assertTrue(hasChild(activity.findViewById(R.id.rl_me), SurfaceView.class));
        // The next awards show the crown she won in her place.
        AwardsActivity again = openAwards();
        assertTrue(PadLogin.shownWithPicture(again.findViewById(R.id.iv_ph_top_left)));
        assertTrue(PadLogin.shownInside(again.findViewById(R.id.iv_ph_top_left), again.findViewById(R.id.fl_student_top)));
        // Tom's medal hangs below its rope in his place.
        View rope = again.findViewById(R.id.iv_ph_bottom_right_rope);
        View medal = again.findViewById(R.id.iv_ph_bottom_right);
        assertTrue(PadLogin.shownInside(rope, again.findViewById(R.id.fl_student_top_other)));
        assertTrue(PadLogin.shownInside(medal, again.findViewById(R.id.fl_student_top_other)));
        assertTrue(rope.getBottom() <= medal.getTop());
        // What each won draws above the video in the seat.
        for (View prize : new View[]{again.findViewById(R.id.iv_ph_top_left), rope, medal}) {
            assertTrue(drawnAboveTheSeatsVideo(prize));
        }
    }

    @Test
    public void whenTheTeacherLeavesTheAwardsLilyRatesHerTheBackendStoresItAndTheClassEnds() throws Exception {
        enterClass("30002");
        AwardsActivity awards = openAwards();
        publish(104, "{\"classid\":\"" + classId + "\"}");
        Dialog rating = PadLogin.until(() -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof EvaluateDialog && d.isShowing()).findFirst().orElse(null));
        View commit = rating.findViewById(R.id.tv_evaluate_commit);
        // No stars: nothing is sent.
        commit.performClick();
        assertEquals(awards.getString(R.string.evaluate_toast_no_start), ShadowToast.getTextOfLatestToast());
        // Two stars ask for words.
        PadLogin.drag(rating.findViewById(R.id.fl_ratting), 0.3f);
        commit.performClick();
        assertEquals(awards.getString(R.string.evaluate_toast_below_star3), ShadowToast.getTextOfLatestToast());
        PadLogin.settle();
        assertEquals(null, backend.commentOf(LILY_ID, classId));

        ((EditText) rating.findViewById(R.id.et_evaluate)).setText("A bit too fast");
        commit.performClick();
        PadLogin.until(() -> backend.commentOf(LILY_ID, classId) != null);
        assertEquals(2, backend.commentOf(LILY_ID, classId).score);
        assertEquals("A bit too fast", backend.commentOf(LILY_ID, classId).words);
        PadLogin.until(awards::isFinishing);
        assertFalse(rating.isShowing());
        assertEquals(AwardsActivity.TEACHING_BACK_FINISH_RESULT_CODE, shadowOf(awards).getResultCode());
        backToClass(awards);
        assertTrue(teaching.get().isFinishing());
    }

    @Test
    public void aWrongAnswerKeepsTheParentalLockShutAndTheRightOneOpensTheHelpDeskWhoseProblemsReachTheBroker() throws Exception {
        TeachingActivity activity = enterClass("30002");
        activity.findViewById(R.id.tv_help_desk).performClick();
        PadLogin.settle();
        Dialog lock = PadLogin.shownDialog(ParentalLockDialog.class);
        int[] asked = new int[3];
        int[] lockIds = {R.id.tv_lock_random_one, R.id.tv_lock_random_two, R.id.tv_lock_random_three};
        for (int i = 0; i < 3; i++) {
            asked[i] = LOCK_NUMBERS.indexOf(((TextView) lock.findViewById(lockIds[i])).getText().toString());
        }
        // A wrong third number: the lock stays shut.
        lock.findViewById(DIGITS[asked[0]]).performClick();
        lock.findViewById(DIGITS[asked[1]]).performClick();
        lock.findViewById(DIGITS[(asked[2] + 1) % 10]).performClick();
        PadLogin.settle();
        assertTrue(lock.isShowing());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof HelpDeskDialog));
        // Taken back and given right: the help desk opens in its place.
        lock.findViewById(R.id.iv_delete).performClick();
        lock.findViewById(DIGITS[asked[2]]).performClick();
        PadLogin.settle();
        assertFalse(lock.isShowing());
        Dialog help = PadLogin.shownDialog(HelpDeskDialog.class);

        help.findViewById(R.id.hdiv_cannot_hear_teacher_voice).performClick();
        help.findViewById(R.id.hdiv_stuck).performClick();
        help.findViewById(R.id.hdiv_other).performClick();
        PadLogin.settle();
        EditText description = help.findViewById(R.id.et_description);
        assertTrue(description.isShown());
        description.setText("The page is blank");
        help.findViewById(R.id.tv_commit).performClick();
        PadLogin.settle();
        assertFalse(help.isShowing());

        JsonObject sent = PadLogin.until(() -> fromLily(610));
        JsonObject data = sent.getAsJsonObject("data");
        assertEquals(classId, data.get("classid").getAsString());
        List<Integer> tags = new ArrayList<>();
        data.getAsJsonArray("issueTags").forEach(t -> tags.add(t.getAsInt()));
        Collections.sort(tags);
        assertEquals(java.util.Arrays.asList(1, 3, 6), tags);
        String words = data.get("description").getAsString();
        assertTrue(words, words.contains("听不见老师声音;") && words.contains("视频/声音卡顿;") && words.endsWith("其它:The page is blank;"));
        JsonArray users = data.getAsJsonArray("users");
        assertEquals(LILY_ID, users.get(0).getAsJsonObject().get("uid").getAsString());
    }

    @Test
    public void theTeachersVideoPlaysPausesGoesOnAndClosesAsHerMessagesSay() throws Exception {
        TeachingActivity activity = enterClass("30001"); // its videos come with today's class on the home
        String video = "{\"classid\":\"" + classId + "\",\"mid\":30001,\"videoid\":50001,\"name\":\"Hello song\",\"type\":";
        publish(501, video + "5}");
        Intent intent = PadLogin.nextStarted(activity);
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        VideoPlayerIJK view = player.findViewById(R.id.videoPlayView);
        // Ready: the teacher is told (the operation "ready", 6).
        PadLogin.until(() -> fromLily(501) != null && fromLily(501).getAsJsonObject("data").get("type").getAsInt() == 6);

        publish(501, video + "1}");
        PadLogin.until(() -> view.getCurrentPosition() > 0);
        publish(501, video + "2}");
        PadLogin.settle();
        long paused = view.getCurrentPosition();
        PadLogin.pass(Duration.ofSeconds(1));
        assertEquals(paused, view.getCurrentPosition());
        publish(501, video + "3}");
        PadLogin.until(() -> view.getCurrentPosition() > paused);
        publish(501, video + "4}");
        PadLogin.until(player::isFinishing);
    }
}
