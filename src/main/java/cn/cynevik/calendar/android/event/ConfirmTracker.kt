package cn.cynevik.calendar.android.event

import cn.cynevik.calendar.android.util.EventBusUtils

/** Posted when the schedule config dialog's OK is tapped; the dialog activity returns its values. */
class ConfirmTracker {
    companion object {
        @JvmStatic
        fun confirm() {
            EventBusUtils.post(ConfirmTracker())
        }
    }
}
