package cn.cynevik.calendar.android.calendar.drawer;

/**
 * A page (tab fragment) that has a drawer of its own. The host tells it when its tab is selected
 * and hands it to its DrawerController as the drawer's current page.
 */
public interface DrawerProvider {

    void onPageSelected();
}
