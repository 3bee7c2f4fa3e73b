/*
 * Carries a chosen repeat option and its text over the app's event bus; post builds the message
 * and hands it to EventBusUtils.
 */
package cn.cynevik.calendar.android.schedule.event;

import cn.cynevik.calendar.android.schedule.display.RepeatType;
import cn.cynevik.calendar.android.util.EventBusUtils;

public class RepeatTypeEvent {

    private RepeatType repeatType;
    private String text;

    public RepeatTypeEvent(RepeatType repeatType, String text) {
        this.repeatType = repeatType;
        this.text = text;
    }

    public static void post(RepeatType repeatType, String text) {
        EventBusUtils.post(new RepeatTypeEvent(repeatType, text));
    }

    public RepeatType getRepeatType() {
        return repeatType;
    }

    public String getText() {
        return text;
    }
}
