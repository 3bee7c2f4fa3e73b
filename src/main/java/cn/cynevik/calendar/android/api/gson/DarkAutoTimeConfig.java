package cn.cynevik.calendar.android.api.gson;

import java.util.Locale;

/**
 * When dark mode turns on and off by itself: either following the system, or from start to end
 * (hour and minute each).
 */
public class DarkAutoTimeConfig {
    private boolean followSys;
    private int startHour;
    private int startMin;
    private int endHour;
    private int endMin;

    public boolean isFollowSys() {
        return followSys;
    }

    public void setFollowSys(boolean followSys) {
        this.followSys = followSys;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMin() {
        return endMin;
    }

    public void setEndMin(int endMin) {
        this.endMin = endMin;
    }

    /**
     * The label shown for the chosen times, e.g. "22:00-07:00".
     */
    public String getTimeFormat() {
        return String.format(Locale.ROOT, "%02d:%02d-%02d:%02d", startHour, startMin, endHour, endMin);
    }
}
