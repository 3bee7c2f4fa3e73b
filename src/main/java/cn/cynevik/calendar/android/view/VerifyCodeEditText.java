/*
 * Edit text that draws six underlined slots and centers each typed character over its slot, with
 * its width fixed to fit exactly six slots. onDraw does not call super, so the text and cursor are
 * drawn only by this code. The cursor is held at the end, and the context menu is suppressed.
 */
package cn.cynevik.calendar.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import cn.cynevik.calendar.android.util.ActivityUtils;

public class VerifyCodeEditText extends AppCompatEditText {

    /**
     * Sets both how many underlines are drawn and the measured width.
     */
    private final int maxLength = 6;
    private Paint paint;
    private float boxSpacing;
    private float lineWidth;
    private float boxWidth;

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Pixel sizes are worked out once, when the view is built.
        boxSpacing = ActivityUtils.dpToPx(20);
        boxWidth = ActivityUtils.dpToPx(32);
        lineWidth = ActivityUtils.dpToPx(2);
        paint = new Paint();
        paint.setColor(0xFFB2B2B2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The underline sits two stroke widths above the bottom edge, so the whole stroke stays
        // inside the view.
        float lineY = getHeight() - 2 * lineWidth;
        for (int i = 0; i < maxLength; i++) {
            // Slot i starts at (32 + 20) dp × i, so slot 2 starts at 104 dp.
            float startX = (boxWidth + boxSpacing) * i;
            canvas.drawLine(startX, lineY, startX + boxWidth, lineY, paint);
        }
        if (length() > 0) {
            char[] chars = getText().toString().toCharArray();
            for (int i = 0; i < chars.length; i++) {
                float measureWidth = getPaint().measureText(chars[i] + "");
                // The x position is the slot start plus half the leftover width. Drawing at y
                // equal to minus the ascent puts the top of the glyphs at the view's top.
                canvas.drawText(chars[i] + "", (boxWidth - measureWidth) / 2f + i * (boxSpacing + boxWidth),
                        -getPaint().getFontMetrics()
                        .ascent, getPaint());
            }
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Any selection change moves the cursor back to the end, so typing and deleting always
        // happen at the end.
        setSelection(length());
    }

    @Override
    public void createContextMenu(ContextMenu menu) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is forced to six slots and five gaps, 6 × 32 + 5 × 20 = 292 dp, while the height
        // keeps the parent's spec.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec((int) (boxWidth * maxLength + boxSpacing * (maxLength - 1)),
                View.MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
