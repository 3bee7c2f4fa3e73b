/*
 * A vertical RecyclerView that eases calendar holders out of view when scrolling stops, cuts
 * flings short at the end of the list, and paints a two-line caption beneath its items. Every
 * constructor runs init, which adds the scroll listener, builds one text paint shared by the
 * drawing helpers, and takes the internal fling OverScroller by reflection. The listener snaps on
 * idle and aborts that scroller while scrolling. dispatchDraw paints the caption under the
 * children on every frame. Touch dispatch and onScrolled(int, int) together keep a bit-flag record
 * of forward scrolling that happens while no finger is down.
 */
package android.support.v7.widget;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import androidx.core.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.wm.calendar.CalendarViewHolder;
import com.wm.calendar.R;

import java.lang.reflect.Field;

/**
 * Was placed in RecyclerView's old package for its package-private RecyclerView.ViewFlinger; with
 * AndroidX's RecyclerView, hackScroller reaches the flinger's scroller by reflection.
 */
public class SnapTopHodlerRecyclerView extends RecyclerView {
    /**
     * These are distinct bits OR-ed into intercept_flag. On ACTION_UP, NOT_INTERCEPT is assigned
     * outright rather than OR-ed, which also clears HAS_INTERCEPT.
     */
    public static final int NOT_INTERCEPT = 1;
    public static final int WILL_INTERCEPT = 1 << 1;
    public static final int HAS_INTERCEPT = 1 << 2;
    /**
     * This is false from ACTION_DOWN until ACTION_UP. As a result, onScrolled(int, int) only marks
     * WILL_INTERCEPT for movement with no finger down, such as a fling after release.
     */
    private boolean canIntercept = true;
    private int firstHolderHeight;
    private int secondHolderHeight;
    /**
     * This is the running sum of every dy passed to onScrolled(int, int), so it tracks net
     * vertical offset since counting began.
     */
    private int totalScrollDis;
    private LinearLayoutManager layoutManager;
    private int intercept_flag;
    /**
     * This stays null when the reflective lookup fails. The scroll listener then skips its abort.
     */
    private OverScroller scroller;
    private Paint paint;
    /**
     * Both rects are reused on every frame instead of being allocated inside the draw path.
     */
    private Rect leftRect = new Rect();
    private Rect rightRect = new Rect();
    private int flingVelocityY;
    private boolean drawLogo = true;
    private boolean canScrollVertical = true;

    public SnapTopHodlerRecyclerView(Context context) {
        super(context);
        init();
    }

