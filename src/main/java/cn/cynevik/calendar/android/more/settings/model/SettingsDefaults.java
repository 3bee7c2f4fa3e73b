package cn.cynevik.calendar.android.more.settings.model;

/**
 * EventBus event posted when the calendar text size or style changes (TextSizeManagerActivity,
 * CalendarStyleManager); the main screen rebuilds on it.
 */
public final class SettingsDefaults {
}
