package cn.cynevik.calendar.android.util;

/** How a page asks the screen that hosts it to refresh what it shows beside the page. */
public final class RefreshCallback {

    private RefreshCallback() {
    }

    /** The host side: MainActivity refreshes its side drawer. */
    public interface Listener {

        void refreshDrawer();
    }
}
