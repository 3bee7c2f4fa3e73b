package cn.cynevik.assistant.android.widget;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MFloatingActionButton extends FloatingActionButton {
    private Paint outerPaint;
    private Paint innerPaint;

    @Override
    protected void onDraw(Canvas canvas) {
        // Both circles fill the full width and are drawn under the button's own drawing. The inner
        // one is painted over the outer.
        canvas.save();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f, outerPaint);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f, innerPaint);
        canvas.restore();
        super.onDraw(canvas);
    }

    protected MFloatingActionButton() {
        super(null);
    }
}
