/*
 * Caches the logged-in user's profile, VIP state and group limits copied from a LoginInfo reply,
 * and clear() resets every field to its empty value. The static helpers ignore this cache and ask
 * the application instance for the session id, token, login and VIP state, so the two views of the
 * user can differ.
 */
package cn.cynevik.calendar.android.core;

import android.text.TextUtils;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.api.gson.LoginInfo;

public class Account {

    // 登录相关
    private String userId;
    private String userName;
    private String avatarUrl;
    private String token;

    // Vip相关
    private int vipFlag;
    private long vipExpiry;
    private LoginInfo.DataBean.GroupAuthBean groupAuth;

    private boolean deviceLimited;

    public void update(LoginInfo loginInfo) {
        // A null reply or null data leaves every cached field unchanged rather than clearing it.
        if (loginInfo != null && loginInfo.getData() != null) {
            LoginInfo.DataBean data = loginInfo.getData();
            userId = data.getUser_id();
            userName = data.getUser_name();
            avatarUrl = data.getAvatar_url();
            token = data.getToken();

            vipFlag = data.getMcalendar_is_vip();
            // The server value is in seconds; multiplying by 1000 gives milliseconds, for example
            // 86400 becomes 86400000.
            vipExpiry = data.getMcalendar_vip_expiry() * 1000L;
            groupAuth = data.getMcalendar_group_auth();
            deviceLimited = loginInfo.getData().isDeviceLimit();
        }
    }

    public void clear() {
        userId = null;
        userName = null;
        avatarUrl = null;
        token = null;
        vipFlag = 0;
        vipExpiry = 0L;
        groupAuth = null;
        deviceLimited = false;
    }

    public static String getCurrentSid() {
        return WMApplication.getInstance().getSid();
    }

    public static String getCurrentToken() {
        return WMApplication.getInstance().getUserToken();
    }

    public static boolean isLoggedIn() {
        // Logged in means the app-level token is neither null nor empty; the cached token field is
        // not consulted.
        return !TextUtils.isEmpty(getCurrentToken());
    }

    public static boolean isCurrentVip() {
        return WMApplication.getInstance().getAppConfig().isVip();
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getToken() {
        return token;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isVip() {
        // Any positive flag counts as VIP; zero, which is the value after clear(), and negative
        // values do not.
        return vipFlag > 0;
    }

    public long getVipExpiry() {
        return vipExpiry;
    }

    public int getReminderDayLimit() {
        // Without group data from login, or after clear(), the limits fall back to 10 reminder
        // days, 5 subscriptions and 2 devices.
        return groupAuth == null ? 10 : groupAuth.getReminder_day_number_limit();
    }

    public int getSubscriptionNumberLimit() {
        return groupAuth == null ? 5 : groupAuth.getSubscription_number_limit();
    }

    public int getDeviceNumberLimit() {
        return groupAuth == null ? 2 : groupAuth.getDevice_number_limit();
    }

    public boolean isDeviceLimited() {
        return deviceLimited;
    }

    public boolean isTestMode() {
        return false;
    }

    // ---- Used by the calendar screens ----

    /** The calendar card list keeps a row for an ad for users without VIP (the ad SDKs are stand-ins that show none). */
    public boolean isAdEnabled() {
        return !isVip();
    }
}
