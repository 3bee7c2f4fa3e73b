/*
 * Lets the user pick one of four text sizes, stored by CalendarUtils as -1, 0, 1 or 2, through
 * radio buttons. A selection only changes the in-memory value; it is written, and an
 * UpdateTextEvent posted, only when saveTextSize is called and the value differs from the stored
 * one.
 */
package cn.cynevik.calendar.android.more.settings.fragment

import android.os.Bundle
import android.widget.RadioGroup
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.event.UpdateTextEvent
import cn.cynevik.calendar.android.util.CalendarUtils
import cn.cynevik.calendar.android.util.EventBusUtils

class TextSizeManagerFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_text_size_manager
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitleRes(R.string.text_size)
        currentTextSize = CalendarUtils.getTextSize(activity)
        // A stored value outside -1 to 2 leaves no button checked, while currentTextSize keeps
        // that value.
        when (currentTextSize) {
            -1 -> radioGroup.check(R.id.rb_font_small)
            0 -> radioGroup.check(R.id.rb_font_normal)
            1 -> radioGroup.check(R.id.rb_font_big)
            2 -> radioGroup.check(R.id.rb_font_larger)
        }
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_font_small -> currentTextSize = -1
                R.id.rb_font_normal -> currentTextSize = 0
                R.id.rb_font_big -> currentTextSize = 1
                R.id.rb_font_larger -> currentTextSize = 2
            }
        }
    }

    /**
     * With 0 stored and the big button picked, currentTextSize is 1, so 1 is written and the event
     * posted; picking normal again writes and posts nothing.
     */
    fun saveTextSize() {
        if (CalendarUtils.getTextSize(activity) != currentTextSize) {
            CalendarUtils.setTextSize(activity, currentTextSize)
            EventBusUtils.post(UpdateTextEvent())
        }
    }

    private var currentTextSize = 0
    /**
     * The lookup uses view!!, so its first access must come after the view exists, as it does in
     * onActivityCreated.
     */
    private val radioGroup: RadioGroup by lazy {
        view!!.findViewById<RadioGroup>(R.id.rg_font_size)
    }
}
