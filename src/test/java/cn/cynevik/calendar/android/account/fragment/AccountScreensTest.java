/*
 * Drives the account screens from the main activity as a user would, through taps, typed text and
 * the test server behind app. Each tap and wait runs the Robolectric main looper, so queued UI
 * work and replies from background calls reach the views before assertions; waitFor polls a
 * condition for up to five seconds, while pause simply lets about 200 ms pass. Other devices are
 * simulated by posting to the server through app.asOtherDevice, which sets up the signed-in
 * devices and registered accounts the screens then show.
 */
package cn.cynevik.calendar.android.account.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.cynevik.assistant.android.main.AppStart;
import cn.cynevik.assistant.android.main.MainActivity;
import cn.cynevik.assistant.android.main.tab.HomeTabId;
import cn.cynevik.assistant.android.more.user.dialog.DeleteAccountErrorAlertDialog;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.account.activity.FindPasswordActivity;
import cn.cynevik.calendar.android.account.activity.FindPasswordVerifyCodeActivity;
import cn.cynevik.calendar.android.account.activity.LoginDeviceManagerActivity;
import cn.cynevik.calendar.android.account.activity.RegisterPhoneActivity;
import cn.cynevik.calendar.android.account.activity.RegisterPhoneVerifyCodeActivity;
import cn.cynevik.calendar.android.api.gson.DeleteAccountCheckResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The account screens: user info (rename), the login device list, and the phone sign-up and find-password code requests. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    @Rule
    public final AppStart app = new AppStart();

    @Test
    public void renameFromUserInfoShowsAtOnceInThePersonalCenter() throws Exception {
        MainActivity main = app.toMain();
        Activity info = rename(main, "Dora");
        // The info screen's name is waited for, since the save goes through the server; main's
        // name is then read without waiting.
        waitFor(() -> "Dora".equals(text(info, R.id.tv_user_name)));
        assertEquals("Dora", text(main, R.id.tv_user_name));
    }

    @Test
    public void emptyNameIsNotSent() throws Exception {
        MainActivity main = app.toMain();
        Activity info = rename(main, "   ");
        // Nothing should change, so a fixed pause stands in for a condition to wait on.
        pause();
        // After a blank save the title bar's save is not shown, and both screens keep the earlier
        // name.
        assertFalse(info.findViewById(R.id.tv_right).isShown());
        assertEquals("Demo", text(info, R.id.tv_user_name));
        assertEquals("Demo", text(main, R.id.tv_user_name));
    }

    /** Personal center -> user info -> the name row -> types the name -> the title bar's save. */
    private Activity rename(MainActivity main, String name) {
        AppStart.tapTab(main, HomeTabId.MORE);
        tap(main.findViewById(R.id.ll_login_info));
        Activity info = app.next();
        tap(info.findViewById(R.id.rl_user_name));
        ((EditText) info.findViewById(R.id.et_input)).setText(name);
        tap(info.findViewById(R.id.tv_right));
        return info;
    }

    @Test
    public void deleteAccountErrorListsOnlyTheLoginMethodsStillBound() throws Exception {
        MainActivity main = app.toMain();
        // Only status_wx is set to 1, so only its row may show and the qq row stays gone.
        DeleteAccountCheckResult.DataBean bound = new DeleteAccountCheckResult.DataBean();
        bound.setStatus_wx(1);
        DeleteAccountErrorAlertDialog dialog = new DeleteAccountErrorAlertDialog(main, bound);
        dialog.show();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_wx).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_qq).getVisibility());
    }

    @Test
    public void aDeviceIsLoggedOutFromTheDeviceList() throws Exception {
        MainActivity main = app.toMain();
        // Two other logins plus this one give the three rows waited for below.
        loginElsewhere("phone-b");
        loginElsewhere("tablet-c");
        AppStart.tapTab(main, HomeTabId.MORE);
        tap(main.findViewById(R.id.rl_settings));
        tap(app.next().findViewById(R.id.rl_device));
        Activity devices = app.next();
        RecyclerView list = devices.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // With no row chosen the counter shows zero and submit is off.
        assertEquals("还可操作0次", text(devices, R.id.left_opt_count));
        assertFalse(devices.findViewById(R.id.submit).isEnabled());

        tap(row(list, 0)); // this device: cannot be chosen
        assertFalse(devices.findViewById(R.id.submit).isEnabled());
        // Row 1 is chosen and logged out; afterwards only this device and tablet-c remain, so the
        // chosen row was phone-b.
        tap(row(list, 1));
        tap(devices.findViewById(R.id.submit));
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Logging one device out raises the counter from 0 to 1.
        assertEquals("还可操作1次", text(devices, R.id.left_opt_count));
        assertEquals("本机", text(row(list, 0), R.id.device));
        assertEquals("tablet-c", text(row(list, 1), R.id.device));
    }

    @Test
    public void aFourthDeviceReachesMainOnlyAfterLoggingOneOut() throws Exception {
        // Three devices are already signed in before this one tries, so the login ends on the
        // device list instead of main.
        for (String device : new String[] {"a", "b", "c"}) loginElsewhere(device);
        AppStart.submit(app.toAccountLogin(), "demo@example.com", "calendar123");
        Activity devices = app.next();
        assertTrue(devices instanceof LoginDeviceManagerActivity);
        RecyclerView list = devices.findViewById(R.id.recycler_view);
        // Four rows: the three others and this device.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("还可操作0次", text(devices, R.id.left_opt_count));

        tap(row(list, 1));
        tap(devices.findViewById(R.id.submit));
        // Logging one out finishes the list screen, and main opens next.
        waitFor(devices::isFinishing);
        assertTrue(app.next() instanceof MainActivity);
    }

    @Test
    public void aPhoneNumberGetsItsSignUpCode() throws Exception {
        MainActivity main = app.toMain();
        Activity register = app.open(new Intent(main, RegisterPhoneActivity.class));
        ((EditText) register.findViewById(R.id.inputEmail)).setText("13800138000");
        tap(register.findViewById(R.id.check_box));
        tap(register.findViewById(R.id.sendCodeView));
        // The request is asynchronous: the server's recorded code is awaited first, then the
        // started activity.
        waitFor(() -> app.server().sentCode("register", "13800138000") != null);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(app.next() instanceof RegisterPhoneVerifyCodeActivity);
    }

    @Test
    public void aPhoneNumberGetsItsPasswordResetCode() throws Exception {
        MainActivity main = app.toMain();
        // The number is first registered from another device, using the code the server recorded,
        // so find-password has an account to reset.
        app.asOtherDevice("users/code/send", null, "account=13800138000&purpose=register");
        app.asOtherDevice("users/register", null, "account=13800138000&password=phone123&code=" + app.server().sentCode("register", "13800138000"));
        Activity find = app.open(new Intent(main, FindPasswordActivity.class));
        ((EditText) find.findViewById(R.id.input_email)).setText("13800138000");
        tap(find.findViewById(R.id.next));
        waitFor(() -> app.server().sentCode("reset", "13800138000") != null);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(app.next() instanceof FindPasswordVerifyCodeActivity);
    }

    private void loginElsewhere(String device) throws Exception {
        app.asOtherDevice("auth/login", null, "user_id=demo%40example.com&password=calendar123&device_id=" + device + "&device_name=" + device);
    }

    private static String text(Object in, int id) {
        // Works on an Activity or a View, for example a list row from row().
        TextView view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((android.view.View) in).findViewById(id);
        return view.getText().toString();
    }

    /** The list's row at the position, scrolled into view as a user would. */
    private static android.view.View row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        // The holder only exists once the scroll has been laid out, which happens as the looper
        // runs.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap, then the main looper runs as between two real taps (butterknife's click debounce). */
    private static void tap(android.view.View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void pause() throws InterruptedException {
        // Eight rounds of 25 ms, about 200 ms in all.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about five seconds; the looper runs between checks so posted
        // callbacks can make the condition true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // A condition still false after the last round fails the test here.
        assertTrue(done.getAsBoolean());
    }
}
