package cn.cynevik.calendar.android.more.settings;

import cn.cynevik.calendar.android.api.gson.DarkAutoTimeConfig;
import com.google.gson.Gson;
import android.annotation.SuppressLint;
import android.content.Context;

import cn.cynevik.calendar.android.core.Account;

import java.util.Random;

/**
 * Booleans are stored as int 1/0, and only an exact 1 reads as true. Each flag's default is given
 * at its getter.
 */
public class AppSettings extends BasePreferences {

    /**
     * 应用安装时间
     */
    private final String installTimeKey = "install_time";
    /**
     * 应用主题
     */
    private final String appThemeKeyPrefix = "app_theme_";
    /**
     * 主题分享解锁
     */
    private final String themeShareUnlockKeyPrefix = "theme_share_unlock_";
    /**
     * 显示角标
     */
    private final String reminderBadgerKey = "setting_reminder_badger";
    /**
     * 日程是否显示下级日程
     */
    private final String scheduleShowSubsKey = "schedule_show_subs";
    private final String calendarScheduleShowSubsKey = "calendar_schedule_show_subs";

    private final String soundOpenKey = "setting_sound_open";
    /**
     * 自动备份
     */
    private final String backupAutoOpenKey = "setting_backup_auto_open";

    /**
     * 隐藏已完成
     */
    private final String hideFinishPlanKey = "plan_hide_finish_plan";
    /**
     * 显示开通vip动画
     */
    private final String showVipAnimationKey = "show_vip_animation";
    /**
     * 显示登录相关的按钮
     */
    private final String loginWayTypeKey = "login_way_type";

    private final String showWelcomeKey = "show_welcome";
    private final String moreActivityAnimKey = "more_activity_anim2";

    private final String autoFiledKey = "auto_filed";

    /**
     * 排档年
     */
    private final String filedYearKey = "key_filed_year";
    private final String showPermissionDialogKey = "key_show_permission_dialog";

    public AppSettings(Context context) {
        super(context);
    }

    @Override
    protected String getPrefsName() {
        return "wm_settings";
    }

    public boolean isFirstInstall() {
        // An unset install time reads 0, so anything below 1 counts as a first install.
        return getLong(installTimeKey) < 1;
    }

    public void setInstallTime(long time) {
        putLong(installTimeKey, time);
    }

    public long getInstallTime() {
        return getLong(installTimeKey);
    }

    /**
     * Whole days since install, never below 1. 302400000 ms (3.5 days) gives 3. Under two days, no
     * stored time, or a clock behind the install time all give 1.
     */
    public int getInstallDays() {
        long installTime = getLong(installTimeKey);
        if (installTime > 0) {
            int days = (int) ((System.currentTimeMillis() - installTime) / 86400000L);
            return days > 1 ? days : 1;
        }
        return 1;
    }

    /**
     * The theme is kept per session id, so switching sessions switches the stored theme. It reads
     * 12 when unset.
     */
    public void setAppTheme(int appTheme) {
        putInt(appThemeKeyPrefix + Account.getCurrentSid(), appTheme);
    }

    public int getAppTheme() {
        return getIntOrDefault(appThemeKeyPrefix + Account.getCurrentSid(), 12);
    }

    /**
     * The stored theme number under the name the skin code uses.
     */
    public int getThemeId() {
        return getAppTheme();
    }

    /**
     * Unlock flags are keyed only by theme id, not by session or account.
     */
    public boolean isThemeUnlocked(int themeId) {
        return getInt(themeShareUnlockKeyPrefix + themeId) == 1;
    }

    public void unlockTheme(int themeId) {
        putInt(themeShareUnlockKeyPrefix + themeId, 1);
    }

    public void setReminderBadger(boolean open) {
        putInt(reminderBadgerKey, open ? 1 : 0);
    }

    public boolean isReminderBadger() {
        return getInt(reminderBadgerKey) == 1;
    }

    /**
     * This getter and the sound, backup and permission-dialog getters read true when never set.
     * The badger and hide-finished getters read false.
     */
    public boolean isScheduleShowSubs() {
        return getIntOrDefault(scheduleShowSubsKey, 1) == 1;
    }

