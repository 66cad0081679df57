/*
 * Drives the dialogs and panels that the pad's home opens over itself, and each test logs a
 * student in against a Backend started before it and stopped after it. The settings tests open
 * SetDialog through the home's gear with openSettings. The eye-protection tests build on that with
 * openEyeProtection, which also lets the app write system settings. Results are checked in the
 * views, in the values kept by UserProfileManger and LoginManager, in the started intents and in
 * the backend's own records.
 */
package com.vellerel.landiclassplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerel.landiclassplatform.activity.AnimationLearningActivity;
import com.vellerel.landiclassplatform.activity.HomeActivity;
import com.vellerel.landiclassplatform.activity.HomeworkActivity;
import com.vellerel.landiclassplatform.activity.LoginActivity;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.dialog.HomeAnimationLearningDialog;
import com.vellerel.landiclassplatform.dialog.MedalSystemDialog;
import com.vellerel.landiclassplatform.dialog.SetDialog;
import com.vellerel.landiclassplatform.dialog.TreasureChestDialog;
import com.vellerel.landiclassplatform.http.ApisInterface;
import com.vellerel.landiclassplatform.utils.LoginManager;
import com.vellerel.landiclassplatform.utils.UserProfileManger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import backend.Backend;

/** What the pad's home opens over itself: settings, the medal chest and book, the cartoon practice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PadHomeDialogsTest {

    /**
     * A new fake server is started before every test and stopped after it, so no test reuses
     * another's backend object.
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

    /** Opens the settings from the home's gear. */
    private static Dialog openSettings(HomeActivity home) {
        // Once the gear is clicked, the method returns what PadLogin.shownDialog finds for the
        // SetDialog class, so callers work on the settings dialog itself.
        home.findViewById(R.id.iv_minor_set).performClick();
        return PadLogin.shownDialog(SetDialog.class);
    }

    @Test
    public void settingsShowTheirPagesInTheirWebView() {
        Dialog set = openSettings(PadLogin.logIn(backend, PadLogin.TOM, PadLogin.TOM_PASSWORD, true));
        WebView web = set.findViewById(R.id.web_view);
        assertTrue(PadLogin.shownWithPicture(set.findViewById(R.id.iv_set_content_default))); // before an item is chosen
        int[] items = {R.id.tv_set_help, R.id.tv_set_expense_description, R.id.tv_set_user_agreement,
                R.id.tv_set_privacy_agreement, R.id.tv_cancellation_account};
        // These pages are paired by index with items, so the first item must load the first page
        // and so on, and the two arrays have to change together.
        String[] pages = {"https://www.tutoring.example/Web/Index/helph5", "https://www.tutoring.example/web/index/chargingrules",
                "https://www.tutoring.example/Index/law", "https://www.tutoring.example/Index/privacy",
                "https://www.tutoring.example/static-web/mobile/unsubscribe/"};
        for (int i = 0; i < items.length; i++) {
            set.findViewById(items[i]).performClick();
            // One WebView serves every item, so each click must both show it and replace its last
            // loaded page.
            assertTrue(web.isShown());
            assertEquals(pages[i], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void clearCacheDeletesTheDownloads() throws Exception {
        Dialog set = openSettings(PadLogin.logIn(backend, PadLogin.TOM, PadLogin.TOM_PASSWORD, true));
        // The file sits in a subfolder of the download directory, so the clearing has to reach
        // nested folders and not only the top level.
        File cached = new File(DirectoryConfig.DIR_DOWNLOAD, "pdfs/old.pdf");
        // mkdirs makes the subfolder first, and the empty file written next is enough because only
        // its existence is checked.
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();
        set.findViewById(R.id.tv_set_clear_cache).performClick();
        assertFalse(cached.exists());
        // The expected text is the toast the app shows after the clearing.
        assertEquals("缓存清理成功", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the eye-protection panel; the app may change system settings (granted earlier). */
    private static Dialog openEyeProtection(HomeActivity home) {
        Dialog set = openSettings(home);
        // Both the manifest permission and the WRITE_SETTINGS app-op for this uid and package are
        // set before the panel is chosen, so the app finds write access already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        shadowOf((AppOpsManager) home.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), home.getPackageName(), AppOpsManager.MODE_ALLOWED);
        set.findViewById(R.id.tv_set_eye_protection).performClick();
        // Pending work is let run before the panel's visibility is checked.
        PadLogin.settle();
        assertTrue(set.findViewById(R.id.epv).isShown());
        return set;
    }

    @Test
    public void eyeProtectionTimeIsKept() {
        Dialog set = openEyeProtection(PadLogin.logIn(backend, PadLogin.TOM, PadLogin.TOM_PASSWORD, true));
        // Choosing the 45-minute row is enough for the value to be kept in UserProfileManger, with
        // no further confirmation step.
        set.findViewById(R.id.ll_time_45).performClick();
        assertEquals(45, UserProfileManger.getInstance().getEyeProtectionTime());
    }

    @Test
    public void brightnessFollowsTheSlider() throws Exception {
        HomeActivity home = PadLogin.logIn(backend, PadLogin.TOM, PadLogin.TOM_PASSWORD, true);
        Dialog set = openEyeProtection(home);
        // Dragging the slider to its far end (1f) is expected to set the system brightness to 0.8
        // of the 0–255 range: (int)(0.8f * 255) is 204, not 255.
        PadLogin.drag(set.findViewById(R.id.my_seek_bar), 1f);
        assertEquals((int) (0.8f * 255), Settings.System.getInt(home.getContentResolver(), "screen_brightness"));
    }

    @Test
    public void theNetworkRouteChosenIsKeptAndUsed() {
        Dialog set = openSettings(PadLogin.logIn(backend, PadLogin.TOM, PadLogin.TOM_PASSWORD, true));
        set.findViewById(R.id.tv_set_network).performClick();
        assertTrue(set.findViewById(R.id.net_route_view).isShown());
        // The second route both stores "two" as the kept route and switches the API base URL that
        // later requests read.
        set.findViewById(R.id.ll_net_two).performClick();
        assertEquals("two", UserProfileManger.getInstance().getNetRoute());
        assertEquals("https://eu-api-mobile.service.example/", ApisInterface.ApiBaseUrlConfig.getURL());
    }

    @Test
    public void versionShowsTheAppsVersion() {
        // Seen after the eye protection's panel, the version takes its place.
        Dialog set = openEyeProtection(PadLogin.logIn(backend, PadLogin.TOM, PadLogin.TOM_PASSWORD, true));
        // Choosing the version replaces the eye-protection panel inside the same content area, so
        // the panel must be hidden and the version shown.
        set.findViewById(R.id.tv_set_version).performClick();
        assertFalse(set.findViewById(R.id.epv).isShown());
        assertTrue(set.findViewById(R.id.tv_content_version).isShown());
        assertTrue(PadLogin.texts(set.findViewById(R.id.fl_content)).contains("当前版本：1.6.9.5"));
    }

    @Test
    public void logOutLeadsBackToLogIn() {
        HomeActivity home = PadLogin.logIn(backend, PadLogin.TOM, PadLogin.TOM_PASSWORD, true);
        Dialog set = openSettings(home);
        // Logging out must close the dialog, start LoginActivity, finish the home and clear the
        // logged-in state, and all four are checked.
        set.findViewById(R.id.tv_set_user_exit_login).performClick();
        assertFalse(set.isShowing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(LoginManager.instance().isLogined());
    }

    @Test
    public void aWaitingMedalIsPickedFromTheChestAndThenShownLitInTheMedalBook() {
        // Lily is used because her account has a medal waiting, so the chest fragment is expected
        // under the tag treasureChest as soon as the home is up.
        HomeActivity home = PadLogin.logIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD, true);
        TreasureChestDialog chest = (TreasureChestDialog) home.getSupportFragmentManager().findFragmentByTag("treasureChest");
        assertNotNull(chest);
        // The views of a DialogFragment live in its dialog's window, so lookups go through the
        // decor view.
        View chestView = chest.getDialog().getWindow().getDecorView();

        // The first medal comes in a closed chest: open it, let the medal come out, take it.
        chestView.findViewById(R.id.iv_treasure_chest).performClick();
        // The chest's opening animation must be played out before the medal's name and the take
        // button can be read.
        PadLogin.playAnimations(chestView);
        assertTrue(PadLogin.texts(chestView).containsAll(Arrays.asList("小种子勋章", "立即领取")));
        chestView.findViewById(R.id.tv_acquire_now).performClick();
        PadLogin.settle();
        PadLogin.playAnimations(chestView);

        // On the backend the medal moves between Lily's two lists: the list read with false is now
        // empty and the list read with true holds medal 50001.
        assertEquals(Collections.emptyList(), backend.medalRewards(PadLogin.LILY, false));
        assertEquals(Collections.singletonList("50001"), backend.medalRewards(PadLogin.LILY, true));
        // The medal book is polled for, and the lambda gives null until the fragment and its
        // dialog exist.
        Dialog book = PadLogin.until(() -> {
            MedalSystemDialog dialog = (MedalSystemDialog) home.getSupportFragmentManager().findFragmentByTag("");
            return dialog == null ? null : dialog.getDialog();
        });
        View bookView = book.getWindow().getDecorView();
        // The book must count one medal and list the one just taken.
        assertTrue(PadLogin.texts(bookView).containsAll(Arrays.asList("我的勋章：1枚", "小种子勋章")));
    }

    @Test
    public void animationPracticeListsThemesThenUnitsAndAUnitOpensItsPractice() {
        HomeActivity home = PadLogin.logIn(backend, PadLogin.TOM, PadLogin.TOM_PASSWORD, true);
        // The cartoon-practice entry opens HomeAnimationLearningDialog, whose flex box holds one
        // view per theme, and two themes are expected.
        home.findViewById(R.id.iv_mirror_animation_practice).performClick();
        PadLogin.settle();
        Dialog themes = PadLogin.shownDialog(HomeAnimationLearningDialog.class);
        ViewGroup items = themes.findViewById(R.id.flex_box_layout);
        assertEquals(2, items.getChildCount());

        // Tapping a theme starts AnimationLearningActivity instead of opening a dialog, and its
        // intent carries the theme's token.
        PadLogin.tap(items.getChildAt(0));
        Intent intent = PadLogin.nextStarted(home);
        assertEquals(AnimationLearningActivity.class.getName(), intent.getComponent().getClassName());

        // The units screen is started from that same intent, so it gets the extras exactly as the
        // home passed them.
        Activity units = AppStart.start(intent);
        RecyclerView list = units.findViewById(R.id.recycler_view);
        // Looking up Unit 2 checks that both units are listed, and only Unit 1 is then opened.
        PadLogin.row(list, "Unit 2 The dog");
        PadLogin.row(list, "Unit 1 The cat").performClick();
        Intent practice = shadowOf(units).getNextStartedActivity();
        assertEquals(HomeworkActivity.class.getName(), practice.getComponent().getClassName());
        String url = practice.getStringExtra(HomeworkActivity.INTENT_TAG_HOMEWORK_URL);
        // The URL is given as the assertion's message so a failure shows it. It must hold a token
        // and the id 61001, and the token must be the one the theme intent carried.
        assertTrue(url, url.contains("token=") && url.contains("61001"));
        assertNotEquals(-1, url.indexOf("token=" + intent.getStringExtra("INTENT_THEME_TOKEN")));
    }
}
