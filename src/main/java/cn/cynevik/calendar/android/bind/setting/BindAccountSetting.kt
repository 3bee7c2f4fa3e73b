/*
 * Keeps the list of bound accounts together with per-account hide flags held in a separate
 * LocalSetting. add skips an account already present by account and server. remove also drops that
 * account's flags, and adjustLocalSetting prunes flags left over for accounts that are no longer
 * bound. The account list is saved through AppConfig and the flags through AppSettings. Only
 * saveChanges writes both, so edits made by add, remove or setHide stay in memory until it is
 * called.
 */
package cn.cynevik.calendar.android.bind.setting

import androidx.annotation.Keep
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.util.AppConfig
import cn.cynevik.calendar.android.more.settings.AppSettings
import cn.cynevik.calendar.android.bind.setting.CalendarSetting

@Keep
data class BindAccountSetting(
	var bindAccounts: MutableList<BindAccount> = mutableListOf()
) : CalendarSetting {

	// Kept apart from the bound accounts and saved on its own.
	@Transient
	var localSetting = LocalSetting()

	// Drops local settings whose account is no longer bound.
	fun adjustLocalSetting() {
		// Collects the entries to drop before removing any, so the list is not changed while it is
		// being walked; with flags for A and B and only A bound, toDel is [B].
		val toDel = localSetting.settings.map {
			if (exists(it)) null else it
		}.filterNotNull()
		// Writes to storage only when something was actually pruned.
		if (toDel.isNotEmpty()) {
			localSetting.settings.removeAll(toDel)
			AppSettings(WMApplication.getApp()).saveBindLocalSetting(localSetting)
		}
	}

	private fun exists(setting: LocalSetting.Setting): Boolean {
		bindAccounts.forEach {
			if (it.account == setting.account && it.server == setting.server) {
				return true
			}
		}
		return false
	}

	fun add(account: BindAccount) {
		// contains relies on BindAccount.equals, so an entry with the same account and server but
		// a new name or password is not added, and the stored one is kept.
		if (bindAccounts.contains(account)) {
			return
		}
		bindAccounts.add(account)
	}

	fun remove(account: BindAccount) {
		bindAccounts.remove(account)
		// Flags are matched by account and server, the same key used to remove the account itself.
		localSetting.settings.removeAll { it.match(account) }
	}

	fun saveChanges() {
		AppConfig.saveBindAccountSetting(this)
		AppSettings(WMApplication.getApp()).saveBindLocalSetting(localSetting)
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is BindAccountSetting) return false

		// localSetting takes no part in equality or hashing, so two settings with different hide
		// flags compare equal.
		if (bindAccounts != other.bindAccounts) return false

		return true
	}

	override fun hashCode(): Int {
		return bindAccounts.hashCode()
	}

	fun isHide(account: BindAccount): Boolean {
		return localSetting.isHide(account)
	}

	fun setHide(account: BindAccount, hide: Boolean) {
		localSetting.setHide(account, hide)
	}

	/**
	 * Gson skips transient fields by default, so this JSON carries only bindAccounts.
	 */
	override fun toString(): String = WMApplication.getApp().gson.toJson(this)

	@Keep
	data class LocalSetting(
		var settings: MutableList<Setting> = mutableListOf()
	) {

		// Returns the setting for the account, adding a default one when none exists yet.
		private fun getSetting(account: BindAccount): Setting {
			var setting = settings.firstOrNull { it.match(account) }
			if (setting == null) {
				setting = Setting(account.account, account.server)
				settings.add(setting)
			}
			return setting
		}

		// Reading is not free of side effects: for an account with no entry it adds one with hide
		// true, so an unknown account reads as hidden and the new entry stays in settings.
		fun isHide(account: BindAccount): Boolean {
			return getSetting(account).hide
		}

		fun setHide(account: BindAccount, hide: Boolean) {
			val setting = getSetting(account)
			setting.hide = hide
		}

		override fun toString(): String = WMApplication.getApp().gson.toJson(this)

		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is LocalSetting) return false

			if (settings != other.settings) return false

			return true
		}

		override fun hashCode(): Int {
			return settings.hashCode()
		}

		@Keep
		data class Setting @JvmOverloads constructor(
			var account: String = "",
			var server: String = "",
			var hide: Boolean = true
		) {

			fun match(bindAccount: BindAccount): Boolean {
				return account == bindAccount.account && server == bindAccount.server
			}
		}

		companion object {
			@JvmStatic
			fun create(value: String?): LocalSetting {
				// Gson returns null for null or empty input, which falls back to an empty
				// LocalSetting.
				return WMApplication.getApp().gson.fromJson(value, LocalSetting::class.java)
					?: LocalSetting()
			}
		}
	}

	companion object {
		@JvmStatic
		fun create(value: String): BindAccountSetting {
			// An empty string likewise yields an empty account list rather than null.
			return WMApplication.getApp().gson.fromJson(value, BindAccountSetting::class.java)
				?: BindAccountSetting(mutableListOf())
		}
	}
}