    public boolean isCalendarScheduleShowSubs() {
        return getIntOrDefault(calendarScheduleShowSubsKey, 1) == 1;
    }

    public void setScheduleShowSubs(boolean open) {
        putInt(scheduleShowSubsKey, open ? 1 : 0);
    }

    public void setCalendarScheduleShowSubs(boolean open) {
        putInt(calendarScheduleShowSubsKey, open ? 1 : 0);
    }

    public boolean isSoundOpen() {
        return getIntOrDefault(soundOpenKey, 1) == 1;
    }

    /**
     * Always returns false, independent of any stored value.
     */
    public boolean isFeatureDisabled() {
      return false;
    }

    public void setSoundOpen(boolean open) {
        putInt(soundOpenKey, open ? 1 : 0);
    }

    public boolean isBackupAutoOpen() {
        return getIntOrDefault(backupAutoOpenKey, 1) == 1;
    }

    public void setBackupAutoOpen(boolean open) {
        putInt(backupAutoOpenKey, open ? 1 : 0);
    }

    public boolean isHideFinishPlan() {
        return getInt(hideFinishPlanKey) == 1;
    }

    public void setHideFinishPlan(boolean hide) {
        putInt(hideFinishPlanKey, hide ? 1 : 0);
    }

    /**
     * nextInt(8) gives 0..7, four even and four odd, so % 2 stores 0 or 1 with equal chance. The
     * value stays until this is called again.
     */
    public void randomizeLoginWayType() {
        Random random = new Random();
        putInt(loginWayTypeKey, random.nextInt(8) % 2);
    }

    public int getLoginWayType() {
        return getInt(loginWayTypeKey);
    }

    public void setShowWelcome(boolean show) {
        putInt(showWelcomeKey, show ? 1 : 0);
    }

    public boolean isShowWelcome() {
        return getIntOrDefault(showWelcomeKey, 0) == 1;
    }

    public void setMoreActivityAnim(boolean anim) {
        putInt(moreActivityAnimKey, anim ? 1 : 0);
    }

    /**
     * Auto-filing keys go through prefixKey, so each account token keeps its own value.
     */
    public void setAutoFiled(boolean autoFiled) {
        putInt(prefixKey(autoFiledKey), autoFiled ? 1 : 0);
    }

    public boolean isAutoFiled() {
        return getIntOrDefault(prefixKey(autoFiledKey), 0) == 1;
    }

    /**
     * Stored as a float rather than the int used elsewhere, and written with commit() directly. It
     * reads 1.0 when unset.
     */
    @SuppressLint("ApplySharedPref")
    public void setFiledYear(float year) {
        prefs.edit().putFloat(prefixKey(filedYearKey), year).commit();
    }

    public float getFiledYear() {
        return prefs.getFloat(prefixKey(filedYearKey), 1.0F);
    }

    public void setShowPermissionDialog(boolean show) {
        putInt(showPermissionDialogKey, show ? 1 : 0);
    }

    public boolean isShowPermissionDialog() {
        return getIntOrDefault(showPermissionDialogKey, 1) == 1;
    }

    // Start-up state read by WMApplication and LaunchActivity.

    /**
     * 首次启动
     */
    private final String firstLaunchKey = "first_launch";
    /**
     * 同意服务协议和隐私政策
     */
    private final String privacyAgreedKey = "privacy_agreed";
    /**
     * 显示手机日历（后台监听系统日历）
     */
    private final String phoneCalendarSyncKey = "phone_calendar_sync";
    /**
     * 上次保存的时区偏移
     */
    private final String timeZoneOffsetKey = "time_zone_offset";
    /**
     * 已登录或注册过（未登录也可进入主页）
     */
    private final String loginStateReadyKey = "login_state_ready";

    /**
     * True until setFirstLaunch(false) is stored.
     */
    public boolean isFirstLaunch() {
        return getIntOrDefault(firstLaunchKey, 1) == 1;
    }

    public void setFirstLaunch(boolean first) {
        putInt(firstLaunchKey, first ? 1 : 0);
    }

