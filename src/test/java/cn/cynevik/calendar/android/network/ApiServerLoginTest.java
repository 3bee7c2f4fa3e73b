package cn.cynevik.calendar.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.cynevik.calendar.android.api.UserRxApi;
import cn.cynevik.calendar.android.api.gson.LoginDeviceResult;
import cn.cynevik.calendar.android.api.gson.LoginInfo;
import cn.cynevik.calendar.android.base.response.ApiResponse;
import cn.cynevik.calendar.android.event.LoginExpiredEvent;
import cn.cynevik.calendar.android.util.EventBusUtils;

import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import localserver.ApiServer;

import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's own login path (UserRxApi through ApiClient) against the local replacement server,
 * reached through the cn.cynevik.api.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServerLoginTest {
    private static ApiServer server;

    public static class LogoutListener {
        final AtomicInteger events = new AtomicInteger();

        @Subscribe
        public void onLoginExpired(LoginExpiredEvent event) {
            events.incrementAndGet();
        }
    }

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

    @Test
    public void loginGivesTokenAndUserAndRevokedTokenReachesLogout() {
        UserRxApi api = ApiClient.getInstance().createAuthService(UserRxApi.class);

        LoginInfo wrong = api.login("dev-1", "Phone", "demo@example.com", "nope").blockingFirst();
        assertFalse(wrong.isOk() || wrong.hasData());
        assertEquals(10001, wrong.getErrcode());
        assertEquals("wrong account or password", wrong.getErrmsg());

        LoginInfo phone = api.login("dev-1", "Phone", "demo@example.com", "calendar123").blockingFirst();
        assertTrue(phone.isOk() && phone.hasData());
        assertEquals("Demo", phone.getData().getUser_name());
        String phoneToken = phone.getData().getToken();
        assertEquals(48, phoneToken.length());

        // A second device signs in, renames the user and ends the phone's session.
        LoginInfo tablet = api.login("dev-2", "Tablet", "demo@example.com", "calendar123").blockingFirst();
        ApiClient.getInstance().setAuthToken(tablet.getData().getToken());
        assertTrue(api.renameUser("Renamed").blockingFirst().isOk());
        LoginDeviceResult devices = api.getLoginDevices("demo@example.com").blockingFirst();
        assertEquals(2, devices.getDeviceList().size());
        assertEquals(1, devices.getRemainTimes());
        LoginDeviceResult.DataBean.Device other = devices.getDeviceList().get(0);
        assertEquals("Phone", other.getDeviceName());
        assertFalse(other.isCurrentDevice());
        LoginInfo kicked = api.kickDevice("demo@example.com", other.getId()).blockingFirst();
        assertEquals("Renamed", kicked.getData().getUser_name());

        // The phone's revoked token: the server's 40001 answer makes AuthInterceptor post LoginExpiredEvent.
        LogoutListener listener = new LogoutListener();
        EventBusUtils.register(listener);
        try {
            ApiClient.getInstance().setAuthToken(phoneToken);
            ApiResponse rejected = api.renameUser("Again").blockingFirst();
            assertFalse(rejected.isOk());
            assertEquals(40001, rejected.getErrcode());
            assertEquals("", rejected.getErrmsg());
            assertEquals(1, listener.events.get());
        } finally {
            EventBusUtils.unregister(listener);
            ApiClient.getInstance().setAuthToken(null);
        }
    }
}
