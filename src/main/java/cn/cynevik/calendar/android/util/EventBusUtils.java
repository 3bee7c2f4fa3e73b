/*
 * Wraps the default EventBus for posting and repeat-tolerant registration, and formats a short
 * identity string for any object.
 */
package cn.cynevik.calendar.android.util;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {
    public static void post(Object obj) {
        EventBus.getDefault().post(obj);
    }

    public static void register(Object obj) {
        // EventBus throws when a subscriber registers twice, so this check turns repeat calls into
        // no-ops; unregister is guarded the same way.
        if (!EventBus.getDefault().isRegistered(obj)) {
            EventBus.getDefault().register(obj);
        }
    }

    public static void unregister(Object obj) {
        if (EventBus.getDefault().isRegistered(obj)) {
            EventBus.getDefault().unregister(obj);
        }
    }

    public static String describe(Object object) {
        // Gives the simple class name, "@" and the hex hash code, so a Foo whose hash is 255 gives
        // "Foo@ff".
        return object == null ? "null" :
                object.getClass().getSimpleName() + "@" + Integer.toHexString(object.hashCode());
    }

    public static boolean matchesDescription(Object object, String description) {
        // Returns false when either argument is null.
        return object != null && description != null && describe(object).equals(description);
    }
}
