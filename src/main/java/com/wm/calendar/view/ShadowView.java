/*
 * Paints a vertical shadow strip: a linear gradient over the whole view, from translucent black at
 * the top to nearly transparent black at the bottom.
 */
package com.wm.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ShadowView extends View {
    private Paint paint;

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        drawShadow(canvas);
    }

    private void drawShadow(Canvas canvas) {
        // The gradient is rebuilt on each draw from the current size, so it always spans the full
        // height; CLAMP holds the end colours beyond that range.
        LinearGradient gradient = new LinearGradient(getWidth() / 2, 0, getWidth() / 2, getHeight(), 0x37000000, 0x03000000, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
