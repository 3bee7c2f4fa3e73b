/*
 * Paints a filled, shadowed rounded rectangle behind its children, inset by the padding. The fill
 * color comes from the first PopMenuShadowLayout styleable attribute, white by default, or from
 * setPaintColor. onSizeChanged sets up the paint and rebuilds the outline, and dispatchDraw fills
 * it before drawing the children so they sit on top; until the first size change the outline is
 * empty.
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

public class PopMenuShadowLayout extends FrameLayout {

    private Paint paint = new Paint();
    private int shadowColor = Color.parseColor("#28000000");
    private float shadowRadius = ActivityUtils.dp2px(8f);

    private Path bubblePath = new Path();
    private Path arrowPath = new Path();
    private RectF bubbleRect = new RectF();

    /**
     * The side of each corner's arc bounding square, so corners are rounded with radius dp2px(8).
     */
    private float cornerRadius = ActivityUtils.dp2px(8) * 2;
    private int paintColor = Color.WHITE;

    public PopMenuShadowLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopMenuShadowLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PopMenuShadowLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PopMenuShadowLayout);
        // The color is read once here; later changes go through setPaintColor.
        paintColor = ta.getColor(0, Color.WHITE);
        ta.recycle();
    }

    private void updateShape(int width, int height) {
        paint.setColor(paintColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // With zero offset the shadow spreads shadowRadius evenly on every side, into the padding
        // around bubbleRect.
        paint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
        bubbleRect.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        buildPath(bubbleRect);
    }

    private void buildPath(RectF bubbleRect) {
        // Walks clockwise from the left end of the top-right corner; each arcTo sweeps 90 degrees
        // from 270, 0, 90 and 180, i.e. top, right, bottom and left, joined by straight edges.
        float arcLeft = bubbleRect.right - cornerRadius;
        float arcTop = bubbleRect.top;
        float arcRight = bubbleRect.right;
        float arcBottom = bubbleRect.top + cornerRadius;
        bubblePath.reset();
        bubblePath.moveTo(arcLeft, arcTop);
        bubblePath.arcTo(new RectF(arcLeft, arcTop, arcRight, arcBottom), 270, 90);
        bubblePath.lineTo(arcRight, bubbleRect.bottom - cornerRadius);
        bubblePath.arcTo(new RectF(bubbleRect.right - cornerRadius, bubbleRect.bottom - cornerRadius,
                bubbleRect.right, bubbleRect.bottom), 0, 90);
        bubblePath.lineTo(bubbleRect.left + cornerRadius, bubbleRect.bottom);
        bubblePath.arcTo(new RectF(bubbleRect.left, bubbleRect.bottom - cornerRadius,
                bubbleRect.left + cornerRadius, bubbleRect.bottom), 90, 90);
        bubblePath.lineTo(bubbleRect.left, bubbleRect.top + cornerRadius);
        bubblePath.arcTo(new RectF(bubbleRect.left, bubbleRect.top,
                bubbleRect.left + cornerRadius, bubbleRect.top + cornerRadius), 180, 90);
        bubblePath.lineTo(arcLeft, arcTop);
        bubblePath.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Filling first puts the background under the children drawn by super.
        canvas.drawPath(bubblePath, paint);
        canvas.save();
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShape(w, h);
    }

    /**
     * The color applies at the next draw; the outline is not rebuilt.
     */
    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
        this.paint.setColor(paintColor);
    }
}
