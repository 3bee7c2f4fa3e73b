package cn.cynevik.calendar.android.calendar.drawer;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * What an activity that hosts a side drawer offers its pages; the activities pass each call on to
 * their DrawerController.
 */
public interface DrawerSlideListener {

    boolean isDrawerOpen();

    void closeDrawer();

    void addDrawerListener(@NonNull DrawerListener listener);

    void setFragmentFactory(@NonNull DrawerFragmentFactory factory);

    void setDrawerProvider(@NonNull DrawerProvider provider);

    /** Told when the drawer has opened or closed. */
    interface DrawerListener {

        void onDrawerOpened();

        void onDrawerClosed();
    }

    /** Makes the fragment shown inside the drawer. */
    interface DrawerFragmentFactory {

        @NonNull
        Fragment createFragment();
    }

    /** The host's side of a DrawerController: the slide and which page is current. */
    interface DrawerCallbacks {

        /** The drawer started to move. */
        void onSlideTriggered();

        /** progress: 0 closed .. 1 open. */
        void onSlideProgress(float progress);

        boolean isCurrentDrawerProvider(@NonNull DrawerProvider provider);
    }
    // ---- Used by MainActivity (its drawer host members; other hosts keep these defaults) ----

    /** Shows a fresh fragment in the drawer; hosts without one do nothing. */
    default void refreshDrawer() {
    }

    /** The layer over the content that drawer slides move; null for hosts without one. */
    @androidx.annotation.Nullable
    default android.widget.FrameLayout getMaskContainer() {
        return null;
    }
}
