package cn.cynevik.calendar.android.event;

import cn.cynevik.calendar.android.util.EventBusUtils;

/**
 * Posted when stored data changed: type says which data (1 schedules, 2 reminders, 4 plans ...),
 * action what happened, with the item's id and time.
 */
public class DataChangeEvent {
    private final int type;
    private final int action;
    private final long id;
    private final long time;

    public DataChangeEvent(int type, int action, long id, long time) {
        this.type = type;
        this.action = action;
        this.id = id;
        this.time = time;
    }

    public static void post(int type, int action, long id, long time) {
        EventBusUtils.post(new DataChangeEvent(type, action, id, time));
    }

    public int getType() {
        return type;
    }

    public int getAction() {
        return action;
    }

    public long getId() {
        return id;
    }

    public long getTime() {
        return time;
    }
}
