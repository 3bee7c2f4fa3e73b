/*
 * A ThemeColorSetView that inflates its selector layout on construction with attachToRoot set to
 * true, so the layout's views become children of this view.
 */
package cn.cynevik.calendar.android.calendar.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.schedule.view.ThemeColorSetView

class ColorSelectorView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ThemeColorSetView(context, attrs) {

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_colorset_selector, this, true)
    }
}
