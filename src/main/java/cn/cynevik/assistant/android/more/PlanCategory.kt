package cn.cynevik.assistant.android.more

import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.R

/**
 * A card of the home screen as HomeCardSettingFragment lists it (not the to-do category of
 * plan.entity): the card's id ("cal", "quick_entry", "today", "schedule", "reminder"), whether it
 * is shown, and the title the list shows for the id.
 */
class PlanCategory @JvmOverloads constructor(val id: String, var isChecked: Boolean = true) {

    val title: String
        get() = WMApplication.getApp().getString(
            when (id) {
                "cal" -> R.string.home_card_cal
                "quick_entry" -> R.string.home_card_quick_entry
                "today" -> R.string.home_card_today
                "schedule" -> R.string.home_card_schedule
                else -> R.string.home_card_reminder
            }
        )
}
