/*
 * Extends the app bar's scroll behavior so that a list fling does not drag the bar open, and
 * settles the bar when a touch gesture ends. onStartNestedScroll records the scrolling child. The
 * first pre-scroll samples the list's first fully visible item. onNestedScroll drops leftover
 * downward scroll while the list is settling. onStopNestedScroll then reads the list state and
 * orientation from the FlingStateCoordinatorLayout parent and expands or collapses the bar.
 */
package cn.cynevik.calendar.android.plan.behavior;

import android.annotation.SuppressLint;
import android.content.Context;
import com.google.android.material.appbar.AppBarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import cn.cynevik.calendar.android.plan.component.FlingStateCoordinatorLayout;

import java.lang.ref.WeakReference;

public class NoneFlingBehavior extends AppBarLayout.Behavior {

    /**
     * Held weakly so the behavior does not keep the parent alive; it is filled in from
     * layoutDependsOn.
     */
    private WeakReference<FlingStateCoordinatorLayout> flingLayout;

    /**
     * The direct child that started the latest nested scroll; on a touch stop its top decides
     * between expanding and collapsing.
     */
    private View childView;

    /**
     * -1 means "not sampled for this gesture". It is set once at the first pre-scroll and reset
     * at the start of onStopNestedScroll.
     */
    private int recyclerFirstPos = -1;

    public NoneFlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, AppBarLayout child, View dependency) {
        // The parent is captured only if it is a FlingStateCoordinatorLayout and no live one is
        // held yet; with any other parent, onStopNestedScroll returns right after the superclass
        // call.
        if (parent instanceof FlingStateCoordinatorLayout) {
            if (flingLayout == null || flingLayout.get() == null) {
                flingLayout = new WeakReference<>((FlingStateCoordinatorLayout) parent);
            }
        }
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        childView = directTargetChild;
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        if (recyclerFirstPos == -1 && target instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) target;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                recyclerFirstPos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            } else {
                // A RecyclerView target must use a LinearLayoutManager or a subclass; any other
                // layout manager fails on the first pre-scroll.
                throw new IllegalStateException("must be LinearLayoutManager!");
            }
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        if (target instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) target;
            // 返回控制
            if (dyUnconsumed < 0 && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                return;
            }
        }
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int type) {
        // The superclass stop handling always receives TYPE_NON_TOUCH, whatever type arrived.
        super.onStopNestedScroll(coordinatorLayout, abl, target, ViewCompat.TYPE_NON_TOUCH);
        // The sampled position is copied before the reset so that the checks below still see this
        // gesture's value.
        int firstPos = recyclerFirstPos;
        recyclerFirstPos = -1;
        if (flingLayout == null || flingLayout.get() == null) {
            return;
        }
        int recyclerState = flingLayout.get().getRecyclerState();
        int orientation = flingLayout.get().getOrientation();
        Log.d("ScrollTest2", "type = " + type);
        Log.d("ScrollTest2", "recyclerState = " + recyclerState);
        Log.d("ScrollTest2", "orientation = " + orientation);
        Log.d("ScrollTest2", "recyclerFirstPos = " + firstPos);
        // Idle list or non-touch stop: the bar is left where it is. recyclerFirstPos has already
        // been reset above, so the next gesture samples it afresh.
        if (recyclerState == RecyclerView.SCROLL_STATE_IDLE || type == ViewCompat.TYPE_NON_TOUCH) {
            return;
        }
        if (type == ViewCompat.TYPE_TOUCH) {
            // Example: a vertical list whose item 0 was fully visible when the gesture began, and
            // which is still settling, ends with the bar fully expanded.
            if (orientation == LinearLayout.VERTICAL && firstPos == 0 && recyclerState == RecyclerView.SCROLL_STATE_SETTLING) {
                // 强制展开不回弹
                abl.setExpanded(true);
                Log.d("ScrollTest3", "expand1");
                return;
            } else if (childView.getTop() < coordinatorLayout.getHeight() / 2) {
                Log.d("ScrollTest3", "not expand");
                // 不到middle线的时候还是要回弹收上去
                abl.setExpanded(false);
            } else {
                Log.d("ScrollTest3", "expand2");
                // 大于middle线的时候要弹出展开
                abl.setExpanded(true);
            }
        }
        recyclerFirstPos = -1;
    }
}
