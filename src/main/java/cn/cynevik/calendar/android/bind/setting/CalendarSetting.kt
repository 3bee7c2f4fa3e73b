package cn.cynevik.calendar.android.bind.setting

/**
 * A group of third-party calendars in the settings: the bound CalDAV accounts
 * (BindAccountSetting) or the ICS subscriptions (SubscribeCalendarSetting). Readers dispatch on type.
 */
interface CalendarSetting
