/*
 * Describes a calendar subscription by its URL, with a display name and a color taken from
 * CalendarColorUtils at index 0 by default. Equality, hashing and match all use the URL alone.
 */
package cn.cynevik.calendar.android.bind.setting

import androidx.annotation.Keep
import cn.cynevik.calendar.android.util.CalendarColorUtils

@Keep
data class SubscribeCalendar @JvmOverloads constructor(
	var name: String = "",
	var color: Int = CalendarColorUtils.getColor(0),
	var url: String = "",
	var syncFreq: Int = 1440
) {
	// Identity is the subscription URL only.
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other == null || javaClass != other.javaClass) return false

		other as SubscribeCalendar

		if (url != other.url) return false

		return true
	}

	override fun hashCode(): Int {
		// Keyed on url like equals, so subscriptions differing only in name, color or frequency
		// hash alike.
		return url.hashCode()
	}

	/**
	 * Gives the same answer as equals without the class check.
	 */
	fun match(subscribeCalendar: SubscribeCalendar): Boolean {
		return url == subscribeCalendar.url
	}
}
