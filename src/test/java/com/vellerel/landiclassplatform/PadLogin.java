package com.vellerel.landiclassplatform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.vellerel.landiclassplatform.activity.HomeActivity;
import com.vellerel.landiclassplatform.activity.LoginActivity;
import com.vellerel.landiclassplatform.activity.TeachingActivity;
import com.vellerel.landiclassplatform.adapter.GalleryPagerAdapter;
import com.vellerel.landiclassplatform.adapter.MainListAdapter;
import com.vellerel.landiclassplatform.config.DirectoryConfig;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.http.abouthttp.CookieStore;
import com.vellerel.landiclassplatform.interfaces.NetWorkChangeReceiver;
import com.vellerel.landiclassplatform.message.msgManager.AgoraVideoManager;
import com.vellerel.landiclassplatform.message.msgManager.MsgManager;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogFileNameManager;
import com.vellerel.landiclassplatform.utils.log.LogVolumeUtil;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import backend.Backend;
import de.greenrobot.event.EventBus;

/**
 * The pad's log in, for real against the replacement backend, and the waiting that requests to it need. Shared by
 * the tests that start on the home screen.
 */
final class PadLogin {

    /** Seeded students (stubs/backend/seed.json): Lily has classes, a make-up lesson and a medal to pick; Tom may book. */
    static final String LILY = "13800000001";
    static final String LILY_PASSWORD = "abc123";
    static final String TOM = "13800000002";
    static final String TOM_PASSWORD = "tom2020";

    /** The MQTT broker the backend hands out to the app (its seed's, unless -Dbackend.mqtt names another). */
    static final String BROKER = "tcp://" + System.getProperty("backend.mqtt", "127.0.0.1:1883").split(",")[0].trim();

    /** The home built by the last logIn, for the intents the app delivers to it later. */
    private static ActivityController<HomeActivity> home;

    private PadLogin() {
    }

    /**
     * Starts LoginActivity, points the app at the backend (LoginActivity.onCreate first sets its own fixed route),
     * types the mobile and password, clicks login and builds HomeActivity from the Intent the app started.
     *
     * @param guideSeen whether this pad has shown the home guide before (a returning user); a first use walks it
     */
    static HomeActivity logIn(Backend backend, String mobile, String password, boolean guideSeen) {
        forgetEventBus();
        forgetNetworkState();
        MsgManager.getInstance().reset(); // an earlier test's class signalling, still connected as the same student
        AppStart.forgetProfile();
        MainListAdapter.mLastClickTime = 0; // the class entry's tap guard keeps the uptime of an earlier test's tap
        Application app = RuntimeEnvironment.getApplication();
        CookieStore.getCookieStore(app).clear();
        // Granted on an earlier use: storage for the home, camera and microphone for classes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        serveFileDownloads();
        Activity login = AppStart.start(new Intent(app, LoginActivity.class));
        AppStart.pointAt(backend);
        settle();
        ((EditText) login.findViewById(R.id.editUsername)).setText(mobile);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        forgetVolumeLog();
        if (guideSeen) {
            UserProfileManger.getInstance().setIsMinorGuideOver(true);
            UserProfileManger.getInstance().setIsClassGuideOver(true);
        }
        ShadowChoreographer.setPaused(true);
        home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup();
        settle();
        return home.get();
    }

    /**
     * EventBus's default bus is a singleton that outlives a test; the screens of earlier tests (never destroyed) are
     * still registered on it, so each log in starts with a new bus.
     */
    private static void forgetEventBus() {
        Phone.setStatic(EventBus.class, "defaultInstance", null);
    }

    /**
     * The network receivers share the last state they heard in a static that outlives a test (a lost network of an
     * earlier test); a process started for this log in begins connected, as the host's network is.
     */
    private static void forgetNetworkState() {
        Phone.setStatic(NetWorkChangeReceiver.class, "sIsNetConnected", true);
    }

