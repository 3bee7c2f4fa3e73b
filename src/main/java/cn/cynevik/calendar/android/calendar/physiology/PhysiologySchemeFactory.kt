package cn.cynevik.calendar.android.calendar.physiology

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat
import cn.cynevik.calendar.android.R
import com.haibin.calendarview.Calendar

/**
 * The period calendar's day cells, shared by PhysiologyMonthView and PhysiologyWeekView: the
 * schemes of period, ovulation and fertile days (a coloured cell), the day's marks (a row of dots:
 * 1 start, 2 end, 3 flag, 4 mood, 5 weight), the selection ring and the day number.
 */
class PhysiologySchemeFactory(private val callbacks: Callbacks) {

    /** The view's current sizes, paints and selection. */
    interface Callbacks {
        fun itemHeight(): Int
        fun itemWidth(): Int
        fun schemePaint(): Paint
        fun selectedPaint(): Paint
        fun curMonthTextPaint(): Paint
        fun curDayTextPaint(): Paint
        fun selectTextPaint(): Paint
        fun textBaseLine(): Float
        fun otherMonthTextPaint(): Paint
        fun isSelected(calendar: Calendar): Boolean
        fun getContext(): Context
    }

    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    /** Fills the cell in the scheme's colour (if it has one), then draws the day's marks. */
    fun drawScheme(canvas: Canvas, calendar: Calendar, x: Int, y: Int) {
        val width = callbacks.itemWidth()
        val height = callbacks.itemHeight()
        val inset = width / 10f
        if (calendar.schemeColor != 0) {
            val paint = callbacks.schemePaint()
            val oldColor = paint.color
            paint.color = calendar.schemeColor
            canvas.drawRoundRect(x + inset, y + inset, x + width - inset, y + height - inset, inset, inset, paint)
            paint.color = oldColor
        }
        val marks = calendar.schemes
        if (marks.isEmpty()) {
            return
        }
        val radius = width / 28f
        val gap = radius * 3
        var cx = x + width / 2f - gap * (marks.size - 1) / 2f
        val cy = y + height - inset - radius * 2
        for (mark in marks) {
            markerPaint.color = markerColor(mark.type)
            canvas.drawCircle(cx, cy, radius, markerPaint)
            cx += gap
        }
    }

    /** Draws the selection ring; the scheme is drawn over it too when the day has one. */
    fun drawSelected(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean): Boolean {
        val width = callbacks.itemWidth()
        val height = callbacks.itemHeight()
        val paint = callbacks.selectedPaint()
        val radius = Math.min(width, height) / 2f - width / 20f
        canvas.drawCircle(x + width / 2f, y + height / 2f, radius, paint)
        return true
    }

    /** The day number: white on a selection, the today colour on today, else the month colour. */
    fun drawText(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean, isSelected: Boolean) {
        val paint = when {
            isSelected -> callbacks.selectTextPaint()
            isToday(calendar) -> callbacks.curDayTextPaint()
            else -> callbacks.curMonthTextPaint()
        }
        canvas.drawText(calendar.day.toString(), x + callbacks.itemWidth() / 2f, y + callbacks.textBaseLine(), paint)
    }

    private fun isToday(calendar: Calendar): Boolean {
        val now = java.util.Calendar.getInstance()
        return calendar.year == now.get(java.util.Calendar.YEAR) && calendar.month == now.get(java.util.Calendar.MONTH) + 1 &&
                calendar.day == now.get(java.util.Calendar.DAY_OF_MONTH)
    }

    private fun markerColor(type: Int): Int {
        val res = when (type) {
            MARKER_START -> R.color.physiology_marker_start_color
            MARKER_END -> R.color.physiology_marker_end_color
            MARKER_FLAG -> R.color.physiology_marker_flag_color
            MARKER_MOOD -> R.color.physiology_marker_mood_color
            else -> R.color.physiology_marker_weight_color
        }
        return ContextCompat.getColor(callbacks.getContext(), res)
    }

    companion object {
        const val MARKER_START = 1
        const val MARKER_END = 2
        const val MARKER_FLAG = 3
        const val MARKER_MOOD = 4
        const val MARKER_WEIGHT = 5

        /** A period day; month is java.util.Calendar's (0-11). */
        @JvmStatic
        fun periodScheme(context: Context, year: Int, month: Int, day: Int, markers: List<Int>): Calendar =
                scheme(year, month, day, ContextCompat.getColor(context, R.color.physiology_period_color), "经期", markers)

        @JvmStatic
        fun ovulationScheme(context: Context, year: Int, month: Int, day: Int, markers: List<Int>): Calendar =
                scheme(year, month, day, ContextCompat.getColor(context, R.color.physiology_ovulation_color), "排卵日", markers)

        @JvmStatic
        fun fertileScheme(context: Context, year: Int, month: Int, day: Int, markers: List<Int>): Calendar =
                scheme(year, month, day, ContextCompat.getColor(context, R.color.physiology_fertile_color), "易孕期", markers)

        /** A day with marks only. */
        @JvmStatic
        fun defaultScheme(year: Int, month: Int, day: Int, markers: List<Int>): Calendar =
                scheme(year, month, day, 0, null, markers)

        private fun scheme(year: Int, month: Int, day: Int, color: Int, text: String?, markers: List<Int>): Calendar {
            val calendar = Calendar()
            calendar.year = year
            calendar.month = month + 1
            calendar.day = day
            calendar.schemeColor = color
            calendar.scheme = text
            for (marker in markers) {
                calendar.addScheme(marker, 0, null)
            }
            return calendar
        }
    }
}
