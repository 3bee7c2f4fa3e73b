package cn.cynevik.calendar.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities in creation order, fed by WMApplication's lifecycle callbacks. An
 * activity is listed from onCreate until onDestroy.
 */
public final class ActivityStack {

    private static final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static synchronized void onCreated(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void onDestroyed(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The most recently created activity that is still alive, or null when none is.
     */
    public static synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * True when an activity of exactly this class is alive.
     */
    public static synchronized boolean isActivityOpen(Class<? extends Activity> activityClass) {
        for (Activity activity : activities) {
            if (activity.getClass() == activityClass) {
                return true;
            }
        }
        return false;
    }
}
