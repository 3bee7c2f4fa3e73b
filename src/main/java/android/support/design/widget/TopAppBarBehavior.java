/*
 * Lets vertical drags and flings move the top app bar between fully expanded (offset 0) and
 * collapsed (minimum bar height minus top bar height), and moves a content view by the same dy
 * within [minimum bar height, top bar height]. layoutDependsOn lazily binds weak references to the
 * top bar, the parent, the appbar (whose CalendarBehavior reports its flings back through
 * onFling), the content view and the calendar pager. onTouchEvent decides per gesture whether to
 * take the drag (shouldIntercept). onInterceptTouchEvent scrolls or hands the event back to the
 * parent as a DOWN, and flings on release. Every movement goes through scrollBy, from direct
 * drags, per-frame FlingRunnable steps and snap animation updates, and a finished fling always
 * ends in snapToEdge.
 */
package android.support.design.widget;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.appbar.AppBarLayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import androidx.viewpager.widget.PagerAdapter;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.wm.calendar.R2;
import com.wm.calendar.component.CalendarCoordinatorLayout;
import com.wm.calendar.component.CalendarPagerAdapter;
import com.wm.calendar.component.CalendarViewPager;
import com.wm.calendar.view.CalendarView;

import java.lang.ref.WeakReference;

public class TopAppBarBehavior extends AppBarLayout.Behavior implements AppBarLayout.OnOffsetChangedListener, CalendarBehavior.FlingListener {
    /**
     * The references are weak so the behavior does not keep views alive, and each one is rebound
     * in layoutDependsOn once it is unset or collected.
     */
    private WeakReference<AppBarLayout> topAppBarRef;
    private WeakReference<AppBarLayout> appBarRef;
    private WeakReference<CalendarCoordinatorLayout> calendarCoordinatorRef;
    private WeakReference<CoordinatorLayout> contentRef;
    private WeakReference<CalendarViewPager> calendarViewPagerRef;
    private int offset = 0;

    /**
     * Holds the pending per-frame fling step, and fling removes it from the view before posting a
     * new one so at most one chain runs.
     */
    private Runnable flingRunnable;
    /**
     * Created lazily in fling, and while it is unfinished onFling ignores new flings from the
     * appbar.
     */
    OverScroller scroller;
    // Fling values
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    /**
     * Upper bound passed to computeCurrentVelocity, so measured velocities never exceed the
     * platform's scaled maximum.
     */
    private int maxFlingVelocity;

    /**
     * lastTouchY gives the per-event dy in onInterceptTouchEvent, while downTouchY keeps the
     * gesture's start so onTouchEvent can measure the total drag against touchSlop.
     */
    private int lastTouchY;
    private int lastTouchX;
    private int downTouchY;
    private float yVelocity;

    /**
     * Reset on every DOWN and set during MOVE in onTouchEvent; once true it is not re-evaluated
     * until the next DOWN. Both touch handlers return it.
     */
    private boolean shouldIntercept;

    private float currVelocity;
    private int touchSlop;
    private int offsetUnused = 0;
    /**
     * Created once in animateOffset and reused, so its listeners are attached only once.
     */
    private ValueAnimator animator;
    /**
     * Snapshot of the top and bottom offset and the tab layout ratio when a gesture or fling
     * begins. scrollBy compares them to tell whether that movement started at an edge.
     */
    private int startOffset;
    private float tabLayoutRatio;
    /**
     * Receives the collapse fraction (0 expanded, 1 collapsed) from every scrollBy call made while
     * a listener is set.
     */
    private OffsetListener offsetListener;

