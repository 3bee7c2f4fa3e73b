/*
 * Extends a SeekBar to draw a filled round marker at one progress value, dotProgress. It also
 * gives a keyboard-tap haptic when the user drags onto that value. The marker's rectangle is
 * cached in dotRect and recomputed on layout and whenever dotProgress or dotSize is set. onDraw
 * paints the marker and then redraws the thumb over it, but only while enabled. An internal
 * listener is installed once on the superclass. Listeners passed to setOnSeekBarChangeListener are
 * stored and called from it, so the haptic check stays active.
 */
package cn.cynevik.calendar.android.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.widget.SeekBar
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatSeekBar
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.util.ActivityUtils

class SeekBarEx @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    /**
     * Any negative value, such as the default -1, hides the marker.
     */
    var dotProgress = -1
        set(dotProgress) {
            field = dotProgress
            updateDotRect()
            invalidate()
        }

    var dotSize = ActivityUtils.dpToPx(8f)
        set(dotSizeValue) {
            field = dotSizeValue
            updateDotRect()
            invalidate()
        }

    /**
     * Backing store for the public dotColor; each change triggers a redraw.
     */
    @ColorInt
    private var dotColorValue: Int = Color.RED
        set(dotColorValue) {
            field = dotColorValue
            invalidate()
        }

    private var onSeekBarChangeListener: OnSeekBarChangeListener? = null
    private val dotRect = RectF()
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        // Each attribute defaults to the current value. Assigning through the setters also updates
        // dotRect and invalidates.
        context.obtainStyledAttributes(attrs, R.styleable.SeekBarEx).apply {
            dotProgress = getInt(R.styleable.SeekBarEx_seek_dot_progress, dotProgress)
            dotSize = getDimensionPixelOffset(R.styleable.SeekBarEx_seek_dot_size, dotSize)
            dotColor = getColor(R.styleable.SeekBarEx_seek_dot_bg, dotColor)
        }.recycle()
        this.bindOnSeekBarChangeListener()
    }

    /**
     * The rect is recomputed in onLayout and whenever the dot progress or size is set.
     */
    private fun updateDotRect() {
        // Worked example: width 220 with 10 padding on each side gives sw 200. With max 100 and
        // dotProgress 25, x is 60. Height 40 gives y 20, and dotSize 8 gives the rect 56,16 to
        // 64,24.
        val sw = width - (paddingLeft + paddingRight)
        val rate = this.dotProgress * 1.0f / max
        val x = rate * sw + paddingLeft
        val y = height / 2.0f
        val ds = dotSize / 2.0f
        dotRect.set(x - ds, y - ds, x + ds, y + ds)
    }

    private fun drawDot(canvas: Canvas) {
        if (dotProgress < 0) {
            return
        }
        dotPaint.color = dotColor
        dotPaint.style = Paint.Style.FILL
        canvas.drawOval(dotRect, dotPaint)
    }

    private fun drawThumb(canvas: Canvas) {
        thumb?.let {
            canvas.save()
            // Offsets the canvas by left padding minus thumbOffset and by top padding, then draws
            // the thumb, whose bounds the superclass sets.
            canvas.translate((paddingLeft - thumbOffset).toFloat(), paddingTop.toFloat())
            it.draw(canvas)
            canvas.restore()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // When disabled, only the superclass drawing shows, with no marker and no second thumb
        // pass.
        if (!isEnabled) {
            return
        }
        drawDot(canvas)
        drawThumb(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        updateDotRect()
    }

    private fun bindOnSeekBarChangeListener() {
        super.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                onSeekBarChangeListener?.let {
                    it.onProgressChanged(seekBar, progress, fromUser)
                }
                // Fires only for user drags that land exactly on dotProgress; programmatic changes
                // never vibrate.
                if (fromUser && progress == dotProgress) {
                    performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                onSeekBarChangeListener?.let {
                    it.onStartTrackingTouch(seekBar)
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                onSeekBarChangeListener?.let {
                    it.onStopTrackingTouch(seekBar)
                }
            }
        })
    }

    /**
     * Stores the listener instead of replacing the internal one, which forwards every callback to
     * it.
     */
    override fun setOnSeekBarChangeListener(l: OnSeekBarChangeListener?) {
        onSeekBarChangeListener = l
    }

    /**
     * Public accessor for the marker colour; setting it goes through dotColorValue and so redraws.
     */
    @get:ColorInt
    var dotColor: Int
        get() = dotColorValue
        set(@ColorInt dotColor) {
            dotColorValue = dotColor
        }
}
