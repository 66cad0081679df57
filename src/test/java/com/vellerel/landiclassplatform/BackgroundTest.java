/*
 * Robolectric tests that drive the app's background behaviour against a local Backend, which is
 * started before each test and stopped after it. Pad tests log in through PadLogin, then advance
 * the main looper's clock or send system broadcasts. They check the dialogs shown, the event-bus
 * events, the started intents and the backend's records. Phone tests go through Phone and its
 * method calls instead. Several tests first reset process-wide statics (the badge counter, the
 * voice player singleton, the file provider's root cache and the external storage path), because
 * all tests share one JVM while that state lives in statics.
 */
package com.vellerel.landiclassplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellerel.landiclassplatform.activity.HomeActivity;
import com.vellerel.landiclassplatform.activity.PreviewPadActivity;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.dialog.ApplicationUpgradeDialog;
import com.vellerel.landiclassplatform.dialog.EyeProtectionDialog;
import com.vellerel.landiclassplatform.dialog.MedalSystemDialog;
import com.vellerel.landiclassplatform.event.EventHomePress;
import com.vellerel.landiclassplatform.event.EventNetChanged;
import com.vellerel.landiclassplatform.http.ApisInterface;
import com.vellerel.landiclassplatform.receiver.JPushUserReceiver;
import com.vellerel.landiclassplatform.service.VoicePlayService;
import com.vellerel.landiclassplatform.tool.music.VoicePlayerUtil;
import com.vellerel.landiclassplatform.utils.log.LogUnCaughtHandler;

import cn.jpush.android.api.JPushInterface;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import backend.Backend;
import de.greenrobot.event.EventBus;

