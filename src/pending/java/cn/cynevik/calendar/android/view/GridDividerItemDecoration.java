package cn.cynevik.calendar.android.view;

import android.content.Context;

import androidx.annotation.ColorInt;

import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration;

import divider.DividerBuilder;
import divider.PlanCategory;

/**
 * Grid divider; spanCount must not be 0, or the modulo throws ArithmeticException.
 */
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
    public PlanCategory getDivider(int itemPosition) {
        // Items that end a row get only one side line
        if ((itemPosition + 1) % spanCount == 0) {
            // With spanCount 3, positions 2, 5 and 8 end a row and take this one-line divider.
            return new DividerBuilder()
                    .setVertical(true, color, dividerWidth, 0, 0)
                    .build();
        }
        return new DividerBuilder()
                .setHorizontal(true, color, dividerWidth, 0, 0)
                .setVertical(true, color, dividerWidth, 0, 0)
                .build();
    }
}
