/*
 * Backs the screen that edits or deletes one bound account, found by its account and server pair.
 * loadAccount reads the settings on the io scheduler and then, on the main thread, keeps two
 * copies of the match: editingAccount, which saveEdit changes, and originalAccount, the baseline
 * for change checks. Saves and deletes run on io against a freshly fetched settings object, update
 * the CalDAV client and persist. Then, on the main thread, they post refresh events and invoke the
 * caller's callback. saveEdit and deleteAccount do nothing until a load has found an account,
 * because both skip when editingAccount is null.
 */
package cn.cynevik.calendar.android.bind.viewmodel

import android.annotation.SuppressLint
import androidx.annotation.ColorInt
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.bind.setting.BindAccount
import cn.cynevik.calendar.android.bind.setting.BindAccountSetting
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import cn.cynevik.calendar.android.bind.event.CalendarRefresher
import cn.cynevik.calendar.android.util.AppConfig
import cn.cynevik.calendar.android.event.AndroidScheduleChangeEvent
import cn.cynevik.calendar.android.util.CalendarColorUtils

class BindAccountEditViewModel : ViewModel() {
    /**
     * Snapshot taken once at load and never reassigned, so change checks always compare against
     * the values as first loaded.
     */
    private var originalAccount: BindAccount? = null
    /**
     * A copy separate from the settings entry, so saveEdit can change it without touching the
     * stored object before the save runs.
     */
    private var editingAccount: BindAccount? = null
    private var disposable: Disposable? = null
    private val colorLiveData: MutableLiveData<Int> = MutableLiveData()
    private val syncFreqLiveData: MutableLiveData<Int> = MutableLiveData()
    /**
     * Set when the first load completes, even if no account matched. Later loadAccount calls then
     * return at once and never overwrite in-progress edits.
     */
    private var initialized = false

    /**
     * Loads account settings asynchronously
     */
    private fun loadSetting(emitter: SingleEmitter<BindAccountSetting>) {
        val setting: BindAccountSetting = AppConfig.getBindAccountSetting()
        // Skips the emit if the subscription was disposed while the settings were being read, for
        // example by onCleared.
        if (emitter.isDisposed) return
        emitter.onSuccess(setting)
    }

    /**
     * Removes CalDAV account from the system
     */
    private fun removeFromCalDav(account: BindAccount) {
        val caldavClient = WMApplication.getApp().caldavClient
        // If no CalDAV account matches this account and server, nothing is deleted on the client
        // side.
        val calAccount = caldavClient.accountManager().findAccount(account.account, account.server)
        if (calAccount != null) {
            caldavClient.deleteAccount(calAccount)
        }
    }

    /**
     * Handles successful loading of settings
     */
    private fun onSettingLoaded(
        account: String,
        server: String,
        callback: (Boolean) -> Unit,
        bindAccountSetting: BindAccountSetting
    ) {
        // Null when no entry matches. The callback then receives false and later edits and deletes
        // are ignored.
        editingAccount = findAccount(bindAccountSetting, account, server)?.copy()
        originalAccount = editingAccount?.copy()

        editingAccount?.let {
            setSyncFreq(it.syncFreq)
            setColor(it.color)
        }

        initialized = true
        callback.invoke(editingAccount != null)
    }

    /**
     * Checks if account has been modified
     */
    private fun isChanged(account: BindAccount): Boolean {
        // False when nothing was loaded. Example: an original named "A" and an account named "B"
        // gives true. The account and server fields are not compared, since they identify the
        // entry.
        return originalAccount?.let { oa ->
            oa.name != account.name ||
                    oa.color != account.color ||
                    oa.password != account.password ||
                    oa.syncFreq != account.syncFreq
        } ?: false
    }

    /**
     * Finds specific account in settings
     */
    private fun findAccount(
        bindAccountSetting: BindAccountSetting,
        account: String,
        server: String
    ): BindAccount? {
        return bindAccountSetting.bindAccounts.find { bindAccount ->
            bindAccount.account == account && bindAccount.server == server
        }
    }

    /**
     * Saves account changes
     */
    @SuppressLint("CheckResult")
    private fun saveAccount(account: BindAccount, callback: () -> Unit) {
        // The result Disposable is dropped. The error handler is empty, so if the save throws, the
        // callback is never invoked.
        Single.create<Boolean> { emitter ->
            updateAccountSetting(
                account,
                emitter
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                onAccountSaved(
                    account,
                    callback,
                    result
                )
            }, { })
    }

