package cn.cynevik.calendar.android.more.settings.model;

/**
 * Declares no members, so it provides no default values of its own.
 */
public final class SettingsDefaults {
}
