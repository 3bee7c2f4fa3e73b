/*
 * A floating action button that paints two circles, outerPaint then innerPaint, centered and with
 * radius half its width, beneath the button's own drawing.
 */
package cn.cynevik.assistant.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MFloatingActionButton extends FloatingActionButton {
    private Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f, outerPaint);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f, innerPaint);
        canvas.restore();
        // Calling super last draws the button's content over the circles.
        super.onDraw(canvas);
    }

    protected MFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
