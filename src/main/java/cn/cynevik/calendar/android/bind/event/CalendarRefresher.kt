package cn.cynevik.calendar.android.bind.event

import org.greenrobot.eventbus.EventBus

/** EventBus event: the third-party calendar settings changed (an account or subscription was added, edited or removed). */
class CalendarRefresher {
    companion object {
        @JvmStatic
        fun post() {
            EventBus.getDefault().post(CalendarRefresher())
        }
    }
}
