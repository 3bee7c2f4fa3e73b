/*
 * Draws one week row of the physiology calendar by forwarding WeekView's drawing hooks to a
 * PhysiologySchemeFactory, the same helper the month view uses. The helper reads paints, cell
 * size, text baseline, selection state and context through the Callbacks object. Its methods fetch
 * the inherited fields on every call rather than copying them.
 */
package cn.cynevik.calendar.android.calendar.physiology

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.Keep
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.WeekView

@Keep
class PhysiologyWeekView(context: Context) : WeekView(context) {

    private val mDrawerHelper = PhysiologySchemeFactory(object : PhysiologySchemeFactory.Callbacks {
        override fun schemePaint(): Paint {
            return mSchemePaint
        }

        override fun selectedPaint(): Paint {
            return mSelectedPaint
        }

        override fun curMonthTextPaint(): Paint {
            return mCurMonthTextPaint
        }

        override fun curDayTextPaint(): Paint {
            return mCurDayTextPaint
        }

        override fun itemWidth(): Int {
            // Width and height are converted with toInt, which drops any fraction.
            return mItemWidth.toInt()
        }

        override fun itemHeight(): Int {
            return mItemHeight.toInt()
        }

        override fun otherMonthTextPaint(): Paint {
            return mOtherMonthTextPaint
        }

        override fun selectTextPaint(): Paint {
            return mSelectTextPaint
        }

        override fun textBaseLine(): Float {
            return mTextBaseLine
        }

        override fun isSelected(calendar: Calendar): Boolean {
            return this@PhysiologyWeekView.isSelected(calendar)
        }

        override fun getContext(): Context {
            return this@PhysiologyWeekView.context
        }
    })

    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int) {
        // WeekView's hooks give only a horizontal offset, so the top of the cell is passed as 0,
        // because the week is a single row drawn from the view's top edge.
        mDrawerHelper.drawScheme(canvas, calendar, x, 0)
    }


    override fun onDrawSelected(canvas: Canvas, calendar: Calendar, x: Int, hasScheme: Boolean): Boolean {
        // The helper's Boolean is returned to WeekView unchanged.
        return mDrawerHelper.drawSelected(canvas, calendar, x, 0, hasScheme)
    }

    override fun onDrawText(canvas: Canvas, calendar: Calendar, x: Int, hasScheme: Boolean, isSelected: Boolean) {
        mDrawerHelper.drawText(canvas, calendar, x, 0, hasScheme, isSelected)
    }

}
