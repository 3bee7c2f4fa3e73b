// Stand-in for Y_DividerItemDecoration 2.0 (com.yanyusong.y_divideritemdecoration; only on the retired
// jcenter): subclasses say per position which side lines an item has; each line takes its width as an
// offset beside the item and is drawn there in its colour, shortened by its paddings.
package com.yanyusong.y_divideritemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Y_DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Y_DividerItemDecoration(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    /** The side lines of the item at itemPosition; null for none. */
    public abstract Y_Divider getDivider(int itemPosition);

    private int px(Y_SideLine line) {
        return line.isHave ? Math.round(line.widthDp * density) : 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Y_Divider d = getDivider(parent.getChildAdapterPosition(view));
        if (d == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(px(d.left), px(d.top), px(d.right), px(d.bottom));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Y_Divider d = getDivider(parent.getChildAdapterPosition(child));
            if (d == null) continue;
            int l = child.getLeft(), t = child.getTop(), r = child.getRight(), b = child.getBottom();
            if (d.left.isHave) drawVertical(c, d.left, l - px(d.left), l, t, b);
            if (d.right.isHave) drawVertical(c, d.right, r, r + px(d.right), t, b);
            if (d.top.isHave) drawHorizontal(c, d.top, t - px(d.top), t, l, r);
            if (d.bottom.isHave) drawHorizontal(c, d.bottom, b, b + px(d.bottom), l, r);
        }
    }

    private void drawVertical(Canvas c, Y_SideLine line, int left, int right, int top, int bottom) {
        paint.setColor(line.color);
        c.drawRect(left, top + line.startPaddingDp * density, right, bottom - line.endPaddingDp * density, paint);
    }

    private void drawHorizontal(Canvas c, Y_SideLine line, int top, int bottom, int left, int right) {
        paint.setColor(line.color);
        c.drawRect(left + line.startPaddingDp * density, top, right - line.endPaddingDp * density, bottom, paint);
    }
}
