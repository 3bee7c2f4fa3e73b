/*
 * Between ON_RESUME and ON_STOP, attaches a layout listener to the activity's decor view and emits
 * a boolean into the given subject. When ActivityUtils.isHuawei() is true it listens for layout
 * changes and reports a system setting. Otherwise it listens for global layouts and compares the
 * content height with the largest height seen. Once the activity is gone, each callback emits
 * false.
 */
package cn.cynevik.calendar.android.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import android.provider.Settings;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Watches the layout of the activity's window while it is resumed and reports a flag to the subject.
 */
public class LayoutChangeObserver implements LifecycleObserver, View.OnLayoutChangeListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Weak so that this observer does not keep the activity alive.
     */
    private WeakReference<AppCompatActivity> activityRef;
    /**
     * Starts at 0, so the first layout with a non-zero height always emits.
     */
    private int lastHeight;
    private int fullHeight;
    private io.reactivex.subjects.Subject<Boolean> keyboardSubject;

    public LayoutChangeObserver(AppCompatActivity activity, io.reactivex.subjects.Subject<Boolean> keyboardSubject) {
        this.activityRef = new WeakReference<>(activity);
        this.keyboardSubject = keyboardSubject;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        // Removes the kind of listener onResume added, chosen by the same isHuawei check, so that
        // check must give the same answer both times.
        AppCompatActivity activity = activityRef.get();
        if (activity != null) {
            if (ActivityUtils.isHuawei()) {
                activity.getWindow().getDecorView().removeOnLayoutChangeListener(this);
            } else {
                activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        AppCompatActivity activity = activityRef.get();
        if (activity != null) {
            if (ActivityUtils.isHuawei()) {
                activity.getWindow().getDecorView().addOnLayoutChangeListener(this);
            } else {
                activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        if (activityRef.get() == null) {
            keyboardSubject.onNext(false);
            return;
        }
        // Example: content first laid out at 1800 px emits true, a shrink to 1000 px emits false,
        // and a return to 1800 emits true. The same height again emits nothing.
        int currHeight = activityRef.get().findViewById(android.R.id.content).getHeight();
        // fullHeight tracks the largest content height seen so far.
        if (currHeight > fullHeight) {
            fullHeight = currHeight;
        }
        if (lastHeight != currHeight) {
            lastHeight = currHeight;
            keyboardSubject.onNext(currHeight == fullHeight);
        }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (activityRef.get() == null) {
            keyboardSubject.onNext(false);
            return;
        }
        // The layout bounds are ignored; true is emitted only when the global
        // "navigationbar_is_min" setting, default 0, equals 1.
        int navigationBarMin = Settings.Global.getInt(activityRef.get().getContentResolver(), "navigationbar_is_min", 0);
        keyboardSubject.onNext(navigationBarMin == 1);
    }
}
