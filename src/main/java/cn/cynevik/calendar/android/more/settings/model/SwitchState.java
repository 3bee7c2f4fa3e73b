/*
 * Holds a single on/off value that the constructor sets and isEnabled reads back.
 */
package cn.cynevik.calendar.android.more.settings.model;

public class SwitchState {
    private boolean enabled;

    public SwitchState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