    /**
     * The app starts its SDKs and background work only once the user agreed to the agreement and
     * privacy policy; false until then.
     */
    public boolean shouldStartApp() {
        return getInt(privacyAgreedKey) == 1;
    }

    /**
     * Ads (and the ad SDK's use of device data) are allowed once the user agreed.
     */
    public boolean isAdAllowed() {
        return getInt(privacyAgreedKey) == 1;
    }

    public void setPrivacyAgreed(boolean agreed) {
        putInt(privacyAgreedKey, agreed ? 1 : 0);
    }

    /**
     * The phone-calendar watch runs while the phone's calendars are shown; off until turned on.
     */
    public boolean shouldStartTasks() {
        return getInt(phoneCalendarSyncKey) == 1;
    }

    /**
     * The time-zone offset stored last, 0 when never stored.
     */
    public int getSavedTimeZoneOffset() {
        return getInt(timeZoneOffsetKey);
    }

    public void setTimeZoneOffset(int offset) {
        putInt(timeZoneOffsetKey, offset);
    }

    /**
     * Initialised once the app data of the first start were made, which records the install time.
     */
    public boolean isInitialized() {
        return !isFirstInstall();
    }

    public boolean isLoginStateReady() {
        return getInt(loginStateReadyKey) == 1;
    }

    public void setLoggedIn(boolean loggedIn) {
        putInt(loginStateReadyKey, loggedIn ? 1 : 0);
    }

    /**
     * The welcome screens are done: show_welcome, set when they are due, was cleared by them.
     */
    public boolean isWelcomeDone() {
        return !isShowWelcome();
    }

    // ---- third-party calendars: the hide flags (BindAccountSetting.LocalSetting,
    // SubscribeCalendarSetting.LocalSetting) as JSON, kept apart from the synced settings ----
    private final String bindLocalSettingKey = "bind_account_local_setting";
    private final String subscribeLocalSettingKey = "subscribe_calendar_local_setting";

    public void saveBindLocalSetting(Object setting) {
        putString(bindLocalSettingKey, new com.google.gson.Gson().toJson(setting));
    }

    /** The JSON saved by saveBindLocalSetting, null when never saved. */
    public String getBindLocalSetting() {
        return getString(bindLocalSettingKey);
    }

    public void saveLocalSetting(Object setting) {
        putString(subscribeLocalSettingKey, new com.google.gson.Gson().toJson(setting));
    }

    /** The JSON saved by saveLocalSetting, null when never saved. */
    public String getLocalSetting() {
        return getString(subscribeLocalSettingKey);
    }

    // ---- members the pending screens call (physiology calendar, auto backup, main shell,
    // calendar display flags); each a stored value under its own key ----
    private final String menstruationDaysKey = "physiology_menstruation_days";
    private final String cycleDaysKey = "physiology_cycle_days";
    private final String backupAccountKey = "backup_account";
    private final String backupPasswordKey = "backup_password";
    private final String lastCheckTimeKey = "last_check_time";
    private final String darkModeKey = "main_dark_mode";
    private final String autoSyncingKey = "auto_syncing";
    private final String firstOpenKey = "first_open";
    private final String firstLaunchTimeKey = "first_launch_time";
    private final String launchCountKey = "launch_count";
    private final String retentionPendingKey = "retention_pending";
    private final String vibrateKey = "setting_vibrate";
    private final String showSidebarGuideKey = "show_sidebar_guide";
    private final String promptedVersionKey = "prompted_version";
    private final String showGuideKey = "show_guide";
    private final String showLunarKey = "calendar_show_lunar";
    private final String showHolidayKey = "calendar_show_holiday";
    private final String showBirthdayKey = "calendar_show_birthday";

    /** Days of a period; 5 when never set (PhysiologyCalendarSettingViewModel's default). */
    public int getMenstruationDays() {
        return getIntOrDefault(menstruationDaysKey, 5);
    }

    public void setMenstruationDays(int days) {
        putInt(menstruationDaysKey, days);
    }

    /** Days of a cycle; 28 when never set. */
    public int getCycleDays() {
        return getIntOrDefault(cycleDaysKey, 28);
    }

