/*
 * Drives the app's material previews, the preview video player and the micro class under
 * Robolectric against a local Backend that each test starts fresh. Pad tests log in through
 * PadLogin and tap into the class schedule. Phone tests sign in through Phone and send calls named
 * as the Dart side's. Each test then taps views and checks what is shown, which Activity or
 * service Intent was started, and which lesson steps the backend stored. The helpers have an
 * order: playable must run before playback starts, and part only works once its tab has been
 * opened.
 */
package com.vellerel.landiclassplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerel.landiclassplatform.activity.HomeActivity;
import com.vellerel.landiclassplatform.activity.MicroClassActivity;
import com.vellerel.landiclassplatform.activity.MicroClassMobileActivity;
import com.vellerel.landiclassplatform.activity.PreviewMobileActivity;
import com.vellerel.landiclassplatform.activity.PreviewPadActivity;
import com.vellerel.landiclassplatform.activity.PreviewVideoActivity;
import com.vellerel.landiclassplatform.service.VoicePlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import backend.Backend;

/** Material previews (pad and phone), the preview video, the old PDF preview and the micro class. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /**
     * Started in up and stopped in down, so every test talks to its own backend.
     */
    private Backend backend;
    /**
     * Set only by phone tests and null in pad tests, which is why down checks it before closing
     * it.
     */
    private Phone phone;

    @Before
    public void up() {
        backend = Backend.start();
    }

    @After
    public void down() {
        if (phone != null) {
            phone.close();
        }
        backend.stop();
    }

    /** Android's media player (the ijkplayer stand-in's and the audio service's) knows a served file's length. */
    private static void playable(String url) throws Exception {
        // Reads the served file's Content-Length and gives the player that minus 24 as its length
        // in ms. A 3024-byte file gives 3000 ms, which the player shows as 00:03. Each test
        // registers this before the tap or start that begins playback.
        long bytes = new URL(url).openConnection().getContentLengthLong();
        // The backend's media files are a 24-byte header and one byte per millisecond.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo((int) bytes - 24, 0));
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if no
        // such view is under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view of the preview's part under this tag, once it was opened. */
    private static View part(Activity preview, String tag) {
        // findFragmentByTag returns null until the tab under that tag has been clicked and
        // settled, so calling this earlier throws NullPointerException on getView.
        return ((androidx.fragment.app.FragmentActivity) preview).getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The phone's Dart side asks for the preview of a material with this PDF and no videos, as from a class. */
    private void phonePreviewCall(String classId, String mid, String source, String pdf) throws Exception {
        // The phone is kept in the field so that down closes it even when an assertion fails.
        phone = Phone.signedIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD);
        phone.call("gotoPreviewWithVideos", Phone.message(Phone.map("classId", classId, "mid", mid, "source", source,
                "pdf", Phone.map("path", pdf), "videos", new ArrayList<>())));
    }

    /** The phone's Dart side opens the preview of a lesson's material. */
    private Activity phonePreview(String classId, String mid, String source) throws Exception {
        // The PDF path follows static/pdf/<mid>_main.pdf, so mid 30001 gives
        // static/pdf/30001_main.pdf.
        phonePreviewCall(classId, mid, source, "static/pdf/" + mid + "_main.pdf");
        // The start may come after the call returns, so the Intent is awaited through
        // PadLogin.until rather than read once.
        Intent intent = PadLogin.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(PreviewMobileActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the start, so AppStart.start builds the Activity from the
        // recorded Intent.
        Activity preview = AppStart.start(intent);
        PadLogin.settle();
        return preview;
    }

    /** The pad's schedule opens the preview of the upcoming class's material. */
    private Intent padPreview() {
        // Logs in on the pad, opens the class list and taps the learning-material button on the
        // Unit 1 Hello row.
        HomeActivity home = PadLogin.logIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD, true);
        home.findViewById(R.id.iv_enter_class).performClick();
        PadLogin.settle();
        PadLogin.row(home.findViewById(R.id.recycler_view), "Unit 1 Hello").findViewById(R.id.fcfv_learning_material).performClick();
        // Returns the Intent without starting it, so a caller may start the same preview twice, as
        // the guide test does.
        Intent intent = PadLogin.nextStarted(home);
        assertEquals(PreviewPadActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void padPreviewShowsTheGoalsAndTheBookPagesPlaysAVoiceOpensAVideoAndSavesThatItWasRead() {
        Activity preview = AppStart.start(padPreview());
        PadLogin.settle();
        assertTrue(PadLogin.texts(preview.findViewById(R.id.preview_container)).containsAll(Arrays.asList("hello", "goodbye")));
        assertTrue(PadLogin.shownWithPicture(preview.findViewById(R.id.iv_label))); // the first word's label
        // A tab's content has the preview box beside the tabs.
        View box = preview.findViewById(R.id.rl_preview_out);
        View content = preview.findViewById(R.id.preview_container);
        assertTrue(PadLogin.shownInside(content, box));
        // The content fills the box less the width of nsv: a 1000 px box beside a 200 px nsv
        // leaves 800 px.
        assertEquals(box.getWidth() - preview.findViewById(R.id.nsv).getWidth(), content.getWidth());

        // The e-book is downloaded from the backend and its pages counted by the PDF reader.
        preview.findViewById(R.id.iv_item_e_material).performClick();
        PadLogin.settle();
        // The page count comes from the downloaded PDF, so the label reads 1/3 only after download
        // and parsing, and until polls for it.
        PadLogin.until(() -> "1/3".equals(text(part(preview, "PREVIEW_E_MATERIAL"), R.id.tv_page)));
        // Its first page shows in the preview box, and a swipe turns to the next.
        PadLogin.settle();
        ViewGroup reader = (ViewGroup) ((ViewGroup) preview.findViewById(R.id.frame_layout_e_material)).getChildAt(0);
        assertTrue(PadLogin.shownWithPicture(reader.getChildAt(0)));
        assertTrue(PadLogin.shownInside(reader.getChildAt(0), box));
        // A drag across a tenth of the reader turns one page, moving the label from 1/3 to 2/3.
        PadLogin.drag(reader, 0.1f);
        assertEquals("2/3", text(part(preview, "PREVIEW_E_MATERIAL"), R.id.tv_page));
        ImageView book = preview.findViewById(R.id.iv_item_e_material);
        // Only the chosen tab changes state: the e-book icon shows its on drawable, while the
        // preview-content icon's level is 0.
        assertEquals(R.drawable.layout_preview_tab_e_material_on, shadowOf(book.getDrawable().getCurrent()).getCreatedFromResId());
        assertEquals(0, ((ImageView) preview.findViewById(R.id.iv_item_preview_content)).getDrawable().getLevel());

        preview.findViewById(R.id.iv_item_audio_content).performClick();
        PadLogin.settle();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the app's own at its start
        // Clearing the services after settle and before the tap leaves this voice's start as the
        // next recorded service.
        View voice = ((RecyclerView) part(preview, "PREVIEW_AUDIO_CONTENT").findViewById(R.id.recycler_view)).getChildAt(0)
                .findViewById(R.id.iv_audio);
        assertTrue(PadLogin.shownWithPicture(voice));
        voice.performClick();
        // The voice URL is the backend base plus static/voice/<id>.mp3; the first row here has id
        // 52001.
        assertEquals(backend.baseUrl() + "static/voice/52001.mp3", shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getStringExtra(VoicePlayService.DATASOURCE));

        preview.findViewById(R.id.iv_item_video_content).performClick();
        PadLogin.settle();
        RecyclerView videos = part(preview, "PREVIEW_VIDEO_CONTENT").findViewById(R.id.recycler_view);
        PadLogin.pass(Duration.ofSeconds(1)); // the list drops a tap within a second of uptime
        assertTrue(PadLogin.shownWithPicture(videos.getChildAt(1).findViewById(R.id.iv_video)));
        // Taps the second row (index 1). Its Intent carries the URL the backend gives for video
        // 50002.
        videos.getChildAt(1).performClick();
        Intent video = PadLogin.nextStarted(preview);
        assertEquals(PreviewVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(backend.materialVideoUrl("50002"), video.getStringExtra(PreviewVideoActivity.INTENT_VIDE_URL));

        // A second on the preview counts as read: the class's preview step is stored.
        PadLogin.until(() -> backend.lessonSteps(PadLogin.LILY, "40001").contains("old_preview"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void padPreviewGuideShowsUntilTheChildSaysDone() {
        Intent intent = padPreview();
        Activity preview = AppStart.start(intent);
        PadLogin.settle();
        // The guide on first open shows the preview-content guide text over a visible mask.
        View guide = preview.findViewById(R.id.pgv_preview_content);
        assertTrue(preview.findViewById(R.id.mask_frameLayout).isShown());
        assertTrue(PadLogin.texts(guide).contains(preview.getString(R.string.string_preview_guide_preview_content)));
        // The guide's operate button hides the mask at once, with no settle needed.
        guide.findViewById(R.id.tv_operate).performClick();
        assertFalse(preview.findViewById(R.id.mask_frameLayout).isShown());

        // A second Activity from the same Intent shows no mask, so the dismissal is stored beyond
        // the first instance.
        Activity again = AppStart.start(intent);
        PadLogin.settle();
        assertFalse(again.findViewById(R.id.mask_frameLayout).isShown());
    }

    @Test
    public void phonePreviewOfAMakeUpLessonShowsTheClassMaterialPlaysItsSongAndIsStored() throws Exception {
        // Class 46001 with source 2 is the make-up lesson. Regular class 40001 is opened with
        // source 1 elsewhere here.
        Activity preview = phonePreview("46001", "30002", "2");
        // Opening the make-up lesson's preview is saved at once (saveMakeUpEvents).
        PadLogin.until(() -> backend.lessonSteps(PadLogin.LILY, "46001").contains("old_preview"));

        // The class-material tab must download and count its PDF before the label reads 1/3.
        preview.findViewById(R.id.fl_item_class_material).performClick();
        PadLogin.settle();
        PadLogin.until(() -> "1/3".equals(text(part(preview, "PREVIEW_CLASS_MATERIAL"), R.id.tv_page)));

        preview.findViewById(R.id.fl_item_audio_content).performClick();
        PadLogin.settle();
        RecyclerView voices = part(preview, "PREVIEW_AUDIO_CONTENT").findViewById(R.id.recycler_view);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the app's own at its start
        assertTrue(PadLogin.shownWithPicture(voices.getChildAt(0).findViewById(R.id.iv_audio)));
        assertTrue(PadLogin.shownWithPicture(voices.getChildAt(0).findViewById(R.id.iv_audio_status)));
        // The status icon is tapped, not the picture. It starts VoicePlayService with the PLAY
        // flag and the 52003 voice URL.
        voices.getChildAt(0).findViewById(R.id.iv_audio_status).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VoicePlayService.class.getName(), play.getComponent().getClassName());
        assertEquals(VoicePlayService.PLAY, play.getIntExtra(VoicePlayService.PLAY_FLAG, 0));
        assertEquals(backend.baseUrl() + "static/voice/52003.mp3", play.getStringExtra(VoicePlayService.DATASOURCE));
    }

    @Test
    public void aPreviewWithoutFilesOrMaterialOpensNothing() throws Exception {
        // An empty pdf path together with an empty video list starts no Activity at all.
        phonePreviewCall("40001", "30001", "1", "");
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The backend has no preview of this material.
        phone.call("gotoPreviewWithVideos", Phone.message(Phone.map("classId", "40003", "mid", "30003", "source", "1",
                "pdf", Phone.map("path", "static/pdf/30003_main.pdf"), "videos", new ArrayList<>())));
        // The failure toast follows the backend's answer, so it is polled for; still no Activity
        // follows.
        PadLogin.until(() -> "数据加载失败请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void previewVideoPlaysPausesSeeksAndFinishes() throws Exception {
        Activity preview = phonePreview("40001", "30001", "1");
        preview.findViewById(R.id.fl_item_video_content).performClick();
        PadLogin.settle();
        RecyclerView videos = part(preview, "PREVIEW_VIDEO_CONTENT").findViewById(R.id.recycler_view);
        // The first video row opens PreviewVideoActivity; its URL is made playable before that
        // Activity starts.
        videos.getChildAt(0).performClick();
        Intent intent = PadLogin.nextStarted(preview);
        playable(intent.getStringExtra(PreviewVideoActivity.INTENT_VIDE_URL));
        Activity player = AppStart.start(intent);
        PadLogin.settle();
        // Length in ms is the Content-Length minus 24, shown in whole seconds; the clock starts at
        // zero.
        assertEquals("00:00/00:03", text(player.getWindow().getDecorView(), R.id.tv_time));
        // Playback begins by itself, so the centre play button stays hidden.
        assertFalse(player.findViewById(R.id.iv_play_center).isShown());

        // The small button pauses at about 1.5 s. The following five seconds change nothing, so
        // the clock still reads 00:01 and the centre button shows.
        PadLogin.pass(Duration.ofMillis(1500));
        player.findViewById(R.id.iv_play_small).performClick();
        assertTrue(player.findViewById(R.id.iv_play_center).isShown());
        PadLogin.pass(Duration.ofSeconds(5));
        assertEquals("00:01/00:03", text(player.getWindow().getDecorView(), R.id.tv_time));

        // Dragged to two thirds: the video goes on from second 2.
        SeekBar seekBar = player.findViewById(R.id.seek_bar);
        // The drag both seeks and resumes: 500 ms later the clock reads 00:02 and the centre
        // button is hidden again.
        PadLogin.drag(seekBar, 0.7f);
        PadLogin.pass(Duration.ofMillis(500));
        assertEquals("00:02/00:03", text(player.getWindow().getDecorView(), R.id.tv_time));
        assertFalse(player.findViewById(R.id.iv_play_center).isShown());

        // Two more seconds run past the end, so progress reaches the bar's 100 and the centre
        // button returns.
        PadLogin.pass(Duration.ofSeconds(2));
        assertEquals(100, seekBar.getProgress());
        assertTrue(player.findViewById(R.id.iv_play_center).isShown());

        player.findViewById(R.id.iv_back).performClick();
        assertTrue(player.isFinishing());
        assertEquals(PreviewVideoActivity.RESULT_CODE, shadowOf(player).getResultCode());
        // After playback completes, the returned position is 0, not the last played millisecond.
        assertEquals(0, shadowOf(player).getResultIntent().getIntExtra(PreviewVideoActivity.INTENT_VIDEO_POSITION, -1));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void padMicroClassShowsTheLessonPlaysItsVideoAndIsSavedWhenWatched() throws Exception {
        // Same entry as padPreview, but through the micro-class button on the Unit 1 Hello row.
        HomeActivity home = PadLogin.logIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD, true);
        home.findViewById(R.id.iv_enter_class).performClick();
        PadLogin.settle();
        PadLogin.row(home.findViewById(R.id.recycler_view), "Unit 1 Hello").findViewById(R.id.fcfv_micro_class).performClick();
        Intent intent = PadLogin.nextStarted(home);
        assertEquals(MicroClassActivity.class.getName(), intent.getComponent().getClassName());
        Activity micro = AppStart.start(intent);
        PadLogin.settle();
        assertEquals("Say hello", PadLogin.text(micro, R.id.tv_title));
        assertEquals("Lily meets her new friends and says hello.", PadLogin.text(micro, R.id.tv_content));

        // Registered before the tap that starts playback; the 3 s length gives 00:00/00:03.
        playable(backend.baseUrl() + "static/micro/30001.mp4");
        micro.findViewById(R.id.iv_play_center).performClick();
        PadLogin.settle();
        assertEquals("00:00/00:03", PadLogin.text(micro, R.id.tv_time));
        // Four seconds outlast the 3 s video, so the centre play button shows again.
        PadLogin.pass(Duration.ofSeconds(4));
        assertTrue(micro.findViewById(R.id.iv_play_center).isShown());

        // Eight minutes on the micro class count as watched.
        assertFalse(backend.lessonSteps(PadLogin.LILY, "40001").contains("micro_lesson"));
        PadLogin.pass(Duration.ofSeconds(480));
        PadLogin.until(() -> backend.lessonSteps(PadLogin.LILY, "40001").contains("micro_lesson"));
    }

    @Test
    public void phoneMicroClassOfAMakeUpLessonPlaysItsVideoAndTellsDartWhenWatched() throws Exception {
        phone = Phone.signedIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD);
        phone.call("gotoMicroClass", Phone.message(Phone.map("mid", "30002", "classId", "46001", "source", "2")));
        // The started Activity is read once, right after the call, unlike phonePreview, which
        // waits for it.
        Activity micro = AppStart.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        PadLogin.settle();
        assertEquals("Colours around us", PadLogin.text(micro, R.id.tv_title));

        playable(backend.baseUrl() + "static/micro/30002.mp4");
        micro.findViewById(R.id.iv_play_small).performClick();
        PadLogin.settle();
        assertEquals("00:00/00:04", PadLogin.text(micro, R.id.tv_time));
        // A 4 s video after 2.5 s of play shows whole seconds only, so the clock reads 00:02.
        PadLogin.pass(Duration.ofMillis(2500));
        assertEquals("00:02/00:04", PadLogin.text(micro, R.id.tv_time));

        // Watched for eight minutes: the make-up lesson's step is stored and Dart hears of it (its preview is still open).
        PadLogin.pass(Duration.ofSeconds(480));
        // Waits for the status message to Dart. Exactly one step, micro_lesson, is then stored for
        // 46001, because this test never opens the preview.
        PadLogin.until(() -> !phone.sent("kCourseStatusChange").isEmpty());
        assertEquals(Collections.singleton("micro_lesson"), backend.lessonSteps(PadLogin.LILY, "46001"));
        // Dart receives classId 46001 with type 1 and finalStatus 0.
        assertEquals(Phone.map("classId", "46001", "type", "1", "finalStatus", "0"),
                Phone.custom(phone.sent("kCourseStatusChange").get(0).arguments));
    }

    @Test
    public void aMaterialWithoutMicroClassShowsThatItsDataFailed() throws Exception {
        phone = Phone.signedIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD);
        // Material 30003 has no micro class on the backend, so loading ends in the failure toast.
        phone.call("gotoMicroClass", Phone.message(Phone.map("mid", "30003", "classId", "40003", "source", "1")));
        Activity micro = AppStart.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        PadLogin.settle();
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
        // With no data loaded, tapping play leaves the cover showing.
        micro.findViewById(R.id.iv_play_small).performClick();
        assertTrue(micro.findViewById(R.id.iv_cover).isShown());
    }
}
