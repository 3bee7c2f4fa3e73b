package cn.cynevik.calendar.android.bind.event

import org.greenrobot.eventbus.EventBus

/**
 * EventBus event: a third-party calendar was shown or hidden. The key names the screen that made
 * the change, so that screen can ignore its own event.
 */
class CalendarVisibilityChangedEvent(private val key: String) {

    fun key(): String = key

    companion object {
        @JvmStatic
        fun post(key: String) {
            EventBus.getDefault().post(CalendarVisibilityChangedEvent(key))
        }
    }
}
