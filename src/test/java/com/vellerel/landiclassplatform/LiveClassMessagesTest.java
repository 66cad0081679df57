package com.vellerel.landiclassplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vellerel.landiclassplatform.activity.AwardsActivity;
import com.vellerel.landiclassplatform.activity.HomeActivity;
import com.vellerel.landiclassplatform.activity.TeachingActivity;
import com.vellerel.landiclassplatform.activity.VideoPlayActivity;
import com.vellerel.landiclassplatform.message.msgManager.MsgManager;
import com.vellerel.landiclassplatform.message.msgManager.RTCBaseVideoManger;
import com.vellerel.landiclassplatform.message.msgManager.RTCVideoMangerType;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.widgets.ScrollControlViewPager;
import com.vellerel.landiclassplatform.widgets.whiteboard.DrawLineView;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import backend.Backend;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

/**
 * The live class entered from the pad's home, and the teacher's side of it: what the teacher publishes on the MQTT
 * broker (mosquitto on 127.0.0.1:1883) and on the Agora RTM channel, and what the student's pad does and sends back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class LiveClassMessagesTest {

    private static final String TEACHER = "20002";
    private static final String LILY_ID = "10001";

    private Backend backend;
    private Teacher teacher;
    private String classId;

    @Before
    public void up() {
        backend = Backend.start();
        RTCBaseVideoManger.type = RTCVideoMangerType.AGORA;
        // The class screen's sounds play from res/raw; Robolectric's player needs to know their length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void down() throws MqttException {
        System.clearProperty("robolectric.createActivityContexts");
        // The class is left as the app leaves it, so that no connection of this test outlives it.
        MsgManager.getInstance().reset();
        if (teacher != null) {
            teacher.close();
        }
        backend.stop();
    }

    /** The teacher's side of the class: publishes on the class's topic and RTM channel, keeps what students send. */
    static final class Teacher {
        final MqttClient client;
        final String topic;
        /** What reached the class's topic and the heartbeat topic, from anyone. */
        final List<JsonObject> seen = Collections.synchronizedList(new ArrayList<>());
        /** What reached the teacher on the RTM channel. */
        final List<JsonObject> seenOnRtm = Collections.synchronizedList(new ArrayList<>());
        RtmClient rtm;
        RtmChannel channel;

        /** The teacher in this class, on this broker (the one the student's app connects to). */
        Teacher(String broker, String classId) throws Exception {
            topic = "tp/vellerel/signal/channel/" + classId + "/message";
            client = new MqttClient(broker, "teacher_" + UUID.randomUUID(), new MemoryPersistence());
            client.connect();
            IMqttMessageListener keep = (t, message) -> {
                String text = new String(message.getPayload());
                if (text.startsWith("{")) { // the teacher's own malformed messages come back too
                    seen.add(parse(text));
                }
            };
            client.subscribe(new String[]{topic, "tp/vellerel/signal/user/heartbeat", "tp/vellerel/signal/server/channel/" + classId
                    + "/message"}, new int[]{1, 1, 1}, new IMqttMessageListener[]{keep, keep, keep});
            rtm = RtmClient.createInstance(RuntimeEnvironment.getApplication(), "YOUR_AGORA_APP_ID", new RtmClientListener() {
                @Override
                public void onConnectionStateChanged(int state, int reason) {
                }

                @Override
                public void onMessageReceived(RtmMessage message, String peerId) {
                }
            });
            boolean[] joined = new boolean[1];
            rtm.login(null, TEACHER, done(() -> {
                channel = rtm.createChannel(classId, (message, member) -> seenOnRtm.add(parse(message.getText())));
                channel.join(done(() -> joined[0] = true));
            }));
            PadLogin.until(() -> joined[0]);
        }

        private static ResultCallback<Void> done(Runnable then) {
            return new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {
                    then.run();
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    throw new AssertionError(errorInfo.toString());
                }
            };
        }

        private static JsonObject parse(String text) {
            return JsonParser.parseString(text).getAsJsonObject();
        }

        /** A message of this type from the teacher, as the teacher's side writes it. */
        static String message(int type, String data) {
            return "{\"type\":" + type + ",\"version\":2,\"src\":1,\"sender\":\"" + TEACHER + "\",\"uuid\":\""
                    + UUID.randomUUID() + "\",\"data\":" + data + "}";
        }

        void publish(String payload) throws MqttException {
            client.publish(topic, payload.getBytes(), 1, false);
        }

        void sendOnRtm(String payload) {
            channel.sendMessage(rtm.createMessage(payload), null);
        }

        /** How many messages of this type the student (Lily) has sent that match. */
        long fromStudent(int type, Predicate<JsonObject> match) {
            synchronized (seen) {
                return seen.stream().filter(j -> j.get("type").getAsInt() == type
                        && LILY_ID.equals(j.get("sender").getAsString()) && match.test(j)).count();
            }
        }

        void close() throws MqttException {
            channel.leave(null);
            rtm.logout(null);
            client.disconnect();
            client.close();
        }
    }

    /**
     * Logs Lily in, books a class starting in 10 minutes with teacher 20002, enters it from today's class on the home
     * and starts the live class from the Intent the home built; the teacher's side is in the class beforehand.
     */
    private TeachingActivity enterClass(String... classmates) throws Exception {
        HomeActivity home = PadLogin.logIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD, true);
        classId = backend.scheduleClass(PadLogin.LILY, TEACHER, "30002", 10);
        for (String classmate : classmates) {
            backend.addClassmate(PadLogin.LILY, classId, classmate);
        }
        teacher = new Teacher(PadLogin.BROKER, classId);
        TeachingActivity activity = PadLogin.enterClass(home).get();
        // In class once the pad beats its heartbeat on the broker and has subscribed to the class's topics.
        PadLogin.until(() -> {
            PadLogin.pass(Duration.ofSeconds(1));
            return teacher.fromStudent(630, j -> true) > 0;
        });
        PadLogin.untilSubscribed();
        return activity;
    }

    @Test
    public void theTeachersEntryIsAnsweredOnceTheHeartbeatGoesOnTheTeacherIsReportedInClassAndSendsTheStudentOut() throws Exception {
        TeachingActivity activity = enterClass();
        Predicate<JsonObject> ofThisClass = j -> classId.equals(j.getAsJsonObject("data").get("class_id").getAsString())
                && LILY_ID.equals(j.getAsJsonObject("data").get("user_id").getAsString());
        long beats = teacher.fromStudent(630, ofThisClass);
        assertTrue(beats >= 1);
        PadLogin.pass(Duration.ofSeconds(30));
        PadLogin.until(() -> teacher.fromStudent(630, ofThisClass) > beats);

        // The teacher's entry comes on the broker and on the RTM channel with one uuid: the pad answers it once, with
        // its own entry, on both.
        String entry = Teacher.message(103, "{\"classid\":\"" + classId + "\",\"supportAnimation\":1}");
        teacher.publish(entry);
        teacher.sendOnRtm(entry);
        // Not JSON, and a type the app doesn't know: dropped, the class goes on.
        teacher.publish("not json");
        teacher.publish(Teacher.message(9999, "{}"));
        // The teacher joining the channel is answered too.
        teacher.publish(Teacher.message(111, "{\"supportAnimation\":1}"));
        Predicate<JsonObject> entryOfThisClass = j -> classId.equals(j.getAsJsonObject("data").get("classid").getAsString());
        PadLogin.until(() -> teacher.fromStudent(103, entryOfThisClass) >= 2);
        PadLogin.until(() -> teacher.seenOnRtm.stream().filter(j -> j.get("type").getAsInt() == 103).count() >= 2);
        // Lily is on the RTM channel with the token her class info carried.
        String rtmToken = UserProfileManger.getInstance().getCurrentRtcSdkInfo().rtm_token;
        assertFalse(rtmToken.isEmpty());
        assertEquals(rtmToken, RtmClient.loginToken(LILY_ID));
        PadLogin.pass(Duration.ofSeconds(1));
        PadLogin.settle();
        assertEquals(2, teacher.fromStudent(103, entryOfThisClass));

        // The teacher's video comes: the pad tells the server the teacher is in class.
        RtcEngine.eventHandler().onFirstRemoteVideoDecoded(Integer.parseInt(TEACHER), 640, 480, 0);
        PadLogin.until(() -> teacher.fromStudent(632, j -> TEACHER.equals(j.getAsJsonObject("data").get("teacher_id").getAsString())
                && classId.equals(j.getAsJsonObject("data").get("class_id").getAsString())) == 1);

        // The teacher leaves: the teacher's place says so.
        teacher.publish(Teacher.message(104, "{\"classid\":\"" + classId + "\"}"));
        PadLogin.until(() -> activity.getString(R.string.has_left).equals(PadLogin.text(activity, R.id.textView2)));

        // The class's list of students is checked: Lily is on it and stays; then the teacher sends her out.
        teacher.publish(Teacher.message(131, "{\"class_id\":\"" + classId + "\",\"sids\":[\"10001\",\"10002\"]}"));
        teacher.publish(Teacher.message(105, "{\"class_id\":\"" + classId + "\"}"));
        PadLogin.until(activity::isFinishing);
        assertEquals(4, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("force_exit_without_audio", true));
    }

    @Test
    public void theTeachersClassroomControlsShowOnThePad() throws Exception {
        TeachingActivity activity = enterClass(PadLogin.TOM);
        String rollCall = "{\"classid\":\"" + classId + "\",\"uid\":\"" + LILY_ID + "\",\"highlight\":";
        ImageView called = activity.findViewById(R.id.iv_call_me);
        assertFalse(called.isShown());
        teacher.publish(Teacher.message(404, rollCall + "1}"));
        PadLogin.until(called::isShown);
        PadLogin.settle();
        assertTrue(called.getDrawable() != null && PadLogin.shownInside(called, activity.findViewById(R.id.rl_me)));
        teacher.publish(Teacher.message(404, rollCall + "0}"));
        PadLogin.until(() -> activity.findViewById(R.id.iv_call_me).getVisibility() == View.GONE);
        // Tom is called: his badge shows in his pane.
        teacher.publish(Teacher.message(404, "{\"classid\":\"" + classId + "\",\"uid\":\"10002\",\"highlight\":1}"));
        PadLogin.until(activity.findViewById(R.id.iv_call_other)::isShown);
        PadLogin.settle();
        assertTrue(PadLogin.shownInside(activity.findViewById(R.id.iv_call_other), activity.findViewById(R.id.rl_other)));

        // The pen is taken away.
        teacher.publish(Teacher.message(402, "{\"uid\":\"" + LILY_ID + "\",\"type\":1,\"enabled\":0}"));
        PadLogin.until(() -> !activity.findViewById(R.id.iv_draw).isEnabled());

        // The teacher's camera is muted: the teacher's place says so.
        teacher.publish(Teacher.message(684, "{\"class_id\":\"" + classId + "\",\"mute\":\"1\"}"));
        PadLogin.until(() -> activity.getString(R.string.string_camera_not_open).equals(PadLogin.text(activity, R.id.textView2)));

        // A video is started for the class: the player opens with it.
        teacher.publish(Teacher.message(501, "{\"classid\":\"" + classId + "\",\"type\":5,\"videoid\":7,\"name\":\"Colours song\"}"));
        Intent video = PadLogin.nextStarted(activity);
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(classId, video.getStringExtra("classid"));

        // A message from the class's monitor shows in a dialog.
        teacher.publish(Teacher.message(601, "{\"classid\":\"" + classId + "\",\"content\":\"Please turn the sound up\"}"));
        PadLogin.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && PadLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please turn the sound up"));

        // The class is cancelled: the pad shows it.
        teacher.publish(Teacher.message(631, "{\"class_id\":\"" + classId + "\",\"content_cn\":\"课程已取消\"}"));
        PadLogin.until(() -> activity.findViewById(R.id.fl_class_already_cancel).getVisibility() == View.VISIBLE);
        assertTrue(PadLogin.shownWithPicture(activity.findViewById(R.id.iv_cancel_Class)));

    }

    @Test
    public void theTeachersChatShowsAndTheStudentsAnswersArePublished() throws Exception {
        TeachingActivity activity = enterClass();
        teacher.publish(Teacher.message(3, "{\"class_id\":\"" + classId + "\",\"content_cn\":\"读第一句\",\"content_en\":\"Read line one\","
                + "\"need_reply\":\"1\",\"to_user\":\"" + LILY_ID + "\"}"));
        // Not for Lily: not shown.
        teacher.publish(Teacher.message(3, "{\"class_id\":\"" + classId + "\",\"content_cn\":\"读第二句\",\"need_reply\":\"0\",\"to_user\":\"10002\"}"));
        RecyclerView chat = activity.findViewById(R.id.rv_chat);
        String line = activity.getString(R.string.string_class_content, activity.getString(R.string.string_teacher), "读第一句");
        View row = PadLogin.row(chat, line);
        PadLogin.settle();
        assertEquals(1, chat.getAdapter().getItemCount());

        // Lily answers OK: her line shows, and the teacher gets it.
        row.findViewById(R.id.tv_class_content_ok).performClick();
        PadLogin.row(chat, activity.getString(R.string.string_class_content, activity.getString(R.string.string_i),
                activity.getString(R.string.string_ok_cn)));
        PadLogin.until(() -> teacher.fromStudent(3, j -> true) > 0);
        JsonObject ok = teacher.seen.stream().filter(j -> j.get("type").getAsInt() == 3 && LILY_ID.equals(j.get("sender").getAsString()))
                .findFirst().get().getAsJsonObject("data");
        assertEquals(TEACHER, ok.get("to_user").getAsString());
        assertEquals(activity.getString(R.string.string_ok_cn), ok.get("content_cn").getAsString());

        // Lily types a message and sends it.
        ((EditText) activity.findViewById(R.id.edt_msg)).setText("I like red");
        activity.findViewById(R.id.tv_send).performClick();
        PadLogin.until(() -> teacher.fromStudent(1, j -> "I like red".equals(j.getAsJsonObject("data").get("content").getAsString())) == 1);
    }

    @Test
    public void theTeacherTurnsTheCoursewaresPagesHoldsThemAndLeadsTheClass() throws Exception {
        // A swipe on a page reads the display of the page's activity, which an activity has on a device.
        System.setProperty("robolectric.createActivityContexts", "true");
        TeachingActivity activity = enterClass();
        ScrollControlViewPager pages = activity.findViewById(R.id.viewpager);
        PadLogin.until(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 3);

        // The teacher turns to the third page (pages count from 1 on the wire).
        teacher.publish(Teacher.message(301, "{\"classid\":\"" + classId + "\",\"toPage\":3}"));
        PadLogin.until(() -> {
            PadLogin.pass(Duration.ofMillis(500));
            return pages.getCurrentItem() == 2;
        });

        // The teacher holds the pages, then lets them go: Lily is told each time.
        teacher.publish(Teacher.message(402, "{\"uid\":\"" + LILY_ID + "\",\"type\":32,\"enabled\":0}"));
        PadLogin.until(() -> activity.getString(R.string.string_student_cannot_turn_page).equals(ShadowToast.getTextOfLatestToast()));
        // Held, the pages turn as the teacher turns them alone: she turns back to the first page, and Lily's swipe as
        // it begins to slide (before its first frame is drawn) leaves it going there. Let go, Lily's swipe turns the page.
        frame(pages);
        frame(pages); // the third page shows
        teacher.publish(Teacher.message(301, "{\"classid\":\"" + classId + "\",\"toPage\":1}"));
        PadLogin.until(() -> pages.getCurrentItem() == 0);
        PadLogin.drag(pages, 0.1f);
        PadLogin.pass(Duration.ofSeconds(1));
        frame(pages);
        frame(pages);
        assertEquals(0, pages.getCurrentItem());
        assertEquals(0, pages.getScrollX());
        teacher.publish(Teacher.message(402, "{\"uid\":\"" + LILY_ID + "\",\"type\":32,\"enabled\":1}"));
        PadLogin.until(() -> activity.getString(R.string.string_student_can_turn_page).equals(ShadowToast.getTextOfLatestToast()));
        PadLogin.drag(pages, 0.1f);
        assertEquals(1, pages.getCurrentItem());

        // The teacher picks the animated material, which this class hasn't: her page turns still turn the PDF's pages.
        teacher.publish(Teacher.message(685, "{\"classid\":\"" + classId + "\",\"type\":\"1\"}"));
        teacher.publish(Teacher.message(301, "{\"classid\":\"" + classId + "\",\"toPage\":3}"));
        PadLogin.until(() -> {
            PadLogin.pass(Duration.ofMillis(500));
            return pages.getCurrentItem() == 2;
        });

        // The material is the PDF: its pages show. The teacher puts the camera in the middle: the teacher's place says so.
        teacher.publish(Teacher.message(685, "{\"classid\":\"" + classId + "\",\"type\":\"0\"}"));
        teacher.publish(Teacher.message(411, "{\"class_id\":\"" + classId + "\",\"zoom_in\":1}"));
        PadLogin.until(() -> activity.getString(R.string.string_camera_in_center).equals(PadLogin.text(activity, R.id.textView2)));
        assertTrue(pages.isShown());

        // The class turns to the awards: their screen opens.
        teacher.publish(Teacher.message(410, "{\"classid\":\"" + classId + "\",\"type\":1}"));
        Intent awards = PadLogin.nextStarted(activity);
        assertEquals(AwardsActivity.class.getName(), awards.getComponent().getClassName());
        assertEquals(classId, awards.getStringExtra("classid"));
    }

    /** One frame of the screen this view is on, drawn as the display shows it (a sliding pager moves on with the clock). */
    private static void frame(View view) {
        View screen = view.getRootView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The drawing board laid over the courseware's first page, once the page is shown. */
    private static DrawLineView firstPageBoard(View view) {
        if (view instanceof DrawLineView && ((DrawLineView) view).getPageNum() == 0 && view.getWidth() > 0) {
            return (DrawLineView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DrawLineView board = firstPageBoard(((ViewGroup) view).getChildAt(i));
                if (board != null) {
                    return board;
                }
            }
        }
        return null;
    }

    /** Whether the board, drawn as the user sees it, is red at this point (fractions of its width and height). */
    private static boolean redAt(DrawLineView board, float x, float y) {
        int pixel = shownAt(board, (int) (board.getWidth() * x), (int) (board.getHeight() * y));
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.alpha(pixel) > 200;
    }

    /** The board's colour at this pixel, drawn as the user sees it. */
    private static int shownAt(DrawLineView board, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** A teacher's red line across the first page at this height (ten-thousandths of the page). */
    private String teachersLine(int y) {
        String detail = "{\"version\":2,\"element\":{\"owner\":\"teacher\",\"page\":1,\"size\":3,\"color\":" + 0xff0000ffL
                + ",\"ptArray\":[" + ((y << 16) | 1000) + "," + ((y << 16) | 5000) + "," + ((y << 16) | 9000) + "],\"type\":2}}";
        return Teacher.message(300, "{\"classid\":\"" + classId + "\",\"objecttype\":1,\"objectdetail\":" + new Gson().toJson(detail) + "}");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTeachersLinesAreDrawnUndoneAndErasedOnThePageAndLilysOwnLineIsPublished() throws Exception {
        TeachingActivity activity = enterClass();
        DrawLineView board = PadLogin.until(() -> firstPageBoard(activity.findViewById(R.id.viewpager)));
        // The board lies over the page's picture, so that lines keep their place on the page.
        ImageView page = ((View) board.getParent()).findViewById(R.id.pagefragment_imageView);
        PadLogin.until(() -> PadLogin.shownWithPicture(page));
        PadLogin.settle();
        assertEquals(PadLogin.shownPicture(page), PadLogin.bounds(board));

        teacher.publish(teachersLine(5000));
        PadLogin.until(() -> redAt(board, 0.5f, 0.5f));
        teacher.publish(Teacher.message(306, "{\"classid\":\"" + classId + "\",\"toPage\":1}"));
        PadLogin.until(() -> !redAt(board, 0.5f, 0.5f));
        teacher.publish(teachersLine(3000));
        teacher.publish(teachersLine(7000));
        PadLogin.until(() -> redAt(board, 0.5f, 0.3f) && redAt(board, 0.5f, 0.7f));
        teacher.publish(Teacher.message(303, "{\"classid\":\"" + classId + "\",\"toPage\":1}"));
        PadLogin.until(() -> !redAt(board, 0.5f, 0.3f) && !redAt(board, 0.5f, 0.7f));

        // The teacher lets Lily draw. The closed palette lies over the page and its buttons and takes none of their
        // touches: the eraser's reaches the teacher, the chat's shows and hides the chat, the pen's opens the palette.
        // She taps a colour where it shows and the pen shows that colour; she draws, and taps a dot on the page
        // through the closed palette: each goes to the teacher for the first page.
        teacher.publish(Teacher.message(402, "{\"uid\":\"" + LILY_ID + "\",\"type\":1,\"enabled\":1}"));
        PadLogin.settle();
        View screen = activity.getWindow().getDecorView();
        tapOnScreen(activity.findViewById(R.id.iv_erase));
        PadLogin.until(() -> teacher.fromStudent(303, j -> true) == 1);
        tapOnScreen(activity.findViewById(R.id.iv_chat));
        assertTrue(activity.findViewById(R.id.cmv_message_content).isShown());
        PadLogin.pass(Duration.ofSeconds(1));
        tapOnScreen(activity.findViewById(R.id.iv_chat));
        assertFalse(activity.findViewById(R.id.cmv_message_content).isShown());
        PadLogin.pass(Duration.ofSeconds(1));
        View pen = activity.findViewById(R.id.iv_draw);
        tapOnScreen(pen);
        PadLogin.pass(Duration.ofSeconds(1));
        View colour = PadLogin.until(() -> colourButton(screen));
        tapOnScreen(colour);
        assertTrue(PadLogin.shownInside(pen, screen));
        Bitmap shownPen = Bitmap.createBitmap(pen.getWidth(), pen.getHeight(), Bitmap.Config.ARGB_8888);
        pen.draw(new Canvas(shownPen));
        assertEquals(Color.parseColor((String) colour.getTag()), shownPen.getPixel(1, 1));
        frame(board); // the screen as the display has drawn it since the eraser's tap came back from the class
        dragOnScreen(board);
        assertEquals(Color.parseColor((String) colour.getTag()), shownAt(board, board.getWidth() / 2 + 75, board.getHeight() / 2));
        PadLogin.until(() -> teacher.fromStudent(300, j -> j.getAsJsonObject("data").get("objectdetail").getAsString()
                .contains("\"page\":1")) == 1);
        tapOnScreen(board); // a dot on the page
        PadLogin.until(() -> teacher.fromStudent(300, j -> j.getAsJsonObject("data").get("objectdetail").getAsString()
                .contains("\"page\":1")) == 2);

        // She leaves the class (返回, then 确定): drawing mode ends, so a board, as the replay's, takes no finger.
        tapOnScreen(activity.findViewById(R.id.back));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        PadLogin.settle();
        long now = SystemClock.uptimeMillis();
        assertFalse(board.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    /** A finger down and up on the screen at the middle of this view: the touch goes through the window's views. */
    private static void tapOnScreen(View view) {
        float[] at = PadLogin.centre(view);
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        PadLogin.settle();
    }

    /** A finger's stroke on the screen from the middle of this view, ten moves 15 px to the right: it goes through the window's views. */
    private static void dragOnScreen(View view) {
        float[] at = PadLogin.centre(view);
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        for (int step = 1; step <= 10; step++) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * step, MotionEvent.ACTION_MOVE, at[0] + 15 * step, at[1], 0));
        }
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, at[0] + 150, at[1], 0));
        PadLogin.settle();
    }

    /** One of the pen menu's colours. */
    private static View colourButton(View view) {
        if (view instanceof ImageView && view.getTag() instanceof String && ((String) view.getTag()).startsWith("#")) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = colourButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
