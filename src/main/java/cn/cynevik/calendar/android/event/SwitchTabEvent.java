package cn.cynevik.calendar.android.event;

/**
 * Bus message asking the calendar host screen to show another page (index as the sender gives it).
 */
public class SwitchTabEvent {

    private final int index;

    public SwitchTabEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
