package cn.cynevik.widget.picker;

/**
 * What the wheel date-time pickers share: the listener told of each picked time (in millis) and
 * of its text.
 */
public abstract class TimePickerBase {

    /** Told of each picked time; the text forms are optional. */
    public interface TimeChangeListener {
        void onTimeChanged(long timeMillis);

        default void onTimeTextChanged(String time) {
        }

        default void onTimeStringChanged(String time) {
        }
    }

    protected TimeChangeListener timeChangeListener;

    public void setTimeChangeListener(TimeChangeListener listener) {
        this.timeChangeListener = listener;
    }

    public void setOnTimeChangeListener(TimeChangeListener listener) {
        setTimeChangeListener(listener);
    }
}
