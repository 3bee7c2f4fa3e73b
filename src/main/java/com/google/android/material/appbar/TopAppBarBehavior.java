/*
 * Drives a collapsible top app bar on a calendar screen, moving it between fully expanded (offset
 * 0) and collapsed (its minimum height minus its full height). It moves a content layout and works
 * with a separate calendar app bar. References to the bar, the parent, the calendar app bar, the
 * content layout and the calendar pager are cached lazily in layoutDependsOn.
 * onInterceptTouchEvent claims a gesture when the vertical drag direction suits the bar's state;
 * onTouchEvent then offsets the bar by each move's delta, or replays the move to the parent as a
 * down event. On release an OverScroller fling runs frame by frame; when it stops, the bar snaps
 * to collapsed if it is more than 30% collapsed, otherwise to expanded.
 */
package com.google.android.material.appbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.wm.calendar.R;
import com.wm.calendar.component.CalendarCoordinatorLayout;
import com.wm.calendar.component.CalendarPagerAdapter;
import com.wm.calendar.component.CalendarViewPager;
import com.wm.calendar.view.CalendarView;

import com.google.android.material.animation.AnimationUtils;
import androidx.coordinatorlayout.widget.ViewGroupUtils;

import java.lang.ref.WeakReference;

@Deprecated
public class TopAppBarBehavior extends AppBarLayout.Behavior implements AppBarLayout.OnOffsetChangedListener,
        CalendarBehavior.OnFlingFinishCallback {

    private int currentSiblingOffset = 0;
    /**
     * Updated from onOffsetChanged with the bar's vertical offset; the touch logic reads
     * getTopAndBottomOffset instead.
     */
    private int currentOffset = 0;

    /**
     * Weak references do not keep the views from being collected; each one is re-resolved in
     * layoutDependsOn once it is cleared.
     */
    private WeakReference<AppBarLayout> siblingView;
    private WeakReference<AppBarLayout> childView;
    private WeakReference<CalendarCoordinatorLayout> parentView;
    private WeakReference<CoordinatorLayout> siblingLayout;
    private WeakReference<CalendarViewPager> calendarView;

    /**
     * Y of the last ACTION_DOWN, the origin for the touch-slop check in onInterceptTouchEvent.
     */
    private int downY;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private int mTouchSlop;

    /**
     * Previous pointer position; onTouchEvent measures each move's delta against mLastTouchY.
     */
    private int mLastTouchY;
    private int mLastTouchX;
    /**
     * Whether the current gesture is claimed; only ACTION_DOWN resets it, so once set it holds for
     * the rest of the gesture, and onTouchEvent returns the same value.
     */
    private boolean intercept;
    /**
     * Release velocity in px/s from the last ACTION_UP in onTouchEvent; zeroed on ACTION_DOWN.
     */
    private float yVelocity;
    private float currVelocity;
    /**
     * Pending per-frame fling step; a new fling removes it from the view before replacing it, so
     * the older runnable stops reposting.
     */
    private Runnable mFlingRunnable;
    OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    /**
     * Bar offset and tab layout ratio captured when a gesture or a calendar fling hand-off begins;
     * offsetContent calls bottomOffset only when these show the bar started fully expanded or
     * fully collapsed.
     */
    private int downOffset;
    private float downRatio;

    private OnTopBarFlingFinishCallback callback;
    /**
     * One animator reused for every snap, created on first use.
     */
    private ValueAnimator mOffsetAnimator;

    private OnTopBarOffsetListener mListener;

    /**
     * Reads the device-scaled fling velocities and touch slop; the maximum caps computed
     * velocities and the slop gates interception over the calendar app bar.
     */
    public TopAppBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Called by the calendar app bar's CalendarBehavior when its fling ends. The hand-off counts
     * as a new gesture start, so ratio and offset are captured, and any snap animation stops. A
     * fling of this bar that is still running is left alone. Otherwise the bar continues with a
     * tenth of the velocity (-3000 px/s becomes -300 px/s), bounded between collapsed and
     * expanded.
     */
    @Override
    public void onCalendarFlingFinish(float yVelocity) {
        Log.d("onCalendarFlingFinish", "y = " + yVelocity);
        if (parentView != null && parentView.get() != null) {
            downRatio = parentView.get().getTabLayoutTranslationYRatio();
            downOffset = getTopAndBottomOffset();
        }
        if (mOffsetAnimator != null && mOffsetAnimator.isRunning()) {
            mOffsetAnimator.cancel();
        }
        if (mScroller != null && !mScroller.isFinished()) {
            return;
        }
        flingTopBar(parentView.get(), childView.get(), getTopBarMinHeight() - getTopBarHeight(), 0, yVelocity / 10);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        currentOffset = offset;
    }

    /**
     * Serves as the hook for caching views, since CoordinatorLayout calls it for the child. Each
     * reference is resolved once, and again only after it is cleared. The first caching of the
     * child also registers this object as its offset listener. The parent is cast to
     * CalendarCoordinatorLayout. The dependency answer itself comes from super.
     */
    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child, @NonNull View dependency) {
        if (childView == null || childView.get() == null) {
            childView = new WeakReference<>(child);
            child.addOnOffsetChangedListener(this);
        }
        if (parentView == null || parentView.get() == null) {
            parentView = new WeakReference<>((CalendarCoordinatorLayout) parent);
        }
        if (siblingView == null || siblingView.get() == null) {
            findSiblingAppbar(parent);
        }
        if (siblingLayout == null || siblingLayout.get() == null) {
            findSiblingLayout(parent);
        }
        if (calendarView == null || calendarView.get() == null) {
            findCalendarViewPager(parent);
        }
        return super.layoutDependsOn(parent, child, dependency);
    }

    /**
     * Flings the offset from its current value with the given velocity, X fixed at 0 and Y bounded
     * to [minOffset, maxOffset]; callers pass the collapsed offset and 0. If the scroller still
     * has motion, the first FlingRunnable step is posted for the next animation frame and true is
     * returned. If it reports already finished, the bar snaps at once through onFlingFinished and
     * false is returned.
     */
    final boolean flingTopBar(final CoordinatorLayout parent, View layout, int minOffset,
                               int maxOffset, float velocityY) {
        if (mFlingRunnable != null) {
            layout.removeCallbacks(mFlingRunnable);
            mFlingRunnable = null;
        }
        // Created lazily and kept for every later fling.
        if (mScroller == null) {
            mScroller = new OverScroller(layout.getContext());
        }
        mScroller.fling(
                0, getTopAndBottomOffset(),
                0, Math.round(velocityY),
                0,0,
                minOffset, maxOffset);

        if (mScroller.computeScrollOffset()) {
            mFlingRunnable = new FlingRunnable(parent, layout);
            ViewCompat.postOnAnimation(layout, mFlingRunnable);
            return true;
        }
        onFlingFinished();
        return false;
    }

    /**
     * Snaps the bar only when it rests between positions. With a 200 px bar and 56 px minimum,
     * collapsed is -144: an offset of -70 animates, while 0 or -144 needs nothing.
     */
    private void checkOffset() {
        int topAndBottomOffset = getTopAndBottomOffset();
        float minOffset = getTopBarMinHeight() - getTopBarHeight();
        if (topAndBottomOffset != 0 && topAndBottomOffset != minOffset) {
            animateOffset();
        }
    }

    /**
     * Every event feeds the velocity tracker. A claim is decided on moves only while nothing is
     * claimed yet, and only when vertical speed is at least horizontal speed, so horizontal swipes
     * pass through.
     */
    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {

        acquireVelocityTracker(ev);
        final int index = ev.getActionIndex();
        final int action = ev.getActionMasked();

        switch (action) {

            // On release the tracker is recycled and a bar left between rest positions snaps.
            case MotionEvent.ACTION_UP:
                releaseVelocityTracker();
                checkOffset();
                break;

            case MotionEvent.ACTION_MOVE:
                // Velocity in px/s capped at the maximum fling speed; positive Y means the finger
                // moves down.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);

                // Adding 0.5 before the int cast rounds a non-negative coordinate to the nearest
                // pixel.
                int currY = (int) (ev.getY(index) + 0.5f);
                int currX = (int) (ev.getX(index) + 0.5f);
                float yVelocity = mVelocityTracker.getYVelocity();
                float xVelocity = mVelocityTracker.getXVelocity();
                int offset = getTopAndBottomOffset();
                int siblingOffset = getSiblingAppbarOffset();
                int maxOffset = getTopBarHeight();
                int minOffset = getTopBarMinHeight() - maxOffset;
                float dy = currY - downY;
                if (!intercept && !(Math.abs(xVelocity) > Math.abs(yVelocity))) {
                    // Small drags inside the calendar app bar's band are not claimed until they
                    // pass the touch slop measured from the down point.
                    if (inSiblingAppbarScope(currY) && Math.abs(dy) < mTouchSlop) {
                        intercept = false;
                    } else {
                        // While the calendar app bar is itself offset, this behavior does not
                        // claim the gesture.
                        if (siblingOffset != 0) {
                            intercept = false;
                        } else {
                            // Pulling down with the bar partly or fully collapsed claims the
                            // gesture to expand it.
                            if (yVelocity > 0 && offset < 0) {
                                intercept = true;
                            } else if (yVelocity < -1 && child.getTop() > minOffset && getCalendarViewCurrentContentHeight() == getCalendarViewInitHeight() && getSiblingLayoutTop() <= getTopBarHeight()) {
                                intercept = true;
                            } else {
                                intercept = false;
                            }
                        }
                    }
                }
                mLastTouchY = currY;
                mLastTouchX = currX;
                break;
            // A new gesture clears the claim and records the origin plus the starting ratio and
            // offset used by offsetContent.
            case MotionEvent.ACTION_DOWN:
                this.yVelocity = 0;
                intercept = false;
                mLastTouchY = (int) (ev.getY(index) + 0.5f);
                mLastTouchX = (int) (ev.getX(index) + 0.5f);
                downY = mLastTouchY;
                if (parentView != null && parentView.get() != null) {
                    downRatio = parentView.get().getTabLayoutTranslationYRatio();
                    downOffset = getTopAndBottomOffset();
                }
                break;
            // A second finger resets the last position so the next delta does not jump.
            case MotionEvent.ACTION_POINTER_DOWN:
                mLastTouchY = (int) (ev.getY(index) + 0.5f);
                mLastTouchX = (int) (ev.getX(index) + 0.5f);
                break;
            // A cancel drops the tracker without snapping.
            case MotionEvent.ACTION_CANCEL:
                releaseVelocityTracker();
                break;
        }
        return intercept;
    }

    /**
     * Handles the claimed gesture and returns the claim flag set during interception.
     */
    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {

        acquireVelocityTracker(ev);
        final int index = ev.getActionIndex();
        final int action = ev.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                int y = (int) (ev.getY() + 0.5f);
                mLastTouchY = y;
            }
            break;

            // On release the bar flings with the release velocity. An upward fling is also passed
            // to the calendar app bar's behavior, which must be a CalendarBehavior for the cast.
            case MotionEvent.ACTION_UP: {

                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                yVelocity = mVelocityTracker.getYVelocity();
                flingTopBar(parent, child, getTopBarMinHeight() - getTopBarHeight(), 0, yVelocity);

                if (yVelocity < 0 && siblingView != null && siblingView.get() != null) {
                    CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) siblingView.get().getLayoutParams();
                    if (lp.getBehavior() != null) {
                        ((CalendarBehavior) lp.getBehavior()).flingY(yVelocity);
                    }
                }
                releaseVelocityTracker();
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);

                int currY = (int) (ev.getY(index) + 0.5f);
                float yVelocity = mVelocityTracker.getYVelocity();
                int offset = getTopAndBottomOffset();
                int siblingOffset = getSiblingAppbarOffset();
                int maxOffset = getTopBarHeight();
                int minOffset = getTopBarMinHeight() - maxOffset;
                // Delta from the previous move rather than the down point, so each move offsets
                // incrementally.
                float dy = currY - mLastTouchY;

                // A downward move expands a collapsed bar, and an upward move collapses a bar not
                // yet at its minimum. An upward move with the bar already collapsed is replayed to
                // the parent as a down event, and so is any move while the calendar app bar is
                // offset. A downward move with the bar expanded does nothing.
                if (siblingOffset == 0) {
                    if (yVelocity > 0 && offset < 0) {
                        offsetContent(dy);
                    } else if (yVelocity < 0 && child.getTop() > minOffset) {
                        offsetContent(dy);
                    } else if (yVelocity < 0) {
                        dispatchTouchEvent(parent, ev);
                    }
                } else {
                    dispatchTouchEvent(parent, ev);
                }
                mLastTouchY = currY;
            }
            break;

            case MotionEvent.ACTION_POINTER_DOWN:
                final int pointerIndex = ev.getActionIndex();
                mLastTouchX = (int) (ev.getX(pointerIndex) + 0.5f);
                break;

            case MotionEvent.ACTION_CANCEL: {
                releaseVelocityTracker();
            }
            break;
        }
        return intercept;
    }

    /**
     * Maps the calendar app bar's bounds into parent coordinates, then cuts the height to the
     * calendar's initial content height, so only that top band counts. Returns false while either
     * view is uncached.
     */
    private boolean inSiblingAppbarScope(float y) {
        if (siblingView == null || siblingView.get() == null) return false;
        if (parentView == null || parentView.get() == null) return false;
        Rect rect = new Rect();
        ViewGroupUtils.getDescendantRect(parentView.get(), siblingView.get(), rect);
        rect.bottom = rect.top + getCalendarViewInitHeight();
        return y >= rect.top && y <= rect.bottom;
    }

    /**
     * 滑动内容view
     * @param offset 滑动的距离
     */
    private void offsetContent(float offset) {
        if (childView == null || childView.get() == null) return;
        float minOffset = getTopBarMinHeight() - getTopBarHeight();
        float topOffset = childView.get().getTop();

        // Clamps the new top between collapsed and 0. With collapsed at -144, a top of -100 moved
        // by -60 gives -160, which becomes -144.
        float empty = topOffset + offset;
        if (empty > 0) {
            empty = 0;
        } else if (empty < minOffset) {
            empty = minOffset;
        }
        // The ratio runs from 0 expanded to 1 collapsed, so -72 of -144 gives 0.5. onOffset gets
        // every step; bottomOffset only gets steps of gestures that began at a rest position.
        if (mListener != null) {
            float ratio = Math.abs(empty / minOffset);
            if ((downRatio == 0 && downOffset == 0) || (downRatio == 1 && downOffset == minOffset)) {
                mListener.bottomOffset(ratio);
            }
            mListener.onOffset(ratio);
        }
        setTopAndBottomOffset((int) empty);
        // The content layout receives the raw requested delta and applies its own bounds.
        offsetSiblingLayout(offset);
    }

    /**
     * 联动RootLayout（R.id.content）
     * @param offset 滑动距离
     */
    private void offsetSiblingLayout(float offset) {
        if (siblingLayout == null || siblingLayout.get() == null) return;
        int top = getSiblingLayoutTop();
        int minOffset = getTopBarMinHeight();
        int maxOffset = getTopBarHeight();
        int empty = (int) (top + offset);
        int dy = (int) offset;
        // Shrinks the delta so the content layout's top stays between the bar's minimum and full
        // height. With top 80, offset -60 and a 56 px minimum, 20 is below 56, so it moves by -24
        // and lands at 56.
        if (empty < minOffset) {
            dy = minOffset - top;
        } else if (empty > maxOffset) {
            dy = maxOffset - top;
        }
        ViewCompat.offsetTopAndBottom(siblingLayout.get(), dy);
    }

    /**
     * Sends the same event to the parent as ACTION_DOWN, then restores the original action so the
     * caller's event is unchanged.
     */
    private void dispatchTouchEvent(CoordinatorLayout parent, MotionEvent ev) {
        int action = ev.getAction();
        ev.setAction(MotionEvent.ACTION_DOWN);
        parent.dispatchTouchEvent(ev);
        ev.setAction(action);
    }

    /**
     * Reached when a fling ends or has no motion at all; the bar then snaps.
     */
    void onFlingFinished() {
        animateOffset();
    }

    private void animateOffset() {
        final int curOffset = getTopAndBottomOffset();
        float maxOffset = getTopBarMinHeight() - getTopBarHeight();
        // Uses a 30% threshold. With collapsed at -144, an offset of -50 (about 0.35) snaps to
        // -144, while -40 (about 0.28) snaps back to 0.
        int finalOffset = (Math.abs(curOffset / maxOffset)) > 0.3 ? (int) maxOffset : 0;
        animateOffset(finalOffset, 0);
    }

    /**
     * Animates from the current offset to the target. A non-zero velocity sets the duration to
     * three times the time to cross the range: a range of -144 at -1440 px/s gives 300 ms. Callers
     * in this class pass 0, giving 200 ms.
     */
    private void animateOffset(final int offset, float velocity) {

        final int curOffset = getTopAndBottomOffset();
        float maxOffset = getTopBarMinHeight() - getTopBarHeight();
        int duration;
        if (Math.abs(velocity) > 0) {
            duration = 3 * Math.round(1000 * (maxOffset / velocity));
        } else {
            duration = 200;
        }
        // Built once. Its update listener turns each absolute animated value into a delta for
        // offsetContent, so the content layout and listener follow the animation. Later calls
        // cancel the running animation before retargeting it.
        if (mOffsetAnimator == null) {
            mOffsetAnimator = new ValueAnimator();
            mOffsetAnimator.setInterpolator(AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR);
            mOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int newOffset = (int) animation.getAnimatedValue();
                    offsetContent((newOffset - getTopAndBottomOffset()));
                }
            });
            mOffsetAnimator.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    getTopAndBottomOffset();
                }
            });
        } else {
            mOffsetAnimator.cancel();
        }
        mOffsetAnimator.setDuration(duration);
        mOffsetAnimator.setIntValues(curOffset, offset);
        mOffsetAnimator.start();
    }

    /**
     * Caches the calendar app bar and registers this behavior for its fling-finish callback.
     * R.id.appbar must exist and carry a CalendarBehavior; otherwise the layout params lookup,
     * cast or call throws.
     */
    private void findSiblingAppbar(CoordinatorLayout parent) {
        AppBarLayout view = parent.findViewById(R.id.appbar);
        siblingView = new WeakReference<>(view);
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams)view.getLayoutParams();
        CalendarBehavior behavior = (CalendarBehavior) lp.getBehavior();
        behavior.setOnFlingFinishCallback(this);
    }

    private void findSiblingLayout(CoordinatorLayout parent) {
        if (siblingLayout == null || siblingLayout.get() == null) {
            CoordinatorLayout view = parent.findViewById(R.id.content);
            siblingLayout = new WeakReference<>(view);
        }
    }

    /**
     * The reference is stored even when the lookup finds nothing, and an empty reference makes
     * layoutDependsOn search again next time.
     */
    private void findCalendarViewPager(CoordinatorLayout parent) {
        CalendarViewPager pager = parent.findViewById(R.id.calendar_viewpager);
        calendarView = new WeakReference<>(pager);
    }

    /**
     * Minimum height read from a dimension resource and truncated to int. While the bar is
     * uncached, this and getTopBarHeight both return 0, so the collapsed offset is 0 too.
     */
    private int getTopBarMinHeight() {
        if (childView != null && childView.get() != null) {
            return (int)childView.get().getResources().getDimension(R.dimen.top_bar_min_height);
        }
        return 0;
    }

    /**
     * Full height of R.id.top_appbar, found through the bar's context, which is cast to Activity;
     * getHeight is 0 until that view is laid out.
     */
    private int getTopBarHeight() {
        if (childView != null && childView.get() != null) {
            return ((Activity)childView.get().getContext()).findViewById(R.id.top_appbar).getHeight();
        }
        return 0;
    }

    private int getSiblingLayoutTop() {
        if (siblingLayout != null && siblingLayout.get() != null) {
            return siblingLayout.get().getTop();
        }
        return 0;
    }

    private int getSiblingAppbarInitHeight() {
        if (siblingView != null && siblingView.get() != null) {
            return (int)siblingView.get().getContext().getResources().getDimension(R.dimen.calendar_normal_height);
        }
        return 0;
    }

    /**
     * Offset currently applied by the calendar app bar's ViewOffsetBehavior; a non-zero value
     * makes this behavior pass touches to the parent.
     */
    private int getSiblingAppbarOffset() {
        if (siblingView == null || siblingView.get() == null) return 0;
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) siblingView.get().getLayoutParams();

        ViewOffsetBehavior behavior = (ViewOffsetBehavior) lp.getBehavior();
        if (behavior != null) return behavior.getTopAndBottomOffset();
        return 0;
    }

    /**
     * Initial content height of the CalendarView on the pager's current page, found through
     * CalendarPagerAdapter; 0 when the pager, adapter or view is missing.
     */
    private int getCalendarViewInitHeight() {
        if (calendarView == null || calendarView.get() == null) return 0;
        PagerAdapter adapter = calendarView.get().getAdapter();
        if (adapter == null) return 0;
        CalendarView view = ((CalendarPagerAdapter)adapter).getCalendarViews().get(calendarView.get().getCurrentItem());
        if (view == null) return 0;
        return view.getCalendarContentInitHeight();
    }

    /**
     * Same lookup for the current content height, truncated to int. When both lookups fall back to
     * 0 they compare equal, so that condition in onInterceptTouchEvent passes.
     */
    private int getCalendarViewCurrentContentHeight() {
        if (calendarView == null || calendarView.get() == null) return 0;
        PagerAdapter adapter = calendarView.get().getAdapter();
        if (adapter == null) return 0;
        CalendarView view = ((CalendarPagerAdapter)adapter).getCalendarViews().get(calendarView.get().getCurrentItem());
        if (view == null) return 0;
        return (int) view.getCurrentContentHeight();
    }

    /**
     * Obtains a tracker lazily after each release and records every event, so the velocity covers
     * motion since the last release.
     */
    private void acquireVelocityTracker(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    /**
     * Clears and recycles the tracker, then drops the reference so the recycled instance is not
     * touched again.
     */
    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Runs one fling step per animation frame. It advances the scroller, stores its velocity and
     * applies the gap between the scroller's Y and the current offset through offsetContent, so
     * the content layout follows. It then reposts itself; once the scroller finishes, it snaps
     * through onFlingFinished.
     */
    private class FlingRunnable implements Runnable {

        private final CoordinatorLayout mParent;
        private final View mLayout;

        FlingRunnable(CoordinatorLayout parent, View layout) {
            mParent = parent;
            mLayout = layout;
        }

        @Override
        public void run() {
            if (mLayout != null && mScroller != null) {
                if (mScroller.computeScrollOffset()) {
                    currVelocity = mScroller.getCurrVelocity();
                    offsetContent((mScroller.getCurrY() - getTopAndBottomOffset()));
                    ViewCompat.postOnAnimation(mLayout, this);
                } else {
                    onFlingFinished();
                }
            }
        }
    }

    public void setOnFlingFinishCallback(OnTopBarFlingFinishCallback callback) {
        this.callback = callback;
    }




    public interface OnTopBarFlingFinishCallback{
        void onTopBarFlingFinish(float velocity);
    }

    public void setOnTopBarOffsetListener(OnTopBarOffsetListener listener) {
        this.mListener = listener;
    }

    /**
     * Both methods receive the collapse ratio from 0 expanded to 1 collapsed; bottomOffset only
     * arrives for gestures that began at a rest position.
     */
    public interface OnTopBarOffsetListener {
        void onOffset(float offset);
        void bottomOffset(float offset);
    }
}
