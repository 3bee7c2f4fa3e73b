/*
 * Draws the physiology calendar's month grid by forwarding each cell-drawing hook of the calendar
 * library's MonthView to a PhysiologySchemeFactory. The factory reaches the view's paints, cell
 * size, text baseline, selection test and context only through the Callbacks object. Those
 * callbacks read the inherited fields on every call rather than copying them, so values the parent
 * sets after construction are still seen. Canvas, day and cell origin pass through unchanged.
 */
package cn.cynevik.calendar.android.calendar.physiology

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.Keep
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView

@Keep
class PhysiologyMonthView(context: Context) : MonthView(context) {

    /**
     * Item width and height are converted with toInt, which drops any fraction.
     */
    private val mDrawerHelper = PhysiologySchemeFactory(object : PhysiologySchemeFactory.Callbacks {
        override fun itemHeight(): Int = mItemHeight.toInt()

        override fun itemWidth(): Int = mItemWidth.toInt()

        override fun schemePaint(): Paint = mSchemePaint

        override fun selectedPaint(): Paint = mSelectedPaint

        override fun curMonthTextPaint(): Paint = mCurMonthTextPaint

        override fun curDayTextPaint(): Paint = mCurDayTextPaint

        override fun selectTextPaint(): Paint = mSelectTextPaint

        override fun textBaseLine(): Float = mTextBaseLine

        override fun otherMonthTextPaint(): Paint = mOtherMonthTextPaint

        override fun isSelected(calendar: Calendar): Boolean = this@PhysiologyMonthView.isSelected(calendar)

        override fun getContext(): Context = this@PhysiologyMonthView.context

    })

    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int, y: Int) {
        mDrawerHelper.drawScheme(canvas, calendar, x, y)
    }

    override fun onDrawSelected(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean): Boolean {
        return mDrawerHelper.drawSelected(canvas, calendar, x, y, hasScheme)
    }

    override fun onDrawText(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean, isSelected: Boolean) {
        mDrawerHelper.drawText(canvas, calendar, x, y, hasScheme, isSelected)
    }
}
