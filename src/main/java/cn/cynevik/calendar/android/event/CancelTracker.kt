package cn.cynevik.calendar.android.event

import cn.cynevik.calendar.android.util.EventBusUtils

/** Posted when the schedule config dialog's cancel is tapped; the dialog activity closes. */
class CancelTracker {
    companion object {
        @JvmStatic
        fun cancel() {
            EventBusUtils.post(CancelTracker())
        }
    }
}
