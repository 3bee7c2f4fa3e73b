package cn.cynevik.calendar.android.reminder.event;

import cn.cynevik.calendar.android.util.EventBusUtils;

/**
 * The day-count choice of ReminderCalcTypeFragment (0 counts the start day, 1 leaves it out),
 * posted with the caller's tag.
 */
public class ReminderCalcEvent {

    private final int calcType;
    private final String tag;

    public ReminderCalcEvent(int calcType, String tag) {
        this.calcType = calcType;
        this.tag = tag;
    }

    public int getCalcType() {
        return calcType;
    }

    public String getTag() {
        return tag;
    }

    public static void post(int calcType, String tag) {
        EventBusUtils.post(new ReminderCalcEvent(calcType, tag));
    }
}
