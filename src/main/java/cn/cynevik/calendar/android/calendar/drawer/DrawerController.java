package cn.cynevik.calendar.android.calendar.drawer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one side drawer of an activity: drawerView (a container inside drawerLayout) shows the
 * fragment the current DrawerFragmentFactory makes; listeners hear it open and close; the host's
 * DrawerCallbacks (may be null) follow the slide. Calls before setup do nothing.
 */
public class DrawerController {

    private static final String FRAGMENT_TAG = "drawer_fragment";

    private DrawerLayout drawerLayout;
    private View drawerView;
    private FragmentManager fragmentManager;
    @Nullable
    private DrawerSlideListener.DrawerCallbacks callbacks;
    @Nullable
    private DrawerSlideListener.DrawerFragmentFactory factory;
    @Nullable
    private DrawerProvider provider;
    private final List<DrawerSlideListener.DrawerListener> listeners = new ArrayList<>();
    private boolean sliding;
    private boolean replacePending;

    public void setup(@NonNull DrawerLayout drawerLayout, @NonNull View drawerView,
                      @NonNull FragmentManager fragmentManager,
                      @Nullable DrawerSlideListener.DrawerCallbacks callbacks) {
        this.drawerLayout = drawerLayout;
        this.drawerView = drawerView;
        this.fragmentManager = fragmentManager;
        this.callbacks = callbacks;
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View view, float slideOffset) {
                if (view != DrawerController.this.drawerView || DrawerController.this.callbacks == null) return;
                if (!sliding) {
                    sliding = true;
                    DrawerController.this.callbacks.onSlideTriggered();
                }
                DrawerController.this.callbacks.onSlideProgress(slideOffset);
            }

            @Override
            public void onDrawerOpened(@NonNull View view) {
                if (view != DrawerController.this.drawerView) return;
                sliding = false;
                for (DrawerSlideListener.DrawerListener l : new ArrayList<>(listeners)) l.onDrawerOpened();
            }

            @Override
            public void onDrawerClosed(@NonNull View view) {
                if (view != DrawerController.this.drawerView) return;
                sliding = false;
                for (DrawerSlideListener.DrawerListener l : new ArrayList<>(listeners)) l.onDrawerClosed();
            }
        });
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    /** Opens the drawer, first placing the factory's fragment in it when none is there. */
    public void openDrawer() {
        if (drawerLayout == null) return;
        showFragment(false);
        drawerLayout.openDrawer(drawerView);
    }

    public void closeDrawer() {
        if (drawerLayout == null) return;
        drawerLayout.closeDrawer(drawerView);
    }

    public void toggleDrawer() {
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    /** Closes the drawer at once and drops its fragment; the next open makes a fresh one. */
    public void resetDrawer() {
        if (drawerLayout == null) return;
        drawerLayout.closeDrawer(drawerView, false);
        Fragment current = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (current != null && !fragmentManager.isStateSaved()) {
            fragmentManager.beginTransaction().remove(current).commitNow();
        }
    }

    public void addDrawerListener(@NonNull DrawerSlideListener.DrawerListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /** The drawer shows this factory's fragment from now on (in place of any shown before). */
    public void setFragmentFactory(@NonNull DrawerSlideListener.DrawerFragmentFactory factory) {
        this.factory = factory;
        showFragment(true);
    }

    /** The page whose drawer is shown (it can be swiped open); ignored when the host says it is not the current page. */
    public void setDrawerProvider(@NonNull DrawerProvider provider) {
        if (callbacks != null && !callbacks.isCurrentDrawerProvider(provider)) return;
        this.provider = provider;
        if (drawerLayout != null) enableDrawer();
    }

    private void showFragment(boolean replace) {
        if (fragmentManager == null || factory == null) return;
        if (fragmentManager.isStateSaved()) {
            replacePending |= replace;
            return;
        }
        if (!replace && !replacePending && fragmentManager.findFragmentByTag(FRAGMENT_TAG) != null) return;
        replacePending = false;
        fragmentManager.beginTransaction()
                .replace(drawerView.getId(), factory.createFragment(), FRAGMENT_TAG)
                .commitNow();
    }
    // ---- Used by MainActivity ----

    /** MainActivity's name for setup. */
    public void init(@NonNull DrawerLayout drawerLayout, @NonNull View drawerView,
                     @NonNull FragmentManager fragmentManager,
                     @Nullable DrawerSlideListener.DrawerCallbacks callbacks) {
        setup(drawerLayout, drawerView, fragmentManager, callbacks);
    }

    /** Back on screen: places the factory's fragment if it could not be placed while the state was saved. */
    public void resume() {
        showFragment(false);
    }

    /** Shows a fresh fragment from the current factory. */
    public void refresh() {
        showFragment(true);
    }

    public void addObserver(@NonNull DrawerSlideListener.DrawerListener listener) {
        addDrawerListener(listener);
    }

    public boolean isOpened() {
        return isDrawerOpen();
    }

    public void close() {
        closeDrawer();
    }

    // ---- Used by CalendarMainActivity: the drawer is offered on some pages only ----

    /** The drawer can be swiped open again. */
    public void enableDrawer() {
        if (drawerLayout == null) return;
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, drawerView);
    }

    /** The drawer is closed and cannot be swiped open. */
    public void disableDrawer() {
        if (drawerLayout == null) return;
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerView);
    }
}
