/*
 * Checks device settings that Dart reads and writes over the channel: screen brightness behind the
 * write-settings grant, the eye-protection interval and its countdown dialog, the size and
 * clearing of downloaded files, the interactive-preview support flag, and opening another app by
 * package. Every test starts a phone, and the phone is closed afterwards. Grants and installed
 * packages are set through Robolectric shadows.
 */
package com.vellerel.landiclassplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.dialog.RNEyeProtectionDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

/** Job: device settings asked for on the channel (MineModule, CommonModule, tool/cache/ClearCacheTool). */
@RunWith(RobolectricTestRunner.class)
public class FlutterDeviceSettingsTest {

    private Phone phone;

    @Before
    public void setUp() {
        phone = Phone.start();
    }

    @After
    public void tearDown() {
        phone.close();
    }

    @Test
    public void brightnessNeedsTheWriteSettingsGrantThenIsSetAndReadBack() throws Exception {
        // With the grant in the errored mode, setBrightness opens the system write-settings screen
        // instead of changing the value.
        writeSettings(AppOpsManager.MODE_ERRORED);
        phone.call("setBrightness", Phone.message(Collections.singletonMap("brightness", 50)));
        Intent asked = shadowOf(phone.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());

        writeSettings(AppOpsManager.MODE_ALLOWED);
        Phone.idleFor(1);
        assertTrue(phone.call("setBrightness", Phone.message(Collections.singletonMap("brightness", 50))).succeeded());
        // The 0–100 brightness maps onto the system's 0–255 range: 50 × 255 / 100 = 127.5, stored
        // as 127.
        assertEquals(127, Settings.System.getInt(phone.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        Phone.Reply reply = phone.call("getBrightness", null);
        // Reading back converts again: 127 / 255 × 100 ≈ 49.8, so the 0.1 tolerance absorbs the
        // rounding lost on the way in.
        assertEquals(49.8, (Double) ((Map<?, ?>) Phone.custom(reply.value)).get("brightness"), 0.1);
    }

    @Test
    public void protectionTimeIsKeptAndRestartsTheEyeCountdown() {
        assertTrue(phone.call("setProtectionTime", Phone.message(Collections.singletonMap("defaultTimeKey", "1002"))).succeeded());
        // The value stored from the string "1002" comes back as the number 1002.0.
        assertEquals(1002.0, ((Map<?, ?>) Phone.custom(phone.call("getProtectionTime", null).value)).get("time"));

        // After 44 minutes of main-looper time the eye-protection dialog must not have appeared
        // yet.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(44));
        assertFalse(ShadowDialog.getLatestDialog() instanceof RNEyeProtectionDialog);
        // By 45 minutes and 2 seconds in total it must be showing, which pins the countdown
        // between those two marks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(1).plusSeconds(2));
        Dialog eye = ShadowDialog.getLatestDialog();
        assertTrue(eye instanceof RNEyeProtectionDialog && eye.isShowing());
    }

    @Test
    public void cacheSizeCountsTheDownloadsAndClearCacheDeletesThem() throws Exception {
        phone.call("clearCache", null); // earlier tests' downloads (the class list's videos) share the folders
        // The download folder and the teaching-material folder each get one file, so the size must
        // cover both locations.
        File pdf = sized(new File(DirectoryConfig.DIR_DOWNLOAD, "pdfs/u1.pdf"), 1024 * 1024);
        File page = sized(new File(DirectoryConfig.DIR_WEB_H5_CLASS_TEACHING_MATERIAL, "40001/index.html"), 512 * 1024);

        // 1024 × 1024 + 512 × 1024 = 1,572,864 bytes, which is 1.5 MB and is reported as "1.5MB".
        assertEquals("1.5MB", ((Map<?, ?>) Phone.custom(phone.call("getCacheSize", null).value)).get("filesSize"));

        Phone.Reply cleared = phone.call("clearCache", null);
        assertTrue(cleared.succeeded());
        assertEquals(true, ((Map<?, ?>) Phone.custom(cleared.value)).get("success"));
        assertFalse(pdf.exists());
        assertFalse(page.exists());
        // Clearing deletes the files but keeps the download directory itself in place.
        assertTrue(new File(DirectoryConfig.DIR_DOWNLOAD).isDirectory());
        // With the files gone, the size is formatted as "0B".
        assertEquals("0B", ((Map<?, ?>) Phone.custom(phone.call("getCacheSize", null).value)).get("filesSize"));
    }

    @Test
    public void interactivePreviewIsSupportedOnThisPhone() {
        Phone.Reply reply = phone.call("notSupportInteractivePreview", null);
        // reply.toString() is the failure message, so a failed call shows what came back.
        assertTrue(reply.toString(), reply.succeeded());
        assertEquals(false, ((Map<?, ?>) Phone.custom(reply.value)).get("isNotSupported"));
    }

    @Test
    public void openDaZaoOpensTheAppOrSaysItIsMissing() {
        assertTrue(phone.call("openDaZao", null).succeeded());
        // If the app is not installed, the call still succeeds and only shows a toast.
        assertEquals("您还没有安装大枣口语应用哦~", ShadowToast.getTextOfLatestToast());

        PackageInfo daZao = new PackageInfo();
        daZao.packageName = "com.dazao.pelian.dazao_land";
        // Installs a package with an activity that has a MAIN/LAUNCHER filter, so the package
        // manager can resolve a launch intent for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(daZao);
        ComponentName main = new ComponentName(daZao.packageName, daZao.packageName + ".MainActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);

        phone.call("openDaZao", null);
        Intent opened = shadowOf(phone.activity).getNextStartedActivity();
        // Once the package is installed, the call starts exactly the launcher activity registered
        // above.
        assertEquals(main, opened.getComponent());
    }

    /** The user's answer on the "modify system settings" screen. */
    private static void writeSettings(int mode) {
        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        // Sets the WRITE_SETTINGS app-op for this process's uid and package, which is the grant
        // that setBrightness depends on.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), mode);
    }

    /**
     * Creates any missing parent folders and returns a file of exactly the given length.
     */
    private static File sized(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength extends the file to the requested size without writing any content.
            out.setLength(bytes);
        }
        return file;
    }
}
