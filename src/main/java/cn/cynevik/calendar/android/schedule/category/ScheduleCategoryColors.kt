package cn.cynevik.calendar.android.schedule.category

import android.graphics.Color
import cn.cynevik.calendar.android.schedule.model.ScheduleCategory

/**
 * Reads and writes a category's colour, which the entity keeps as text ("#AARRGGBB"). A category
 * without a colour (or with text that is no colour) shows DEFAULT_COLOR.
 */
object ScheduleCategoryColors {

    const val DEFAULT_COLOR: Int = 0xFF3F8CFF.toInt()

    @JvmStatic
    fun getColor(category: ScheduleCategory): Int {
        val text = category.color ?: return DEFAULT_COLOR
        return try {
            Color.parseColor(text)
        } catch (e: IllegalArgumentException) {
            DEFAULT_COLOR
        }
    }

    /** The same colour as getColor, under the name the import and shortcut screens call. */
    @JvmStatic
    fun colorOf(category: ScheduleCategory): Int = getColor(category)

    @JvmStatic
    fun setColor(category: ScheduleCategory, color: Int) {
        category.color = String.format("#%08X", color)
    }
}

/** The category's colour (ScheduleCategoryColors.getColor). */
fun ScheduleCategory.colorOf(): Int = ScheduleCategoryColors.getColor(this)