    public void setCycleDays(int days) {
        putInt(cycleDaysKey, days);
    }

    /** The automatic backup: the same flag as isBackupAutoOpen. */
    public boolean isAutoBackupEnabled() {
        return isBackupAutoOpen();
    }

    /** The backup (sync) account and password, null when never stored (nothing stores them yet). */
    public String getBackupAccount() {
        return getString(backupAccountKey);
    }

    public String getBackupPassword() {
        return getString(backupPasswordKey);
    }

    /** The time of the last automatic sync check, 0 when never. */
    public long getLastCheckTime() {
        return getLong(lastCheckTimeKey);
    }

    public void setLastCheckTime(long time) {
        putLong(lastCheckTimeKey, time);
    }

    /** A main-screen theme was stored: the theme number that the theme screen saves (setAppTheme). */
    public boolean hasThemeConfig() {
        return prefs.contains(appThemeKeyPrefix + Account.getCurrentSid());
    }

    public int getThemeColor() {
        return getAppTheme();
    }

    public boolean isDarkMode() {
        return getInt(darkModeKey) == 1;
    }

    /** An automatic sync is running; false while nothing sets it. */
    public boolean isAutoSyncing() {
        return getInt(autoSyncingKey) == 1;
    }

    /** True until setFirstOpen(false) is stored. */
    public boolean isFirstOpen() {
        return getIntOrDefault(firstOpenKey, 1) == 1;
    }

    public void setFirstOpen(boolean first) {
        putInt(firstOpenKey, first ? 1 : 0);
    }

    /** Counts a start of the main screen and keeps the time of the first one. */
    public void recordLaunch() {
        if (getLong(firstLaunchTimeKey) < 1) {
            putLong(firstLaunchTimeKey, System.currentTimeMillis());
        }
        putInt(launchCountKey, getInt(launchCountKey) + 1);
    }

    /** The first start of the main screen (at most one recorded launch). */
    public boolean isFirstActive() {
        return getInt(launchCountKey) <= 1;
    }

    /** The second-day retention is not yet reported; true while nothing clears it. */
    public boolean isRetentionPending() {
        return getIntOrDefault(retentionPendingKey, 1) == 1;
    }

    /** Today is the calendar day after the first recorded launch. */
    public boolean isSecondDay() {
        long first = getLong(firstLaunchTimeKey);
        if (first < 1) {
            return false;
        }
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.setTimeInMillis(first);
        day.add(java.util.Calendar.DAY_OF_YEAR, 1);
        java.util.Calendar today = java.util.Calendar.getInstance();
        return day.get(java.util.Calendar.YEAR) == today.get(java.util.Calendar.YEAR)
                && day.get(java.util.Calendar.DAY_OF_YEAR) == today.get(java.util.Calendar.DAY_OF_YEAR);
    }

    /** Vibration on tab switches; off while nothing turns it on. */
    public boolean isVibrateEnabled() {
        return getInt(vibrateKey) == 1;
    }

    /** The sidebar guide shows until setShowSidebarGuide(false). */
    public boolean shouldShowSidebarGuide() {
        return getIntOrDefault(showSidebarGuideKey, 1) == 1;
    }

    public void setShowSidebarGuide(boolean show) {
        putInt(showSidebarGuideKey, show ? 1 : 0);
    }

    /** The version name the update dialog was last shown for. */
    public void setPromptedVersion(String versionName) {
        putString(promptedVersionKey, versionName);
    }

    /** The guide screens are done once setShowGuide(false) is stored. */

    public void setShowGuide(boolean show) {
        putInt(showGuideKey, show ? 1 : 0);
    }

    /** The calendar shows lunar dates, holidays and birthdays; each on while never turned off. */
    public boolean isShowLunar() {
        return getIntOrDefault(showLunarKey, 1) == 1;
    }

    public boolean isShowHoliday() {
        return getIntOrDefault(showHolidayKey, 1) == 1;
    }

    public boolean isShowBirthday() {
        return getIntOrDefault(showBirthdayKey, 1) == 1;
    }

