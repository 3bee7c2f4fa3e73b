/*
 * Holds one bound calendar account's display name, color, login and server details and its sync
 * frequency, each with a default. It is compared with other bound accounts and with a CalAccount
 * by account and server alone.
 */
package cn.cynevik.calendar.android.bind.setting

import cn.cynevik.caldav.entity.CalAccount
import android.graphics.Color
import androidx.annotation.Keep

@Keep
data class BindAccount @JvmOverloads constructor(
	var name: String = "",
	var color: Int = Color.parseColor("#00B8FF"),
	var account: String = "",
	var password: String = "",
	var server: String = "",
	var syncFreq: Int = 30
) {
	/**
	 * Uses the same account-and-server key as equals, so a CalAccount matches exactly the bound
	 * accounts that are equal to one another.
	 */
	fun match(calAccount: CalAccount): Boolean {
		return account == calAccount.account && server == calAccount.server
	}

	// Identity is the account on its server; name, color, password and sync frequency are ignored.
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other == null || javaClass != other.javaClass) return false

		other as BindAccount

		if (account != other.account) return false
		if (server != other.server) return false

		return true
	}

	override fun hashCode(): Int {
		// Built from the same two fields as equals, so equal accounts hash alike in sets and in
		// list lookups.
		var result = account.hashCode()
		result = 31 * result + server.hashCode()
		return result
	}

}
