package cn.cynevik.calendar.android.more.settings.model;

/**
 * Wraps one position index that is set at construction and never read here.
 */
public class IntState {
    private int position;

    public IntState(int position) {
        this.position = position;
    }
}
