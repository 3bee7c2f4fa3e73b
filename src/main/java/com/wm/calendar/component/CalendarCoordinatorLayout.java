/*
 * Turns a downward drag inside this layout into a 0-to-1 progress value, scaled by the tab height
 * resource, and reports it to an OnSlidingListener. Registered TouchInterceptors can keep an event
 * from reaching child views. Every event passes through dispatchTouchEvent, which first asks the
 * interceptors, then updates the velocity tracker and the drag state, and only then runs the
 * normal CoordinatorLayout dispatch, unless an interceptor claimed the event. At construction,
 * when the context is an Activity, the content view tree is searched for a TabLayout whose
 * vertical offset can then be read as a fraction of the tab height.
 */
package com.wm.calendar.component;

import android.app.Activity;
import android.content.Context;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.tabs.TabLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.wm.calendar.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 根据下滑距离回调滑动进度，并可通过拦截器吞掉触摸事件 <br>
 *
 */
public class CalendarCoordinatorLayout extends CoordinatorLayout {
    private int lastTouchY;
    private int downY;
    private int downX;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * Reset at the start of each gesture, so every new drag reports progress from 0.
     */
    private float slideProgress;
    private int touchSlop;
    private OnSlidingListener slidingListener;
    /**
     * Held weakly so this layout does not keep the tab bar view alive; null when no TabLayout was
     * found or the context was not an Activity.
     */
    private WeakReference<TabLayout> tabLayout;
    private List<TouchInterceptor> touchInterceptors;

    public CalendarCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConfig();
    }

    private void initConfig() {
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        touchSlop = vc.getScaledTouchSlop();
        // The lookup runs once, in the constructor, so only views already inside the activity's
        // content view at that moment can be found.
        if (getContext() instanceof Activity) {
            findTabLayout((Activity) getContext());
        }
    }

    private void findTabLayout(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        findTabLayoutIn(content);
    }

    /**
     * Depth-first walk over the whole subtree; the break only ends the current level, so siblings
     * of ancestor groups visited later can still replace the stored reference.
     */
    private void findTabLayoutIn(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof TabLayout) {
                tabLayout = new WeakReference<>((TabLayout) view);
                break;
            } else if (view instanceof ViewGroup) {
                findTabLayoutIn((ViewGroup) view);
            }
        }
    }

    /**
     * A translation of -60 px with a 120 px tab height gives -0.5; the result is 0 when no tab bar
     * is referenced.
     */
    public float getTabLayoutTranslationYRatio() {
        if (tabLayout == null || tabLayout.get() == null) {
            return 0;
        } else {
            return tabLayout.get().getTranslationY() / getTabHeight();
        }
    }

    /**
     * Always forwards false, so a child's request to stop interception is ignored and this layout
     * keeps being consulted for the whole gesture.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every interceptor sees each event, with no stop at the first that returns true.
        boolean hasActiveInterceptor = false;
        if (touchInterceptors != null && !touchInterceptors.isEmpty()) {
            for (TouchInterceptor interceptor : touchInterceptors) {
                if (interceptor.intercepts(ev)) {
                    hasActiveInterceptor = true;
                }
            }
        }

        // Runs before the switch, so the tracker exists in ACTION_MOVE even after the previous
        // gesture recycled it; drag progress is also tracked for events an interceptor claims.
        trackVelocity(ev);
        final int pointerIndex = ev.getActionIndex();
        final int actionMasked = ev.getActionMasked();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                final int touchY = (int) (ev.getY() + 0.5f);
                lastTouchY = touchY;
                downY = (int) (ev.getY() + 0.5f);
                downX = (int) (ev.getX() + 0.5f);
                slideProgress = 0;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                lastTouchY = (int) (ev.getY(pointerIndex) + 0.5f);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final int y = (int) (ev.getY(pointerIndex) + 0.5f);
                // 垂直方向的速度
                velocityTracker.getYVelocity();
                // Measured from the ACTION_DOWN point, so progress covers the whole drag; upward
                // drags give no callback.
                int disY = y - downY;
                if (disY > 0 && slideProgress < 1.0f) {
                    // Half the drag distance, using integer division, over the tab height: with
                    // 120 px tabs a 121 px drag gives 60 / 120 = 0.5. Once progress reaches 1, no
                    // further callbacks fire until the next ACTION_DOWN resets it.
                    slideProgress = (float) (disY / 2) / getTabHeight();
                    if (slidingListener != null) {
                        // A 300 px drag with 120 px tabs computes 1.25 and reports 1.0.
                        slidingListener.onSlide(slideProgress > 1.0f ? 1.0f : slideProgress);
                    }
                }
                lastTouchY = (int) (ev.getY() + 0.5f);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                velocityTracker.getYVelocity();
                resetVelocityTracker();
                break;
            }
        }

        // A claimed event is not dispatched to children and is reported as unhandled.
        return hasActiveInterceptor ? false : super.dispatchTouchEvent(ev);
    }

    private void trackVelocity(MotionEvent motionEvent) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(motionEvent);
    }

    private void resetVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private float getTabHeight() {
        return getResources().getDimensionPixelSize(R.dimen.tab_height);
    }

    public void setOnSlidingListener(OnSlidingListener slidingListener) {
        this.slidingListener = slidingListener;
    }

    public void addTouchInterceptor(TouchInterceptor touchInterceptor) {
        if (touchInterceptors == null) {
            touchInterceptors = new ArrayList<>();
        }
        touchInterceptors.add(touchInterceptor);
    }

    public interface OnSlidingListener {
        void onSlide(float progress);
    }

    public interface TouchInterceptor {
        boolean intercepts(MotionEvent ev);
    }
}
