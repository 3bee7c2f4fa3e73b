/*
 * Holds one process-wide list of listeners, and notifyPanelOpened calls each of them in the order
 * they were added.
 */
package cn.cynevik.assistant.android.today.view.behavior;

import java.util.ArrayList;
import java.util.List;

/** Tells the listeners of the today screen that its content panel was opened (TodayMainContentBehavior). */
public final class PanelStateNotifier {
    public interface Listener {
        void onPanelOpened();
    }

    private static final PanelStateNotifier INSTANCE = new PanelStateNotifier();

    private final List<Listener> listeners = new ArrayList<>();

    private PanelStateNotifier() {
    }

    public static PanelStateNotifier getInstance() {
        return INSTANCE;
    }

    /**
     * A listener added twice is called twice, and each removeListener call drops one entry.
     */
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void notifyPanelOpened() {
        // Loops over a copy, so a listener may remove itself during its callback without breaking
        // the loop.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onPanelOpened();
        }
    }
}
