/*
 * Pairs a chosen RepeatType with a message, set once in the constructor, and sends it through
 * EventBusUtils.post; subscribers get both back through the getters.
 */
package cn.cynevik.calendar.android.reminder.event;

import cn.cynevik.calendar.android.reminder.type.RepeatType;
import cn.cynevik.calendar.android.util.EventBusUtils;

public class RepeatTypeEvent {

    private RepeatType repeatType;
    private String message;


    public RepeatTypeEvent(RepeatType type, String msg) {
        repeatType = type;
        message = msg;
    }

    public static void post(RepeatType type, String msg) {
        EventBusUtils.post(new RepeatTypeEvent(type, msg));
    }

    public RepeatType getRepeatType() {
        return repeatType;
    }

    public String getMessage() {
        return message;
    }
}
