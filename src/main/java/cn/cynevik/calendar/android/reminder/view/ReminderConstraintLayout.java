/*
 * Lets the user pull the content area down to collapse it, which hides the toolbar and the
 * activity's tab bar and can fade in a default image. onInterceptTouchEvent takes over a downward
 * drag only when the list shows its top. onTouchEvent then moves the content with the finger and,
 * on release, either collapses or resets depending on how far the finger travelled. collapse,
 * expand and resetLayout share the collapsed flag and start separate 300 ms animators for the
 * content scroll, toolbar, tab bar and image. Nothing is intercepted until setCanCollapse(true) is
 * called.
 */
package cn.cynevik.calendar.android.reminder.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.plan.util.SoundPlayer;
import cn.cynevik.calendar.android.util.ActivityUtils;

/**
 * 可下拉收起内容的布局，收起时隐藏标题栏和底部标签栏
 */

public class ReminderConstraintLayout extends ConstraintLayout {

    private View contentLayout;
    private RecyclerView recyclerView;
    private View toolbar;
    private View tabLayout;
    private ImageView defaultImage;

    private float downY;
    private float lastY;
    /**
     * Placeholder value until onFinishInflate replaces it with the system's scaled touch slop.
     */
    private int touchSlop = 16;
    /**
     * Drag length in px at which a release collapses instead of resetting; set to 100dp on
     * inflate.
     */
    private int collapseDistance;
    /**
     * Height in px of content left visible above the bottom edge when collapsed; set to 30dp on
     * inflate.
     */
    private int bottomOffset;
    private ValueAnimator scrollAnimator;
    private ValueAnimator toolbarAnimator;
    private ValueAnimator tabAnimator;
    private ValueAnimator imageAnimator;
    /**
     * True between a collapse and the next expand or reset. resetLayout clears it in both of its
     * branches.
     */
    private boolean collapsed;
    private boolean showDefaultImage;
    private boolean canCollapse;

