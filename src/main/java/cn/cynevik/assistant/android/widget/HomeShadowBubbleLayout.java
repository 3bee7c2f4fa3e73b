/*
 * Paints a shadowed speech bubble behind its children: a rounded rectangle inset by the padding,
 * with a small pointer rising from its top edge near the right corner. onSizeChanged sets up the
 * paint and rebuilds the outline, buildPath unions the pointer into it, and dispatchDraw fills the
 * outline before the children draw so they sit on top. Before the first size change the path is
 * empty and nothing is painted.
 */
package cn.cynevik.assistant.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.cynevik.calendar.android.util.ActivityUtils;

public class HomeShadowBubbleLayout extends FrameLayout {

    private Paint paint = new Paint();
    private int shadowColor = Color.parseColor("#28000000");
    private float shadowRadius = ActivityUtils.dp2px(8f);

    private Path bubblePath = new Path();
    private Path arrowPath = new Path();
    private RectF bubbleRect = new RectF();

    /**
     * Serves as the side of each corner's arc bounding square, so the visible corner radius is
     * half of it, i.e. dp2px(8).
     */
    private float cornerRadius = ActivityUtils.dp2px(8) * 2;
    private float arrowSize = ActivityUtils.dp2px(14);
    private float arrowOffsetRight = ActivityUtils.dp2px(14);
    private int paintColor = Color.WHITE;

    public HomeShadowBubbleLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeShadowBubbleLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HomeShadowBubbleLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void updateShape(int width, int height) {
        paint.setColor(paintColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
        // The pointer tip lies above bubbleRect.top, so the top padding has to hold it along with
        // the shadow blur.
        bubbleRect.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        buildPath(bubbleRect);
    }

    private void buildPath(RectF bubbleRect) {
        // Walks clockwise from the left end of the top-right corner, each arcTo sweeping 90
        // degrees starting at 270 (top), 0 (right), 90 (bottom) and 180 (left).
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

        arrowPath.reset();
        // The pointer is a triangle with its tip arrowSize/2 above the top edge, sitting on an
        // arrowSize square that reaches into the bubble; e.g. arrowSize 28 and offset 28 on right
        // edge 300 give a base from x 244 to 272 with the tip at x 258.
        arrowPath.moveTo(bubbleRect.right - arrowOffsetRight, bubbleRect.top);
        arrowPath.lineTo(bubbleRect.right - arrowOffsetRight - arrowSize / 2, bubbleRect.top - arrowSize / 2);
        arrowPath.lineTo(bubbleRect.right - arrowOffsetRight - arrowSize, bubbleRect.top);
        arrowPath.lineTo(bubbleRect.right - arrowOffsetRight - arrowSize, bubbleRect.top + arrowSize);
        arrowPath.lineTo(bubbleRect.right - arrowOffsetRight, bubbleRect.top + arrowSize);
        arrowPath.lineTo(bubbleRect.right - arrowOffsetRight, bubbleRect.top);
        arrowPath.close();
        bubblePath.op(arrowPath, Path.Op.UNION);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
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
     * Sets the paint directly, so the new color shows at the next draw without rebuilding the
     * path.
     */
    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
        this.paint.setColor(paintColor);
    }

    /**
     * Converts from dp; the pointer only moves when the next onSizeChanged rebuilds the path.
     */
    public void setArrowOffsetRight(float arrowOffsetRight) {
        this.arrowOffsetRight = ActivityUtils.dp2px(arrowOffsetRight);
    }
}
