/*
 * Checks, under Robolectric, how the app answers start-up calls on its channel against a local
 * test backend. Each test starts a fresh backend and a signed-in phone, calls one method name, and
 * then polls until the effect shows up. The effects checked are profile settings, an update
 * dialog, a reply holding the home picture, or a log upload the backend received. The backend and
 * phone are built before each test and closed after it.
 */
package com.vellerel.landiclassplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.utils.UserProfileManger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Clock;
import java.time.Duration;
import java.util.Map;

import backend.Backend;

/** Job: start-up config, update check, home picture and logs asked for on the channel (MainModule, CommonModule). */
@RunWith(RobolectricTestRunner.class)
public class FlutterStartupConfigTest {

    private Backend backend;
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        phone = Phone.signedIn(backend, "13800000001", "abc123");
    }

    @After
    public void tearDown() {
        phone.close();
        backend.stop();
    }

    @Test
    public void mainConfigTakesServerTimeAndSettings() {
        // The server clock runs one hour ahead, so the profile's time offset should come out near
        // 3,600,000 ms; the check below allows 5,000 ms of drift.
        backend.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofHours(1)));

        phone.call("kMainConfig", null);

        UserProfileManger profile = UserProfileManger.getInstance();
        // All four conditions must hold in the same poll, including the app version the phone
        // reported to the backend for this student.
        Phone.waitFor("config", () -> profile.getLateTimeLimit() == 300 && profile.getMqttHeartBeatInterval() == 10
                && Math.abs(profile.getTimeOffset() - 3_600_000L) < 5_000
                && "1.6.9.5".equals(backend.student("13800000001").version));
    }

    @Test
    public void checkUpdateShowsTheNewerRelease() {
        phone.call("kCheckUpdate", null);

        // The dialog appears asynchronously, so the test polls for it before reading it.
        Phone.waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Phone.texts(dialog.getWindow().getDecorView()).contains("版本号：1.7.0\n更新内容：\n新增绘本跟读"));
    }

    /**
     * Native graphics mode makes BitmapFactory decode the real PNG bytes, so the width check tests
     * the actual picture.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appRouteConfigAnswersTheSavedHomePicture() {
        Phone.Reply reply = phone.call("getAppRouteConfig", null);

        Phone.waitFor("home picture", reply::answered);
        // The reply's value is unwrapped by Phone.custom into the map that carries the picture's
        // text and its Base64 PNG.
        Map<?, ?> custom = (Map<?, ?>) Phone.custom(reply.value);
        assertEquals("班主任微信：vellerel01", custom.get("homePageImageContent"));
        byte[] png = Base64.decode((String) custom.get("base64ImageFromLocal"), Base64.DEFAULT);
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Integer division gives 750 / 16 = 46 pixels as the expected width.
        assertEquals(750 / 16, picture.getWidth());
        // The picture must also be saved to disk, which is what the server-less call below answers
        // from.
        assertTrue(new File(DirectoryConfig.DIR_HOME_IMAGE, "HomeImage.png").isFile());

        // With the server gone the next ask is still answered, with the saved picture's text.
        backend.stop();
        Phone.Reply offline = phone.call("getAppRouteConfig", null);
        Phone.waitFor("answer without the server", offline::answered);
        assertEquals("班主任微信：vellerel01", ((Map<?, ?>) Phone.custom(offline.value)).get("homePageImageContent"));
    }

    @Test
    public void dartLogGoesToTheLogFileAndEarlierLogsAreUploaded() throws Exception {
        phone.call("kNativeLog", "dart: home page built");
        Phone.waitFor("Dart's line in the log file", () -> Phone.logFileWith("dart: home page built") != null);
        assertTrue(phone.call("kDDLogInfo", "dart: tap").succeeded());
        // This needs at least one earlier log file besides the one receiving Dart's lines;
        // otherwise indexing [0] fails.
        File earlier = new File(DirectoryConfig.DIR_LOGS).listFiles((dir, name) -> name.startsWith("vellerel_log_")
                && !name.equals(Phone.logFileWith("dart: home page built").getName()))[0];
        // The text is read before the upload, so it can be compared with what the backend
        // receives.
        String earlierText = new String(Files.readAllBytes(earlier.toPath()), StandardCharsets.UTF_8);

        assertTrue(phone.call("kNativeUploadLog", null).succeeded());

        Phone.waitFor("log upload", () -> !backend.logUploads().isEmpty());
        // Only the first recorded upload is checked.
        Backend.LogUpload upload = backend.logUploads().get(0);
        assertEquals("10001", upload.userId);
        assertEquals("18", upload.source);
        // The earlier log arrived with its text; the file being written is kept and not sent.
        assertEquals(earlierText, upload.entries.get(earlier.getName()));
        assertFalse(upload.entries.containsKey(Phone.logFileWith("dart: home page built").getName()));
    }

}
