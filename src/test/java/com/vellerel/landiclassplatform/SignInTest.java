/*
 * Walks the pad's sign-in screens from the splash under Robolectric against a local Backend. It
 * covers privacy consent and the guide, password and SMS login, the login screen's background and
 * route picker, registration, password reset and an expired session. Before anything opens, each
 * test forgets process state, starts a fresh backend and points the app at it. Tests read the
 * codes the backend generated (the image captcha by session id, the last SMS code by mobile) and
 * type them back, so the helpers wait with AppStart.waitFor until the backend holds them. Started
 * screens are only recorded, so each step takes the next Intent and starts it with AppStart.start.
 */
package com.vellerel.landiclassplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.vellerel.landiclassplatform.activity.GuideActivity;
import com.vellerel.landiclassplatform.activity.HomeActivity;
import com.vellerel.landiclassplatform.activity.LoginActivity;
import com.vellerel.landiclassplatform.activity.RegisterActivity;
import com.vellerel.landiclassplatform.activity.RegisterStepThreeActivity;
import com.vellerel.landiclassplatform.activity.RegisterStepTwoActivity;
import com.vellerel.landiclassplatform.activity.ResetPasswordActivity;
import com.vellerel.landiclassplatform.activity.ResetPasswordStepThreeActivity;
import com.vellerel.landiclassplatform.activity.ResetPasswordStepTwoActivity;
import com.vellerel.landiclassplatform.activity.SplashActivity;
import com.vellerel.landiclassplatform.activity.WebActivity;
import com.vellerel.landiclassplatform.contract.presenter.LoginActivityPresenter;
import com.vellerel.landiclassplatform.entity.BackgroundImageEntity;
import com.vellerel.landiclassplatform.http.ApisInterface;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.utils.LoginManager;
import com.vellerel.landiclassplatform.utils.UserProfileManger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

