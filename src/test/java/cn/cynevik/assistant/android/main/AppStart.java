package cn.cynevik.assistant.android.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.work.impl.WorkManagerImpl;

import cn.cynevik.assistant.android.main.tab.HomeTabId;
import cn.cynevik.assistant.android.widget.TabView;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.bind.sync.CalendarDataSynchronizer;
import cn.cynevik.calendar.android.network.ServerRedirectInterceptor;
import cn.cynevik.calendar.android.notice.NotificationJobService;

import com.bigkoo.pickerview.lib.WheelView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import localserver.ApiServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The way a user comes to the main screen on a fresh install, for tests:
 * {@code @Rule public final AppStart app = new AppStart();} starts the local API server for each
 * test and points the app at it; {@link #toMain()} goes launcher -> privacy dialog (agree) -> login
 * -> account login (demo@example.com) -> MainActivity; {@link #next()} opens the activity the app
 * started last. Activities it opened are destroyed after the test. It sets no state of its own.
 */
public class AppStart extends ExternalResource {
    private ApiServer server;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Override
    protected void before() throws Exception {
        // Each test is a new start of the app's process, while the JVM keeps the statics that live
        // as long as the process: they begin empty again.
        clearStatic(NotificationJobService.class, "timeTickReceiver", null);
        clearStatic(CalendarDataSynchronizer.class, "initialized", false);
        clearStatic(CalendarDataSynchronizer.class, "started", false);
        clearStatic(CalendarDataSynchronizer.class, "receiverRegistered", false);
        server = ApiServer.start(0, Paths.get(ApiServer.DEFAULT_DATA));
        System.setProperty(ServerRedirectInterceptor.PROPERTY, server.url());
    }

    @Override
    protected void after() {
        // Queued work runs out first: a debounced click turns clicks back on through a posted task,
        // and a test ending before it would leave every debounced click of the next test dead.
        ShadowLooper.idleMainLooper();
        // Finished first, as when the user leaves them: screens that unregister from the shared
        // event bus only when finishing (BaseMainActivity) then hear no later test's events.
        for (int i = opened.size() - 1; i >= 0; i--) {
            Activity activity = opened.get(i).get();
            if (!activity.isDestroyed()) {
                activity.finish();
                opened.get(i).pause().stop().destroy();
            }
        }
        endWork();
        System.clearProperty(ServerRedirectInterceptor.PROPERTY);
        server.stop();
    }

    /**
     * The work the test's screens queued (a main screen's stop queues the auto-backup check) ends with
     * its process, so that it does not run in the next test against this one's files.
     */
    private static void endWork() {
        WorkManagerImpl work = WorkManagerImpl.getInstance();
        if (work == null) return;
        work.cancelAllWork();
        for (Executor executor : new Executor[] {work.getConfiguration().getTaskExecutor(), work.getConfiguration().getExecutor()}) {
            ((ExecutorService) executor).shutdown();
            try {
                ((ExecutorService) executor).awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
    }

    private static void clearStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public ApiServer server() {
        return server;
    }

    /** A request of another device to the local server, with form fields; its answer. */
    public JsonObject asOtherDevice(String path, String token, String form) throws IOException {
        HttpURLConnection request = (HttpURLConnection) new URL(server.url() + "/api/android/1.0/" + path).openConnection();
        request.setDoOutput(true);
        if (token != null) request.setRequestProperty("Authorization", "Bearer " + token);
        request.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseReader(new InputStreamReader(request.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /** Opens the activity of the intent as the system would: one that finishes in onCreate is not shown. */
    public <T extends Activity> T open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            opened.add(controller);
            if (controller.get().isFinishing()) controller.destroy();
            else controller.start().postCreate(null).resume().visible();
            ShadowLooper.idleMainLooper();
            @SuppressWarnings("unchecked") T activity = (T) controller.get();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the activity the app started last; fails when it started none. */
    public <T extends Activity> T next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no activity was started");
        return open(intent);
    }

    /** Back to an open activity once the one over it has finished: it stops, restarts and resumes as under the system. */
    public void returnTo(Activity activity) {
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get() == activity) controller.pause().stop().restart().resume();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits up to 5 s, the main looper's clock going on with the time. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Launcher -> the privacy dialog's agree button -> login -> the account login screen. */
    public Activity toAccountLogin() {
        Application app = RuntimeEnvironment.getApplication();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity login = next();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree_btn).performClick();
        ShadowLooper.idleMainLooper();
        login.findViewById(R.id.login_account).performClick();
        return next();
    }

    /** Types the account and password, taps login and waits for the server's answer (a toast or a finish). */
    public static void submit(Activity accountLogin, String account, String password) throws InterruptedException {
        ((EditText) accountLogin.findViewById(R.id.input_account)).setText(account);
        ((EditText) accountLogin.findViewById(R.id.input_password)).setText(password);
        accountLogin.findViewById(R.id.login_btn).performClick();
        for (int i = 0; i < 200 && !accountLogin.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Taps MainActivity's tab of the given HomeTabId where the user's finger would (its tab bar view's centre). */
    public static void tapTab(MainActivity main, HomeTabId id) {
        TabView bar = main.findViewById(R.id.tabBar);
        View tab = bar.getIndicateView(bar.findTabById(id.getId()));
        float x = tab.getLeft() + tab.getWidth() / 2f;
        float y = tab.getTop() + tab.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // past the double-tap timeout, so the next tap is a tap of its own
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Launcher to MainActivity with the seed account demo@example.com / calendar123. */
    public MainActivity toMain() throws InterruptedException {
        submit(toAccountLogin(), "demo@example.com", "calendar123");
        MainActivity main = next();
        allowNotifications();
        return main;
    }

    /** The user allows the notifications that a first main screen asks for (API 33 on), so it asks no more. */
    public static void allowNotifications() {
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (request != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(request.getAction())) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        }
    }

    /** Drags the picker's wheel (column) to the item at index, then lets the screen draw a frame. */
    public static void drag(Dialog picker, int column, int index) {
        ShadowLooper.idleMainLooper();
        WheelView wheel = views(picker.getWindow().getDecorView(), WheelView.class).get(column);
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        float to = y - (index - wheel.getCurrentItem()) * wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, x, to, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View decor = picker.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    public static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }
}
