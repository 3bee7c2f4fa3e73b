package cn.cynevik.calendar.android.util

import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.assistant.android.main.tab.HomeTabId
import cn.cynevik.assistant.android.main.tab.HomeTabState
import cn.cynevik.assistant.android.more.HomePagerSetting
import cn.cynevik.calendar.android.bind.setting.BindAccountSetting
import cn.cynevik.calendar.android.bind.setting.SubscribeCalendarSetting
import cn.cynevik.calendar.android.more.settings.AppSettings

/**
 * The app's settings that are whole objects: stored as JSON (Gson) in AppSettings' preferences and
 * read back fresh on every get.
 */
object AppConfig {

    private const val BIND_ACCOUNT_SETTING_KEY = "bind_account_setting"
    private const val SUBSCRIBE_CALENDAR_SETTING_KEY = "subscribe_calendar_setting"

    private fun settings() = AppSettings(WMApplication.getApp())

    /** The bound CalDAV accounts, with their hide flags (saved apart) filled in. */
    @JvmStatic
    fun getBindAccountSetting(): BindAccountSetting {
        val settings = settings()
        val setting = BindAccountSetting.create(settings.getString(BIND_ACCOUNT_SETTING_KEY) ?: "")
        setting.localSetting = BindAccountSetting.LocalSetting.create(settings.bindLocalSetting)
        return setting
    }

    @JvmStatic
    fun saveBindAccountSetting(setting: BindAccountSetting) {
        settings().putString(BIND_ACCOUNT_SETTING_KEY, WMApplication.getApp().gson.toJson(setting))
    }

    /** The subscribed ICS calendars, with their hide flags (saved apart) filled in. */
    @JvmStatic
    fun getSubscribeCalendarSetting(): SubscribeCalendarSetting {
        val settings = settings()
        val setting = SubscribeCalendarSetting.create(settings.getString(SUBSCRIBE_CALENDAR_SETTING_KEY) ?: "")
        setting.localSetting = SubscribeCalendarSetting.LocalSetting.create(settings.localSetting ?: "")
        return setting
    }

    @JvmStatic
    fun persist(setting: SubscribeCalendarSetting) {
        settings().putString(SUBSCRIBE_CALENDAR_SETTING_KEY, WMApplication.getApp().gson.toJson(setting))
    }

    private const val HOME_CARD_CONFIG_KEY = "home_card_config"
    private const val HOME_CARDS_KEY = "home_cards"
    private const val MOTO_KEY = "moto"

    /** The object itself, for the callers that write AppConfig.instance (a static field in Java). */
    @JvmField
    val instance: AppConfig = this

    /** When the app was first used: the install time AppSettings records at the first start. */
    @JvmStatic
    fun getFirstUseTime(): Long = settings().installTime

    /** The home card shortcuts (added and removed) as JSON array text; "[]" until saved. */
    @JvmStatic
    fun getHomeCardConfig(): String = settings().getString(HOME_CARD_CONFIG_KEY) ?: "[]"

    @JvmStatic
    fun setHomeCardConfig(json: String) {
        settings().putString(HOME_CARD_CONFIG_KEY, json)
    }

    /** The home card list as JSON text; empty until one is saved (callers then use their defaults). */
    @JvmStatic
    fun homeCardsJson(): String = settings().getString(HOME_CARDS_KEY) ?: ""

    @JvmStatic
    fun saveHomeCards(json: String) {
        settings().putString(HOME_CARDS_KEY, json)
    }

    /** The day list title's style (1: today's date and weekday); 0 until set. */
    @JvmStatic
    val titleStyle: Int
        get() = settings().getInt("day_title_style")

    /** Whether public holidays may be shown at all (the user's setting decides too); on until set off. */
    @JvmStatic
    fun isHolidayEnabled(): Boolean = settings().getIntOrDefault("holiday_enabled", 1) == 1

    /** The motto the user types in the today screen's dialog; empty until one is saved. */
    var moto: String
        get() = settings().getString(MOTO_KEY) ?: ""
        set(value) {
            settings().putString(MOTO_KEY, value)
        }