/** The pad's sign-in jobs from the splash on, against the replacement backend (stubs/backend). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class SignInTest {

    /**
     * The registered student most tests sign in as. registerRefusesANumberInUse relies on this
     * number already existing on the backend.
     */
    private static final String LILY = "13800000001";
    private static final String LILY_PASSWORD = "abc123";

    private Backend backend;

    @Before
    public void freshAppAndBackend() {
        Phone.forgetProcessState(); // a new process: no session, client or cookies of an earlier test
        backend = Backend.start();
        // Done before any screen starts, so the splash's first requests go to this backend.
        AppStart.pointAt(backend);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    // ------------------------------------------------------------------ privacy consent, guide

    /** Shows the policy dialog on the first start of a pad splash. */
    private Activity splashWithPolicy() {
        Activity splash = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // Three seconds of main-looper time pass before the policy dialog is expected to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return splash;
    }

    @Test
    public void policyDisagreeClosesTheSplashAndAsksAgainNextTime() {
        Activity splash = splashWithPolicy();
        // Disagreeing finishes the splash without starting another screen. The first-show flag
        // stays true, so the next start shows the dialog again.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(UserProfileManger.getInstance().getIsFirstShowPolicyDialog());
    }

    @Test
    public void policyLinkOpensThePrivacyPage() {
        Activity splash = splashWithPolicy();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // links[0] is the first ClickableSpan in the text, and its covered text must equal the
        // privacy part string.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.string_vellerel_privacy_part),
                text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // onClick is called directly, as a tap on that span would call it.
        links[0].onClick(content);
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.classroom.example/Index/privacy", web.getStringExtra(WebActivity.WEB_URL));
    }

    @Test
    public void guidePagesLeadToLoginAndTheFirstUseIsKept() {
        Activity splash = splashWithPolicy();
        // Agreeing starts GuideActivity, whose pager holds 3 pages.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Activity guide = AppStart.start(shadowOf(splash).getNextStartedActivity());
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = guide.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the last page (index 2) without smooth scrolling. After a second, the third dot
        // uses the light drawable.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup dots = guide.findViewById(R.id.ll_dot);
        assertEquals(R.drawable.shape_guide_light, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
        // The last page's button leads to login and clears both first-use flags.
        guide.findViewById(R.id.tv_click).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserProfileManger.getInstance().getIsFirstShowPolicyDialog());
        assertFalse(UserProfileManger.getInstance().getIsFirstUseApp());
    }

    // ------------------------------------------------------------------ log in

    /**
     * The login screen as the splash starts it, a second after it shows. It sets its own route, so the app is pointed
     * at the backend again.
     */
    private LoginActivity login() {
        LoginActivity login = (LoginActivity) AppStart.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        AppStart.pointAt(backend);
        // One second of idle time lets the screen's queued start-up work run before callers type
        // into it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return login;
    }

    /** Register's first step: the mobile, the image code it then asks for, a birthday; then next. */
    private void fillRegisterForm(Activity register, String mobile) {
        type(register, R.id.editUsername, mobile);
        // the answer to the upload brings the session cookie the captcha image is then asked with
        AppStart.waitFor(() -> backend.uploadedMobiles().contains(mobile) && !session().isEmpty());
        // The image code is fetched under the current session, and the backend keys the captcha by
        // session id.
        register.findViewById(R.id.iv_img_code).performClick();
        AppStart.waitFor(() -> backend.captchaCode(session()) != null);
        type(register, R.id.edt_img_code, backend.captchaCode(session()));
        register.findViewById(R.id.tv_brithday).performClick();
        // The date dialog is confirmed by clicking the view whose text is 确定, located by
        // clickText.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        register.findViewById(R.id.button_next).performClick();
    }

    /** The second step of register and of reset: a new SMS code, the password twice; then next. */
    private void setPasswordBySms(Activity two, String mobile, String password) {
        // Keeps the code from before sending so the wait below sees a new one. It must be
        // non-null, or equals throws NullPointerException.
        String firstCode = backend.lastSmsCode(mobile);
        two.findViewById(R.id.tv_send_msg).performClick();
        AppStart.waitFor(() -> !firstCode.equals(backend.lastSmsCode(mobile)));
        // Types the latest SMS code, then the same password into both password fields.
        type(two, R.id.edt_msg_code, backend.lastSmsCode(mobile));
        type(two, R.id.edt_password, password);
        type(two, R.id.edt_reinput_password, password);
        two.findViewById(R.id.button_next).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String shown(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Invisible and gone views both read as an empty string, so an empty expectation also
        // covers a hidden message.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** The next screen this one starts, once the backend has answered (a permission request is no screen). */
    private static Intent next(Activity activity) {
        // A one-element array carries the Intent out of the lambda, which cannot assign a local
        // variable.
        Intent[] next = new Intent[1];
        AppStart.waitFor(() -> {
            // Each poll consumes one recorded start. Starts without a component, such as a
            // permission request, are dropped and not seen again.
            next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null;
        });
        return next[0];
    }

    /** The session id the app's cookie store holds for the backend. */
    private static String session() {
        // Empty until a response sets the session cookie; fillRegisterForm waits on exactly that.
        return AsyncHttpClientUtil.getPhpSessionId();
    }

    /** The next screen is HomeActivity, with the student's session stored and known to the backend. */
    private void assertSignedInAs(String mobile, Intent next) {
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Four checks follow: the screen is Home, the stored profile id equals the backend's
        // student id, LoginManager reports logged in, and the backend maps this session to the
        // same id.
        Backend.Student student = backend.student(mobile);
        assertEquals(student.id, UserProfileManger.getInstance().getId());
        assertTrue(LoginManager.instance().isLogined());
        assertEquals(student.id, backend.userOfSession(session()));
    }

    @Test
    public void passwordLoginOpensHome() {
        assertSignedInAs(LILY, signIn());
    }

    @Test
    public void passwordLoginRefusals() {
        LoginActivity login = login();
        // The first refusals are read at once, with no waiting, so the device decides them. The
        // wrong password and the unknown number need the backend's answer and are awaited.
        login.findViewById(R.id.button_login).performClick();
        assertEquals("请输入手机号", shown(login, R.id.remind_text));
        // Seven digits are refused as an incorrect mobile.
        type(login, R.id.editUsername, "1380000");
        login.findViewById(R.id.button_login).performClick();
        assertEquals("请输入正确的手机号", shown(login, R.id.remind_text));
        // An e-mail address is a user name too: moving on to the password finds no fault in it.
        type(login, R.id.editUsername, "lily@example.com");
        login.findViewById(R.id.editPassword).requestFocus();
        assertEquals("", shown(login, R.id.remind_text));

        type(login, R.id.editUsername, LILY);
        login.findViewById(R.id.button_login).performClick();
        // A valid mobile with an empty password is refused with the login3 string.
        assertEquals(login.getString(R.string.login3), shown(login, R.id.remind_text));

        type(login, R.id.editPassword, "wrong1");
        login.findViewById(R.id.button_login).performClick();
        AppStart.waitFor(() -> shown(login, R.id.remind_text).equals("密码错误，请重新输入"));

        // The password field still holds wrong1 here, yet the refusal shown is the unknown-user
        // one.
        type(login, R.id.editUsername, "13811112222");
        login.findViewById(R.id.button_login).performClick();
        AppStart.waitFor(() -> shown(login, R.id.remind_text).equals(login.getString(R.string.user_not_exist)));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(LoginManager.instance().isLogined());
    }

    @Test
    public void smsLoginWithTheCaptchaAndTheCodeTheServerSent() {
        LoginActivity login = login();
        // Switching to SMS login fetches a captcha for the current session, which the wait below
        // detects.
        login.findViewById(R.id.tv_login_type).performClick();
        AppStart.waitFor(() -> backend.captchaCode(session()) != null);
        type(login, R.id.editUsername, LILY);
        type(login, R.id.edt_img_code, backend.captchaCode(session()));
        login.findViewById(R.id.tv_send_msg).performClick();
        // The send button turning into a countdown ending in s后重新获取 shows the SMS request was
        // accepted.
        AppStart.waitFor(() -> shown(login, R.id.tv_send_msg).endsWith("s后重新获取"));
        type(login, R.id.edt_msg_code, backend.lastSmsCode(LILY));
        login.findViewById(R.id.button_login).performClick();
        assertSignedInAs(LILY, next(login));
    }

    @Test
    public void smsLoginRefusals() {
        LoginActivity login = login();
        login.findViewById(R.id.tv_login_type).performClick();
        AppStart.waitFor(() -> backend.captchaCode(session()) != null);
        type(login, R.id.editUsername, LILY);
        // Prefixing x makes any captcha wrong. The backend then sends no SMS, so lastSmsCode stays
        // null.
        type(login, R.id.edt_img_code, "x" + backend.captchaCode(session()));
        login.findViewById(R.id.tv_send_msg).performClick();
        AppStart.waitFor(() -> shown(login, R.id.remind_text).equals("图形验证码错误"));
        assertNull(backend.lastSmsCode(LILY));

        type(login, R.id.edt_img_code, backend.captchaCode(session()));
        login.findViewById(R.id.tv_send_msg).performClick();
        AppStart.waitFor(() -> shown(login, R.id.tv_send_msg).endsWith("s后重新获取"));
        // The captcha is right this time, so a code is sent. The x prefix makes the SMS code
        // wrong, and no login happens.
        type(login, R.id.edt_msg_code, "x" + backend.lastSmsCode(LILY));
        login.findViewById(R.id.button_login).performClick();
        AppStart.waitFor(() -> shown(login, R.id.remind_text).equals("短信验证码错误或已过期"));
        assertFalse(LoginManager.instance().isLogined());
    }

    @Test
    public void loginScreenKeepsTheSeasonsBackground() {
        LoginActivity login = login();
        // The screen asks for the season's background as it opens, on the fixed route it sets itself, which reaches
        // nothing here: the screen's presenter, made as the screen makes it, asks again now that the app points at
        // the backend, and the screen keeps the answer.
        new LoginActivityPresenter(login, login).getBackgroundImageResource();
        AppStart.waitFor(() -> UserProfileManger.getInstance().getHoliday() != null);
        BackgroundImageEntity.Data theme = UserProfileManger.getInstance().getHoliday();
        // Each assert's failure message is the URL itself, so a mismatch prints it.
        assertTrue(theme.padResolutionRatio16to10, theme.padResolutionRatio16to10.startsWith(backend.baseUrl() + "static/bg/"));
        assertTrue(theme.padResolutionRatio4to3, theme.padResolutionRatio4to3.endsWith("2048x1536.png"));
        // is_day is 1 exactly when the 16:10 URL names a _day_ image; otherwise neither holds.
        assertTrue(theme.is_day.equals("1") == theme.padResolutionRatio16to10.contains("_day_"));
    }

    @Test
    public void routePickerMeasuresEachRouteAndKeepsTheChoice() {
        LoginActivity login = login();
        login.findViewById(R.id.ic_arrow_down).performClick();
        Dialog routes = ShadowDialog.getLatestDialog();
        int[] levels = {R.id.iv_one_right, R.id.iv_two_right, R.id.iv_three_right, R.id.iv_four_right, R.id.iv_five_right};
        // Every one of the five route icons must reach level 3 before a route is chosen.
        for (int id : levels) {
            // reachable in under 300 ms: this machine answers every route's ping here
            AppStart.waitFor(() -> ((ImageView) routes.findViewById(id)).getDrawable().getLevel() == 3);
        }
        // Choosing the second route closes the dialog, stores two and switches the API base URL.
        routes.findViewById(R.id.ll_net_two).performClick();
        assertFalse(routes.isShowing());
        assertEquals("two", UserProfileManger.getInstance().getNetRoute());
        assertEquals("https://eu-api-mobile.classroom.example/", ApisInterface.ApiBaseUrlConfig.getURL());
        // login() points the app at the backend again, yet the stored route stays two. The choice
        // is therefore kept apart from the current base URL.
        login();
        assertEquals("two", UserProfileManger.getInstance().getNetRoute());
    }

    // ------------------------------------------------------------------ register, reset password

    @Test
    public void registerInThreeStepsThenTheNewStudentIsSignedIn() {
        LoginActivity login = login();
        login.findViewById(R.id.button_register).performClick();
        Activity register = AppStart.start(next(login));
        assertTrue(register instanceof RegisterActivity);
        // A number the backend does not know yet, so registration can go through.
        String mobile = "13912345678";
        fillRegisterForm(register, mobile);

        Intent stepTwo = next(register);
        // Step one passes the mobile on to step two as an extra.
        assertEquals(mobile, stepTwo.getStringExtra(RegisterStepTwoActivity.EXTRA_PHONE_NUM));
        Activity two = AppStart.start(stepTwo);
        setPasswordBySms(two, mobile, "newkid1");

        Intent stepThree = next(two);
        assertEquals(RegisterStepThreeActivity.class.getName(), stepThree.getComponent().getClassName());
        // The backend already holds the new password before step three is started.
        assertTrue(backend.passwordIs(mobile, "newkid1"));
        Activity three = AppStart.start(stepThree);
        assertEquals("注册成功", shown(three, R.id.tv_hint));
        // After two seconds on the success screen, the new student is taken to Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSignedInAs(mobile, next(three));
    }

    @Test
    public void registerRefusesANumberInUse() {
        LoginActivity login = login();
        login.findViewById(R.id.button_register).performClick();
        Activity register = AppStart.start(next(login));
        fillRegisterForm(register, LILY);
        // The in-use message comes from the backend after next is pressed, and no step two starts.
        AppStart.waitFor(() -> shown(register, R.id.remind_text).equals("该手机号已注册，请直接登录"));
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void resetPasswordInThreeStepsThenOnlyTheNewOneWorks() {
        LoginActivity login = login();
        login.findViewById(R.id.button_forget).performClick();
        Activity reset = AppStart.start(next(login));
        assertTrue(reset instanceof ResetPasswordActivity);
        // The reset screen fetches its captcha on opening, without any tap.
        AppStart.waitFor(() -> backend.captchaCode(session()) != null);
        type(reset, R.id.editUsername, LILY);
        type(reset, R.id.edt_img_code, backend.captchaCode(session()));
        reset.findViewById(R.id.button_next).performClick();

        Intent stepTwo = next(reset);
        assertEquals(LILY, stepTwo.getStringExtra(ResetPasswordStepTwoActivity.EXTRA_PHONE_NUM));
        Activity two = AppStart.start(stepTwo);
        setPasswordBySms(two, LILY, "lily2025");

        Intent stepThree = next(two);
        assertEquals(ResetPasswordStepThreeActivity.class.getName(), stepThree.getComponent().getClassName());
        // After step two, the old password no longer matches on the backend.
        assertFalse(backend.passwordIs(LILY, LILY_PASSWORD));
        Activity three = AppStart.start(stepThree);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Step three also moves on to Home by itself after two seconds.
        assertSignedInAs(LILY, next(three));
    }

    // ------------------------------------------------------------------ session expired

    /** Signs Lily in by password: the Intent of the home screen the login screen opens. */
    private Intent signIn() {
        LoginActivity login = login();
        type(login, R.id.editUsername, LILY);
        type(login, R.id.editPassword, LILY_PASSWORD);
        login.findViewById(R.id.button_login).performClick();
        return next(login);
    }

    @Test
    public void expiredSessionLeadsBackToLogin() {
        // Storage granted on an earlier use: the home asks for nothing (its request may otherwise come late).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent homeIntent = signIn();
        // Sessions are dropped on the backend after sign-in but before Home starts, so Home's
        // first request finds its session unknown.
        backend.forgetSessions();
        Activity home = AppStart.start(homeIntent);
        Intent back = next(home);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // Home finishes, the app is logged out and the expired-login toast shows.
        assertTrue(home.isFinishing());
        assertFalse(LoginManager.instance().isLogined());
        assertEquals(home.getString(R.string.login_expired), ShadowToast.getTextOfLatestToast());
        Activity again = AppStart.start(back);
        // The new login screen starts nothing by itself and shows the LILY mobile again.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(LILY, ((EditText) again.findViewById(R.id.editUsername)).getText().toString());
    }

    private static void clickText(View root, String text) {
        View view = find(root, text);
        // Fails with the sought text as its message when no view matches.
        assertNotNull(text, view);
        view.performClick();
    }

    private static View find(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches as
        // well.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Searches depth-first in child order, so the first match wins and later ones are ignored.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
