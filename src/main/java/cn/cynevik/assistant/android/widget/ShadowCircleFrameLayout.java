/*
 * Draws a white, anti-aliased filled circle with a soft black shadow behind its children. The
 * shadow alpha comes from the sfl_shadowAlpha attribute or setShadowDepth and is clamped to
 * 0..255. onSizeChanged recomputes the circle's bounds, which dispatchDraw reads on every draw.
 * ScaleFloatingActionButton scales this layout as a whole when it is the button's direct parent.
 */
package cn.cynevik.assistant.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.cynevik.calendar.android.R;

import cn.cynevik.calendar.android.util.ActivityUtils;

public class ShadowCircleFrameLayout extends FrameLayout {

    private Paint paint = new Paint();
    private RectF bounds = new RectF();
    /**
     * Blur radius of the shadow, from ActivityUtils.dpToPx(6.0f).
     */
    private float shadowRadius = ActivityUtils.dpToPx(6.0f);
    Path shadowPath = new Path();
    /**
     * Alpha component (0..255) of the black shadow colour, default 36.
     */
    private int shadowDepth = 36;

    public ShadowCircleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowCircleFrameLayout(@NonNull Context context,
                                   @Nullable AttributeSet attrs,
                                   int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ShadowCircleFrameLayout(@NonNull Context context,
                                   @Nullable AttributeSet attrs,
                                   int defStyleAttr,
                                   int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void applyAttributes(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowCircleFrameLayout,
                defStyleAttr, defStyleRes);
        shadowDepth = a.getInteger(R.styleable.ShadowCircleFrameLayout_sfl_shadowAlpha, 36);
        a.recycle();

        clampShadowDepth();

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);//抗锯齿
        int argb = Color.argb(shadowDepth, 0, 0, 0);
        // Zero x and y offsets spread the shadow evenly around the circle instead of casting it to
        // one side.
        paint.setShadowLayer(shadowRadius, 0, 0, argb);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn before the children, so it sits behind them. The radius comes from the width
        // alone; for example, bounds 10..90 give 40 minus ActivityUtils.toPx(1.0f).
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2f - ActivityUtils.toPx(1.0f), paint);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Left padding is used as the inset on all four sides, so 100x100 with padding 10 gives
        // bounds 10,10,90,90.
        float inset = getPaddingLeft();
        bounds.set(inset, inset, w - inset, h - inset);
    }

    public void setShadowDepth(int depth) {
        this.shadowDepth = depth;
        clampShadowDepth();
        // The shadow layer is rebuilt with the clamped alpha; for example, 300 becomes 255, a
        // fully opaque black shadow. invalidate then redraws the circle.
        int argb = Color.argb(shadowDepth, 0, 0, 0);
        paint.setShadowLayer(shadowRadius, 0, 0, argb);
        invalidate();
    }

    private void clampShadowDepth() {
        shadowDepth = Math.min(255, Math.max(0, shadowDepth));
    }
}
