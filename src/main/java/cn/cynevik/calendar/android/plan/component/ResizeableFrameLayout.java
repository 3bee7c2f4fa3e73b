/*
 * Makes this frame track the part of the window that the soft keyboard leaves visible. A
 * global-layout listener, registered only while attached, records the starting height, layout
 * params and window position on the first pass. On each later pass it resizes the view to the
 * visible frame and compares the height with the starting one. Keyboard show and hide transitions
 * go to an optional listener.
 */
package cn.cynevik.calendar.android.plan.component;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.cynevik.calendar.android.util.ActivityUtils;

/**
 * 可感应键盘弹出与收起
 */
public class ResizeableFrameLayout extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private KeyboardListener keyboardListener;

    private Rect windowVisibleRect = new Rect();

    private int initialHeight = 0;
    private ViewGroup.LayoutParams layoutParams;
    private int lastHeight;

    private Point windowOffset = new Point();

    /**
     * A shrink of more than 60 dp from the starting height counts as the keyboard being shown, so
     * smaller height changes don't count.
     */
    private final int keyboardThreshold = ActivityUtils.dpToPx(60f);
    private boolean keyboardShown = false;

    public ResizeableFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private int computeVisibleHeight() {
        getWindowVisibleDisplayFrame(windowVisibleRect);
        // The height runs from this view's top edge in the window down to the bottom of the
        // visible frame; a view at y=200 whose visible frame ends at 1200 gets 1000.
        return windowVisibleRect.bottom - windowOffset.y;
    }


    private void updateLayoutHeight() {
        int height = computeVisibleHeight();
        // Only a changed height triggers requestLayout, which keeps the layout pass this causes,
        // and its call back into onGlobalLayout, from repeating forever.
        if (height != lastHeight) {
            layoutParams.height = height;
            requestLayout();
            lastHeight = height;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onGlobalLayout() {
        // A zero starting height means setup hasn't happened, so a first pass that measures 0 runs
        // setup again on the next pass.
        if (initialHeight == 0) {
            initialHeight = getHeight();
            layoutParams = getLayoutParams();
            int[] location = new int[2];
            getLocationInWindow(location);
            windowOffset.set(location[0], location[1]);
        } else {
            updateLayoutHeight();
            // getHeight() reflects the last completed layout, so a height set just above is
            // compared on the following pass; listeners fire only when the shown state flips.
            if (getHeight() + keyboardThreshold < initialHeight) {
                if (!keyboardShown) {
                    keyboardShown = true;
                    if (keyboardListener != null) {
                        keyboardListener.onKeyboardShown();
                    }
                }
            } else {
                if (keyboardShown) {
                    keyboardShown = false;
                    if (keyboardListener != null) {
                        keyboardListener.onKeyboardHidden();
                    }
                }
            }
        }
    }

    public void setOnKeyboardListener(KeyboardListener listener) {
        this.keyboardListener = listener;
    }

    public interface KeyboardListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }
}
