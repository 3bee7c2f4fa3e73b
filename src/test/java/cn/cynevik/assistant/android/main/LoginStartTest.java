package cn.cynevik.assistant.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.account.activity.LoginActivity;
import cn.cynevik.calendar.android.account.activity.LoginWithAccountActivity;
import cn.cynevik.calendar.android.network.ServerRedirectInterceptor;
import cn.cynevik.calendar.android.util.TimeUtils;

import java.nio.file.Paths;

import localserver.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The program's own start: launcher -> login -> account login against the local API server. */
@RunWith(RobolectricTestRunner.class)
public class LoginStartTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0, Paths.get(ApiServer.DEFAULT_DATA));
        System.setProperty(ServerRedirectInterceptor.PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(ServerRedirectInterceptor.PROPERTY);
        server.stop();
    }

    private static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void freshInstallOpensLoginAndTheAccountEntryOpensAccountLogin() {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Activity login = follow(launch);
        assertTrue(login instanceof LoginActivity);
        for (int id : new int[] {R.id.btn_wx_login, R.id.btn_alipay_login, R.id.login_account}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
        login.findViewById(R.id.login_account).performClick();
        assertTrue(follow(login) instanceof LoginWithAccountActivity);
    }

    private static Activity submit(String account, String password) throws InterruptedException {
        Activity screen = Robolectric.buildActivity(LoginWithAccountActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.input_account)).setText(account);
        ((EditText) screen.findViewById(R.id.input_password)).setText(password);
        screen.findViewById(R.id.login_btn).performClick();
        for (int i = 0; i < 100 && !screen.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return screen;
    }

    @Test
    public void accountLoginStoresTheLoginAndRefusesEmptyOrWrongPasswords() throws Exception {
        Activity empty = submit("demo@example.com", "");
        assertFalse(empty.isFinishing());
        assertNull(ShadowToast.getLatestToast());

        Activity wrong = submit("demo@example.com", "nope");
        assertFalse(wrong.isFinishing());
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());
        assertFalse(TimeUtils.isLoggedIn());

        ShadowToast.reset();
        Activity right = submit("demo@example.com", "calendar123");
        assertTrue(right.isFinishing());
        assertTrue(TimeUtils.isLoggedIn());
    }
}
