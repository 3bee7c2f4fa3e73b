/*
 * Stores a list of daily notification times, kept free of duplicates and sorted by minute of day,
 * and converts the whole setting to and from JSON through the application's Gson instance;
 * toString output is the input that create expects.
 */
package cn.cynevik.calendar.android.more.settings.notice

import androidx.annotation.Keep

import cn.cynevik.assistant.android.main.WMApplication

@Keep
data class EventDayNotificationSetting(
    var timePointList: MutableList<TimePoint> = mutableListOf()
) {

    @Keep
    data class TimePoint @JvmOverloads constructor(var hour: Int = 0, var minute: Int = 0) : Comparable<TimePoint> {
        override fun compareTo(other: TimePoint): Int {
            // Orders by minutes since midnight, so 9:30 (570) comes before 21:00 (1260).
            return (hour * 60 + minute).compareTo(other.hour * 60 + other.minute)
        }
    }

    fun add(timePoint: TimePoint) {
        // Equality is the data class's hour and minute, so adding 21:00 twice keeps one entry.
        if (timePointList.contains(timePoint)) {
            return
        }
        timePointList.add(timePoint)
        // Sorting after each insert keeps the list ascending; remove needs no sort because
        // deleting an entry keeps the order.
        timePointList.sort()
    }

    fun remove(timePoint: TimePoint) {
        timePointList.remove(timePoint)
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventDayNotificationSetting) return false
        if (timePointList != other.timePointList) return false
        return true
    }

    override fun hashCode(): Int {
        return timePointList.hashCode()
    }

    override fun toString(): String {
        return WMApplication.getApp().gson.toJson(this)
    }


    companion object {

        @JvmStatic
        fun create(json: String): EventDayNotificationSetting {
            return WMApplication.getApp().gson.fromJson(
                json,
                EventDayNotificationSetting::class.java
            )
        }

        @JvmStatic
        fun createDefault(): EventDayNotificationSetting {
            val setting = EventDayNotificationSetting()
            setting.timePointList.add(TimePoint(21, 0))
            return setting
        }

    }
}
