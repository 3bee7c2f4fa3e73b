/*
 * Draws the crop frame over a picture. getClipRect works out a square as wide as the view less
 * horizontalPadding on each side, centred vertically. onDraw dims everything outside that square,
 * or outside the circle inscribed in it, and strokes its outline. Each setter invalidates, so a
 * change shows at the next draw.
 */
package cn.cynevik.assistant.android.widget.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

/**
 * The overlay of ClipViewLayout: dims everything but the clip area, a centred square (or the
 * circle inside it) horizontalPadding from each side, and outlines that area.
 */
public class ClipView extends View {

    public enum ClipType {
        CIRCLE, RECTANGLE
    }

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path hole = new Path();
    private ClipType clipType = ClipType.CIRCLE;
    private float horizontalPadding;

    public ClipView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(1f);
    }

    public void setClipType(ClipType clipType) {
        this.clipType = clipType;
        invalidate();
    }

    public void setClipBorderWidth(int width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setHorizontalPadding(float horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
        invalidate();
    }

    /** The clip area in this view's coordinates. */
    public Rect getClipRect() {
        // Example: width 1080, padding 90 and height 1920 give side 900, left 90 and top 510, so
        // the rect is (90, 510, 990, 1410).
        int side = (int) (getWidth() - 2 * horizontalPadding);
        int left = (int) horizontalPadding;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect clip = getClipRect();
        hole.reset();
        if (clipType == ClipType.CIRCLE) {
            hole.addCircle(clip.exactCenterX(), clip.exactCenterY(), clip.width() / 2f, Path.Direction.CW);
        } else {
            hole.addRect(clip.left, clip.top, clip.right, clip.bottom, Path.Direction.CW);
        }
        canvas.save();
        // clipOutPath leaves only the area outside the hole drawable, so the dim fill skips the
        // clip area.
        canvas.clipOutPath(hole);
        canvas.drawColor(0x99000000);
        canvas.restore();
        // Drawn after restore so that the outline is not clipped away together with the hole.
        canvas.drawPath(hole, borderPaint);
    }
}