    /**
     * Caches the device's scaled fling limits and touch slop in pixels.
     */
    public TopAppBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Each reference is bound only when unset or collected, so child.addOnOffsetChangedListener(this) runs once per
     * AppBarLayout instance rather than on every call.
     */
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, AppBarLayout child, View dependency) {
        if(topAppBarRef == null || topAppBarRef.get() == null) {
            topAppBarRef = new WeakReference<>(child);
            child.addOnOffsetChangedListener(this);
        }
        if(calendarCoordinatorRef == null || calendarCoordinatorRef.get() == null) {
            // The cast requires the parent to be a CalendarCoordinatorLayout; any other parent
            // throws ClassCastException here.
            calendarCoordinatorRef = new WeakReference<>((CalendarCoordinatorLayout) parent);
        }
        if(appBarRef == null || appBarRef.get() == null) {
            bindAppBar(parent);
        }
        if(contentRef == null || contentRef.get() == null) {
            bindContent(parent);
        }
        if(calendarViewPagerRef == null || calendarViewPagerRef.get() == null) {
            bindCalendarViewPager(parent);
        }
        // Binding is only a side effect; whether this view depends on another is still decided by
        // the superclass.
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
        offset = verticalOffset;
    }

    /**
     * Clamps the bar's top plus dy into [finalRange, 0], where finalRange is negative. For
     * example, with a top bar of 300 px and a minimum of 100 px, finalRange is -200; a top of -150
     * with dy -80 gives -230, clamped to -200, and a progress of 1.
     */
    private void scrollBy(float dy) {
        if(topAppBarRef == null || topAppBarRef.get() == null) return;
        //AppBarLayout scrolling range = [finalRange, 0]
        float targetScrollRange = topAppBarRef.get().getTop() + dy;
        int topBarHeight = getTopBarHeight();
        float finalRange = getMinBarHeight() - topBarHeight;
        if (targetScrollRange > 0) {
            targetScrollRange = 0;
        } else if (targetScrollRange < finalRange) {
            targetScrollRange = finalRange;
        }
        if(offsetListener != null) {
            // Fraction of the collapse range covered, from 0 when expanded to 1 when collapsed.
            // This shadows the offset field.
            float offset = Math.abs(targetScrollRange / finalRange);
            // Edge notice fires only when the current gesture or fling began expanded with tab
            // ratio 0, or collapsed with tab ratio 1. It is sent before the progress update.
            if((tabLayoutRatio == 0 && startOffset == 0) ||
                    (tabLayoutRatio == 1 && startOffset == finalRange)) {
                offsetListener.onEdgeReached(offset);
            }
            offsetListener.onProgress(offset);
        }
        setTopAndBottomOffset((int) targetScrollRange);
        //Content top range = [min bar height, top bar height]
        offsetContent(dy);
    }

    /**
     * Moves the content so its top stays within [minimum bar height, top bar height]. For example,
     * with 100 and 300, a top of 280 and dy 50 give a target of 330, so the delta becomes 20 and
     * the top lands on 300.
     */
    private void offsetContent(float dy) {
        if(contentRef == null || contentRef.get() == null) return;
        int currOffset = getContentTop();
        int minOffset = getMinBarHeight();
        int maxOffset = getTopBarHeight();
        int targetOffset = (int) (currOffset+dy);
        // Make sure we're within the range
        int delta = (int) dy;
        if (targetOffset < minOffset) {
            delta = minOffset-currOffset;
        } else if (targetOffset > maxOffset) {
            delta = maxOffset-currOffset;
        }
        ViewCompat.offsetTopAndBottom(contentRef.get(), delta);
    }

    /**
     * Collapses fully when more than 30% of the range is covered, otherwise expands. With
     * finalRange -200, an offset of -70 (0.35) snaps to -200, and -50 (0.25) snaps to 0.
     */
    private void snapToEdge() {
        float topOffset = getTopAndBottomOffset();
        int topBarHeight = getTopBarHeight();
        float finalRange = getMinBarHeight() - topBarHeight;
        float fraction = Math.abs(topOffset / finalRange);
        int finishOffset = fraction > 0.3 ? (int) finalRange : 0;
        animateOffset(finishOffset, 0);
    }

    /**
     * A non-zero velocity sets the duration to 3 × 1000 × finalRange / velocity ms. For example,
     * -200 and -2000 px/s give 300 ms. snapToEdge passes 0, so it always gets 200 ms.
     */
    private void animateOffset(final int finishOffset, final float velocityPx) {
        int currOffset = getTopAndBottomOffset();
        int topBarHeight = getTopBarHeight();
        float finalRange = getMinBarHeight() - topBarHeight;
        int duration;
        if(Math.abs(velocityPx) > 0) {
            duration = 3 * Math.round(1000 * (finalRange / velocityPx));
        } else {
            duration = 200;
        }

        // The first call builds the animator; later calls cancel the running animation and
        // retarget from the current offset.
        if (animator == null) {
            animator = new ValueAnimator();
            animator.setInterpolator(com.google.android.material.animation.AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int offset = (Integer) valueAnimator.getAnimatedValue();
                    // The target is applied as a delta from the current getTopAndBottomOffset(), so content and
                    // listeners move through scrollBy as well.
                    scrollBy(offset - getTopAndBottomOffset());
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    getTopAndBottomOffset();
                }
            });
        } else {
            animator.cancel();
        }

        animator.setDuration(duration);
        // Starts from the live offset, so a snap that interrupts a drag or fling continues from
        // where the bar is.
        animator.setIntValues(currOffset, finishOffset);
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        trackVelocity(ev);
        final int index = ev.getActionIndex();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                shouldIntercept = false;
                // Adding 0.5 before truncating rounds non-negative coordinates to the nearest
                // pixel.
                lastTouchY = (int) (ev.getY() + 0.5f);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastTouchX = (int) (ev.getX(index) + 0.5f);
                break;
            case MotionEvent.ACTION_MOVE: {
                // Units of 1000 give pixels per second; a positive vy means the finger is moving
                // down.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final int y = (int) (ev.getY(index) + 0.5F);
                float vy = velocityTracker.getYVelocity();
                final int currentY = getTopAndBottomOffset();
                // The offset of the separate appbar's behavior, not of this bar, gates all
                // dragging here.
                int pendingOffset = getAppBarTopOffset();
                int minHeight = getTopBarHeight();
                int finalRange = getMinBarHeight() - minHeight;
                float dy = (float) (y - lastTouchY);
                if(pendingOffset == 0) {
                    if(vy > 0 && currentY < 0) {
                        scrollBy(dy);
                    } else if(vy < 0 && child.getTop() > finalRange) {
                        scrollBy(dy);
                    } else if(vy < 0){
                        dispatchDownEvent(parent, ev);
                    }
                } else {
                    dispatchDownEvent(parent, ev);
                }
                // Updated on every move so dy is always the delta since the previous event, not
                // since DOWN.
                lastTouchY = y;
                break;
            }
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                yVelocity = velocityTracker.getYVelocity();
                // Flings this bar within [finalRange, 0] using the release velocity; a positive
                // velocity expands and a negative one collapses.
                fling(parent, child, getMinBarHeight() - getTopBarHeight(), 0, yVelocity);
                // An upward release also passes the same velocity to the appbar's CalendarBehavior
                // so both bars fling together.
                if(yVelocity < 0) {
                    if(appBarRef != null && appBarRef.get() != null) {
                        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams)
                                appBarRef.get().getLayoutParams();
                        CalendarBehavior behavior = (CalendarBehavior) lp.getBehavior();
                        if(behavior != null) {
                            behavior.flingBy(yVelocity);
                        }
                    }
                }
                // Recycled after each release; trackVelocity obtains a fresh tracker on the next
                // event.
                resetVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                resetVelocityTracker();
                break;
        }
        return shouldIntercept;
    }

    /**
     * Any pending fling step is cancelled first. The scroller then starts from the current offset,
     * bounded to [minOffset, maxOffset] on y with x fixed at 0. If it has motion to run,
     * FlingRunnable is posted for the next frame and true is returned. Otherwise the bar snaps at
     * once.
     */
    final boolean fling(CoordinatorLayout coordinatorLayout, View layout, int minOffset,
                        int maxOffset, float velocityY) {
        if (flingRunnable != null) {
            layout.removeCallbacks(flingRunnable);
            flingRunnable = null;
        }

        if (scroller == null) {
            scroller = new OverScroller(layout.getContext());
        }

        scroller.fling(
                0, getTopAndBottomOffset(), // curr
                0, Math.round(velocityY), // velocity.
                0, 0, // x
                minOffset, maxOffset); // y

        if (scroller.computeScrollOffset()) {
            flingRunnable = new FlingRunnable(coordinatorLayout, layout);
            ViewCompat.postOnAnimation(layout, flingRunnable);
            return true;
        } else {
            settle();
        }
        return false;
    }

    /**
     * End of every fling: the bar never rests between the edges once a fling finishes.
     */
    void settle() {
        snapToEdge();
    }

    /**
     * The event is shared with the caller, so its action is rewritten to DOWN only for the
     * parent's dispatch and then restored.
     */
    private void dispatchDownEvent(CoordinatorLayout parent, MotionEvent motion) {
        int oldAction = motion.getAction();
        motion.setAction(MotionEvent.ACTION_DOWN);
        parent.dispatchTouchEvent(motion);
        motion.setAction(oldAction);
    }


    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        trackVelocity(ev);
        final int index = ev.getActionIndex();

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                yVelocity = 0;
                shouldIntercept = false;
                lastTouchY = (int) (ev.getY(index) + 0.5f);
                lastTouchX = (int) (ev.getX(index) + 0.5f);
                downTouchY = lastTouchY;
                if(calendarCoordinatorRef != null  && calendarCoordinatorRef.get() != null) {
                    CalendarCoordinatorLayout calendarCoordinatorLayout =
                            calendarCoordinatorRef.get();
                    tabLayoutRatio = calendarCoordinatorLayout.getTabLayoutTranslationYRatio();
                    startOffset = getTopAndBottomOffset();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastTouchX = (int) (ev.getX(index) + 0.5f);
                lastTouchY = (int) (ev.getY(index) + 0.5f);
                break;
            case MotionEvent.ACTION_MOVE: {
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final int y = (int) (ev.getY(index) + 0.5F);
                final int x = (int) (ev.getX(index) + 0.5F);
                float vy = velocityTracker.getYVelocity();
                float vx = velocityTracker.getXVelocity();
                int currentY = getTopAndBottomOffset();
                int pendingOffset = getAppBarTopOffset();
                int minHeight = getTopBarHeight();
                int finalRange = getMinBarHeight() - minHeight;
                // Total vertical travel since DOWN, used only for the touch-slop test inside the
                // header zone.
                float tdy = (float) (y - downTouchY);

                if(!shouldIntercept) {
                    // A mostly horizontal move, or a small move that starts in the header zone, is
                    // left to the views below.
                    if(Math.abs(vx) > Math.abs(vy) || (isInHeaderZone(y) && Math.abs(tdy) < touchSlop)) {
                        shouldIntercept = false;
                    } else if(pendingOffset == 0) {
                        // Take a downward drag only while this bar is not fully expanded.
                        if(vy > 0 && currentY < 0) {
                            shouldIntercept = true;
                        } else if(vy < -1 && child.getTop() > finalRange &&
                                getCurrentContentHeight() == getCalendarInitHeight() &&
                                getContentTop() <= getTopBarHeight()) {
                            // Take an upward drag only while the bar can still collapse, the
                            // calendar page is at its initial height and the content top is not
                            // below the top bar height.
                            shouldIntercept = true;
                        } else {
                            shouldIntercept = false;
                        }
                    } else {
                        shouldIntercept = false;
                    }
                }

                lastTouchY = y;
                lastTouchX = x;
            }
            break;
            case MotionEvent.ACTION_UP:
                resetVelocityTracker();
                // A release from a drag handled here snaps the bar unless it already sits exactly
                // on an edge.
                snapIfNeeded();
                break;
            case MotionEvent.ACTION_CANCEL:
                resetVelocityTracker();
                break;
        }
        return shouldIntercept;
    }

    /**
     * Assumes R2.id.appbar exists and uses a CalendarBehavior, which then reports flings back
     * through onFling.
     */
    private void bindAppBar(CoordinatorLayout parent) {
        // Bind appBarRef
        AppBarLayout appBarLayout = (AppBarLayout) parent.findViewById(R2.id.appbar);
        appBarRef = new WeakReference<>(appBarLayout);
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        CalendarBehavior behavior = (CalendarBehavior) lp.getBehavior();
        behavior.setFlingListener(this);
    }

    /**
     * Requires the view with id calendar_viewpager to be a CalendarViewPager.
     */
    private void bindCalendarViewPager(CoordinatorLayout parent) {
        CalendarViewPager calendarViewPager = (CalendarViewPager) parent.findViewById(R2.id.calendar_viewpager);
        calendarViewPagerRef = new WeakReference<>(calendarViewPager);
    }

    /**
     * Requires the view with id content to be a CoordinatorLayout.
     */
    private void bindContent(CoordinatorLayout parent) {
        if(contentRef == null || contentRef.get() == null) {
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) parent.findViewById(R2.id.content);
            contentRef = new WeakReference<>(coordinatorLayout);
        }
    }

    private void snapIfNeeded() {
        float currentY = getTopAndBottomOffset();
        int minHeight = getTopBarHeight();
        float maxRange = getMinBarHeight() - minHeight;
        // Float comparison with the exact edges; only a bar resting on 0 or on finalRange skips
        // the snap.
        if(currentY != 0 && currentY != maxRange) {
            snapToEdge();
        }
    }

    /**
     * Lazily obtains a tracker per gesture and feeds it every event either handler sees.
     */
    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    /**
     * Returns the tracker to the pool and clears the field so a recycled tracker is never reused.
     */
    private void resetVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Returns 0 when the content reference is gone.
     */
    private int getContentTop() {
        if(contentRef == null || contentRef.get() == null) return 0;
        return contentRef.get().getTop();
    }

    /**
     * Reads the appbar's behavior offset and returns 0 when the appbar or behavior is missing,
     * which lets this bar move.
     */
    private int getAppBarTopOffset() {
        if(appBarRef == null || appBarRef.get() == null) return 0;
        AppBarLayout appBarLayout = appBarRef.get();
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) lp.getBehavior();
        return behavior != null ? behavior.getTopAndBottomOffset() : 0;
    }

    /**
     * Looks up the current page's CalendarView through the CalendarPagerAdapter's view list and
     * truncates its content height to an int. It returns 0 when the pager, adapter or view is
     * missing.
     */
    private int getCurrentContentHeight() {
        if(calendarViewPagerRef == null || calendarViewPagerRef.get() == null) return 0;
        PagerAdapter adapter = calendarViewPagerRef.get().getAdapter();
        if(adapter == null) return 0;
        int currentPosition = calendarViewPagerRef.get().getCurrentItem();
        CalendarView calendarView = (CalendarView) ((CalendarPagerAdapter)adapter).
                getCalendarViews().get(currentPosition);
        if(calendarView == null) return 0;
        return (int) calendarView.getCurrentContentHeight();
    }

    /**
     * Takes the appbar's rect in the calendar coordinator's coordinates and keeps its top. It
     * replaces the bottom with top plus the calendar's initial height, then tests y inclusively
     * against that band.
     */
    private boolean isInHeaderZone(float y) {
        if(appBarRef == null || appBarRef.get() == null ||
                calendarCoordinatorRef == null || calendarCoordinatorRef.get() == null) return false;
        AppBarLayout appBarLayout = appBarRef.get();
        CoordinatorLayout coordinatorLayout = calendarCoordinatorRef.get();
        Rect rect = new Rect();
        androidx.coordinatorlayout.widget.ViewGroupUtils.getDescendantRect(coordinatorLayout, appBarLayout, rect);
        rect.bottom = rect.top + getCalendarInitHeight();
        return (y >= rect.top && y <= rect.bottom);
    }

    /**
     * Same lookup as getCurrentContentHeight, but returns the page's initial content height, or 0
     * when anything is missing.
     */
    private int getCalendarInitHeight() {
        if(calendarViewPagerRef == null || calendarViewPagerRef.get() == null) return 0;
        PagerAdapter adapter = calendarViewPagerRef.get().getAdapter();
        if(adapter == null) return 0;
        int currentPosition = calendarViewPagerRef.get().getCurrentItem();
        CalendarView calendarView = (CalendarView) ((CalendarPagerAdapter)adapter).
                getCalendarViews().get(currentPosition);
        if(calendarView == null) return 0;
        return calendarView.getCalendarContentInitHeight();
    }

    /**
     * Returns 0 once the top bar reference is cleared.
     */
    private int getTopBarHeight() {
        if(topAppBarRef == null || topAppBarRef.get() == null) return 0;
        // The top app bar's context must be an Activity, because the height is read from
        // R2.id.top_appbar found there.
        Activity activity = (Activity) topAppBarRef.get().getContext();
        return activity.findViewById(R2.id.top_appbar).getHeight();
    }

    /**
     * The dimension resource is truncated to whole pixels.
     */
    private int getMinBarHeight() {
        if(topAppBarRef == null || topAppBarRef.get() == null) return 0;
        return (int) topAppBarRef.get().getResources().getDimension(R2.dimen.top_bar_min_height);
    }

    @Override
    public void onFling(float y) {
        Log.d("onCalendarFlingFinish", "y = " + y);
        if(calendarCoordinatorRef != null && calendarCoordinatorRef.get() != null) {
            CalendarCoordinatorLayout calendarCoordinatorLayout = calendarCoordinatorRef.get();
            tabLayoutRatio = calendarCoordinatorLayout.getTabLayoutTranslationYRatio();
            startOffset = getTopAndBottomOffset();
        }
        if(animator != null && animator.isRunning()) {
            animator.cancel();
        }
        float lastY = y;
        float betterY = lastY/10;
        if(scroller != null && !scroller.isFinished()) {
            return;
        }
        fling(calendarCoordinatorRef.get(), topAppBarRef.get(),getMinBarHeight() - getTopBarHeight(), 0, betterY);
    }

    /**
     * Advances one fling frame at a time on the view's animation timeline.
     */
    private class FlingRunnable implements Runnable {
        private final CoordinatorLayout coordinatorLayout;
        private final View view;

        FlingRunnable(CoordinatorLayout coordinatorLayout, View view) {
            this.coordinatorLayout = coordinatorLayout;
            this.view = view;
        }

        @Override
        public void run() {
            if (view != null && scroller != null) {
                if (scroller.computeScrollOffset()) {
                    // Stores the scroller's current speed.
                    currVelocity = scroller.getCurrVelocity();
                    // Each frame applies the difference between the scroller's position and getTopAndBottomOffset(),
                    // then reposts until the scroller finishes and the bar snaps.
                    scrollBy(scroller.getCurrY() - getTopAndBottomOffset());
                    // Post ourselves so that we run on the next animation
                    ViewCompat.postOnAnimation(view, this);
                } else {
                    settle();
                }
            }
        }
    }

    /**
     * Progress values run from 0 (expanded) to 1 (collapsed).
     */
    public interface OffsetListener {
        void onProgress(float offset);
        void onEdgeReached(float offset);
    }
}
