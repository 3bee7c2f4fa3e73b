package cn.cynevik.calendar.android.event;

import cn.cynevik.calendar.android.util.EventBusUtils;

/**
 * Asks the calendar host screen, through a SwitchTabEvent on the bus, to show another page.
 */
public final class TabRouter {

    private TabRouter() {
    }

    /** The host shows the page with this index. */
    public static void switchTab(int index) {
        EventBusUtils.post(new SwitchTabEvent(index));
    }

    /** The drawer picked a view type (0 month, 4 weekly agenda, 5 daily agenda ...): the host shows it. */
    public static void navigateTo(int viewType) {
        switchTab(viewType);
    }
}
