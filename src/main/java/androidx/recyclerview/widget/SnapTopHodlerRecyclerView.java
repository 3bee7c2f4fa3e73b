/*
 * RecyclerView that paints the app name between two gradient lines, plus a second text line, near
 * the bottom of its content behind the items. It reads RecyclerView's internal OverScroller by
 * reflection so its scroll listener can stop a fling once the last item is fully visible, and when
 * scrolling goes idle it scrolls back if a BottomEmptyViewHolder has moved above the bottom edge.
 * Touch dispatch and scroll deltas together drive a small bit-flag state in intercept_flag. init
 * runs from every constructor, adding the scroll listener, reading the layout manager, preparing
 * the shared paint and reading the scroller, in that order.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.wm.calendar.BottomEmptyViewHolder;
import com.wm.calendar.R;

import java.lang.reflect.Field;

public class SnapTopHodlerRecyclerView extends RecyclerView {

    /**
     * One-bit masks combined in intercept_flag.
     */
    public final static int NOT_INTERCEPT = 0b0001;

    public final static int WILL_INTERCEPT = 0b0010;

    public final static int HAS_INTERCEPT = 0b0100;

    /**
     * False from a touch down until its up, so onScrolled arms WILL_INTERCEPT only for scrolling
     * that happens after the finger lifts.
     */
    private boolean canIntercept = true;

    private int intercept_flag;

    /**
     * Measured once on the first down where position 0 is laid out; 0 means not yet measured.
     */
    private int firstHolderHeight;

    private int secondHolderHeight;

    /**
     * Running sum of scroll deltas; findCurrentTopHolder resets it to 0 when item 0 is completely
     * visible.
     */
    private int totalScrollDis;

    private Rect leftRect = new Rect();

    private Rect rightRect = new Rect();

    private boolean drawLogo = true;

    /**
     * Null when the layout manager is not a LinearLayoutManager; both init and setLayoutManager
     * refresh it.
     */
    private LinearLayoutManager layoutManager;

    private Paint paint;

    /**
     * Stays null if the reflective lookup fails, in which case the scroll listener skips aborting
     * flings.
     */
    private OverScroller scroller;


    /**
     * Reset to true whenever scrolling goes idle; checkCanFling sets it to false when the last
     * visible holder is a BottomEmptyViewHolder.
     */
    private boolean canScrollVertical = true;



    public SnapTopHodlerRecyclerView(Context context) {
        super(context);
        init();
    }

    public SnapTopHodlerRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SnapTopHodlerRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Stores the requested vertical velocity before the normal fling, even if the fling is then
     * rejected.
     */
    @Override
    public boolean fling(int velocityX, int velocityY) {

        flingVelocityY = velocityY;

        return super.fling(velocityX, velocityY);
    }

    /**
     * Returns false, so wherever this listener is used RecyclerView goes on with its own fling.
     */
    private OnFlingListener flingListener = new OnFlingListener() {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            return false;
        }
    };

    /**
     * super is not called, so RecyclerView's own reaction to a child gaining focus, which can
     * scroll that child into view, does not happen.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        // 忽略子 View 的焦点请求, 不做默认处理
    }

    private int flingVelocityY;

    private void init() {
        addOnScrollListener(scrollListener);
        layoutManager = (LinearLayoutManager) getLayoutManager();

        paint =  new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(getContext(),R.color.logo_text_color));

        paint.setShadowLayer(2F,2F,2F,ContextCompat.getColor(getContext(),R.color.logo_text_shadow_color));

        hackScroller();
    }

    /**
     * Reads the private mViewFlinger field and then its mScroller field by reflection; any caught
     * failure is printed and leaves scroller null.
     */
    private void hackScroller() {
        try {
            Field declaredField = RecyclerView.class.getDeclaredField("mViewFlinger");
            declaredField.setAccessible(true);
            Object mViewFlinger = declaredField.get(this);


            Field scrollerField = RecyclerView.ViewFlinger.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);

            scroller = (OverScroller) scrollerField.get(mViewFlinger);

        } catch (NoSuchFieldException | IllegalAccessException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The logo is drawn before super.dispatchDraw so children paint over it. Unit 1 is dp: at
     * density 2 and a height of 1000 px, baseLineY is 910 and space is 34, so the logo band is
     * centred at 927 and the second line starts at 944.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {

        if (!drawLogo) {
            super.dispatchDraw(canvas);
        } else {

            int height = getHeight();

            int computeVerticalScrollExtent = computeVerticalScrollExtent();

            // The larger of view height and scroll extent places the text at the bottom of the
            // visible area even when the extent is smaller than the view.
            int actualHeight = height > computeVerticalScrollExtent ? height : computeVerticalScrollExtent;

            float baseLineY = actualHeight - TypedValue.applyDimension(1,45,getResources().getDisplayMetrics());

            float space = TypedValue.applyDimension(1,17,getResources().getDisplayMetrics());

            drawLogo(canvas, baseLineY,space);

            drawNet(canvas,baseLineY+space);

            super.dispatchDraw(canvas);
        }
    }

    /**
     * The band from baseLineY to baseLineY plus a 10 dp margin is centred on center, and
     * realBaseLineY moves the baseline so the text's vertical middle lands there. Example: ascent
     * -20 and descent 5 put the baseline 12.5 - 5 = 7.5 px below center.
     */
    private void drawNet(Canvas canvas, float baseLineY) {

        // The shared paint still holds the right line's gradient from drawLogo, so the shader is
        // cleared before drawing text.
        paint.setShader(null);

        // Unit 2 is sp, so the text follows the user's font scale.
        float size = TypedValue.applyDimension(2, 10, getResources().getDisplayMetrics());
        paint.setTextSize(size);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.logo_text_color));

        paint.setShadowLayer(2F,2F,2F,ContextCompat.getColor(getContext(),R.color.logo_text_shadow_color));

        float margin = TypedValue.applyDimension(1, 10, getResources().getDisplayMetrics());


        Paint.FontMetrics metrics = paint.getFontMetrics();
        float center = (baseLineY * 2 + margin) / 2;

        float realBaseLineY = center + ((metrics.descent - metrics.ascent)/2 - metrics.descent);

        String calendarNetName = getContext().getString(R.string.calendar_net_name);
        float textWith = paint.measureText(calendarNetName);
        canvas.drawText(getContext().getString(R.string.calendar_net_name),getWidth()/2 - textWith/2,realBaseLineY,paint);
    }

    private float getDimenSize(float size){
        return TypedValue.applyDimension(1,size,getResources().getDisplayMetrics());
    }

    /**
     * The name is centred horizontally, and each side gets a 1 dp tall line reaching from 60 dp to
     * 12 dp away from the text, mirrored left and right.
     */
    private void drawLogo(Canvas canvas,float baseLineY,float space){

        paint.setShader(null);

        float size = TypedValue.applyDimension(2, 12, getResources().getDisplayMetrics());
        paint.setTextSize(size);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.logo_text_color));

        paint.setShadowLayer(2F,2F,2F,ContextCompat.getColor(getContext(),R.color.logo_text_shadow_color));

        Paint.FontMetrics metrics = paint.getFontMetrics();
        float center = (baseLineY * 2 + space) / 2;

        float realBaseLineY = center + ((metrics.descent - metrics.ascent)/2 - metrics.descent);

        String calendarNetName = getContext().getString(R.string.calendar_app_name);
        float textWith = paint.measureText(calendarNetName);
        canvas.drawText(getContext().getString(R.string.calendar_app_name),getWidth()/2 - textWith/2,realBaseLineY,paint);

        int l = (int) (getWidth() / 2 - textWith / 2 - getDimenSize(60));
        int t = (int) (realBaseLineY - getDimenSize(0.5F));
        int r = (int) (getWidth() / 2 - textWith / 2 - getDimenSize(12));
        int b = (int) (realBaseLineY + getDimenSize(0.5F));

        leftRect.set(l,t,r,b);

        drawLeftLine(canvas,leftRect);


        l = (int) (getWidth() / 2 + textWith/2 + getDimenSize(12));
        r = (int) (getWidth() / 2 + textWith/2 + getDimenSize(60));

        rightRect.set(l,t,r,b);

        drawRightLine(canvas,rightRect);
    }

    /**
     * The gradient runs from the start colour at the outer left end to the end colour next to the
     * text.
     */
    private void drawLeftLine(Canvas canvas,Rect rect){
        LinearGradient shader = new LinearGradient(
                rect.left,rect.centerY(),
                rect.right,rect.centerY(),
                ContextCompat.getColor(getContext(),R.color.logo_line_start_color),
                ContextCompat.getColor(getContext(),R.color.logo_line_end_color),
                Shader.TileMode.CLAMP
        );
        paint.setShader(shader);

        canvas.drawRect(rect,paint);
    }

    private void drawRightLine(Canvas canvas,Rect rect){

        int lineStartColor = ContextCompat.getColor(getContext(), R.color.logo_line_start_color);
        // The gradient is reversed so the start colour sits at the outer right end and both lines
        // fade the same way towards the text.
        LinearGradient shader = new LinearGradient(
                rect.right,rect.centerY(),
                rect.left,rect.centerY() ,
                lineStartColor,
                ContextCompat.getColor(getContext(),R.color.logo_line_end_color),
                Shader.TileMode.CLAMP
                );
        paint.setShader(shader);

        canvas.drawRect(rect,paint);
    }

    public void setDrawLogo(boolean drawLogo) {
        this.drawLogo = drawLogo;
        // The flag is read only in dispatchDraw, so a redraw is requested for the change to show.
        invalidate();
    }

    @Override
    public void setLayoutManager(@Nullable LayoutManager layout) {
        super.setLayoutManager(layout);
        layoutManager = layout instanceof LinearLayoutManager ? (LinearLayoutManager) layout : null;
    }

    /**
     * Runs for every scroll step. A downward content scroll while no finger is down and with a
     * positive running total arms WILL_INTERCEPT, unless HAS_INTERCEPT is already set.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        totalScrollDis += dy;
        if (canIntercept && dy > 0) {
            if (totalScrollDis > 0) {
                if ((intercept_flag & HAS_INTERCEPT) == 0) {
                    intercept_flag |= WILL_INTERCEPT;
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction is compared unmasked, so pointer down and up events match neither branch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            ViewHolder holder = findViewHolderForLayoutPosition(0);
            ViewHolder secondHolder = findViewHolderForLayoutPosition(1);

            // Heights of positions 0 and 1 are cached on the first down where those holders are
            // laid out and never remeasured.
            if (firstHolderHeight == 0 && holder != null) {
                firstHolderHeight = holder.itemView.getHeight();
            }
            if (secondHolderHeight == 0 && secondHolder != null) {
                secondHolderHeight = secondHolder.itemView.getHeight();
            }
            canIntercept = false;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            canIntercept = true;
            // A WILL_INTERCEPT left from an earlier scroll turns into HAS_INTERCEPT on this up;
            // otherwise the flag is reset to NOT_INTERCEPT, which also clears HAS_INTERCEPT.
            if ((intercept_flag & WILL_INTERCEPT) != 0) { // 已经处于待切换状态时松手
                intercept_flag |= HAS_INTERCEPT;
                intercept_flag &= ~WILL_INTERCEPT;
            } else {
                intercept_flag = NOT_INTERCEPT;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // State 0 is SCROLL_STATE_IDLE, so the bottom check runs once each scroll comes to
            // rest.
            if (newState == 0) {
                canScrollVertical = true;
                findCurrentBottomHolder();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int lastIndex = layoutManager.findLastCompletelyVisibleItemPosition();

            if (getAdapter() == null) {
                return;
            }

            if (scroller == null) {
                return;
            }

            // When the last adapter item is completely visible, the fling animation is aborted so
            // scrolling stops at the end of the list.
            if (lastIndex == getAdapter().getItemCount() - 1) {
                scroller.abortAnimation();
            }
        }
    };

    /**
     * Only a BottomEmptyViewHolder as the last visible holder changes the flag; any other holder
     * leaves it as it was.
     */
    private void checkCanFling(){
        ViewHolder lastHolder = findViewHolderForLayoutPosition(layoutManager.findLastVisibleItemPosition());
        if (lastHolder == null) {
            return;
        }

        Log.d("SnapFling", "checkCanFling = ");


        if (lastHolder instanceof BottomEmptyViewHolder) {
            canScrollVertical = false;
        }

    }

    /**
     * If the trailing empty holder's top has risen above the view's bottom, the list scrolls back
     * by the difference. Example: height 1000 and holder top 800 give smoothScrollBy(0, -200).
     */
    private void findCurrentBottomHolder() {
        ViewHolder lastHolder = findViewHolderForLayoutPosition(layoutManager.findLastVisibleItemPosition());
        if (lastHolder == null) {
            return;
        }

        if (lastHolder instanceof BottomEmptyViewHolder) {
            int top = lastHolder.itemView.getTop();
            int bottom = getHeight();

            int dif = bottom - top;

            if (dif > 0) {
                smoothScrollBy(0, top - bottom);
            }
        }
    }

    /**
     * Snaps item 0 back fully into view when less than a quarter of it has scrolled off. Example:
     * height 400 and top -80 give 100 - 80 = 20 > 0, so with a top margin of 0 it scrolls by -80;
     * at top -120 the sum is -20 and nothing happens.
     */
    private void findCurrentTopHolder() {
        int firstVisItemPos = layoutManager.findFirstVisibleItemPosition();

        if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            totalScrollDis = 0;
        }

        if (firstVisItemPos == 0) {
            ViewHolder holder = findViewHolderForLayoutPosition(firstVisItemPos);

            if (holder == null) {
                return;
            }

            int itemHeight = holder.itemView.getHeight();
            int topMargin = ((LayoutParams) holder.itemView.getLayoutParams()).topMargin;
            int top = holder.itemView.getTop();

            if (itemHeight / 4 + top > 0) {
                smoothScrollBy(0, top - topMargin);
            }
        }
    }
}
