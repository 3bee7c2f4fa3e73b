/*
 * Draws a white rounded rectangle with a wide, soft shadow behind its children. The rectangle is
 * inset a fixed 40 dp from every edge and recomputed in onSizeChanged. The shadow blur and corner
 * radius are fixed at construction.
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

public class ShadowFrameLayout extends FrameLayout {

    private Paint paint = new Paint();
    private RectF bounds = new RectF();
    private float shadowRadius = ActivityUtils.dpToPx(20.0f);
    private float cornerRadius = ActivityUtils.dpToPx(10.0f);
    /**
     * Fixed margin on every side that leaves room for the 20 dp shadow blur. Padding is not taken
     * into account.
     */
    private float inset = ActivityUtils.dpToPx(40.0f);
    Path shadowPath = new Path();

    public ShadowFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);//抗锯齿
        // Shadow colour is black with alpha byte 0x26; zero offsets centre the shadow under the
        // rectangle.
        paint.setShadowLayer(shadowRadius, 0, 0, 0x26000000);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Painted before the children, so it forms their background.
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        canvas.save();
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: with an inset of 40 px, a 300x200 view gives bounds 40,40,260,160.
        bounds.set(inset, inset, w - inset, h - inset);
    }
}
