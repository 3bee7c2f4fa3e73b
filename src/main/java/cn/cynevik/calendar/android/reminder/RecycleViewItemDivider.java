/*
 * Draws a divider drawable across the bottom of each RecyclerView child except the last, inset by
 * a start and end padding. getItemOffsets reserves the drawable's intrinsic height below every
 * item, the last included. onDraw then paints the divider into that reserved strip beneath the
 * children. With no drawable set, no space is reserved and nothing is drawn.
 */
package cn.cynevik.calendar.android.reminder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.cynevik.calendar.android.R;

public class RecycleViewItemDivider extends RecyclerView.ItemDecoration {

    /**
     * Stays null unless a constructor or setDrawable supplies it; null turns off both the offsets
     * and the drawing.
     */
    private Drawable divider;
    /**
     * Reused for every child in drawVertical so no Rect is allocated per frame.
     */
    private final Rect itemBounds = new Rect();
    private int paddingStart = 0;
    private int paddingEnd = 0;

    public RecycleViewItemDivider() {
    }

    /**
     * One value sets both insets; for example, 16 gives 16px at each end.
     */
    public RecycleViewItemDivider(Drawable drawable, int paddingStart) {
        this.divider = drawable;
        this.paddingStart = paddingStart;
        this.paddingEnd = paddingStart;
    }

    /**
     * define default Divider
     *
     * @param hasHeader whether to load the default divider drawable
     */
    public RecycleViewItemDivider(Context context, boolean hasHeader) {
        // When hasHeader is false the divider stays null, so this decoration takes no space and
        // draws nothing.
        if (hasHeader) {
            divider = context.getResources().getDrawable(R.drawable.recycler_item_divider);
        }
    }

    public void setDrawable(@NonNull Drawable drawable) {
        divider = drawable;
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        c.save();
        final int left;
        final int right;
        // With clipToPadding the dividers span only the padded area, and the clip rect keeps them
        // out of the padding while items scroll.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }
        // Example: width 1080, no parent padding and insets of 32 give a divider from x=32 to
        // x=1048.
        final int finalLeft = left + paddingStart;
        final int finalRight = right - paddingEnd;

        // no divider below the last child
        final int childCount = parent.getChildCount();
        // Runs over attached children only, stopping one short, so the last visible child gets no
        // divider.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, itemBounds);
            // Adds translationY so the divider moves with items that are being animated.
            final int bottom = itemBounds.bottom + Math.round(child.getTranslationY());
            // Places the divider in the bottom intrinsic-height strip of the decorated bounds,
            // which is the space getItemOffsets reserved.
            final int top = bottom - divider.getIntrinsicHeight();
            divider.setBounds(finalLeft, top, finalRight, bottom);
            divider.draw(c);
        }

        // Undoes the clipRect so later decorations and children draw unclipped.
        c.restore();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getLayoutManager() == null || divider == null) // haven't set drawable
            return;

        drawVertical(c, parent);
    }
}