    // Theme screen and home-tab settings.
    private final String themeModeKey = "theme_mode";
    private final String followSystemThemeKey = "follow_system_theme";
    private final String darkAutoKey = "dark_auto";
    private final String darkAutoTimeConfigKey = "dark_auto_time_config";
    private final String themeChangedKey = "theme_changed";
    private final String homeTabKey = "home_tab";
    private final String simpleModeHomeTabKey = "simple_mode_home_tab";

    /** The chosen theme mode (19 picture, 20 dark, 21 light); light until one is chosen. */
    public int getThemeMode() {
        return getIntOrDefault(themeModeKey, 21);
    }

    public void setThemeMode(int mode) {
        putInt(themeModeKey, mode);
    }

    /** The theme follows the system's dark mode until the user picks a mode. */
    public boolean isFollowSystemTheme() {
        return getIntOrDefault(followSystemThemeKey, 1) == 1;
    }

    public void setFollowSystemTheme(boolean follow) {
        putInt(followSystemThemeKey, follow ? 1 : 0);
    }

    /** The user's chosen mode overrides the system's: the theme no longer follows the system. */
    public boolean isOverrideSystemTheme() {
        return !isFollowSystemTheme();
    }

    public boolean isDarkAutoEnabled() {
        return getInt(darkAutoKey) == 1;
    }

    public void setDarkAutoEnabled(boolean enabled) {
        putInt(darkAutoKey, enabled ? 1 : 0);
    }

    /** When dark mode switches by itself (JSON); follows the system until times are saved. */
    public DarkAutoTimeConfig getDarkAutoTimeConfig() {
        String json = getString(darkAutoTimeConfigKey);
        DarkAutoTimeConfig config = json == null ? null : new Gson().fromJson(json, DarkAutoTimeConfig.class);
        if (config == null) {
            config = new DarkAutoTimeConfig();
            config.setFollowSys(true);
        }
        return config;
    }

    public void saveDarkAutoTimeConfig(DarkAutoTimeConfig config) {
        putString(darkAutoTimeConfigKey, new Gson().toJson(config));
    }

    /** The theme was changed on the theme screen and the main screen has yet to apply it. */
    public boolean isThemeChanged() {
        return getInt(themeChangedKey) == 1;
    }

    public void setThemeChanged(boolean changed) {
        putInt(themeChangedKey, changed ? 1 : 0);
    }

    /** The index of the tab the home screen opens on (full mode / simple mode); 0 until chosen. */
    public int getHomeTab() {
        return getInt(homeTabKey);
    }

    public void setHomeTab(int index) {
        putInt(homeTabKey, index);
    }

    public int getSimpleModeHomeTab() {
        return getInt(simpleModeHomeTabKey);
    }

    public void setSimpleModeHomeTab(int index) {
        putInt(simpleModeHomeTabKey, index);
    }

    // Backup directory (from Android 11 on picked with the document tree picker) and the
    // personal center's theme name.
    private final String backupDirUriKey = "backup_dir_uri";
    private final String needResetBackupDirKey = "need_reset_backup_dir";

    /** The picked backup directory's tree uri; empty until one is picked. */
    public String getBackupDirUri() {
        String uri = getString(backupDirUriKey);
        return uri == null ? "" : uri;
    }

    public void setBackupDirUri(android.net.Uri uri) {
        putString(backupDirUriKey, uri.toString());
    }

    /** Back to the default directory: forgets the picked one. */
    public void clearBackupDir() {
        putString(backupDirUriKey, "");
    }

    /** 0 while the default directory is used, 1 once a directory was picked. */
    public int getBackupDirMode() {
        return getBackupDirUri().isEmpty() ? 0 : 1;
    }

    public void setAutoBackup(boolean open) {
        setBackupAutoOpen(open);
    }

    /** Set when the picked directory must be picked again; cleared once one is picked. */
    public void setNeedResetBackupDir(boolean need) {
        putInt(needResetBackupDirKey, need ? 1 : 0);
    }

    /** A backup directory still has to be picked: none was, or it must be picked again. */
    public boolean isDirSetupRequired() {
        return getBackupDirMode() == 0 || getInt(needResetBackupDirKey) == 1;
    }

