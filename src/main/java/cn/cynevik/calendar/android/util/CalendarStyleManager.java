package cn.cynevik.calendar.android.util;

import cn.cynevik.calendar.android.more.settings.model.SettingsDefaults;

/** The calendar screens take a changed calendar style (text size) on the settings event. */
public final class CalendarStyleManager {

    private CalendarStyleManager() {
    }

    /** Posts SettingsDefaults, the event TextSizeManagerActivity posts when the size changes. */
    public static void refresh() {
        EventBusUtils.post(new SettingsDefaults());
    }
}
