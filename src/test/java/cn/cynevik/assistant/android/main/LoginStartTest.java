/*
 * Drives the app through Robolectric screen by screen using an AppStart rule that each test gets
 * fresh. app.open starts an intent, app.next takes the activity started after the current one, and
 * static helpers submit forms, tap tabs and wait. The assertions then read shared process state as
 * well as views: the current sid and user id, pending jobs, the latest toast and dialog, and the
 * DAO session. Logging in, and acting as a second device, both go through AppStart's API server.
 */
package cn.cynevik.assistant.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import cn.cynevik.assistant.android.main.tab.HomeTabId;
import cn.cynevik.assistant.android.widget.TabView;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.account.activity.LoginActivity;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.dao.ScheduleEntityDao;
import cn.cynevik.calendar.android.notice.NotificationJobService;
import cn.cynevik.calendar.android.util.TimeUtils;

import com.google.gson.JsonElement;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's own start: launcher -> agree -> login -> account login -> MainActivity; declining the
 * privacy dialog, and a session ended from another device.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginStartTest {
    @Rule
    public final AppStart app = new AppStart();

    @Test
    public void freshInstallAgreesLogsInUnderTheInstallsSidAndReachesMain() throws Exception {
        // toAccountLogin stops at the account login screen before any credentials are entered. The
        // sid already exists at that point, and its 16 characters are checked here so the later
        // equality shows that login kept it rather than issuing a new one.
        Activity accountLogin = app.toAccountLogin();
        String sid = Account.getCurrentSid();
        assertEquals(16, sid.length());
        JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The first pending job must target NotificationJobService, so reminders are scheduled
        // during startup, before anyone logs in. get(0) fails with an index error if nothing was
        // scheduled.
        assertEquals(NotificationJobService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());

        AppStart.submit(accountLogin, "demo@example.com", "calendar123");
        assertTrue(TimeUtils.getUserId() > 0);
        assertEquals(sid, Account.getCurrentSid());
        MainActivity main = app.next();
        // a first main screen asks for the notifications its reminders post (API 33 on)
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        AppStart.allowNotifications();
        TabView tabs = main.findViewById(R.id.tabBar);
        // Each of these four tabs is tapped in turn and must then be the selected one; MORE is
        // left to other tests.
        for (HomeTabId id : new HomeTabId[] {HomeTabId.SCHEDULE, HomeTabId.REMINDER, HomeTabId.SUBSCRIBE, HomeTabId.CALENDAR}) {
            AppStart.tapTab(main, id);
            assertTrue(tabs.isSelectedTabId(id.getId()));
        }

        main.findViewById(R.id.add_schedule).performClick();
        Activity add = app.next();
        ((EditText) add.findViewById(R.id.et_title)).setText("Dentist");
        add.findViewById(R.id.tv_right).performClick();
        // The loop sleeps as well as idling, so work done off the main thread can complete. It
        // runs at most 40 times, 40 × 25 ms = 1 s, and stops as soon as the screen is finishing.
        // If the screen never finishes, the loop just ends and the count below shows the failure.
        for (int i = 0; i < 40 && !add.isFinishing(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // Exactly one schedule row under the install's sid shows the save reached the local
        // database under the same sid that the login kept.
        assertEquals(1, WMApplication.getInstance().getDaoSession().getScheduleEntityDao().queryBuilder()
                .where(ScheduleEntityDao.Properties.Sid.eq(sid)).count());
    }

    @Test
    public void accountLoginRefusesEmptyOrWrongPasswords() throws Exception {
        Activity screen = app.toAccountLogin();
        // Tapping login with both fields empty must show no toast at all. The looper is idled
        // first, so any posted toast would already be recorded.
        screen.findViewById(R.id.login_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getLatestToast());

        // A wrong password keeps the screen open, shows the error toast and leaves the user logged
        // out.
        AppStart.submit(screen, "demo@example.com", "nope");
        assertFalse(screen.isFinishing());
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());
        assertFalse(TimeUtils.isLoggedIn());
    }

    @Test
    public void disagreeingClosesTheLoginScreenAndTheNextLaunchAsksAgain() {
        Application context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the package manager, so the test starts whatever activity
        // the manifest marks as launcher, as a home screen would.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        app.open(launcher);
        Activity login = app.next();
        // Once the login screen has started, the privacy dialog is the latest dialog. The
        // reference is kept so the relaunch can check that a new dialog instance is shown.
        Dialog asked = ShadowDialog.getLatestDialog();
        asked.findViewById(R.id.tv_disagree_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(login.isFinishing());
        // Declining starts no further activity.
        assertNull(shadowOf(context).getNextStartedActivity());

        // Relaunching reaches the login screen again with a new dialog that is showing, so
        // declining was not remembered as consent.
        app.open(launcher);
        assertEquals(LoginActivity.class, app.next().getClass());
        assertNotSame(asked, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sessionKickedFromAnotherDeviceTakesTheLoginExpiredPathOnTheNextRequest() throws Exception {
        MainActivity main = app.toMain();
        // Logs in over the API as a second device, tablet-1, and keeps the token from data.token
        // for the calls below.
        String tablet = app.asOtherDevice("auth/login", null,
                "user_id=demo%40example.com&password=calendar123&device_id=tablet-1&device_name=Tablet").getAsJsonObject("data").get("token").getAsString();
        // Lists the account's devices with the tablet's token and kicks each one whose is_current
        // is 0. That includes the session this app holds; the tablet itself stays logged in.
        for (JsonElement device : app.asOtherDevice("auth/device/", tablet, "").getAsJsonObject("data").getAsJsonArray("device_list")) {
            if (device.getAsJsonObject().get("is_current").getAsInt() == 0) {
                app.asOtherDevice("auth/device/kick", tablet, "ids=" + device.getAsJsonObject().get("id").getAsString());
            }
        }

        // Settings and then the device screen make the app send a request with its kicked session.
        // The first next() is the settings screen and the second is the device screen.
        AppStart.tapTab(main, HomeTabId.MORE);
        main.findViewById(R.id.rl_settings).performClick();
        app.next().findViewById(R.id.rl_device).performClick();
        app.next();
        // Waits for the login-expired toast; the activity started after it must be the login
        // screen.
        AppStart.waitFor(() -> ShadowToast.showedToast(main.getString(R.string.main_login_expired)));
        assertEquals(LoginActivity.class, app.next().getClass());
    }

    @Test
    public void shortcutWithoutExtrasOpensMain() {
        // Stopping at the account login screen first means the shortcut is launched while no one
        // is logged in.
        app.toAccountLogin();
        app.open(new Intent("cn.cynevik.action.WMSHORTCUT").setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // With no index extra, LaunchActivity still starts MainActivity and passes its own action
        // on in the wm_action extra.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cn.cynevik.action.WMSHORTCUT", next.getStringExtra("wm_action"));
    }
}