    /**
     * A live class logs the speaking volume each second and sends each file's first line, every five minutes of
     * class, from singletons that outlive a test: AgoraVideoManager counts the seconds and keeps the profile it was
     * made with, LogVolumeUtil keeps the profile and student id of the log in it was made after (it writes a file's
     * first line only while that profile says none is written), and DirectoryConfig.DIR_LOGS stays in the first
     * test's storage with the volume files of earlier tests. A process started for this log in has none of them.
     */
    private static void forgetVolumeLog() {
        try {
            Field agora = AgoraVideoManager.class.getDeclaredField("instance");
            agora.setAccessible(true);
            agora.set(null, null);
            LogVolumeUtil volume = LogVolumeUtil.getLogVolumeUtil();
            Field profile = LogVolumeUtil.class.getDeclaredField("mManger");
            profile.setAccessible(true);
            profile.set(volume, UserProfileManger.getInstance());
            Field student = LogVolumeUtil.class.getDeclaredField("mUserId");
            student.setAccessible(true);
            student.set(volume, UserProfileManger.getInstance().getUserBean().id);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        String prefix = RuntimeEnvironment.getApplication().getString(R.string.string_vellerel_volume_log);
        File[] left = new File(DirectoryConfig.DIR_LOGS).listFiles((dir, name) -> name.startsWith(prefix));
        for (File file : left == null ? new File[0] : left) {
            file.delete();
        }
    }

    /**
     * Delivers an intent the app started for the home to the running home, as the host does: HomeActivity is
     * declared singleTask, so the home that runs takes it (onNewIntent) and no second home is made.
     */
    static void newIntent(Intent intent) {
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        try {
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0).launchMode);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        home.newIntent(intent);
        settle();
    }

    /**
     * The home that this screen started, delivered as the host does: the screens above the singleTask home in
     * its task close, and the running home takes the intent.
     */
    static Intent backToHome(Activity from) {
        Intent intent = nextStarted(from);
        from.finish();
        newIntent(intent);
        return intent;
    }

