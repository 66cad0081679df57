/*
 * Opens three web-page activities as the app opens them and drives their native bridges under
 * Robolectric, against a Backend started for each test and set as the API root. The pad path logs
 * in through PadLogin and taps the teacher's name; the phone path starts Phone, signs in and calls
 * a method-channel method. A test then plays the page's script: pageCalls hands a call to the
 * WVJBNative interface, pagePosts hands one to AndroidBridge. answerTo or messageToPage parse the
 * app's reply out of the last JavaScript evaluated in the WebView. Each call is followed by a
 * short looper pass so that posted work has run.
 */
package com.vellerel.landiclassplatform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.vellerel.landiclassplatform.activity.HomeActivity;
import com.vellerel.landiclassplatform.activity.HomeworkActivity;
import com.vellerel.landiclassplatform.activity.InteractivePreviewActivity;
import com.vellerel.landiclassplatform.activity.TeachingTimeChooseActivity;
import com.vellerel.landiclassplatform.activity.WebActivity;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.http.ApisInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * The learning web pages and what their scripts call in the app: the in-app web page (WebActivity) from the pad's
 * today's class, homework and speaking practice (HomeworkActivity) and the interactive preview
 * (InteractivePreviewActivity) from the phone's channel. No script runs here: a test sends what the page's bridge
 * script sends and reads what the app runs in the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /** A 1x1 PNG as a page hands it over. */
    private static final String PICTURE = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /**
     * Started fresh in up and stopped in down, so steps saved by one test never show in another.
     */
    private Backend backend;
    /**
     * Set only by tests that go through the phone; pad-only tests leave it null, hence the check
     * in down.
     */
    private Phone phone;

    @Before
    public void up() {
        backend = Backend.start();
        // Must follow start: the address holds the port the server got, and the app builds every
        // request on it.
        ApisInterface.ApiBaseUrlConfig.setURL(backend.baseUrl());
    }

    @After
    public void down() {
        if (phone != null) {
            phone.close();
        }
        backend.stop();
    }

    // ---- in-app web page (WebActivity and its WVJB handlers)

    @Test
    @Config(qualifiers = "xlarge-land")
    public void teachersPageLoadsFromTheBackendAndItsBookingCallOpensBooking() throws Exception {
        WebActivity page = teacherPage();
        ShadowWebView web = shadowOf(webView(page));
        // main_page_url is static/teacher/{tid}, so the loaded address names the teacher of
        // today's class directly.
        assertEquals(backend.baseUrl() + "static/teacher/20001", web.getLastLoadedUrl());
        // The load carries the PHPSESSID session cookie from the login as an extra header.
        assertTrue(web.getLastAdditionalHttpHeaders().get("cookie").contains(Backend.SESSION_COOKIE + "="));
        // Marks the page as loaded before its script calls in, as a real page would.
        pageLoaded(webView(page));

        // An empty callback id: the page asks for no answer.
        pageCalls(webView(page), "jumpBookCls", "{\"key\":\"voice-7\"}", "");
        Intent booking = shadowOf(page).getNextStartedActivity();
        assertEquals(TeachingTimeChooseActivity.class.getName(), booking.getComponent().getClassName());
        // The key from the page's JSON is passed into the booking intent unchanged, with
        // INTENT_CUSTOMER_VOICE set.
        assertEquals("voice-7", booking.getStringExtra("key"));
        assertTrue(booking.getBooleanExtra("INTENT_CUSTOMER_VOICE", false));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void aPhoneLinkOpensTheDialerAndAPickedFileGoesToThePage() {
        WebActivity page = teacherPage();
        WebView view = webView(page);
        // true means the WebView does not load the tel: link itself; the app opens it with
        // ACTION_VIEW instead.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:4001234567"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());

        // A one-slot holder, because the lambda below cannot assign a local variable.
        Uri[][] picked = new Uri[1][];
        assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, uris -> picked[0] = uris, null));
        Intent chooser = shadowOf(page).getNextStartedActivity();
        // The chooser wraps the GET_CONTENT intent under EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // A RESULT_OK result with a data Uri must reach the page's file callback as a one-element
        // array.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, picked[0]);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the saved picture is read back as a real PNG
    public void thePagesPictureIsSharedToWeChatAndALongPressSavesIt() {
        WebActivity page = teacherPage();
        WebView view = webView(page);
        // type "2" leads to the WechatMoments platform below, and the data URL makes the share
        // carry an image.
        pageCalls(view, "wxShare", "{\"type\":\"2\",\"title\":\"My class\",\"link\":\"https://www.class.example/1\","
                + "\"sharePicData\":\"" + PICTURE + "\"}", "");
        // lastShare is also the assert message, so a failure shows what was logged.
        assertTrue(lastShare(), lastShare().contains("platform=WechatMoments title=My class"));
        assertTrue(lastShare().contains("url=https://www.class.example/1 image=true"));

        // imageData carries only the picture: the share then has no platform and no link, and a
        // fixed title.
        pageCalls(view, "imageData", "{\"sharePicData\":\"" + PICTURE + "\"}", "");
        assertTrue(lastShare(), lastShare().contains("platform=null title=示例教育"));
        assertTrue(lastShare().endsWith("url=null image=true"));

        // The long press reads the hit test result: an image whose extra is the data URL.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, PICTURE));
        shadowOf(view).getOnLongClickListener().onLongClick(view);
        // The long press opens a dialog; its save entry writes the picture to the local image
        // directory.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save_to_local).performClick();
        // Only .png files are counted; exactly one non-empty file shows the data URL was decoded
        // and written.
        File[] saved = new File(DirectoryConfig.DIR_LOCAL_SOURCE_IMAGE).listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertEquals("您已经成功保存了图片哦~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void emptyOrMalformedCallsOpenAndShareNothing() {
        WebActivity page = teacherPage();
        WebView view = webView(page);
        // Each call is broken in its own way: empty and null data, text that is not JSON, a share
        // without sharePicData and one whose sharePicData is an object.
        pageCalls(view, "jumpBookCls", "", "");
        pageCalls(view, "jumpBookCls", null, "");
        pageCalls(view, "imageData", "not json", "");
        pageCalls(view, "wxShare", "{\"title\":\"no picture\"}", "");
        pageCalls(view, "wxShare", "{\"sharePicData\":{\"nested\":1}}", "");
        // getNextStartedActivity is null only when nothing was started, so any intent from the
        // calls above fails here.
        assertNull(shadowOf(page).getNextStartedActivity());
        // No OnekeyShare log entry may appear either.
        assertEquals("", lastShare());
    }

    // ---- homework and speaking practice (HomeworkActivity over the Chivox stand-in)

    @Test
    public void speakingPracticeRecordsScoresAndReplaysTheAnswer() throws Exception {
        // goToCMC opens the go-out test in HomeworkActivity, the same activity homework uses.
        HomeworkActivity practice = homework("goToCMC", "40001");
        WebView view = webView(practice);
        pageLoaded(view);
        // Once loaded, the native screen under cl_root is hidden and the WebView is shown.
        assertEquals(View.GONE, practice.findViewById(R.id.cl_root).getVisibility());
        assertEquals(View.VISIBLE, view.getVisibility());

        pageCalls(view, "getNativeAbility", null, "ability");
        assertEquals("{\"canPlayAudio\":\"true\"}", answerTo(view, "ability"));
        pageCalls(view, "initCloudEngine", null, "init");
        assertEquals("initCloudEngine successful", answerTo(view, "init"));
        // Queues a task on the practice's worker thread and waits up to five seconds for it; the
        // test relies on the worker running tasks in order, so the engine set up by
        // initCloudEngine exists before scoring starts.
        CountDownLatch engineMade = new CountDownLatch(1);
        practice.runOnWorkerThread(engineMade::countDown);
        assertTrue(engineMade.await(5, TimeUnit.SECONDS));

        // Starts scoring the sentence; its recording is written under files/record.
        pageCalls(view, "startEngineForEnglishScore", "{\"text\":\"Good morning\",\"type\":1,\"duration\":5}", "score");
        File records = new File(practice.getFilesDir(), "record");
        // More than 44 bytes means samples were written beyond the 44-byte header of a WAV file.
        Phone.waitFor("sound recorded", () -> records.listFiles() != null && records.listFiles().length == 1
                && records.listFiles()[0].length() > 44);
        pageCalls(view, "stopEngineWithCallback", null, "");
        // The score comes from another thread; waitFor polls until the last evaluated script
        // carries a score field.
        Phone.waitFor("the score", () -> shadowOf(view).getLastEvaluatedJavascript().contains("\"score\""));
        // Gson reads JSON numbers into a Map as Double, hence the cast to Number for audioBytes.
        Map<?, ?> result = new com.google.gson.Gson().fromJson(answerTo(view, "score"), Map.class);
        assertEquals(Boolean.TRUE, result.get("success"));
        assertTrue(result.toString(), ((Number) ((Map<?, ?>) result.get("data")).get("audioBytes")).intValue() > 0);
        // Stopping must not leave a second recording: still one file.
        assertEquals(1, records.listFiles().length);

        pageCalls(view, "replayLastRec", null, "replay");
        assertEquals("Response from replayLastRec", answerTo(view, "replay"));
    }

    @Test
    public void homeworkPlaysItsSoundsAndTellsThePageWhenOneEnds() throws Exception {
        HomeworkActivity homework = homework("goToHomework", "40001");
        WebView view = webView(homework);
        String sound = backend.baseUrl() + "static/audio/apple.mp3";
        // ShadowMediaPlayer plays a data source only once it has media info for it: 1500 ms long,
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(1500, 0));
        pageCalls(view, "playAudio", "{\"id\":\"apple\",\"url\":\"" + sound + "\"}", "played");
        // playAudio answers only when the sound ends, so nothing has been evaluated in the page
        // yet.
        assertNull(shadowOf(view).getLastEvaluatedJavascript());
        // Two seconds pass the 1500 ms length; the answer to played is then the sound's id.
        PadLogin.pass(Duration.ofSeconds(2));
        assertEquals("apple", answerTo(view, "played"));

        pageCalls(view, "startPlayOnlineMusic", "{\"url\":\"" + sound + "\",\"loop\":true}", "music");
        assertEquals("Response from startPlayOnlineMusic hahaha", answerTo(view, "music"));
        pageCalls(view, "stopPlayOnlineMusic", null, "stop");
        assertEquals("Response from stopPlayOnlineMusic hahaha", answerTo(view, "stop"));
    }

    @Test
    public void finishedHomeworkIsStoredAndTheCloseLoopReadsItOnReturn() throws Exception {
        HomeworkActivity homework = homework("goToHomework", "40001");
        WebView view = webView(homework);
        pageCalls(view, "finishedHomework", null, "");
        // The save reaches the backend off the main thread, so the test polls the steps recorded
        // for class 40001 until homework_finish appears.
        Phone.waitFor("saved", () -> backend.lessonSteps(PadLogin.LILY, "40001").contains("homework_finish"));

        pageCalls(view, "quitController", null, "");
        // quitController asks before leaving; the dialog's message is the homework string
        // resource.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(homework.getString(R.string.string_h5_homework),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Looper time lets the click's dismissal and the finish run.
        PadLogin.pass(Duration.ofMillis(100));
        assertTrue(homework.isFinishing());

        // Coming back makes the phone send kCourseStatusChange twice: first the saved homework
        // event (type "105"), then the close-loop state of class 40001.
        phone.leaveAndComeBack();
        Phone.waitFor("the close loop", () -> phone.sent("kCourseStatusChange").size() == 2);
        Map<?, ?> saved = (Map<?, ?>) Phone.custom(phone.sent("kCourseStatusChange").get(0).arguments);
        assertEquals("105", saved.get("type"));
        Map<?, ?> loop = (Map<?, ?>) Phone.custom(phone.sent("kCourseStatusChange").get(1).arguments);
        assertEquals("40001", loop.get("classId"));
        // type and finalStatus come back as text, not numbers.
        assertEquals("0", loop.get("type"));
        assertEquals("0", loop.get("finalStatus"));
    }

    // ---- interactive preview (InteractivePreviewActivity over the in-tree JsBridge)

    @Test
    public void interactivePreviewAnswersThePageThroughItsBridgeAndIsSaved() throws Exception {
        phone = Phone.start();
        phone.signIn(backend.baseUrl(), PadLogin.LILY, PadLogin.LILY_PASSWORD);
        String url = backend.baseUrl() + "static/h5/preview/30001?class_id=40001";
        phone.call("gotoWebPreview", Phone.message(Phone.map("classId", "40001", "mid", "30001", "preview_url", url,
                "source", "1")));
        // The method channel starts the activity without an activity of its own, so its intent is
        // read from the application's shadow.
        Activity preview = AppStart.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        WebView view = webView(preview);
        assertEquals(url + "&native=1", shadowOf(view).getLastLoadedUrl());
        pageLoaded(view);
        // After the page loads, the in-tree bridge injects its script, which defines
        // window.WebViewJavascriptBridge.
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge=bridge"));

        String sound = backend.baseUrl() + "static/audio/pear.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        // A JsBridge message: handlerName, data, and a callbackId that the reply must echo as
        // responseId.
        pagePosts(view, "{\"handlerName\":\"playAudio\",\"data\":{\"id\":\"pear\",\"url\":\"" + sound + "\"},"
                + "\"callbackId\":\"cb_1\"}");
        // One second passes the 500 ms sound, so the reply to cb_1 has been sent.
        PadLogin.pass(Duration.ofSeconds(1));
        JSONObject reply = new JSONObject(messageToPage(view));
        assertEquals("cb_1", reply.getString("responseId"));
        assertEquals("pear", reply.getString("responseData"));
        // The step h5_preview is saved off the main thread, hence the polling.
        Phone.waitFor("saved", () -> backend.lessonSteps(PadLogin.LILY, "40001").contains("h5_preview"));

        // A message without callbackId; quitController finishes the preview at once, with no
        // dialog as in homework.
        pagePosts(view, "{\"handlerName\":\"quitController\"}");
        assertTrue(preview.isFinishing());
    }

    // ---- helpers

    /** Log in on the pad and tap the teacher's name on today's class: the teacher's page opens. */
    private WebActivity teacherPage() {
        HomeActivity home = PadLogin.logIn(backend, PadLogin.LILY, PadLogin.LILY_PASSWORD, true);
        home.findViewById(R.id.tv_teacher_name).performClick();
        // The click only queues an intent; AppStart.start turns it into the running WebActivity.
        return (WebActivity) AppStart.start(PadLogin.nextStarted(home));
    }

    /** Dart opens the homework of the class (goToHomework or goToCMC) on a phone that may record. */
    private HomeworkActivity homework(String method, String classId) throws Exception {
        phone = Phone.start();
        phone.signIn(backend.baseUrl(), PadLogin.LILY, PadLogin.LILY_PASSWORD);
        // RECORD_AUDIO is granted before the activity starts, so speaking practice can record
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        phone.call(method, Phone.message(Phone.map("classId", classId, "source", "1", "type", "0",
                "url", backend.baseUrl() + "static/h5/homework/30001?class_id=" + classId)));
        return (HomeworkActivity) AppStart.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static WebView webView(Activity activity) {
        // Searches from the decor view, so the WebView is found however deep the layout nests it.
        return find(activity.getWindow().getDecorView());
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // Depth-first, children in index order; the first WebView found wins, and a view that is
        // not a ViewGroup ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // null when the tree holds no WebView.
        return null;
    }

    /** The page has loaded: the WebView tells its client, as the engine does. */
    private static void pageLoaded(WebView view) {
        String url = shadowOf(view).getLastLoadedUrl();
        // Started before finished, the order in which a real load reports to the client.
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
    }

    /** The page's WVJB script calls a native handler: WVJBNative.onJsCall(name, data as text, callback id). */
    private static void pageCalls(WebView view, String handler, String data, String callbackId) {
        ((WVJBWebView) shadowOf(view).getJavascriptInterface("WVJBNative")).onJsCall(handler, data, callbackId);
        // 100 ms of looper time lets work the handler posted to the main thread run before the
        // test checks.
        PadLogin.pass(Duration.ofMillis(100));
    }

    /** The value the app handed to the page's callback, in the last script it ran in the page. */
    private static String answerTo(WebView view, String callbackId) {
        String script = shadowOf(view).getLastEvaluatedJavascript();
        // JSONObject.quote writes the id in double quotes as the app does, e.g. ability becomes
        // "ability".
        String head = "WebViewJavascriptBridge._handleResponse(" + JSONObject.quote(callbackId) + ", ";
        assertTrue(script, script.startsWith(head));
        // The value lies between the head and the script's last two characters, which are expected
        // to be the closing parenthesis and semicolon.
        JsonElement value = JsonParser.parseString(script.substring(head.length(), script.length() - 2));
        // A string answer comes back unquoted, an object or array as its JSON text; that is why
        // the score answer is parsed again with Gson.
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** The page's JsBridge script posts a message to the native object AndroidBridge. */
    private static void pagePosts(WebView view, String message) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface("AndroidBridge");
        // The bridge's type is only known at run time, so postMessage is looked up by reflection;
        // setAccessible lets the call through even where its class is not public.
        java.lang.reflect.Method post = bridge.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        post.invoke(bridge, message);
        PadLogin.pass(Duration.ofMillis(100));
    }

    /** The message the app's last script handed to the page's JsBridge. */
    private static String messageToPage(WebView view) {
        String script = shadowOf(view).getLastEvaluatedJavascript();
        String head = "_handleMessageFromNative(";
        // Everything after _handleMessageFromNative( up to the last two characters: the JSON
        // message handed to the page.
        return script.substring(script.indexOf(head) + head.length(), script.length() - 2);
    }

    /** What the app handed to the share sheet last (the ShareSDK stand-in logs it), or "". */
    private static String lastShare() {
        List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("OnekeyShare");
        // Only the latest OnekeyShare entry counts; with none the result is "", which the
        // malformed-call test expects.
        return shares.isEmpty() ? "" : shares.get(shares.size() - 1).msg;
    }
}
