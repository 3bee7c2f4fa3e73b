package cn.cynevik.calendar.android.reminder;

import cn.cynevik.assistant.android.main.WidgetRefresher;

/**
 * Tells the parts outside the app's screens that the stored reminders changed: the placed
 * home-screen widgets are asked to update.
 */
public final class ReminderChangeNotifier {

    private static final ReminderChangeNotifier INSTANCE = new ReminderChangeNotifier();

    private ReminderChangeNotifier() {
    }

    public static ReminderChangeNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyReminderChanged() {
        WidgetRefresher.instance.refresh();
    }
}
