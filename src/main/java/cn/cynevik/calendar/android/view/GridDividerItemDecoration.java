/*
 * Draws grid dividers for a RecyclerView. Each cell gets a bottom line, and every cell except the
 * last in a row also gets a right line, all in one color and width. The column is worked out from
 * the adapter position and the span count, which matches the layout only when every cell takes one
 * span and rows fill in order.
 */
package cn.cynevik.calendar.android.view;

import android.content.Context;

import androidx.annotation.ColorInt;

import com.yanyusong.y_divideritemdecoration.Y_Divider;
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder;
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration;

public class GridDividerItemDecoration extends Y_DividerItemDecoration {

    private final float dividerWidth;
    private final int color;
    private final int spanCount;

    public GridDividerItemDecoration(Context context, int spanCount, @ColorInt int color, float width) {
        super(context);
        this.color = color;
        this.spanCount = spanCount;
        this.dividerWidth = width;
    }

    @Override
    public Y_Divider getDivider(int itemPosition) {
        // Items that end a row get only one side line
        if ((itemPosition + 1) % spanCount == 0) {
            return new Y_DividerBuilder()
                    .setBottomSideLine(true, color, dividerWidth, 0, 0)
                    .create();
        }
        return new Y_DividerBuilder()
                .setRightSideLine(true, color, dividerWidth, 0, 0)
                .setBottomSideLine(true, color, dividerWidth, 0, 0)
                .create();
    }
}