    /**
     * Lets FileDownloader work for this app (recordings, a live class's pdf) from its start, as on a device: its
     * "separate process" service runs in the test's process, and Robolectric binds only to a binder it is handed (a
     * bind before that leaves FileDownloader's singleton unable to reach a service in the later tests). Made in this process, the service
     * takes FileDownloader's message flow for itself; the app's side takes it back. The device's storage has room
     * (Robolectric's has none), which FileDownloader checks once the backend tells it a file's size.
     */
    static void serveFileDownloads() {
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind));
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    /**
     * Waits until the broker answered the live class's subscriptions to its topics (the class's and the student's own),
     * as the app reports them: a teacher's message published before that never reaches the pad. The pad's first
     * heartbeat may go out before it subscribes.
     */
    static void untilSubscribed() {
        until(() -> ShadowLog.getLogsForTag("MQTTMsgManager").stream().filter(log -> log.msg.contains("subscribe success")).count() >= 2);
    }

    /** Lets the live class's signalling work: paho's MqttService runs in the test's process, handed over as its binder. */
    static void serveMqtt() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, MqttService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(MqttService.class, bind).create().get().onBind(bind));
    }

    /**
     * Enters today's class (booked by the test) from the home's class page as a child does, after a refresh, and starts
     * the class screen from the Intent the home built, with its signalling served.
     */
    static ActivityController<TeachingActivity> enterClass(HomeActivity home) {
        home.findViewById(R.id.iv_minor_refresh).performClick();
        until(() -> home.findViewById(R.id.fcfv_go_to_class).isShown());
        pass(Duration.ofSeconds(2)); // the app lets one entry through per 2 s of uptime
        home.findViewById(R.id.fcfv_go_to_class).performClick();
        Intent teaching = nextStarted(home);
        assertEquals(TeachingActivity.class.getName(), teaching.getComponent().getClassName());
        serveMqtt(); // the signalling
        ActivityController<TeachingActivity> screen = Robolectric.buildActivity(TeachingActivity.class, teaching).setup();
        settle();
        return screen;
    }

    /** An image a user sees: shown, with a picture. */
    static boolean shownWithPicture(View image) {
        return image.isShown() && ((ImageView) image).getDrawable() != null;
    }

    /** A part a user sees whole: shown, with a size, and lying inside the box (its pane, or the screen's content). */
    static boolean shownInside(View part, View box) {
        return part.isShown() && part.getWidth() > 0 && part.getHeight() > 0 && bounds(box).contains(bounds(part));
    }

    /** The view's bounds in its window. */
    static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** Where the image view shows its picture, in its window. */
    static Rect shownPicture(ImageView image) {
        RectF shown = new RectF(image.getDrawable().getBounds());
        image.getImageMatrix().mapRect(shown);
        Rect at = bounds(image);
        shown.offset(at.left + image.getPaddingLeft(), at.top + image.getPaddingTop());
        Rect rounded = new Rect();
        shown.round(rounded);
        return rounded;
    }

    /** The view's centre in its window, x and y. */
    static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** The zoom of the PDF page a pager shows (its zoom layout's state), once the page's picture is in. */
    static float shownPageZoom(ViewPager pages) {
        View page = ((GalleryPagerAdapter) pages.getAdapter()).getCurrentFragment().getView();
        until(() -> shownWithPicture(page.findViewById(R.id.pagefragment_imageView)));
        settle();
        return ((GestureFrameLayout) page.findViewById(R.id.zoomFrameLayout)).getController().getState().getZoom();
    }

    /** The next activity the given one started, once the app got to start it. */
    static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The shown dialog of this class. */
    static Dialog shownDialog(Class<? extends Dialog> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing");
    }

    /** The row of the list that shows this text, once the list shows it. */
    static View row(ViewGroup list, String text) {
        View[] row = new View[1];
        until(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts a user sees in this view and its children. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out;
    }

    /**
     * Runs the main looper, a frame at a time, until the condition holds (the backend answers on its own threads);
     * at most 30 s, as a busy machine may take long over a download.
     */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            step();
        }
    }

    /** Runs the main looper until the supplier gives something, and returns it. */
    static <T> T until(Supplier<T> supplier) {
        List<T> got = new ArrayList<>();
        until(() -> {
            T value = supplier.get();
            if (value != null) {
                got.add(value);
            }
            return value != null;
        });
        return got.get(0);
    }

    /**
     * Lets the view animations under this view play out. They move on only as their window is drawn, which no
     * window is here: each round draws the views once (the animations start) and ends them (their listeners go
     * on to the next step), until none is left.
     */
    static void playAnimations(View root) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int round = 0; round < 20; round++) {
            settle();
            pass(Duration.ofSeconds(1));
            root.draw(canvas);
            if (!endAnimations(root)) {
                return;
            }
        }
        throw new AssertionError("animations go on and on");
    }

    /** Ends the animations that have started (an ended one may start the next); true while any is left. */
    private static boolean endAnimations(View view) {
        boolean left = view.getAnimation() != null;
        if (left && view.getAnimation().hasStarted()) {
            view.clearAnimation();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                left |= endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
        return left;
    }

    /** A finger down and up at the middle of the view. */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** A finger put down at the middle of the view and moved, in ten steps, to this fraction of its width. */
    static void drag(View view, float fraction) {
        settle();
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0));
        for (int step = 1; step <= 10; step++) {
            float x = view.getWidth() * (0.5f + (fraction - 0.5f) * step / 10);
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * step, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, view.getWidth() * fraction, y, 0));
        settle();
    }

    /**
     * The pool of the app's HTTP client, counting each request from the moment it is handed over until it has run:
     * the pool's active count misses a request whose thread has not been scheduled yet, as on a busy machine.
     */
    static class RequestPool extends ThreadPoolExecutor {
        final AtomicInteger running = new AtomicInteger();

        RequestPool() {
            super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>());
        }

        @Override
        public void execute(Runnable request) {
            running.incrementAndGet();
            super.execute(request);
        }

        @Override
        protected void afterExecute(Runnable request, Throwable thrown) {
            running.decrementAndGet();
        }
    }

    /** Makes the app's HTTP client, as its first screen would, on a pool that settle can watch. */
    static void watchRequests() {
        if (AsyncHttpClientUtil.client == null) {
            AsyncHttpClientUtil.init(RuntimeEnvironment.getApplication());
            AsyncHttpClientUtil.client.setThreadPool(new RequestPool());
        }
    }

    /** Lets the requests in flight come back and be handled, and what they start; at most 10 s. */
    static void settle() {
        long end = System.currentTimeMillis() + 10_000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            step();
            ExecutorService pool = AsyncHttpClientUtil.client == null ? null : AsyncHttpClientUtil.client.getThreadPool();
            boolean busy = pool instanceof RequestPool ? ((RequestPool) pool).running.get() > 0
                    : pool != null && ((ThreadPoolExecutor) pool).getActiveCount() > 0;
            quiet = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
    }

    /** Lets this much time pass on the pad, frame by frame (animators move on only from frame to frame). */
    static void pass(Duration time) {
        for (long t = 0; t < time.toMillis(); t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Lets class time pass a second at a time, as the class's one-second tick (AgoraVideoManager) expects: each tick
     * hands that second's speaking volume to the log's writer thread, which on a device has written it long before the
     * next tick (the fifth minute's tick sends the file written so far). Here each second passes once the writer has
     * written to the volume file.
     */
    static void passClassSeconds(int seconds) {
        for (int second = 0; second < seconds; second++) {
            File before = volumeLog();
            long written = before.length();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            File file = volumeLog();
            long had = file.equals(before) ? written : 0;
            long end = System.currentTimeMillis() + 30_000;
            while (file.length() <= had) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("no speaking volume written in the class's second " + (second + 1));
                }
                LockSupport.parkNanos(1_000_000);
            }
        }
    }

    /** The volume file the log writes to now. */
    private static File volumeLog() {
        return new File(DirectoryConfig.DIR_LOGS, LogFileNameManager.getInstance().getVolumeLogFileName());
    }

    /** One frame: a pending layout holds the main queue behind its barrier until a frame passes. */
    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
