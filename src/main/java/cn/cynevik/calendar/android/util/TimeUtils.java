package cn.cynevik.calendar.android.util;

import java.util.Calendar;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.core.Account;

/**
 * The current account (WMApplication's core/Account, loaded from the stored login) and the current
 * time, as the tree reads them statically. The user id is the int key the tables store in user_id;
 * 0 when logged out.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    private static Account account() {
        return WMApplication.getInstance().getAppConfig();
    }

    /** The logged-in user's id; 0 when logged out or the id is not a number. */
    public static int getUserId() {
        String id = account().getUserId();
        try {
            return id == null ? 0 : Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int currentUserId() {
        return getUserId();
    }

    /** The id the user's data (plans, backups) is kept under: the user id. */
    public static int getSid() {
        return getUserId();
    }

    public static int getCurrentSid() {
        return getUserId();
    }

    public static int getLoginUserId() {
        return getUserId();
    }

    public static String getUserName() {
        return account().getUserName();
    }

    public static boolean isLoggedIn() {
        return Account.isLoggedIn();
    }

    public static boolean isLogin() {
        return isLoggedIn();
    }

    /** A logged-in user who sets a password is resetting it: no login follows. */
    public static boolean isResetMode() {
        return isLoggedIn();
    }

    public static boolean isVip() {
        return Account.isCurrentVip();
    }

    /** VIP accounts see no ads. */
    public static boolean isAdFree() {
        return isVip();
    }

    public static boolean shouldSkipSplashAd() {
        return isAdFree();
    }

    /** The almanac's detail section is open to VIP accounts. */
    public static boolean shouldShowMore() {
        return isVip();
    }

    /** Automatic backups belong to an account: none while logged out. */
    public static boolean shouldSkipBackup() {
        return !isLoggedIn();
    }

    /** Now, in epoch milliseconds. */
    public static long now() {
        return System.currentTimeMillis();
    }

    public static long currentTime() {
        return now();
    }

    public static long currentUpdateTime() {
        return now();
    }

    public static long getCurrentTime() {
        return now();
    }

    public static long getNowDateTime() {
        return now();
    }

    public static long getNowTimestamp() {
        return now();
    }

    public static String getFormatDateStr(Calendar calendar, boolean hasHourMinute, boolean appendWeekDay) {
        return DateUtils.formatRelativeCalendar(calendar, hasHourMinute, appendWeekDay);
    }

    public static String formatTimeOfDay(Calendar calendar) {
        return DateUtils.formatTimeOfDay(calendar);
    }
}