    public ReminderConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentLayout = findViewById(R.id.content_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        toolbar = findViewById(R.id.toolbar);
        // The tab bar lives outside this layout, so it is looked up in the activity window. This
        // cast requires the context to be an Activity.
        tabLayout = ((Activity) getContext()).getWindow().getDecorView().findViewById(R.id.tab_layout);
        defaultImage = (ImageView) findViewById(R.id.default_img);
        // Reapplies a flag that may have been set before the child views existed.
        setShowDefaultImage(showDefaultImage);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        collapseDistance = ActivityUtils.dpToPx(100.0F);
        bottomOffset = ActivityUtils.dpToPx(30.0F);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canCollapse) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - downY;
                // Only a downward drag past the slop, while the list shows its top, is taken.
                // Upward drags, and drags while the list is scrolled, stay with the children.
                if (dy > touchSlop && isListAtTop()) {
                    return true;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canCollapse) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getRawY() - downY > touchSlop) {
                    // lastY minus the current Y is negative while dragging down, so the content
                    // scrolls by a negative offset and moves down with the finger.
                    contentLayout.scrollBy(0, (int) (lastY - ev.getRawY()));
                }
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // With collapseDistance at 100dp, releasing after 80dp resets and releasing after
                // 120dp collapses. While collapsed, a short drag expands fully, and a long one
                // only re-runs the collapse scroll.
                if (ev.getRawY() - downY < collapseDistance) {
                    resetLayout(collapsed);
                } else {
                    collapse();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel scrolls the content back when expanded, and expands fully, restoring
                // toolbar and tab, when collapsed.
                resetLayout(collapsed);
                break;
        }
        // Returns true for every action, so the rest of the gesture stays with this layout once it
        // arrives here.
        return true;
    }

    /**
     * Returns false when there is no list, no layout manager or no attached child, so an empty
     * list never lets a pull start. The layout manager must be a LinearLayoutManager for the cast.
     */
    private boolean isListAtTop() {
        if (recyclerView == null) {
            return false;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (manager == null || manager.getChildCount() <= 0) {
            return false;
        }
        View first = manager.getChildAt(0);
        if (first == null) {
            return false;
        }
        return first.getTop() >= 0;
    }

    private void collapse() {
        if (collapsed) {
            // A negative scroll target pushes the content down until only bottomOffset of it shows
            // above the layout's bottom. For example, bottom 2000, content top 200 and offset 90
            // give a target of -1710.
            animateScroll(-(getBottom() - contentLayout.getTop() - bottomOffset));
        } else {
            // The sound, the bar animations and the listener call happen only on the first
            // collapse; a repeat collapse only re-runs the scroll.
            SoundPlayer.getInstance().playReminder();
            animateScroll(-(getBottom() - contentLayout.getTop() - bottomOffset));
            animateToolbar(true);
            animateTab(true);
            if (showDefaultImage) {
                animateDefaultImage(true);
            }
            collapsed = true;
            if (contentVisibleChangeListener != null) contentVisibleChangeListener.onContentVisibleChange(false);
        }
    }

    private void expand() {
        animateScroll(0);
        animateToolbar(false);
        animateTab(false);
        if (showDefaultImage) {
            animateDefaultImage(false);
        }
        collapsed = false;
        if (contentVisibleChangeListener != null) contentVisibleChangeListener.onContentVisibleChange(true);
    }

    /**
     * When expanded, the content snaps back with no animation. When collapsed, everything animates
     * back through expand.
     */
    private void resetLayout(boolean collapse) {
        if (collapse) {
            expand();
        } else {
            contentLayout.scrollTo(0, 0);
        }
        collapsed = false;
    }

    private void animateScroll(int target) {
        // A request made while the previous scroll animation runs is dropped, so the running
        // animation's target wins. The same rule applies to the toolbar, tab and image animators.
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            return;
        }
        int start = contentLayout.getScrollY();
        scrollAnimator = new ValueAnimator();
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                contentLayout.scrollTo(0, value);
            }
        });
        scrollAnimator.setDuration(300);
        scrollAnimator.setIntValues(start, target);
        scrollAnimator.start();
    }

    private void animateToolbar(final boolean isCollapse) {
        if (toolbarAnimator != null && toolbarAnimator.isRunning()) {
            return;
        }
        final int start = (int) toolbar.getTranslationY();
        // The toolbar slides up by its own height to hide, while the tab bar below slides down by
        // its height instead.
        final int end = isCollapse ? -toolbar.getHeight() : 0;
        toolbarAnimator = new ValueAnimator();
        toolbarAnimator.setInterpolator(new DecelerateInterpolator());
        toolbarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                toolbar.setTranslationY(value);
            }
        });
        toolbarAnimator.setDuration(300);
        toolbarAnimator.setIntValues(start, end);
        toolbarAnimator.start();
    }

    private void animateTab(boolean isCollapse) {
        if (tabAnimator != null && tabAnimator.isRunning()) {
            return;
        }
        final int start = (int) tabLayout.getTranslationY();
        final int end = isCollapse ? tabLayout.getHeight() : 0;
        tabAnimator = new ValueAnimator();
        tabAnimator.setInterpolator(new DecelerateInterpolator());
        tabAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                tabLayout.setTranslationY(value);
            }
        });
        tabAnimator.setDuration(300);
        tabAnimator.setIntValues(start, end);
        tabAnimator.start();
    }

    private void animateDefaultImage(final boolean isCollapse) {
        if (imageAnimator != null && imageAnimator.isRunning()) {
            return;
        }
        float start = isCollapse ? 0 : 1;
        float end = isCollapse ? 1 : 0;
        imageAnimator = new ValueAnimator();
        imageAnimator.setInterpolator(new DecelerateInterpolator());
        imageAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                defaultImage.setAlpha(value);
                // Alpha reaches 0 at the start of a collapse fade-in and at the end of an expand
                // fade-out. The image is therefore made visible as it starts to appear and removed
                // once it has fully faded.
                if (value <= 0) {
                    defaultImage.setVisibility(isCollapse ? VISIBLE : GONE);
                }

            }
        });
        imageAnimator.setDuration(300);
        imageAnimator.setFloatValues(start, end);
        imageAnimator.start();
    }

    public void setShowDefaultImage(boolean showDefaultImage) {
        this.showDefaultImage = showDefaultImage;
        if (defaultImage != null) {
            // Resource 0 clears the image. The image is left hidden here, and only the collapse
            // animation shows it.
            defaultImage.setImageResource(showDefaultImage ? R.drawable.dailypic_default : 0);
            defaultImage.setVisibility(GONE);
        }
    }

    /**
     * Off by default. While it is false, both touch methods defer to ConstraintLayout.
     */
    public void setCanCollapse(boolean canCollapse) {
        this.canCollapse = canCollapse;
    }

    // ---- Used by the reminder tab (ReminderTabFragment) ----

    /** Told when a collapse hides the content (false) and when an expand shows it again (true). */
    public interface OnContentVisibleChangeListener {
        void onContentVisibleChange(boolean visible);
    }

    /**
     * Optional; when it is null, content visibility changes are not reported.
     */
    private OnContentVisibleChangeListener contentVisibleChangeListener;

    public void setOnContentVisibleChangeListener(OnContentVisibleChangeListener listener) {
        this.contentVisibleChangeListener = listener;
    }
}
