/*
 * Event that carries one public int value. The static post method builds the event and sends it
 * through EventBusUtils.
 */
package cn.cynevik.calendar.android.event;

import cn.cynevik.calendar.android.util.EventBusUtils;

public class ValueEvent {
    public int value;

    public ValueEvent(int value) {
        this.value = value;
    }

    public static void post(int value) {
        EventBusUtils.post(new ValueEvent(value));
    }
}