    private const val HOME_TAB_STATE_KEY = "home_tab_state"
    private const val CURRENT_TAB_KEY = "current_tab"
    private const val HOME_PAGER_SETTING_KEY = "home_pager_setting"

    /**
     * The tab placement a fresh install starts with, where MainActivity shows each page: the four
     * default tabs and the almanac fill the home bar (5, the tab manager's most); the period
     * calendar is in the today drawer (the sidebar), whose entry tab is the calendar; the to-do
     * page stays in "more" (its shortcut opens TodoMainActivity).
     */
    @JvmStatic
    fun defaultHomeTabState(): HomeTabState = HomeTabState(
        listOf(HomeTabId.CALENDAR, HomeTabId.SCHEDULE, HomeTabId.REMINDER, HomeTabId.SUBSCRIBE, HomeTabId.HUANG_LI),
        listOf(HomeTabId.PLAN),
        listOf(HomeTabId.PHYSIOLOGY_CALENDAR), HomeTabId.CALENDAR, false
    )

    /** The saved tab placement (JSON), or the default until one is saved. */
    @JvmStatic
    fun getHomeTabState(): HomeTabState {
        val json = settings().getString(HOME_TAB_STATE_KEY)
        if (json.isNullOrEmpty()) return defaultHomeTabState()
        return WMApplication.getApp().gson.fromJson(json, HomeTabState::class.java) ?: defaultHomeTabState()
    }

    @JvmStatic
    fun homeTabState(): HomeTabState = getHomeTabState()

    @JvmStatic
    fun loadInitialState(): HomeTabState = getHomeTabState()

    /** What the tab manager's "restore default" puts back: the placement a fresh install has. */
    @JvmStatic
    fun loadDefaultState(): HomeTabState = defaultHomeTabState()

    @JvmStatic
    fun saveHomeTabState(state: HomeTabState) {
        settings().putString(HOME_TAB_STATE_KEY, WMApplication.getApp().gson.toJson(state))
    }

    @JvmStatic
    fun saveState(state: HomeTabState) = saveHomeTabState(state)

    /** The index of the home tab the guide left selected. */
    @JvmStatic
    fun saveCurrentTab(index: Int) {
        settings().putString(CURRENT_TAB_KEY, index.toString())
    }

    /** The saved placement, for the screens that show it (the guide reads its homeTabs()). */
    @JvmStatic
    fun homeTabDisplay(): HomeTabState = getHomeTabState()

    /** Which days the home cards pager shows besides today. */
    @JvmStatic
    fun homePagerSetting(): HomePagerSetting {
        val json = settings().getString(HOME_PAGER_SETTING_KEY)
        if (json.isNullOrEmpty()) return HomePagerSetting()
        return WMApplication.getApp().gson.fromJson(json, HomePagerSetting::class.java) ?: HomePagerSetting()
    }

    @JvmStatic
    fun saveHomePagerSetting(setting: HomePagerSetting) {
        settings().putString(HOME_PAGER_SETTING_KEY, WMApplication.getApp().gson.toJson(setting))
    }

    /** The calendar style (the text size of the calendar, CalendarHelper's -1..2). */
    @JvmStatic
    fun defaultCalendarStyle(): Int = com.wm.calendar.util.CalendarHelper.getCalendarSize(WMApplication.getApp())

    /** The app's clock (TimeUtils.now), for the callers that read it through AppConfig.instance. */
    fun getCurrentTimeMillis(): Long = TimeUtils.now()

    // ---- Used by CalendarMainActivity: settings whose change redraws the calendar pages ----

    /** The calendar's style (text size, CalendarHelper's -1..2). */
    fun getCalendarStyle(): Int = defaultCalendarStyle()

    /** The calendar shows lunar dates. */
    fun isShowLunar(): Boolean = settings().isShowLunar

    // ---- Used by the home schedule list (HomeScheduleFragment) ----

    /** The schedule lists' setting: whether they show subscription events (AppSettings.isScheduleShowSubs). */
    fun isScheduleShowSubs(): Boolean = settings().isScheduleShowSubs
}
