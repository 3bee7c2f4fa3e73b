package cn.cynevik.calendar.android.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Section list decoration of the schedule and subscription lists: the section head (the items of
 * the pinned view type) that the first visible row belongs to stays drawn at the top of the list,
 * and is pushed up by the next head as it scrolls in. Built with
 * {@code new Builder(headType).enableDivider(false).disableHeaderClick(true).create()}.
 */
public class PinnedSectionItemDecoration extends RecyclerView.ItemDecoration {

    private final int pinnedType;
    private final boolean dividerEnabled;
    private final Paint dividerPaint = new Paint();

    private RecyclerView.ViewHolder pinnedHolder;
    private int pinnedPosition = RecyclerView.NO_POSITION;

    private PinnedSectionItemDecoration(Builder builder) {
        this.pinnedType = builder.pinnedType;
        this.dividerEnabled = builder.dividerEnabled;
        dividerPaint.setColor(0xFFE5E5E5);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, dividerEnabled ? 1 : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!dividerEnabled) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                    child.getBottom() + 1, dividerPaint);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0 || parent.getChildCount() == 0) {
            return;
        }
        int first = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (first == RecyclerView.NO_POSITION) {
            return;
        }
        int headPosition = RecyclerView.NO_POSITION;
        for (int p = Math.min(first, adapter.getItemCount() - 1); p >= 0; p--) {
            if (adapter.getItemViewType(p) == pinnedType) {
                headPosition = p;
                break;
            }
        }
        if (headPosition == RecyclerView.NO_POSITION) {
            return;
        }
        if (pinnedHolder == null || pinnedPosition != headPosition) {
            if (pinnedHolder == null) {
                pinnedHolder = adapter.createViewHolder(parent, pinnedType);
            }
            adapter.bindViewHolder(pinnedHolder, headPosition);
            pinnedPosition = headPosition;
        }
        View head = pinnedHolder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        head.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        head.layout(0, 0, head.getMeasuredWidth(), head.getMeasuredHeight());
        int height = head.getMeasuredHeight();

        // The next head pushes the pinned one up once it reaches it.
        int offset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position > headPosition && position != RecyclerView.NO_POSITION
                    && adapter.getItemViewType(position) == pinnedType) {
                if (child.getTop() < height) {
                    offset = child.getTop() - height;
                }
                break;
            }
        }
        int save = c.save();
        c.translate(parent.getPaddingLeft(), parent.getPaddingTop() + offset);
        head.draw(c);
        c.restoreToCount(save);
    }

    public static class Builder {
        private final int pinnedType;
        private boolean dividerEnabled = true;
        private boolean headerClickDisabled;

        /** pinnedType: the adapter view type of the section heads. */
        public Builder(int pinnedType) {
            this.pinnedType = pinnedType;
        }

        public Builder enableDivider(boolean enable) {
            this.dividerEnabled = enable;
            return this;
        }

        /** The pinned head is only drawn, so it takes no clicks either way (callers pass true). */
        public Builder disableHeaderClick(boolean disable) {
            this.headerClickDisabled = disable;
            return this;
        }

        public PinnedSectionItemDecoration create() {
            return new PinnedSectionItemDecoration(this);
        }
    }
}