    /** The phone's calendars are shown (the key shouldStartTasks reads). */
    public boolean isPhoneCalendarEnabled() {
        return getInt(phoneCalendarSyncKey) == 1;
    }

    public void setPhoneCalendarEnabled(boolean enabled) {
        putInt(phoneCalendarSyncKey, enabled ? 1 : 0);
    }

    private final String messageNotificationKey = "message_notification";
    private final String firstRunKey = "first_run";

    /** Message notifications are shown; on until turned off. */
    public boolean isMessageNotificationEnabled() {
        return getIntOrDefault(messageNotificationKey, 1) == 1;
    }

    public void setMessageNotificationEnabled(boolean enabled) {
        putInt(messageNotificationKey, enabled ? 1 : 0);
    }

    /** The automatic backup flag (isBackupAutoOpen) under the name the backup guide uses. */
    public void setAutoBackupEnabled(boolean enabled) {
        setBackupAutoOpen(enabled);
    }

    /** The first run (the backup guide) is still ahead; true until the guide is finished. */
    public boolean isFirstRun() {
        return getIntOrDefault(firstRunKey, 1) == 1;
    }

    public void setFirstRun(boolean firstRun) {
        putInt(firstRunKey, firstRun ? 1 : 0);
    }

    private final String languageKey = "app_language";

    /** The app's language as its number in the language list (0 = follow the system). */
    public int getLanguage() {
        return getInt(languageKey);
    }

    public void setLanguage(int language) {
        putInt(languageKey, language);
    }

    // ---- Used by SplashActivity (the shell) ----

    /** The splash ad's settings as stored (empty when none were ever received). */
    public String getSplashAdConfig() {
        String config = getString("splash_ad_config");
        return config == null ? "" : config;
    }

    // ---- Used by ChineseAlmanacFragment (almanac) ----

    /** The almanac's detail section starts expanded; off until set. */
    public boolean isShowMoreAlmanac() {
        return getInt("show_more_almanac") == 1;
    }

    // ---- Used by the calendar drawers' display options (CalendarSwitches) ----

    public void setShowHoliday(boolean show) {
        putInt(showHolidayKey, show ? 1 : 0);
    }

    /** The calendar shows reminder days; on while never turned off. */
    public boolean isShowCalendarReminder() {
        return getIntOrDefault("calendar_show_reminder", 1) == 1;
    }

    public void setShowCalendarReminder(boolean show) {
        putInt("calendar_show_reminder", show ? 1 : 0);
    }

    /** The calendar shows to-dos; on while never turned off. */
    public boolean isShowCalendarPlan() {
        return getIntOrDefault("calendar_show_plan", 1) == 1;
    }

    public void setShowCalendarPlan(boolean show) {
        putInt("calendar_show_plan", show ? 1 : 0);
    }

    /** The daily agenda's layout; the full timeline while never set. */
    public cn.cynevik.calendar.android.calendar.model.ScheduleMode getTodaySchedulesMode() {
        return getIntOrDefault("today_schedules_mode", 0) == 1
                ? cn.cynevik.calendar.android.calendar.model.ScheduleMode.TIMELINE_COMPACT
                : cn.cynevik.calendar.android.calendar.model.ScheduleMode.TIMELINE;
    }

    public void setTodaySchedulesMode(cn.cynevik.calendar.android.calendar.model.ScheduleMode mode) {
        putInt("today_schedules_mode", mode == cn.cynevik.calendar.android.calendar.model.ScheduleMode.TIMELINE_COMPACT ? 1 : 0);
    }

    /** The weekly agenda's layout as its value (0 the default layout, 1 compact); 0 while never set. */
    public int getWeekSchedulesViewMode() {
        return getInt("week_schedules_view_mode");
    }

    public void setWeekSchedulesViewMode(int mode) {
        putInt("week_schedules_view_mode", mode);
    }

    /** Ads are removed for this user (the account's ad-free right). */
    public boolean isAdRemoved() {
        return cn.cynevik.calendar.android.util.TimeUtils.isAdFree();
    }
}