    public SnapTopHodlerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SnapTopHodlerRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Registering here covers all three constructors, so snapping and fling stopping work
        // however the view is inflated.
        addOnScrollListener(scrollListener);
        // Read here and refreshed in setLayoutManager. The scroll listener and the holder lookups
        // all use this cached reference.
        layoutManager = (LinearLayoutManager) getLayoutManager();
        // The helpers share this paint. Each one resets the size, color, shadow and shader because
        // drawLogo leaves a gradient shader set after drawing its lines.
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.logo_text_color));
        paint.setShadowLayer(2, 2, 2,
                ContextCompat.getColor(getContext(), R.color.logo_text_shadow_color));
        // This runs after the super constructor, so RecyclerView's own fields are already in place
        // when they are read.
        hackScroller();
    }

    /**
     * 通过反射，hack私有的scroller变量
     */
    private void hackScroller() {
        try {
            // There are two reflective steps: first the flinger object held by RecyclerView, then
            // the OverScroller field on that object's runtime class. A missing field, refused
            // access or null flinger only prints the trace and leaves scroller null.
            Field field = RecyclerView.class.getDeclaredField("mViewFlinger");
            field.setAccessible(true);
            Object object = field.get(this);

            Field scroller = object.getClass().getDeclaredField("mOverScroller");
            scroller.setAccessible(true);
            this.scroller = (OverScroller) scroller.get(object);
        } catch (NoSuchFieldException | IllegalAccessException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // The cache is set to null for any layout manager that is not a LinearLayoutManager. The
        // listener and holder lookups read this cache instead of calling getLayoutManager.
        layoutManager = layout instanceof LinearLayoutManager ? (LinearLayoutManager) layout : null;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // 空实现，忽略子控件的焦点请求
    }

    private RecyclerView.OnFlingListener flingListener = new OnFlingListener() {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            return false;
        }
    };
    private RecyclerView.OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // The snap only starts once scrolling stops. Its own smoothScrollBy ends in another
            // idle callback, where bottom - top is then 0, so no further scroll follows.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                canScrollVertical = true;
                findCurrentBottomHolder();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The fling is stopped once the final item is fully shown. For example, with 12 items
            // a fully visible index 11 matches 12 - 1.
            int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            Adapter adapter = getAdapter();
            if (adapter == null) {
                return;
            }
            if (scroller == null) {
                return;
            }
            // This only has an effect when hackScroller found the scroller. Aborting it stops the
            // remaining fling movement at the last item.
            if (lastCompletelyVisibleItemPosition == adapter.getItemCount() - 1) {
                // 如果到最后一个item，线束fling
                scroller.abortAnimation();
            }
        }
    };

    private void checkCanFling() {
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        RecyclerView.ViewHolder child = findViewHolderForLayoutPosition(lastVisibleItemPosition);
        if (child == null) {
            return;
        }
        Log.d("SnapFling", "checkCanFling = ");
        if (child instanceof CalendarViewHolder) {
            canScrollVertical = false;
        }
    }

    /**
     * 找到正在显示的最底部的item进行吸顶或吸底操作{@link CalendarViewHolder}
     */
    private void findCurrentBottomHolder() {
        // The last visible position may be only partly on screen; that partial holder is the one
        // pushed back out.
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        RecyclerView.ViewHolder child = findViewHolderForLayoutPosition(lastVisibleItemPosition);
        if (child == null) {
            return;
        }
        // Moves the list back by top - bottom so the holder's top lands at the list's own bottom.
        // For example, top 700 and bottom 1000 give -300.
        if (child instanceof CalendarViewHolder) {
            int top = child.itemView.getTop();
            int bottom = getHeight();
            // The check only passes while the holder's top is above the list's bottom edge, that
            // is, while part of it shows.
            if (bottom - top > 0) {
                smoothScrollBy(0, top - bottom);
            }
        }
    }

    /**
     * 找到正在显示顶部的item进行吸顶或吸底操作
     */
    private void findCurrentTopHolder() {
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            totalScrollDis = 0;
        }
        if (firstVisibleItemPosition == 0) {
            RecyclerView.ViewHolder child = findViewHolderForLayoutPosition(firstVisibleItemPosition);
            if (child == null) {
                return;
            }
            int height = child.itemView.getHeight();
            int topMargin = ((RecyclerView.LayoutParams) child.itemView.getLayoutParams()).topMargin;
            int top = child.itemView.getTop();
            if (height / 4 + top > 0) {
                smoothScrollBy(0, top - topMargin);
            }
        }
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        flingVelocityY = velocityY;
        return super.fling(velocityX, velocityY);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!drawLogo) {
            super.dispatchDraw(canvas);
            return;
        }
        // The caption band starts 45dp above the larger of the view height and the scroll extent.
        // For example, at density 3 with a height of 1000 and an extent of 900, startY is 1000 -
        // 135 = 865.
        int childTotalHeight = getHeight();
        int contentHeight = computeVerticalScrollExtent();

        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,
                getResources().getDisplayMetrics());

        float startY;

        if (childTotalHeight > contentHeight) {
            startY = childTotalHeight - px;
        } else {
            startY = contentHeight - px;
        }
        // The app-name band is 17dp tall, 51px at density 3 in the example above, and the second
        // line starts right below it at 916.
        float logoHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17,
                getResources().getDisplayMetrics());
        drawLogo(canvas, startY, logoHeight);

        drawNet(canvas, startY + logoHeight);
        // Children are drawn after the caption, so items cover it and it only shows where no item
        // overlaps.
        super.dispatchDraw(canvas);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        totalScrollDis += dy;

        // WILL_INTERCEPT is marked only for forward movement with a positive net offset while no
        // finger is down, and only if HAS_INTERCEPT is not already set.
        if (canIntercept && dy > 0 && totalScrollDis > 0) {
            if ((intercept_flag & HAS_INTERCEPT) == 0) {
                intercept_flag |= WILL_INTERCEPT;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The first time positions 0 and 1 are laid out, their heights are recorded on
            // ACTION_DOWN; a recorded non-zero height is never refreshed.
            ViewHolder firstHolder = findViewHolderForLayoutPosition(0);
            ViewHolder secondHolder = findViewHolderForLayoutPosition(1);

            if (firstHolderHeight == 0 && firstHolder != null) {
                firstHolderHeight = firstHolder.itemView.getHeight();
            }
            if (secondHolderHeight == 0 && secondHolder != null) {
                secondHolderHeight = secondHolder.itemView.getHeight();
            }

            canIntercept = false;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            canIntercept = true;
            // A pending WILL_INTERCEPT is promoted to HAS_INTERCEPT on release. For example, a
            // fling after one release marks WILL, and the next tap's release turns it into HAS. A
            // release with nothing pending resets the flag to NOT_INTERCEPT.
            if ((intercept_flag & WILL_INTERCEPT) != 0) {
                intercept_flag |= HAS_INTERCEPT;
                intercept_flag &= ~WILL_INTERCEPT;
            } else {
                intercept_flag = NOT_INTERCEPT;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    private void drawNet(Canvas canvas, float top) {
        paint.setShader(null);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.logo_text_color));
        paint.setShadowLayer(2, 2, 2,
                ContextCompat.getColor(getContext(), R.color.logo_text_shadow_color));
        float dpHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
                .getDisplayMetrics());
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The first part, (2 * top + h) / 2, is the centre of the band. Adding half the text
        // height minus the descent turns that centre into a baseline. For example, top 916, h 30,
        // ascent -28 and descent 7 give 931 + 10.5 = 941.5.
        float textY = (top * 2.0F + dpHeight) / 2.0F + ((fontMetrics.descent - fontMetrics.ascent)
                / 2.0F - fontMetrics.descent);
        float measureText = paint.measureText(getContext().getString(R.string.calendar_net_name));
        canvas.drawText(getContext().getString(R.string.calendar_net_name), getWidth() / 2 - measureText / 2f, textY, paint);
    }

    private void drawLogo(Canvas canvas, float top, float bottom) {
        paint.setShader(null);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.logo_text_color));
        paint.setShadowLayer(2, 2, 2,
                ContextCompat.getColor(getContext(), R.color.logo_text_shadow_color));
        Paint.FontMetrics textMetrics = paint.getFontMetrics();
        // Same centring as drawNet. The third argument is the band height from dispatchDraw, not a
        // coordinate.
        float textY = (top * 2.0F + bottom) / 2.0F + ((textMetrics.descent - textMetrics.ascent) / 2.0F - textMetrics.descent);
        float measureText = paint.measureText(getContext().getString(R.string.calendar_app_name));
        canvas.drawText(getContext().getString(R.string.calendar_app_name),
                getWidth() / 2 - measureText / 2f, textY, paint);

        // Each rule spans from 60dp to 12dp beyond the text's edge, on either side of the centred
        // text.
        int leftRectMinX = (int) (getWidth() / 2 - measureText / 2 - getDimenSize(60));
        int leftRectMaxX = (int) (getWidth() / 2 - measureText / 2 - getDimenSize(12));
        // The rule is 1dp tall, extending 0.5dp above and below the text baseline.
        leftRect.set(leftRectMinX, (int) (textY - getDimenSize(0.5F)),
                leftRectMaxX,
                (int) (textY + getDimenSize(0.5F)));
        drawLeftLine(canvas, leftRect);
        int rightRectMinX = (int) (getWidth() / 2 + measureText / 2 + getDimenSize(12));
        int rightRectMaxX = (int) (getWidth() / 2 + measureText / 2 + getDimenSize(60));
        rightRect.set(rightRectMinX, (int) (textY - getDimenSize(0.5F)),
                rightRectMaxX,
                (int) (textY + getDimenSize(0.5F)));
        drawRightLine(canvas, rightRect);
    }

    private void drawLeftLine(Canvas canvas, Rect rect) {
        LinearGradient linearGradient = new LinearGradient(rect.left, rect.centerY(),
                rect.right, rect.centerY(),
                ContextCompat.getColor(getContext(), R.color.logo_line_start_color),
                ContextCompat.getColor(getContext(), R.color.logo_line_end_color),
                Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        canvas.drawRect(rect, paint);
    }

    private void drawRightLine(Canvas canvas, Rect rect) {
        // The gradient runs from right to left, mirroring drawLeftLine, so both rules start at the
        // start colour on their outer end and reach the end colour beside the text.
        LinearGradient linearGradient = new LinearGradient(rect.right, rect.centerY(),
                rect.left, rect.centerY(),
                ContextCompat.getColor(getContext(), R.color.logo_line_start_color),
                ContextCompat.getColor(getContext(), R.color.logo_line_end_color),
                Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        canvas.drawRect(rect, paint);
    }

    private float getDimenSize(float size) {
        // This converts a dp value to pixels for the current display density; fractions such as
        // 0.5 are allowed.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
                getResources().getDisplayMetrics());
    }

    public void setDrawLogo(boolean drawLogo) {
        this.drawLogo = drawLogo;
        // The view is invalidated so the change shows on the next frame. With drawLogo false,
        // dispatchDraw only draws the children.
        invalidate();
    }
}
