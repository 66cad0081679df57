/*
 * Robolectric tests that drive the live class screen against a local Backend started fresh for
 * each test. Each test books a class on that backend, then either logs in on the pad through
 * PadLogin and lets the home open TeachingActivity, or signs in through Phone and builds the
 * screen from the intent the phone started. The tests then play the RTC SDKs' callbacks (Agora,
 * TRTC, Zego), MQTT messages or system broadcasts into the app. After each one they let it settle
 * or poll until a condition holds, and check the views or what the backend received. The RTC type
 * and the MsgManager singleton are static state shared across tests, so up() and down() set them
 * back around every test.
 */
package com.vellerel.landiclassplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.vellerel.landiclassplatform.activity.TeachingActivity;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.global.h5.WebViewExecutor;
import com.vellerel.landiclassplatform.message.msgManager.MsgManager;
import com.vellerel.landiclassplatform.message.msgManager.RTCBaseVideoManger;
import com.vellerel.landiclassplatform.message.msgManager.RTCVideoMangerType;
import com.vellerel.landiclassplatform.utils.UserProfileManger;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoUserState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import backend.Backend;

/** The live class: entered from the pad's home and from the phone's channel, its screen, RTC, like, exit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class LiveClassTest {

    /**
     * Started in up() and stopped in down(), so no booking, report or like count carries from one
     * test to the next.
     */
    private Backend backend;

    @Before
    public void up() {
        backend = Backend.start();
        // The RTC type is a static field that the TRTC and Zego tests change, so every test starts
        // from Agora again.
        RTCBaseVideoManger.type = RTCVideoMangerType.AGORA;
        // The class screen's sounds (a like's, ...) play from res/raw; Robolectric's player needs to know their length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void down() {
        // The class is left as the app leaves it: no connection of this test goes on calling into the next one.
        MsgManager.getInstance().reset();
        // Stopped only after the message manager is reset.
        backend.stop();
    }

    /** Logs in on the pad, taps today's class (booked by the test) and opens the class screen the home starts. */
    private TeachingActivity enterOnPad(String mobile, String password) {
        // Waits through the login and the home's tap and returns the class screen the home
        // started, already past its setup.
        return PadLogin.enterClass(PadLogin.logIn(backend, mobile, password, true)).get();
    }

    /** The first child of this type in the group (a video view in its pane), or null. */
    private static View childOf(ViewGroup group, Class<? extends View> type) {
        // Only direct children are checked, so a video view nested one level deeper gives null.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void anExperienceClassIsAttendedThenTheClassShowsTheTeacherTheStudentsAndTheirVideo() {
        // Teacher "20002" is the uid whose Agora and Zego events later fill the teacher's pane;
        // material "30002" names the PDF the class serves.
        String classId = backend.scheduleExperienceClass(PadLogin.LILY, "20002", "30002", 10);
        backend.addClassmate(PadLogin.LILY, classId, PadLogin.TOM);
        TeachingActivity teaching = enterOnPad(PadLogin.LILY, PadLogin.LILY_PASSWORD);
        // The class id the home passed in the intent is the one this booking returned, so the tap
        // opened this class and not another.
        assertEquals(classId, teaching.getIntent().getStringExtra(TeachingActivity.TAG_CLASS_ID));
        // Entering alone marks the class attended on the backend, before any RTC event.
        assertTrue(backend.attended(classId));

        assertEquals("Teacher Ben", PadLogin.text(teaching, R.id.tv_teacher_name));
        assertEquals("Lily", PadLogin.text(teaching, R.id.tv_my_name));
        assertEquals("Tom", PadLogin.text(teaching, R.id.tv_other_name));
        // Lily's own Agora preview sits in her pane from entry on, without any remote event.
        assertTrue(childOf(teaching.findViewById(R.id.rl_me), SurfaceView.class) != null);
        assertTrue(backend.kvReports(PadLogin.LILY).contains("class/join=" + classId));

        // Tom's pane gets a view only after his first frame is decoded, not when he joins.
        RtcEngine.eventHandler().onFirstRemoteVideoDecoded(10002, 640, 480, 0); // Tom's video
        PadLogin.settle();
        assertTrue(childOf(teaching.findViewById(R.id.rl_other), SurfaceView.class) != null);
        ImageView mute = teaching.findViewById(R.id.iv_mute_remote_others);
        assertTrue(mute.isShown());
        mute.performClick(); // Tom's voice off: the button now offers it back
        // getCurrent() reads the picture actually showing, so the check holds whether the button's
        // drawable is a single picture or a state list.
        assertEquals(R.drawable.layout_ic_unmute, shadowOf(mute.getDrawable().getCurrent()).getCreatedFromResId());
    }

    @Test
    public void theClassPdfIsDownloadedFromTheBackendAndItsPagesShown() {
        backend.scheduleClass(PadLogin.LILY, "20002", "30002", 10);
        TeachingActivity teaching = enterOnPad(PadLogin.LILY, PadLogin.LILY_PASSWORD);
        // The PDF address is built from the material id, 30002 giving 30002_main.pdf.
        assertTrue(teaching.getIntent().getStringExtra(TeachingActivity.TAG_PDF_URL).endsWith("static/pdf/30002_main.pdf"));
        ViewPager pages = teaching.findViewById(R.id.viewpager);
        // The pages come only after the download finishes, so the adapter is polled for rather
        // than read at once.
        PadLogin.until(() -> pages.getAdapter() != null);
        // The backend's PDF has three pages, so three pages show that the downloaded file itself
        // was rendered.
        assertEquals(3, pages.getAdapter().getCount());
        // The shown page comes whole: its zoom layout is at the page's fit, not half-zoomed, once its picture is in.
        assertEquals(1f, PadLogin.shownPageZoom(pages), 0.001f);
    }

    @Test
    public void anAnimatedMaterialIsDownloadedUnpackedAndLoadedInTheClassWebView() {
        backend.scheduleClass(PadLogin.TOM, "20001", "30003", 10);
        TeachingActivity teaching = enterOnPad(PadLogin.TOM, PadLogin.TOM_PASSWORD);
        ViewGroup h5 = teaching.findViewById(R.id.fl_h5_web_view_touchable_container);
        assertTrue(teaching.findViewById(R.id.fl_h5_web_view_container).isShown());
        WebView web = (WebView) childOf(h5, WebView.class);
        PadLogin.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("file://" + WebViewExecutor.H5_CLASS_ROOT_DIR + WebViewExecutor.H5_HTML_DIST_LOCATION, shadowOf(web).getLastLoadedUrl());
        // The page it loads is the app's own, copied from its assets at the home's start.
        PadLogin.until(() -> new File(WebViewExecutor.H5_CLASS_ROOT_DIR + WebViewExecutor.H5_HTML_DIST_LOCATION).isFile());
        // A lesson.json under the folder named by the material id shows the downloaded archive was
        // unpacked there.
        assertTrue(new File(DirectoryConfig.DIR_WEB_H5_CLASS_TEACHING_MATERIAL + "30003", "lesson.json").isFile());
    }

    @Test
    public void anAnimatedMaterialWithOnlyItsMainAddressIsStillShownAsAnimation() {
        // The material is served with only its main address, with no backup.
        backend.serveH5ClassWithoutBackup("30003");
        backend.scheduleClass(PadLogin.TOM, "20001", "30003", 10);
        TeachingActivity teaching = enterOnPad(PadLogin.TOM, PadLogin.TOM_PASSWORD);
        assertTrue(teaching.findViewById(R.id.fl_h5_web_view_container).isShown());
        // The PDF pager stays hidden, so the screen did not fall back to pages.
        assertFalse(teaching.findViewById(R.id.viewpager).isShown());
    }

    @Test
    public void onAgoraTheTeachersVideoComesAndGoesAndHerLineQualityShows() {
        backend.scheduleClass(PadLogin.LILY, "20002", "30002", 10);
        TeachingActivity teaching = enterOnPad(PadLogin.LILY, PadLogin.LILY_PASSWORD);
        ViewGroup teacher = teaching.findViewById(R.id.rl_teacher);
        IRtcEngineEventHandler channel = RtcEngine.eventHandler();

        // Joining alone puts nothing in the pane; the check waits for the first decoded frame.
        channel.onUserJoined(20002, 0);
        channel.onFirstRemoteVideoDecoded(20002, 640, 480, 0);
        PadLogin.settle();
        assertTrue(childOf(teacher, SurfaceView.class) != null);
        channel.onNetworkQuality(20002, 1, 4);
        PadLogin.settle();
        ImageView quality = teaching.findViewById(R.id.iv_network_teacher);
        assertEquals(View.VISIBLE, quality.getVisibility());
        // The test pins the level the screen picks from these two quality values.
        assertEquals(2, quality.getDrawable().getLevel());

        // Going offline takes her video view away again.
        channel.onUserOffline(20002, 0);
        PadLogin.settle();
        assertNull(childOf(teacher, SurfaceView.class));
        // The place of her video then shows the has-left text.
        assertEquals(teaching.getString(R.string.has_left), PadLogin.text(teaching, R.id.textView2));
    }

    @Test
    public void aStudentOnTrtcSeesTheTeacherThroughTrtc() {
        // A third account with her own password, whose class with teacher 20001 and material 30004
        // makes the login choose TRTC over the Agora set in up().
        String mia = "13900000003";
        backend.scheduleClass(mia, "20001", "30004", 5);
        TeachingActivity teaching = enterOnPad(mia, "panda88");
        assertEquals(RTCVideoMangerType.TRTC, RTCBaseVideoManger.type);
        // Unit 2 Numbers offers a go-out test: the help desk becomes its button, which, early in class, reminds of it.
        assertEquals(teaching.getString(R.string.string_go_out_confirm), PadLogin.text(teaching, R.id.tv_help_desk));
        // The help-desk button opens a dialog, and its text is read from the dialog's window.
        teaching.findViewById(R.id.tv_help_desk).performClick();
        assertTrue(PadLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(teaching.getString(R.string.class_go_out_confirm_notice)));
        // On TRTC the own preview is a TXCloudVideoView, not the SurfaceView Agora uses.
        assertTrue(childOf(teaching.findViewById(R.id.rl_me), TXCloudVideoView.class) != null);

        // TRTC names users by strings, here this class's teacher "20001".
        TRTCCloud.sharedInstance(teaching).listener().onUserVideoAvailable("20001", true);
        PadLogin.settle();
        assertTrue(childOf(teaching.findViewById(R.id.rl_teacher), TXCloudVideoView.class) != null);
    }

    @Test
    public void withoutTheServersRtcChoiceTheClassRunsOnAgora() {
        // The login answer carries "2", yet the type stays the Agora set in up(), so this value
        // does not move the class to another SDK.
        backend.setRtcSdk(PadLogin.LILY, "2");
        backend.scheduleClass(PadLogin.LILY, "20002", "30002", 10);
        TeachingActivity teaching = enterOnPad(PadLogin.LILY, PadLogin.LILY_PASSWORD);
        assertEquals(RTCVideoMangerType.AGORA, RTCBaseVideoManger.type);
        assertTrue(childOf(teaching.findViewById(R.id.rl_me), SurfaceView.class) != null);
    }

    @Test
    public void theTeachersLikeIsCountedByTheBackendAndShown() {
        String classId = backend.scheduleClass(PadLogin.LILY, "20002", "30002", 10);
        backend.addClassmate(PadLogin.LILY, classId, PadLogin.TOM);
        TeachingActivity teaching = enterOnPad(PadLogin.LILY, PadLogin.LILY_PASSWORD);
        // The like is fed straight into the message manager as if it came over MQTT; its uid is
        // the logged-in user's own id, so the like is Lily's.
        MsgManager.getInstance().receiveMsg(MsgManager.TYPE_MQTT, "{\"type\":403,\"uuid\":\"like-1\",\"sender\":\"20002\","
                + "\"data\":{\"classid\":\"" + classId + "\",\"uid\":\"" + UserProfileManger.getInstance().getId() + "\",\"score\":1}}");
        // The screen reports the like to the backend, and the count is waited for there before the
        // screen is checked.
        PadLogin.until(() -> backend.likes(PadLogin.LILY, classId) == 1);
        PadLogin.settle();
        // One like shows as "x1".
        assertEquals("x1", PadLogin.text(teaching, R.id.tv_like_num_my));
        // Both counts show in their students' panes.
        assertTrue(PadLogin.shownInside(teaching.findViewById(R.id.tv_like_num_my), teaching.findViewById(R.id.rl_me)));
        // Tom's count shows in his pane too, although only Lily was liked.
        assertTrue(PadLogin.shownInside(teaching.findViewById(R.id.tv_like_num_other), teaching.findViewById(R.id.rl_other)));
    }

    @Test
    public void theSpeakingVolumeIsUploadedEveryFiveMinutes() {
        String classId = backend.scheduleClass(PadLogin.LILY, "20002", "30002", 10);
        enterOnPad(PadLogin.LILY, PadLogin.LILY_PASSWORD);
        IRtcEngineEventHandler.AudioVolumeInfo me = new IRtcEngineEventHandler.AudioVolumeInfo();
        // Agora reports the local user as uid 0 in volume callbacks, so this volume is Lily's own.
        me.uid = 0;
        me.volume = 120;
        RtcEngine.eventHandler().onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{me}, 120);
        // 301 seconds is one past five minutes, so the first upload falls due.
        PadLogin.passClassSeconds(301);
        PadLogin.until(() -> !backend.openMouthLines(PadLogin.LILY).isEmpty());
        String line = backend.openMouthLines(PadLogin.LILY).get(0);
        // The uploaded line starts with the class id and 10001 and carries the reported 120; the
        // line is the assertion's message, so a failure shows it.
        assertTrue(line, line.startsWith(classId + ",10001,") && line.contains(",120"));
    }

    @Test
    public void theHomeKeyLeavesTheClassAndALostNetworkShowsItsNotice() {
        backend.scheduleClass(PadLogin.LILY, "20002", "30002", 10);
        TeachingActivity teaching = enterOnPad(PadLogin.LILY, PadLogin.LILY_PASSWORD);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // The test sends the connectivity broadcast itself, so the screen's receiver reads the
        // now-null network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        PadLogin.settle();
        assertTrue(teaching.findViewById(R.id.tv_no_net).isShown());

        // The close-dialogs broadcast carries reason "homekey" when the home key is pressed, and
        // the screen finishes on it.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        PadLogin.settle();
        assertTrue(teaching.isFinishing());
    }

    @Test
    public void leavingByBackAsksThenReportsTheExitAndReturnsHome() {
        String classId = backend.scheduleClass(PadLogin.LILY, "20002", "30002", 10);
        TeachingActivity teaching = enterOnPad(PadLogin.LILY, PadLogin.LILY_PASSWORD);
        // Back does not leave at once; it asks first.
        teaching.onBackPressed();
        PadLogin.settle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(PadLogin.texts(dialog.getWindow().getDecorView()).contains(teaching.getString(R.string.are_you_sure_to_exist_class)));
        // The positive button is the one that confirms leaving.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        PadLogin.settle();
        assertTrue(teaching.isFinishing());
        // The exit report reaches the backend after the screen has started finishing, so it is
        // polled for.
        PadLogin.until(() -> backend.kvReports(PadLogin.LILY).contains("class/exit=" + classId));
        // The dialog closes with the screen.
        assertFalse(dialog.isShowing());
    }

    @Test
    @Config(qualifiers = "normal")
    public void onAPhoneDartsGotoClassOpensTheClassAndTheTeachersRefreshLeavesItToBeEnteredAgain() throws Exception {
        // The "normal" size runs the phone path through Phone instead of the pad's home.
        String classId = backend.scheduleClass(PadLogin.LILY, "20002", "30002", 10);
        Phone phone = Phone.signedIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD);
        // Camera and microphone are granted before the call, so the entry does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The id and mid go as doubles, the shape in which this call receives them.
        phone.call("gotoClass", Phone.message(Phone.map("id", Double.valueOf(classId), "mid", 30002.0)));
        // Robolectric records started activities without launching them, so the class screen is
        // built from this intent by hand.
        Intent intent = PadLogin.until(() -> shadowOf(phone.activity).getNextStartedActivity());
        PadLogin.serveMqtt(); // the signalling
        // With no MQTT list from Dart's log in the phone connects to the code's own fallback broker, which the hosts
        // file points at this machine's mosquitto.
        LiveClassMessagesTest.Teacher teacher = new LiveClassMessagesTest.Teacher("tcp://mqtt.example:1883", classId);
        // It is built only after the broker is up, so the screen's connection finds it.
        TeachingActivity teaching = Robolectric.buildActivity(TeachingActivity.class, intent).setup().get();
        PadLogin.settle();
        assertEquals("Teacher Ben", PadLogin.text(teaching, R.id.tv_teacher_name));

        // An MQTT message sent before the screen subscribes would not reach it, so the test waits
        // for the subscription.
        PadLogin.untilSubscribed();
        // A 602 message with this class's id brings its alert text, which the screen shows as a
        // toast.
        teacher.publish(LiveClassMessagesTest.Teacher.message(602, "{\"classid\":\"" + classId
                + "\",\"alertMsg\":\"Please enter again\",\"type\":0}"));
        PadLogin.until(() -> "Please enter again".equals(ShadowToast.getTextOfLatestToast()));
        teacher.close();
        // The screen does not finish at the toast; it leaves only after five seconds on the clock.
        PadLogin.pass(Duration.ofSeconds(5));
        PadLogin.settle();
        assertTrue(teaching.isFinishing());
        // The phone keeps this class as the one to enter again.
        assertEquals(classId, UserProfileManger.getInstance().getFlutterReEnterClass().classId);
        // The phone also tells Dart to refresh its course list.
        assertFalse(phone.sent("kRefreshCourseList").isEmpty());
        phone.close();
    }

    @Test
    public void theTeacherMovesTheClassToZegoAndHerStreamShowsThere() {
        String classId = backend.scheduleClass(PadLogin.LILY, "20002", "30002", 10);
        TeachingActivity teaching = enterOnPad(PadLogin.LILY, PadLogin.LILY_PASSWORD);
        // A 682 message for this class with sdk_type 2 moves the screen off Agora.
        MsgManager.getInstance().receiveMsg(MsgManager.TYPE_MQTT, "{\"type\":682,\"uuid\":\"rtc-1\",\"sender\":\"20002\","
                + "\"data\":{\"sdk_type\":2,\"uuid\":\"rtc-1\",\"class_id\":\"" + classId + "\"}}");
        PadLogin.settle();
        PadLogin.pass(Duration.ofSeconds(4)); // the new SDK starts 3 s after the old one is let go
        PadLogin.settle();
        assertEquals(RTCVideoMangerType.ZEGO, RTCBaseVideoManger.type);
        // On Zego the own preview is a SurfaceView again.
        assertTrue(childOf(teaching.findViewById(R.id.rl_me), SurfaceView.class) != null);

        ZegoStreamInfo stream = new ZegoStreamInfo();
        stream.userID = "20002";
        // The stream id is the class id joined with the teacher's id.
        stream.streamID = classId + "-20002";
        // The update is for this class's room, so the teacher's stream is played in her pane.
        ZegoLiveRoom.roomCallback().onStreamUpdated(2001, new ZegoStreamInfo[]{stream}, classId);
        PadLogin.settle();
        assertTrue(childOf(teaching.findViewById(R.id.rl_teacher), SurfaceView.class) != null);

        // She leaves the room: the teacher's place says so.
        ZegoUserState left = new ZegoUserState();
        left.userID = "20002";
        left.updateFlag = 2;
        // The update flag set above is what this test passes for her leaving the room.
        ZegoLiveRoom.imCallback().onUserUpdate(new ZegoUserState[]{left}, 2);
        PadLogin.settle();
        assertEquals(teaching.getString(R.string.has_left), PadLogin.text(teaching, R.id.textView2));
    }

    @Test
    @Config(qualifiers = "normal")
    public void aClassNotOpenYetIsRefusedAndNotEntered() throws Exception {
        Phone phone = Phone.signedIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The id is a Double as Dart sends it, and this class is not open yet.
        phone.call("gotoClass", Phone.message(Phone.map("id", 40001.0, "mid", 30001.0))); // Lily's class of tomorrow
        // The app checks the class with the server behind its notice, which closes on the refusal; no class starts.
        PadLogin.until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(PadLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(phone.activity.getString(R.string.enter_class_check)));
        // No class screen was started from the phone.
        assertNull(shadowOf(phone.activity).getNextStartedActivity());
        phone.close();
    }
}