    /**
     * Updates account settings
     */
    private fun updateAccountSetting(account: BindAccount, emitter: SingleEmitter<Boolean>) {
        val setting = AppConfig.getBindAccountSetting()
        // The match is looked up again in a freshly fetched settings object. If it is gone, no
        // fields are copied, but the CalDAV password is still updated and the settings are still
        // saved.
        findAccount(setting, account.account, account.server)
            ?.apply {
                name = account.name
                color = account.color
                password = account.password
                syncFreq = account.syncFreq
            }
        // Pushes the possibly changed password to the CalDAV account manager, so later syncs
        // authenticate with it.
        updateCalDavAccount(account)
        setting.saveChanges()
        emitter.onSuccess(true)
    }

    /**
     * Updates CalDAV account password
     */
    private fun updateCalDavAccount(account: BindAccount) {
        WMApplication.getApp().caldavClient.let { client ->
            client.accountManager()
                .updatePassword(account.account, account.server, account.password)
        }
    }

    /**
     * Handles successful account save
     */
    private fun onAccountSaved(account: BindAccount, callback: () -> Unit, result: Boolean) {
        // Compares the saved values against the load-time snapshot. Refresh events are posted only
        // if name, color, password or sync frequency differ.
        if (isChanged(account)) {
            CalendarRefresher.post()
            AndroidScheduleChangeEvent.notifyChanged()
        }
        callback.invoke()
    }

    /**
     * Loads account if not already initialized
     */
    fun loadAccount(account: String, server: String, callback: (Boolean) -> Unit) {
        // Repeat calls after the first completed load are ignored.
        if (initialized) return

        disposable = Single.create<BindAccountSetting> { emitter ->
            loadSetting(
                emitter
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { setting ->
                onSettingLoaded(
                    account,
                    server,
                    callback,
                    setting
                )
            }
    }

    /**
     * Checks if account has been modified with new values
     */
    fun isChanged(name: String, @ColorInt color: Int, password: String, syncFreq: Int): Boolean {
        // Lets the UI test pending form values against the loaded account without changing
        // editingAccount.
        return originalAccount?.let { oa ->
            oa.name != name ||
                    oa.color != color ||
                    oa.password != password ||
                    oa.syncFreq != syncFreq
        } ?: false
    }

    /**
     * Saves changes to editing account
     */
    fun saveEdit(name: String, @ColorInt color: Int, password: String, syncFreq: Int, callback: () -> Unit) {
        // Writes the form values into the working copy first, so the later isChanged(account)
        // check in onAccountSaved sees exactly what was saved.
        editingAccount?.let {
            it.name = name
            it.color = color
            it.password = password
            it.syncFreq = syncFreq
            saveAccount(it, callback)
        }
    }

    /**
     * Deletes account and handles updates
     */
    fun deleteAccount(callback: () -> Unit) {
        // With no loaded account nothing runs and the callback is never invoked. This subscription
        // is not kept in disposable, so onCleared does not cancel it.
        editingAccount?.let { account ->
            Single.create<Boolean> { emitter ->
                deleteAccountAsync(
                    account,
                    emitter
                )
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { deleted ->
                    onAccountDeleted(
                        callback,
                        deleted
                    )
                }
        }
    }

    /**
     * Performs actual account deletion
     */
    private fun deleteAccountAsync(account: BindAccount, emitter: SingleEmitter<Boolean>) {
        // Removes the CalDAV account before the settings entry.
        removeFromCalDav(account)
        val setting = AppConfig.getBindAccountSetting()
        // editingAccount is a copy, so this removal depends on BindAccount equality rather than on
        // being the same instance.
        setting.bindAccounts.remove(account)
        setting.saveChanges()
        emitter.onSuccess(true)
    }

    /**
     * Handles successful account deletion
     */
    private fun onAccountDeleted(callback: () -> Unit, deleted: Boolean) {
        // Unlike a save, a delete always posts both refresh events.
        CalendarRefresher.post()
        AndroidScheduleChangeEvent.notifyChanged()
        callback.invoke()
    }

    fun getEditingAccount() = editingAccount

    fun getColorLiveData(): LiveData<Int> = colorLiveData

    fun setColor(@ColorInt color: Int) {
        this.colorLiveData.value = color
    }

    fun setSyncFreq(syncFreq: Int) {
        this.syncFreqLiveData.value = syncFreq
    }

    /**
     * Before a load sets a color, this returns the first palette color.
     */
    @ColorInt
    fun getColor(): Int = colorLiveData.value ?: CalendarColorUtils.colorAt(0)

    fun getSyncFreqLiveData(): LiveData<Int> = syncFreqLiveData

    /**
     * Returns 1440 until a loaded account sets the sync frequency.
     */
    fun getSyncFreq(): Int = syncFreqLiveData.value ?: 1440

    override fun onCleared() {
        // Cancels only the load subscription.
        disposable?.dispose()
    }

}
