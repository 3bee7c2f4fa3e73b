/*
 * Carries a chosen reminder option and its text over the app's event bus; post builds the message
 * and hands it to EventBusUtils.
 */
package cn.cynevik.calendar.android.schedule.event;

import cn.cynevik.calendar.android.schedule.display.RemindType;
import cn.cynevik.calendar.android.util.EventBusUtils;

public class RemindTypeEvent {

    private RemindType remindType;
    private String text;

    public RemindTypeEvent(RemindType remindType, String text) {
        this.remindType = remindType;
        this.text = text;
    }

    public static void post(RemindType remindType, String text) {
        EventBusUtils.post(new RemindTypeEvent(remindType, text));
    }

    public RemindType getRemindType() {
        return remindType;
    }

    public String getText() {
        return text;
    }
}
