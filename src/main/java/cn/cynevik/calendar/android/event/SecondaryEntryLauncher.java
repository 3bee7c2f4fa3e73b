package cn.cynevik.calendar.android.event;

import cn.cynevik.assistant.android.main.tab.HomeTabId;

/** Asks the main screen to switch to a home tab, the way the drawer's entries do (SecondaryEntry). */
public final class SecondaryEntryLauncher {

    private SecondaryEntryLauncher() {
    }

    /**
     * Switches without a tab-switch animation. With notify false the main screen treats the switch
     * as not the user's tap, so it posts no SecondaryEntryEvent and leaves the secondary page.
     */
    public static void switchTo(HomeTabId tab, boolean notify) {
        SecondaryEntry.open(tab, notify, false, null);
    }
}
