/*
 * Turns an event's reminder setting into alarm times in milliseconds.
 */
package cn.cynevik.calendar.android.subscription.util;

import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;

import java.util.ArrayList;
import java.util.Calendar;

public class SubscriptionReminderCalculator {

    /**
     * Returns null when the count is zero or negative and one time for count 1, the event time
     * itself. Count 2 gives 9:00 on the event's day in the default time zone, and any higher count
     * gives an empty list.
     */
    public static ArrayList<Long> computeReminderTimes(SubscriptionEvent event) {
        if (event.hasReminder()) {
            ArrayList<Long> list = new ArrayList<>();
            switch (event.getReminderCount()) {
                case 1:
                    list.add(event.getTimeMillis());
                    break;
                case 2:
                    // 9:00 on the day of the event
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(event.getTimeMillis());
                    c.set(Calendar.HOUR_OF_DAY, 9);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                    list.add(c.getTimeInMillis());
                    break;
            }
            return list;
        }
        return null;
    }
}
