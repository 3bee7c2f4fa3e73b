/*
 * Detects the soft keyboard showing and hiding in an activity by watching height changes of its
 * content view. The constructor checks that the window resizes for the keyboard, throwing
 * IllegalArgumentException if not, then registers a global layout listener. That listener compares
 * each layout's height with the first one it recorded and reports shown and hidden events to
 * whatever listener setListener installed. The activity and view are held through weak references,
 * and hidden notices are posted to the view's message queue rather than delivered inline.
 */
package cn.cynevik.calendar.android.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class KeyboardWatcher {

    /**
     * 当需要监听键盘的activity的windowSoftInputMode设置为
     * SOFT_INPUT_ADJUST_RESIZE才有用,否则监听不了
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private KeyboardListener listener;
    private WeakReference<Activity> activityRef;
    private WeakReference<View> contentView;

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }

    public KeyboardWatcher(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        attachLayoutListener();
    }

    /**
     * It can be set after construction. While no listener is set, a shrink is not recorded as
     * shown, so the next shrink after setting a listener is still reported.
     */
    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    private void attachLayoutListener() {
        if (!checkAdjustResize()) {
            throw new IllegalArgumentException(String.format(
                    "Activity %s should have windowSoftInputMode=\"adjustResize\"" + "to make KeyboardWatcher working. You can set it in AndroidManifest.xml",
                    activityRef.get().getClass().getSimpleName()));
        }

        layoutListener = new LayoutListener();
        contentView = new WeakReference<>(activityRef.get().findViewById(android.R.id.content));
        contentView.get().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private boolean checkAdjustResize() {
        WindowManager.LayoutParams attrs = activityRef.get().getWindow().getAttributes();
        int softInputMode = attrs.softInputMode;
        // Tests only the adjustResize bit of the window's soft input mode.
        return (softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) != 0;
    }

    private class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        int baselineHeight;
        boolean wasLaidOut;
        boolean notifiedShown;

        @Override
        public void onGlobalLayout() {
            // The first layout with a nonzero height becomes the baseline. A height of 0 leaves
            // the baseline at 0, so the next layout tries again.
            if (baselineHeight == 0) {
                baselineHeight = contentView.get().getHeight();
                return;
            }

            int currentHeight = contentView.get().getHeight();

            // Every comparison is against the first height. Any shrink counts as shown; an equal or
            // larger height counts as hidden.
            if (baselineHeight > currentHeight) {

                // layout call is the results of the keyboard showing
                if (listener != null && (!wasLaidOut || !notifiedShown)) {
                    notifiedShown = true;

                    int keyboardHeight = baselineHeight - currentHeight;
                    listener.onKeyboardShown(keyboardHeight);
                }

            } else {

                // layout call is the results of the keyboard hiding
                if (!wasLaidOut || notifiedShown) {
                    notifiedShown = false;
                    contentView.get().post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onKeyboardHidden();
                            }
                        }
                    });
                }
            }

            wasLaidOut = true;
        }
    }


}