/**
 * The app's background parts: push badge, crash log, log service, eye-protection timer, network and Home-key receivers,
 * self-update, audio service.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * A new server for every test, so a release or a tracked log set on one test's server is not
     * seen by the next.
     */
    private Backend backend;

    @Before
    public void up() {
        backend = Backend.start();
    }

    @After
    public void down() {
        // JUnit runs this whether the test passed or failed, so a failing test does not leave its
        // server running for the next one.
        backend.stop();
    }

    @Test
    public void receivedPushesCountOnTheIconBadgeUntilTheAppIsOpened() {
        // The badge counter is a static that survives from earlier tests in this JVM; the expected
        // count of 2 assumes it starts at zero.
        Phone.forgetProcessState();
        JPushUserReceiver.BADGER_NUM = 0;
        Application app = RuntimeEnvironment.getApplication();
        // The device's launcher takes badge counts (ShortcutBadger's default broadcast).
        ComponentName launcher = new ComponentName("fr.neamar.kiss", "fr.neamar.kiss.BadgeReceiver");
        // Registers a receiver whose filter matches the badge action, so the badge broadcast has a
        // target on this device.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher,
                new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        // Two notifications arrive before any screen opens; each one adds one to the count, so the
        // last badge broadcast carries 2.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
        // Broadcasts are delivered on the main looper, so the looper is drained before the count
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, lastBadgeCount());

        // Opening the app clears the badge, so the latest badge broadcast sent after start carries
        // 0.
        Phone phone = Phone.start();
        assertEquals(0, lastBadgeCount());
        phone.close();
    }

    /**
     * Returns the count in the most recent badge broadcast the application sent and ignores
     * earlier ones, so a later reset to 0 wins over an earlier 2. It fails if no badge broadcast
     * was sent at all or if the last one names another package. A broadcast without the count
     * extra yields -1, which fails any count assertion.
     */
    private static int lastBadgeCount() {
        List<Intent> counts = new ArrayList<>();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
                counts.add(sent);
            }
        }
        assertFalse("no badge count sent", counts.isEmpty());
        Intent last = counts.get(counts.size() - 1);
        assertEquals("com.vellerel.landiclassplatform", last.getStringExtra("badge_count_package_name"));
        return last.getIntExtra("badge_count", -1);
    }

    @Test
    public void aCrashIsWrittenToTheLogBeforeItIsHandedOn() throws Exception {
        Phone phone = Phone.start();
        // Robolectric makes a new Application per test in one JVM, and each one's start hooked the handler in again
        // over the last one's: the app's start hooks in once more over the handler a process has before it starts.
        List<Throwable> handedOn = Collections.synchronizedList(new ArrayList<>());
        // Installed as the handler the process had before the app's hook; it records each crash it
        // is handed.
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> handedOn.add(crash));
        // Called after that handler is set, so the app's handler wraps it rather than one left by
        // an earlier test.
        LogUnCaughtHandler.getInstance().init();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("wheel fell off");
        }, "crashing");
        crashing.start();
        // join returns only after the thread has died, which is after its uncaught-exception
        // handler has run.
        crashing.join();

        // Polled rather than read once, because the log file may be written after the crashing
        // thread has ended. Both the crash message and the app_crashed marker must be found.
        Phone.waitFor("crash in the log", () -> Phone.logFileWith("wheel fell off") != null
                && Phone.logFileWith("app_crashed") != null);
        // The crash still reaches the earlier handler after being logged, as checked by its
        // message.
        assertEquals("wheel fell off", handedOn.get(0).getMessage());
        phone.close();
    }


    @Test
    @Config(qualifiers = "xlarge-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured as drawn
    public void padEyeTimerAsksForARestAfterTheSetTimeWithItsWordsAndReadableButtonsAndRunsAgainOnceClosed() {
        HomeActivity home = PadLogin.logIn(backend, PadLogin.TOM, PadLogin.TOM_PASSWORD, true);
        // At 29 minutes the rest dialog must not be up yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertFalse(ShadowDialog.getLatestDialog() instanceof EyeProtectionDialog);

        // Another 1 min 2 s, plus the 1 s passed just below, brings the clock to about 30 min 3 s,
        // which is past a 30-minute timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1).plusSeconds(2));
        PadLogin.pass(Duration.ofSeconds(1));
        Dialog eye = PadLogin.shownDialog(EyeProtectionDialog.class);
        // The dialog's background image must have been loaded.
        assertNotNull(((ImageView) eye.findViewById(R.id.iv_bg)).getDrawable());
        assertTrue(PadLogin.texts(eye.getWindow().getDecorView()).contains(
                home.getString(R.string.lbl_dialog_rn_eye_protection_notice)));
        // For each button, the measured text width is compared with the width inside its padding,
        // and the laid-out text height with the inner height. A label that is cut off or wraps
        // onto a second line fails at this xlarge landscape size.
        for (int id : new int[]{R.id.tv_cancel, R.id.tv_know}) {
            TextView button = eye.findViewById(id);
            assertTrue(button.isShown());
            assertTrue(button.getText().toString(), button.getPaint().measureText(button.getText().toString())
                    <= button.getWidth() - button.getTotalPaddingLeft() - button.getTotalPaddingRight());
            assertEquals(1, button.getLineCount());
            assertTrue(button.getLayout().getHeight() <= button.getHeight() - button.getTotalPaddingTop() - button.getTotalPaddingBottom());
        }
        // Closing through tv_know dismisses the dialog and starts the timer again.
        eye.findViewById(R.id.tv_know).performClick();
        assertFalse(eye.isShowing());

        // 30 min 2 s after the close, the same dialog instance shows again, so the timer counts
        // from the close and does not fire only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30).plusSeconds(2));
        assertTrue(eye.isShowing());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void padHomeTellsTheClassScreensOfANetworkChangeOnceAndOfTheHomeKey() {
        HomeActivity home = PadLogin.logIn(backend, PadLogin.TOM, PadLogin.TOM_PASSWORD, true);
        // Registered on the default bus, so it receives the network and home-key events the home
        // screen posts.
        ClassScreen screen = new ClassScreen();
        EventBus.getDefault().register(screen);
        ConnectivityManager connectivity = home.getApplication().getSystemService(ConnectivityManager.class);
        // The connected network is kept so it can be restored after the disconnect.
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();

        // Two broadcasts are sent while disconnected and one after reconnecting. The expected list
        // holds one "net false" and one "net true", so a repeated state must not be posted twice.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        broadcast(home, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        broadcast(home, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        broadcast(home, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Other reasons to close the system dialogs are no Home press.
        broadcast(home, new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        // Only the homekey reason becomes a home event.
        broadcast(home, new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));

        // Events are recorded in the order they are posted, so the order is checked as well as the
        // content.
        assertEquals(java.util.Arrays.asList("net false", "net true", "home"), screen.heard);
    }

    /**
     * Sends the broadcast from the activity and settles the queue, so any resulting event is on
     * the list before the next broadcast is sent.
     */
    private static void broadcast(HomeActivity home, Intent intent) {
        home.sendBroadcast(intent);
        PadLogin.settle(); // a late reply's layout holds the main queue behind its barrier until a frame passes
    }

    /** What a class screen hears on the app's event bus. */
    public static final class ClassScreen {
        /**
         * Event labels in order of arrival. The bus finds the public onEvent methods by name and
         * parameter type.
         */
        final List<String> heard = new ArrayList<>();

        public void onEvent(EventNetChanged event) {
            heard.add("net " + event.isNetworkConnected);
        }

        public void onEvent(EventHomePress event) {
            heard.add("home");
        }
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void padUpdateDownloadsTheNewPackageAndOpensTheInstaller() throws Exception {
        // Published before login, so the update check made at login finds version 1.7.0 (code 641)
        // and its release note.
        backend.release("19", 641, "1.7.0", "Faster class loading");
        Application app = RuntimeEnvironment.getApplication();
        // Install requests are allowed up front, so this test goes straight to the installer; the
        // phone test covers the grant question.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        HomeActivity home = PadLogin.logIn(backend, PadLogin.TOM, PadLogin.TOM_PASSWORD, true);
        sameExternalStorageAsTheFirstTest();

        Dialog upgrade = PadLogin.shownDialog(ApplicationUpgradeDialog.class);
        assertTrue(PadLogin.texts(upgrade.getWindow().getDecorView()).contains("Faster class loading"));
        upgrade.findViewById(R.id.tv_upgrade).performClick();

        // The installer gets a content URI from the app's file provider together with a read
        // grant, because it cannot open the app's file path directly.
        Intent install = PadLogin.nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.vellerel.landiclassplatform.fileProvider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The URI names the package the server published (the provider's external root is the storage).
        File named = new File(android.os.Environment.getExternalStorageDirectory(),
                install.getData().getPath().substring("/external/".length()));
        // The saved package's first zip entry is its manifest, and its text must carry version
        // code 641, the code of the published release.
        try (ZipInputStream apk = new ZipInputStream(new java.io.FileInputStream(named))) {
            assertEquals("AndroidManifest.xml", apk.getNextEntry().getName());
            String manifest = new String(apk.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(manifest, manifest.contains("android:versionCode=\"641\""));
        }
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void aMedalsIntroductionPlaysItsVoiceUntilTheChildLeavesIt() {
        // Clears the player singleton so that no player from an earlier test in this JVM is
        // reused.
        Phone.setStatic(VoicePlayerUtil.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = PadLogin.logIn(backend, PadLogin.TOM, PadLogin.TOM_PASSWORD, true);
        home.findViewById(R.id.iv_medal_system_home_treasure_house).performClick();
        // Waits until the medal dialog fragment, looked up by an empty tag, has created its
        // dialog, then takes that dialog's root view.
        View book = PadLogin.until(() -> {
            MedalSystemDialog dialog = (MedalSystemDialog) home.getSupportFragmentManager().findFragmentByTag("");
            return dialog == null || dialog.getDialog() == null ? null : dialog.getDialog().getWindow().getDecorView();
        });
        PadLogin.settle();

        // The child picks the class medal on the wheel and opens its introduction.
        shownView(book, R.id.iv_medal_class).performClick();
        PadLogin.settle();
        shownView(book, R.id.iv_introduce).performClick();
        // While the introduction is open, the introduce button shows the back icon; getCurrent
        // gives the drawable for the button's present state.
        assertEquals(R.drawable.icon_medal_system_introduce_back,
                shadowOf(((ImageView) shownView(book, R.id.iv_introduce)).getDrawable().getCurrent()).getCreatedFromResId());
        // Opening the introduction starts the voice service with the PLAY flag and a voice URL
        // under the backend's static/medal/ path.
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(VoicePlayService.PLAY, play.getIntExtra(VoicePlayService.PLAY_FLAG, 0));
        String voice = play.getStringExtra(VoicePlayService.DATASOURCE);
        assertTrue(voice, voice.startsWith(backend.baseUrl() + "static/medal/"));
        // What the device's decoder finds in the file the address serves.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(wavMillis(voice), 0));
        // The service is built from the same intent with start id 1; the stop request that follows
        // is delivered with id 2.
        ServiceController<VoicePlayService> service = Robolectric.buildService(VoicePlayService.class, play).create().startCommand(0, 1);
        // 100 ms on the main looper lets the player prepare and start before the playing state is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(VoicePlayService.isPlaying());

        // Back from the introduction: the voice is released and the service ends.
        shownView(book, R.id.iv_introduce).performClick();
        // The next started-service intent, sent by the second click, is delivered to the same
        // service instance.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertFalse(VoicePlayService.isPlaying());
        // The service must have stopped itself; it was not stopped from outside.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /**
     * Returns the first shown view with this id in a depth-first walk, skipping hidden views that
     * have the same id. Fails if no shown view has it.
     */
    private static View shownView(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        assertFalse("no shown view " + id, found.isEmpty());
        return found.get(0);
    }

    private static void collect(View view, int id, List<View> found) {
        // isShown also checks every ancestor, so returning here skips the whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** The length of the WAV at this address (16-bit mono PCM at the rate its header gives). */
    private static int wavMillis(String url) {
        // Reads only the 44-byte canonical header: offset 24 holds the sample rate and offset 40
        // the data size in bytes, both little-endian. At 2 bytes per sample, 88200 data bytes at
        // 44100 Hz give 44100 samples, which is 1000 ms.
        try (InputStream in = new java.net.URL(url).openStream()) {
            java.nio.ByteBuffer header = java.nio.ByteBuffer.wrap(in.readNBytes(44)).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            // The 1000L widens the product to long before the division, so large data sizes do not
            // overflow int.
            return (int) (header.getInt(40) / 2 * 1000L / header.getInt(24));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void anOpenPreviewSendsItsHeartbeatToTheLogServiceEveryTenSeconds() {
        // Lily is logged in, so the logs must carry her uid, 10001.
        HomeActivity home = PadLogin.logIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD, true);
        home.findViewById(R.id.fcfv_learning_material).performClick();
        // Builds the preview screen from the intent the learning-material tile started.
        Robolectric.buildActivity(PreviewPadActivity.class, PadLogin.nextStarted(home)).setup();
        PadLogin.settle();

        // 21 seconds allows at least two ten-second heartbeats, checked below as two or more logs.
        PadLogin.pass(Duration.ofSeconds(21));
        PadLogin.settle();
        List<Map<String, String>> logs = backend.trackedLogs();
        assertTrue(logs.toString(), logs.size() >= 2);
        // The first tracked log must have the expected uid, scene prefix and data content.
        Map<String, String> log = logs.get(0);
        assertEquals("10001", log.get("uid"));
        assertTrue(log.toString(), log.get("scene").startsWith("04"));
        assertTrue(log.toString(), log.get("data").contains("40001"));
    }

    @Test
    public void phoneUpdateAsksForTheInstallGrantThenInstallsTheDownloadedPackage() throws Exception {
        // Points the API client at this test's backend before the phone app starts.
        ApisInterface.ApiBaseUrlConfig.setURL(backend.baseUrl());
        Phone phone = Phone.start();
        sameExternalStorageAsTheFirstTest();
        // Asks for the update check directly; the update offer appears as a MaterialDialog.
        phone.call("kCheckUpdate", null);
        Phone.waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // Downloaded; this phone may not install packages from the app yet: it asks, and the settings page grants it.
        Phone.waitFor("install grant question", () -> Phone.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("未知应用安装权限"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Accepting opens the system settings page for unknown app sources.
        Intent settings = shadowOf(phone.activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // The grant is set before the settings result comes back, as it would be once the user
        // turns it on there.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // The OK result resumes the update flow, which then starts the installer.
        shadowOf(phone.activity).receiveResult(settings, android.app.Activity.RESULT_OK, null);

        Intent install = shadowOf(phone.activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File named = new File(android.os.Environment.getExternalStorageDirectory(),
                install.getData().getPath().substring("/external/".length()));
        try (ZipInputStream apk = new ZipInputStream(new java.io.FileInputStream(named))) {
            apk.getNextEntry();
            // The package saved by the phone flow must carry version code 650.
            assertTrue(new String(apk.readAllBytes(), StandardCharsets.UTF_8).contains("android:versionCode=\"650\""));
        }
        phone.close();
    }

    /**
     * The app keeps its download folder in a static (DirectoryConfig) from the JVM's first test, while Robolectric gives
     * each test its own external storage: this test's storage is put where that folder is, as in one process on a
     * device, and the file provider's cached roots are dropped.
     */
    private static void sameExternalStorageAsTheFirstTest() throws ReflectiveOperationException {
        // For a download folder such as /x/ext/Android/data/pkg/download, the storage root becomes
        // /x/ext. A folder without /Android/data/ makes indexOf return -1, and substring then
        // throws.
        String download = DirectoryConfig.DIR_DOWNLOAD;
        ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get(download.substring(0, download.indexOf("/Android/data/"))));
        // FileProvider keeps its parsed roots per authority in the static sCache. Clearing it
        // makes the next URI use the new storage root.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }
}
