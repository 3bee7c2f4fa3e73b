package cn.cynevik.assistant.android.main.tab

/**
 * The pages that can sit on the home tab bar, in "more" or in the today drawer. [id] is the
 * TabView.Tab id of the page's tab.
 */
enum class HomeTabId(val id: Int) {
    CALENDAR(0), SCHEDULE(1), REMINDER(2), SUBSCRIBE(3), PLAN(4), HUANG_LI(5), PHYSIOLOGY_CALENDAR(6), MORE(7);

    companion object {
        @JvmStatic
        fun fromId(id: Int): HomeTabId? = values().firstOrNull { it.id == id }
    }
}
