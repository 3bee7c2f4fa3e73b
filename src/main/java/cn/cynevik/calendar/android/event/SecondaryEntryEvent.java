package cn.cynevik.calendar.android.event;

import android.os.Bundle;

import cn.cynevik.assistant.android.main.tab.HomeTabId;
import cn.cynevik.calendar.android.util.EventBusUtils;

/** Posted after the user opened a tab from the drawer (secondary entry), with the tab's extras. */
public class SecondaryEntryEvent {
    private final HomeTabId tab;
    private final Bundle bundle;

    public SecondaryEntryEvent(HomeTabId tab, Bundle bundle) {
        this.tab = tab;
        this.bundle = bundle;
    }

    public HomeTabId getTab() {
        return tab;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public static void post(HomeTabId tab) {
        postWithBundle(tab, null);
    }

    public static void postWithBundle(HomeTabId tab, Bundle bundle) {
        EventBusUtils.post(new SecondaryEntryEvent(tab, bundle));
    }
}
