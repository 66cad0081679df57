package com.vellerel.landiclassplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vellerel.landiclassplatform.activity.HomeActivity;
import com.vellerel.landiclassplatform.activity.PlaybackClassActivity;
import com.vellerel.landiclassplatform.adapter.GalleryPagerAdapter;

import io.flutter.plugin.common.MethodCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.Backend;
import wendu.webviewjavascriptbridge.WVJBWebView;

/** The replay of a finished class: its recording comes from the backend and plays on the replay screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the board is checked by its pixels
public class PlaybackTest {

    private Backend backend;

    @Before
    public void up() {
        backend = Backend.start();
        // The host's decoder: the videos the backend serves are a file-type box and one byte per millisecond.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                (int) Math.max(0, new File(pathOf(source)).length() - 24), 0));
    }

    @After
    public void down() {
        backend.stop();
    }

    /**
     * Class 40002's recording: its teacher's, Lily's and Tom's videos start 120 s into the replay (the replay begins two
     * minutes before the class), 10 s long; 2 s into the class the teacher turns to page 2, at 3 s draws a red line.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void theReplayPlaysTheVideosAndRedrawsTheBoardInStepAndPausesAndSeeks() {
        backend.addClassmate(PadLogin.LILY, "40002", PadLogin.TOM); // a 1v2 class: Tom's video has its place too
        PlaybackClassActivity replay = openReplay();
        assertEquals(Collections.singletonList("Teacher Ben"), PadLogin.texts(replay.findViewById(R.id.tv_teacher_name)));
        assertEquals(Collections.singletonList("Lily"), PadLogin.texts(replay.findViewById(R.id.tv_my_name)));
        assertEquals(Collections.singletonList("Tom"), PadLogin.texts(replay.findViewById(R.id.tv_other_name)));
        ViewPager pdf = replay.findViewById(R.id.viewpager);
        assertEquals(3, pdf.getAdapter().getCount());
        // The first page comes whole: its zoom layout is at the page's fit once its picture is in.
        assertEquals(1f, PadLogin.shownPageZoom(pdf), 0.001f);
        View page = ((GalleryPagerAdapter) pdf.getAdapter()).getCurrentFragment().getView();
        assertEquals(PadLogin.shownPicture(page.findViewById(R.id.pagefragment_imageView)), PadLogin.bounds(page.findViewById(R.id.draw_line_view)));
        View teacher = replay.findViewById(R.id.video_teacher);
        assertFalse(teacher.isShown());

        assertEquals("30:00", PadLogin.text(replay, R.id.time)); // the replay's timeline, as long as its seek bar

        PadLogin.pass(Duration.ofSeconds(120));
        assertEquals("02:01", PadLogin.text(replay, R.id.time_current));
        assertTrue(teacher.isShown());
        assertTrue(playing(replay, R.id.video_teacher));
        assertTrue(playing(replay, R.id.video_me));
        assertTrue(playing(replay, R.id.video_other));
        assertEquals(0, pdf.getCurrentItem());

        PadLogin.pass(Duration.ofSeconds(3));
        assertEquals("02:04", PadLogin.text(replay, R.id.time_current));
        assertEquals(1, pdf.getCurrentItem());
        assertTrue(redOn(pdf));

        assertEquals(R.drawable.layout_ic_pause, shadowOf(((ImageView) replay.findViewById(R.id.pause)).getDrawable()).getCreatedFromResId());
        replay.findViewById(R.id.pause).performClick();
        PadLogin.pass(Duration.ofSeconds(3));
        assertEquals("02:04", PadLogin.text(replay, R.id.time_current));
        assertFalse(playing(replay, R.id.video_teacher));

        // Back to 01:30: before the videos and the page turn; playing on brings both back in step.
        SeekBar bar = replay.findViewById(R.id.media_progress);
        PadLogin.drag(bar, (bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                * 90f / bar.getMax()) / bar.getWidth());
        assertEquals(0, pdf.getCurrentItem());
        assertFalse(teacher.isShown());
        PadLogin.pass(Duration.ofSeconds(32));
        PadLogin.until(() -> "02:04".equals(PadLogin.text(replay, R.id.time_current)));
        assertTrue(playing(replay, R.id.video_teacher));
        assertEquals(1, pdf.getCurrentItem());
        assertTrue(redOn(pdf));
    }

    /** 5 s into class 40002 the teacher opened the Hello song, played it at 6 s, paused it at 8 s and closed it at 9 s. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void theReplayOpensPlaysPausesAndClosesTheTeachersVideoAsRecorded() {
        PlaybackClassActivity replay = openReplay();
        View video = replay.findViewById(R.id.frameLayout_video_play);
        PadLogin.pass(Duration.ofSeconds(120));
        PadLogin.until(() -> "02:07".equals(PadLogin.text(replay, R.id.time_current)));
        assertTrue(video.isShown());
        MediaPlayer player = findPlayer((View) field(replay, "mVideoView"));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        PadLogin.until(() -> "02:08".equals(PadLogin.text(replay, R.id.time_current)));
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        PadLogin.until(() -> "02:09".equals(PadLogin.text(replay, R.id.time_current)));
        assertFalse(video.isShown());
    }

    /** Opening the replay reports the recording watched, and the backend keeps it among the lesson's steps. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void theReplayReportsTheRecordingWatched() {
        assertFalse(backend.lessonSteps(PadLogin.TOM, "40004").contains("watch_lesson_rec_video"));
        openReplay(PadLogin.TOM, PadLogin.TOM_PASSWORD, "Unit 1 Animals");
        assertTrue(backend.lessonSteps(PadLogin.TOM, "40004").contains("watch_lesson_rec_video"));
    }

    /**
     * On a phone, Dart's finished-class row asks for the playback's cache state, and its replay button downloads the
     * recording (Dart is told the progress) and, once the row shows it cached, opens the replay.
     */
    @Test
    public void dartsReplayButtonDownloadsTheRecordingTellingDartItsProgressThenOpensTheReplay() throws Exception {
        Phone phone = Phone.signedIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD);
        // Dart's row of class 40002, as its own request for the finished classes gets it.
        String history = Phone.dartRequest(backend.baseUrl(), PadLogin.LILY, PadLogin.LILY_PASSWORD,
                "PcStudents/classHistory", "page=1&page_size=20");
        JsonObject row = null;
        for (JsonElement r : JsonParser.parseString(history).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonArray("result")) {
            if ("40002".equals(r.getAsJsonObject().get("id").getAsString())) {
                row = r.getAsJsonObject();
            }
        }
        assertEquals(Collections.singletonMap("cacheStatus", "0"),
                Phone.custom(phone.call("getReplayLoadCacheStatus", Phone.message(row)).value));

        row.addProperty("cacheStatus", "0");
        phone.call("replayBtnPress", Phone.message(row));
        List<Map<?, ?>> progress = new ArrayList<>();
        Phone.waitFor("the download to end", () -> {
            progress.clear();
            for (MethodCall call : phone.sent("kDownloadProgress")) {
                progress.add((Map<?, ?>) Phone.custom(call.arguments));
            }
            return !progress.isEmpty() && Double.valueOf(1.0).equals(progress.get(progress.size() - 1).get("progress"));
        });
        for (Map<?, ?> step : progress) {
            double done = (Double) step.get("progress");
            assertTrue(step + " lies outside 0..1", done >= 0 && done <= 1);
        }
        assertEquals("2", ((Map<?, ?>) progress.get(progress.size() - 1).get("item")).get("cacheStatus"));
        assertEquals(40002.0, ((Map<?, ?>) progress.get(0).get("item")).get("id"));
        assertEquals(Collections.singletonMap("cacheStatus", "2"),
                Phone.custom(phone.call("getReplayLoadCacheStatus", Phone.message(row)).value));

        Phone.idleFor(1);
        row.addProperty("cacheStatus", "2");
        phone.call("replayBtnPress", Phone.message(row));
        Intent intent = PadLogin.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(PlaybackClassActivity.class.getName(), intent.getComponent().getClassName());
        PlaybackClassActivity replay = Robolectric.buildActivity(PlaybackClassActivity.class, intent).setup().get();
        assertEquals(Collections.singletonList("Teacher Ben"), PadLogin.texts(replay.findViewById(R.id.tv_teacher_name)));
        assertEquals(3, ((ViewPager) replay.findViewById(R.id.viewpager)).getAdapter().getCount());
        phone.close();
    }

    /**
     * Class 40004 was taught with Unit 1 Animals's animated material: the replay shows it in its web view, and 4 s into
     * the class, when the teacher switched to the PDF, switches to the PDF.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void theReplayShowsTheAnimatedMaterialAndSwitchesToThePdfWhenTheTeacherDid() {
        PlaybackClassActivity replay = openReplay(PadLogin.TOM, PadLogin.TOM_PASSWORD, "Unit 1 Animals");
        View h5 = replay.findViewById(R.id.fl_h5_web_view_container);
        View pdf = replay.findViewById(R.id.viewpager);
        assertTrue(h5.isShown());
        assertFalse(pdf.isShown());
        WebView web = (WebView) field(replay, "h5WebView");
        assertTrue(web.isShown());
        PadLogin.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        String page = shadowOf(web).getLastLoadedUrl().substring("file://".length());
        PadLogin.until(() -> new File(page).isFile());
        // The material's page tells the app its resources are loaded; the replay then plays.
        ((WVJBWebView) shadowOf(web).getJavascriptInterface("WVJBNative")).onJsCall("AMClassResourceLoadFinished", null, "");
        PadLogin.pass(Duration.ofSeconds(123));
        assertEquals("02:03", PadLogin.text(replay, R.id.time_current));
        assertTrue(h5.isShown());
        PadLogin.pass(Duration.ofSeconds(2));
        assertFalse(h5.isShown());
        assertTrue(pdf.isShown());
    }

    private PlaybackClassActivity openReplay() {
        return openReplay(PadLogin.LILY, PadLogin.LILY_PASSWORD, "Unit 2 Colours");
    }

    /** The pad's schedule: the finished class's playback is downloaded, then opens the replay screen. */
    private PlaybackClassActivity openReplay(String mobile, String password, String title) {
        HomeActivity home = PadLogin.logIn(backend, mobile, password, true);
        home.findViewById(R.id.iv_enter_class).performClick();
        PadLogin.settle();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        PadLogin.pass(Duration.ofSeconds(1));
        playback(list, title).performClick();
        PadLogin.until(() -> PadLogin.texts(playback(list, title)).contains("查看录屏"));
        PadLogin.pass(Duration.ofSeconds(1));
        playback(list, title).performClick();
        Intent intent = PadLogin.until(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(PlaybackClassActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("SOURCE"));
        PlaybackClassActivity replay = Robolectric.buildActivity(PlaybackClassActivity.class, intent).setup().get();
        PadLogin.settle();
        return replay;
    }

    /** The playback button of the finished class of this title (an upcoming class may have the same title). */
    private static View playback(RecyclerView list, String title) {
        return PadLogin.until(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View button = list.getChildAt(i).findViewById(R.id.fcfv_playback);
                if (button != null && PadLogin.texts(list.getChildAt(i)).contains(title)) {
                    return button;
                }
            }
            return null;
        });
    }

    private static boolean playing(PlaybackClassActivity replay, int video) {
        return shadowOf(findPlayer(replay.findViewById(video))).getState() == ShadowMediaPlayer.State.STARTED;
    }

    /** The MediaPlayer under a video view (VideoPlayerIJK over the ijkplayer stand-in). */
    private static MediaPlayer findPlayer(View video) {
        Object ijk = field(video, "mMediaPlayer");
        return (MediaPlayer) field(ijk, "mediaPlayer");
    }

    /** Whether the shown PDF page, with its board, has red on it. */
    private static boolean redOn(ViewPager pdf) {
        // The pager scrolls to a turned page as frames are drawn; the page the pager is on is the one shown.
        View page = ((GalleryPagerAdapter) pdf.getAdapter()).getCurrentFragment().getView();
        Bitmap shot = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(shot));
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                if (shot.getPixel(x, y) == Color.RED) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String pathOf(DataSource source) {
        return (String) field(source, "dataSource");
    }

    private static Object field(Object of, String name) {
        try {
            for (Class<?> c = of.getClass(); c != null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getName().equals(name)) {
                        f.setAccessible(true);
                        return f.get(of);
                    }
                }
            }
            throw new NoSuchFieldException(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
