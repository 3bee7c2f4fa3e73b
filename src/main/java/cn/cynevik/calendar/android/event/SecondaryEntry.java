/*
 * An immutable tab-switch request carried on the event bus. open builds the request and posts it
 * in one step, and receivers read the tab, flags and extras through the getters.
 */
package cn.cynevik.calendar.android.event;

import android.os.Bundle;

import cn.cynevik.assistant.android.main.tab.HomeTabId;
import cn.cynevik.calendar.android.util.EventBusUtils;

/** A request to the main screen to open a tab from the drawer (secondary entry). */
public class SecondaryEntry {
    private final HomeTabId tab;
    private final boolean notify;
    private final boolean animate;
    /**
     * These are extras for the tab; the value is null when there are none, as
     * SecondaryEntryLauncher.switchTo passes it.
     */
    private final Bundle bundle;

    public SecondaryEntry(HomeTabId tab, boolean notify, boolean animate, Bundle bundle) {
        this.tab = tab;
        this.notify = notify;
        this.animate = animate;
        this.bundle = bundle;
    }

    public static void open(HomeTabId tab, boolean notify, boolean animate, Bundle bundle) {
        EventBusUtils.post(new SecondaryEntry(tab, notify, animate, bundle));
    }

    public HomeTabId getTab() {
        return tab;
    }

    public boolean isNotify() {
        return notify;
    }

    public boolean isAnimate() {
        return animate;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
