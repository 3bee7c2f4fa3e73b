/*
 * Draws a horizontal divider drawable under RecyclerView rows. getItemOffsets adds a bottom gap as
 * tall as the divider's intrinsic height to every row, and onDraw paints the divider into that gap
 * for each visible child except the last. While the divider is null, rows get zero offsets and
 * nothing is drawn.
 */
package cn.cynevik.calendar.android.reminder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import cn.cynevik.calendar.android.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Null until a constructor or setDivider supplies one.
     */
    private Drawable divider;
    /**
     * Reused for every child so drawing allocates no Rect per row.
     */
    private final Rect tempBounds = new Rect();
    private int leftOffset = 0;
    private int rightOffset = 0;

    public DividerDecoration() {
    }

    /**
     * When showDivider is false the divider stays null, so rows get no gap and no line.
     */
    public DividerDecoration(Context context, boolean showDivider) {
        if (showDivider) {
            divider = context.getResources().getDrawable(R.drawable.shape_divider_margin_18);
        }
    }

    /**
     * The same inset is applied on both the left and the right.
     */
    public DividerDecoration(Drawable divider, int horizontalOffset) {
        this.divider = divider;
        leftOffset = horizontalOffset;
        rightOffset = horizontalOffset;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() == null || divider == null) {
            return;
        }
        drawDividers(c, parent);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    /**
     * The new divider shows at the next layout or redraw, since nothing here invalidates the list.
     */
    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    private void drawDividers(Canvas c, RecyclerView parent) {
        // The save/restore pair keeps the padding clip from reaching any drawing that runs after
        // this decoration.
        c.save();
        int left;
        int right;
        boolean isClipToPadding = parent.getClipToPadding();
        // With clipToPadding the line spans only the padded area and the canvas is clipped to it;
        // otherwise the line spans the full width.
        if (isClipToPadding) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        // Example: width 1080, padding 16 on each side and an offset of 18 give left = 16 + 18 =
        // 34 and right = 1064 - 18 = 1046.
        left += leftOffset;
        right -= rightOffset;

        // The last child gets no divider below it
        final int childCount = parent.getChildCount();
        // With zero or one child the loop does not run.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, tempBounds);
            // The decorated bounds include the gap added by getItemOffsets, so the line sits
            // inside it; adding translationY keeps the line with a row while it moves.
            final int bottom = tempBounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
        c.restore();
    }
}
