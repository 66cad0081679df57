package com.vellerel.landiclassplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vellerel.landiclassplatform.activity.HomeActivity;
import com.vellerel.landiclassplatform.activity.TeachingActivity;
import com.vellerel.landiclassplatform.message.msgManager.MsgManager;

import org.eclipse.paho.android.service.MqttService;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import backend.Backend;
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
    /** The broker the backend hands out (its seed's, unless -Dbackend.mqtt names another). */
    private static final String BROKER = System.getProperty("backend.mqtt", "127.0.0.1:1883").split(",")[0].trim();

    private Backend backend;
    private Teacher teacher;
    private String classId;

    @Before
    public void up() {
        backend = Backend.start();
    }

    @After
    public void down() throws MqttException {
        // The class is left as the app leaves it, so that no connection of this test outlives it.
        MsgManager.getInstance().reset();
        if (teacher != null) {
            teacher.close();
        }
        backend.stop();
    }

    /** The teacher's side of the class: publishes on the class's topic and RTM channel, keeps what students send. */
    private static final class Teacher {
        final MqttClient client;
        final String topic;
        /** What reached the class's topic and the heartbeat topic, from anyone. */
        final List<JsonObject> seen = Collections.synchronizedList(new ArrayList<>());
        /** What reached the teacher on the RTM channel. */
        final List<JsonObject> seenOnRtm = Collections.synchronizedList(new ArrayList<>());
        RtmClient rtm;
        RtmChannel channel;

        Teacher(String classId) throws Exception {
            topic = "tp/vellerel/signal/channel/" + classId + "/message";
            client = new MqttClient("tcp://" + BROKER, "teacher_" + UUID.randomUUID(), new MemoryPersistence());
            client.connect();
            IMqttMessageListener keep = (t, message) -> {
                String text = new String(message.getPayload());
                if (text.startsWith("{")) { // the teacher's own malformed messages come back too
                    seen.add(parse(text));
                }
            };
            client.subscribe(new String[]{topic, "tp/vellerel/signal/user/heartbeat"}, new int[]{1, 1},
                    new IMqttMessageListener[]{keep, keep});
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
    private TeachingActivity enterClass() throws Exception {
        HomeActivity home = PadLogin.logIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD, true);
        classId = backend.scheduleClass(PadLogin.LILY, TEACHER, "30002", 10);
        teacher = new Teacher(classId);
        home.findViewById(R.id.iv_minor_refresh).performClick();
        PadLogin.settle();
        PadLogin.pass(Duration.ofSeconds(2)); // the app lets one entry through per 2 s of uptime
        home.findViewById(R.id.fcfv_go_to_class).performClick();
        Intent teaching = PadLogin.nextStarted(home);
        // paho's MqttAndroidClient talks to the broker through MqttService, which Robolectric binds only to a binder
        // it is handed.
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, MqttService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(MqttService.class, bind).create().get().onBind(bind));
        TeachingActivity activity = Robolectric.buildActivity(TeachingActivity.class, teaching).setup().get();
        // In class once the pad beats its heartbeat on the broker (it subscribed to the class's topic before).
        PadLogin.until(() -> teacher.fromStudent(630, j -> true) > 0);
        return activity;
    }

    @Test
    public void theTeachersEntryIsAnsweredOnceTheHeartbeatGoesOnAndAStudentNotOnTheListIsSentOut() throws Exception {
        TeachingActivity activity = enterClass();
        Predicate<JsonObject> ofThisClass = j -> classId.equals(j.getAsJsonObject("data").get("class_id").getAsString())
                && LILY_ID.equals(j.getAsJsonObject("data").get("user_id").getAsString());
        assertEquals(1, teacher.fromStudent(630, ofThisClass));
        PadLogin.pass(Duration.ofSeconds(30));
        PadLogin.until(() -> teacher.fromStudent(630, ofThisClass) >= 2);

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
        PadLogin.pass(Duration.ofSeconds(1));
        PadLogin.settle();
        assertEquals(2, teacher.fromStudent(103, entryOfThisClass));

        // The teacher leaves: the teacher's place says so.
        teacher.publish(Teacher.message(104, "{\"classid\":\"" + classId + "\"}"));
        PadLogin.until(() -> activity.getString(R.string.has_left).equals(PadLogin.text(activity, R.id.textView2)));

        // The class's list of students is checked, and Lily isn't on it: she leaves the class.
        teacher.publish(Teacher.message(131, "{\"class_id\":\"" + classId + "\",\"sids\":[\"10002\"]}"));
        PadLogin.until(activity::isFinishing);
        assertEquals(4, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("force_exit_without_audio", false));
    }
}
