/*
 * Detects the soft keyboard by watching the activity content view's height, and moves a list and a
 * footer so the list item the user touched stays above the keyboard. dispatchTouchEvent records
 * each touch point. The first global layout records the full heights, and later layouts compare
 * against them to detect opening and closing. adjustForKeyboard finds the touched item and hands
 * off to animateFooter and adjustRecyclerView, which shrinks, scrolls or translates the list or
 * delegates to animateRecyclerView. Pausing hides the keyboard and resets everything, and resuming
 * listens again.
 */
package cn.cynevik.calendar.android.plan.component;

import android.app.Activity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.res.TypedArray;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import cn.cynevik.calendar.android.R;

public class KeyboardResizeLayout extends FrameLayout implements LifecycleObserver, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Makes the open and close handling run once per keyboard transition rather than on every
     * layout pass.
     */
    private boolean keyboardShowing;
    private KeyboardToggleListener toggleListener;
    private int layoutHeight;
    /**
     * Captured on the first global layout; a value of 0 means the heights are not yet recorded, so
     * a first pass that measures 0 is simply repeated on the next layout.
     */
    private int contentHeight;
    /**
     * List item under the last touch when the keyboard opened; the close pass works from this same
     * view and its stored bottom.
     */
    private View touchedChild;
    /**
     * Null until the first touch, and while it is null adjustForKeyboard does nothing.
     */
    private Pair<Float, Float> lastTouchPoint;
    private RecyclerView recyclerView;
    private View contentView;
    private View footerView;
    private int extraOffset;
    /**
     * Dimension attributes that default to 0: extraOffset is added to the measured keyboard
     * height, and bottomInset is added back to the list height while the keyboard is shown.
     */
    private int bottomInset;
    /**
     * Lost content height plus extraOffset; for example, content shrinking from 2000 to 1200 with
     * extraOffset 40 gives 840.
     */
    private int keyboardHeight;

    /**
     * Layout position of touchedChild at opening; on close it is compared with the view's current
     * adapter position to tell whether the view was rebound to another item.
     */
    private int touchedPosition;
    /**
     * Only recomputed when the keyboard opens, so the close pass restores against the bottom edge
     * the item had at opening.
     */
    private int touchedBottom;
    /**
     * Summed height of the list items that were attached when the keyboard opened.
     */
    private int listContentHeight;
    private boolean layoutShifted = false;
    private int attrMinGap = 0;
    /**
     * List height while the keyboard is shown: layoutHeight minus keyboard height plus
     * bottomInset.
     */
    private int adjustedHeight = 0;

    public KeyboardResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    /**
     * Registers for lifecycle and layout callbacks only when inflated with an Activity context;
     * otherwise contentView stays null and no keyboard detection happens.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (context instanceof Activity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.getLifecycle().addObserver(this);
            contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeyboardResizeLayout);
            // Styleable attributes are read by index, each defaulting to 0 when it is not set in
            // XML.
            extraOffset = a.getDimensionPixelOffset(1, 0);
            bottomInset = a.getDimensionPixelOffset(0, 0);
            attrMinGap = a.getDimensionPixelOffset(2, 0);
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child must be the RecyclerView or contain one, found depth first; the second
        // child, if any, is the footer that slides up with the keyboard.
        View firstChild = getChildAt(0);
        if (firstChild == null) {
            throw new NullPointerException("At least one child !");
        }
        if (firstChild instanceof RecyclerView) {
            recyclerView = (RecyclerView) firstChild;
        } else if (firstChild instanceof ViewGroup) {
            recyclerView = findRecyclerView(((ViewGroup) firstChild));
        }
        footerView = getChildAt(1);
    }

    /**
     * Searches depth first in child order and returns the first RecyclerView found, or null; the
     * group itself is returned if it is one.
     */
    private RecyclerView findRecyclerView(ViewGroup group) {
        if (group instanceof RecyclerView) {
            return ((RecyclerView) group);
        }
        int count = group.getChildCount();

        int i = 0;
        for (; i < count; i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return ((RecyclerView) child);
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = findRecyclerView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onStopWatch() {
        // On pause the listener is removed and, if the keyboard was up, it is hidden and the
        // footer and list are reset at once; the flags are cleared here because the removed
        // listener will not see the keyboard close.
        if (contentView != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if (keyboardShowing) {
                InputMethodManager imm = (InputMethodManager) contentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                }
                if (touchedChild != null && recyclerView != null && footerView != null) {
                    animateFooter(false, 0);
                    adjustRecyclerView(false, 0, 0);
                }
                keyboardShowing = false;
                layoutShifted = false;
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onStartWatch() {
        if (contentView != null) {
            // Removing before adding keeps the listener from being registered twice, since init
            // already registered it before the first resume.
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        if (contentHeight == 0) {
            // First layout: remember the full heights before any keyboard appears
            contentHeight = contentView.getHeight();
            layoutHeight = this.getHeight();
            if (recyclerView != null) {
                ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
                // Fixing the list and footer at the full height keeps them from shrinking along
                // with the content view when the keyboard opens.
                params.height = layoutHeight;
            }
            if (footerView != null) {
                FrameLayout.LayoutParams params = (LayoutParams) footerView.getLayoutParams();
                params.height = layoutHeight;
            }
        } else {
            Log.d("ScrollTest", "keyboarShowing = " + keyboardShowing);
            // A shrunken content view means the soft keyboard is showing
            if (contentHeight > contentView.getHeight()) {
                if (!keyboardShowing) {
                    keyboardShowing = true;
                    keyboardHeight = contentHeight - contentView.getHeight() + extraOffset;
                    adjustForKeyboard(true, keyboardHeight);
                    if (toggleListener != null) {
                        toggleListener.onKeyboardToggled(true);
                    }
                }
            } else if (keyboardShowing) {
                keyboardShowing = false;
                // The restore is posted so it runs after the current layout pass rather than
                // inside it.
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        adjustForKeyboard(false, 0);
                        if (toggleListener != null) {
                            toggleListener.onKeyboardToggled(false);
                        }
                    }
                });

            }
        }

    }

    private void adjustForKeyboard(final boolean shown, final int height) {
        // On show, touchedChild is picked again from the last touch point, and the heights of the
        // attached items are summed. On hide, the values stored at opening are reused, and the
        // footer and list are then moved together.
        if (recyclerView == null || lastTouchPoint == null) {
            return;
        }
        if (shown) {
            touchedChild = recyclerView.findChildViewUnder(lastTouchPoint.first,
                    lastTouchPoint.second);
        }

        if (touchedChild == null) {
            return;
        }
        if (shown) {
            listContentHeight = 0;
            touchedPosition = recyclerView.getChildLayoutPosition(touchedChild);
            // Assumes a LinearLayoutManager; positions from the first visible one through the
            // child count cover the attached items, and a position without a holder adds nothing.
            int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            int i = first;
            for (; i < recyclerView.getChildCount() + first; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(i);
                if (holder != null) {
                    listContentHeight += holder.itemView.getHeight();
                }
            }
            touchedBottom = touchedChild.getBottom();
        }
        animateFooter(shown, height);
        adjustRecyclerView(shown, height, touchedBottom);
    }

    private void adjustRecyclerView(final boolean shown, final int height, final int bottom) {
        // How far the keyboard reaches above the touched item's bottom: with layoutHeight 1800,
        // bottom 600 and height 800, offset = 800 - 1200 = -400, so the item stays visible and
        // only the list height is cut.
        final int offset = height - (layoutHeight - bottom);
        if (shown && offset <= 0) {
            final FrameLayout.LayoutParams params = (LayoutParams) recyclerView.getLayoutParams();
            // For example 1800 - 800 + 0 = 1000, which makes the list end at the keyboard top so
            // its lower items can still be scrolled into view.
            adjustedHeight = layoutHeight - height + bottomInset;
            params.height = adjustedHeight;
            layoutShifted = true;
        } else {
            // Closing restores the full height and a zero top margin; if the list was never
            // translated and the touched view still holds the same item, nothing more needs
            // undoing.
            if (!shown) {
                layoutShifted = false;
                FrameLayout.LayoutParams params = (LayoutParams) recyclerView.getLayoutParams();
                params.height = layoutHeight;
                params.topMargin = 0;

                int position = recyclerView.getChildAdapterPosition(touchedChild);
                if (recyclerView.getTranslationY() == 0 && position == touchedPosition) {
                    return;
                }
            }
            if (bottom > layoutHeight - bottomInset) {
                // The list is first scrolled by the amount the item extends past layoutHeight -
                // bottomInset, for example bottom 1750 with 1800 and 100 scrolls 50. The posted
                // step then translates by the rest of the offset once that scroll has been laid
                // out.
                final int scroll = bottom - (layoutHeight - bottomInset);
                recyclerView.scrollBy(0, scroll);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (shown) {
                            int movedOffset = offset - scroll;
                            ViewCompat.animate(recyclerView).translationY(-movedOffset).setListener(null).setDuration(300).start();
                        } else {
                            ViewCompat.animate(recyclerView).translationY(0).setListener(null).setDuration(300).start();
                        }


                    }
                });
            } else {
                animateRecyclerView(shown, height, bottom);
            }

        }
    }

    /**
     * Showing moves the list up by the overlap and then trims its height to end above the keyboard.
     * Hiding computes a start translation and animates it back to 0.
     */
    private void animateRecyclerView(final boolean shown, final int height, final int bottom) {
        if (shown) {
            int childPosition = recyclerView.getChildLayoutPosition(touchedChild);
            final FrameLayout.LayoutParams params = (LayoutParams) recyclerView.getLayoutParams();
            adjustedHeight = layoutHeight - height + 0 + bottomInset;
            final int offset = height - (layoutHeight - bottom);
            // With layoutHeight 1800, height 800, bottom 1400 and bottomInset 0, offset is 400.
            // The list slides up 400 and then becomes 1000 + 400 = 1400 tall, so it spans -400 to
            // 1000 and ends at the keyboard top.
            ViewCompat.animate(recyclerView).translationY(-offset)
                    .setDuration(300)
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            params.height = adjustedHeight + offset;
                            params.topMargin = 0;
                            // The height is changed only after the slide ends, so the relayout
                            // does not jump while the animation runs.
                            recyclerView.setLayoutParams(params);
                        }

                        @Override
                        public void onAnimationCancel(View view) {

                        }
                    })
                    .start();
            if (childPosition < recyclerView.getChildCount()) {
                layoutShifted = true;
            } else {
                layoutShifted = false;
            }
        } else {
            int childPosition = recyclerView.getChildAdapterPosition(touchedChild);
            int remainingItemCount = recyclerView.getAdapter().getItemCount() - childPosition - 1;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) touchedChild.getLayoutParams();
            // Estimates the height of the items after the touched one by assuming each is as tall
            // as the touched item plus its margins, for example 3 items of 150 with no margins
            // gives 450.
            int offset = remainingItemCount * (touchedChild.getHeight() + params.bottomMargin + params.topMargin);

            // If those items at least fill the keyboard height less bottomInset, the list simply
            // snaps back to no translation.
            if (offset >= keyboardHeight - bottomInset) {
                recyclerView.setTranslationY(0);
            } else {
                // diff is how far the touched view's bound item has moved since opening; a
                // starting translation is then chosen and animated back to 0.
                int diff = touchedPosition - childPosition;
                float translationY;
                if (diff == 0) {
                    // For example, offset 450, keyboardHeight 840 and bottomInset 0 give -390; the
                    // larger of this and the current translation is kept.
                    float translation = offset - (keyboardHeight - bottomInset);
                    translationY = Math.max(translation, recyclerView.getTranslationY());
                } else {
                    translationY = recyclerView.getTranslationY() + diff * touchedChild.getHeight();
                }

                if (translationY >= 0) {
                    // A non-negative start is replaced by the first fully visible position times
                    // the item height, negated.
                    translationY = -((LinearLayoutManager) recyclerView.getLayoutManager())
                            .findFirstCompletelyVisibleItemPosition() * touchedChild.getHeight();
                } else if (Math.abs(translationY) >= recyclerView.getTranslationY()) {
                    if (Math.abs(translationY) > keyboardHeight - bottomInset) {
                        translationY = -(keyboardHeight - bottomInset);
                    } else {
                        int decreaseFactor = adjustedHeight - bottomInset;
                        float offsetFactor = listContentHeight - translationY;

                        if (recyclerView.getTranslationY() == 0) {
                            if (offsetFactor > decreaseFactor) {
                                translationY = (int) (adjustedHeight - bottomInset - listContentHeight + translationY);
                            } else {
                                translationY = 0;
                            }
                        }
                    }
                } else {
                    translationY = -(keyboardHeight - bottomInset);
                }
                // Jumping to the computed start and animating to 0 makes the list visibly slide
                // back down.
                recyclerView.setTranslationY(translationY);
                ViewCompat.animate(recyclerView).translationY(0)
                        .setDuration(300)
                        .setListener(null)
                        .setListener(null)
                        .start();
            }
        }
    }

    private void animateFooter(boolean shown, int height) {
        if (shown) {
            footerView.setVisibility(View.VISIBLE);
            // height already includes extraOffset, so adding it back cancels it: height 840 with
            // extraOffset 40 and bottomInset 0 moves the footer up 800, the raw content shrink.
            ViewCompat.animate(footerView).translationY(-height + extraOffset + bottomInset)
                    .setDuration(300)
                    .setListener(null).start();
        } else {
            ViewCompat.animate(footerView).translationY(0).setDuration(300)
                    .setListener(null).start();
            // Set to GONE right after the return animation starts, so the footer disappears at
            // once rather than sliding away.
            footerView.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Remember the last touch so the touched list item can be found when the keyboard opens
        lastTouchPoint = new Pair<>(ev.getX(), ev.getY());
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called after the list has been adjusted on opening, and from the posted restore on closing.
     */
    public void setOnKeyboardToggleListener(KeyboardToggleListener listener) {
        toggleListener = listener;
    }

    public interface KeyboardToggleListener {
        void onKeyboardToggled(boolean isVisible);
    }
}
