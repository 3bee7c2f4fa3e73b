/*
 * Holds the form state for adding a bound account and saves a new account into the shared
 * bind-account settings. The name, color and sync-frequency LiveData start with defaults set in
 * init. addAccount returns a Single that does nothing until subscribed; then it builds a
 * BindAccount from its arguments plus the current sync frequency, adds it to the settings, marks
 * it visible, saves, and emits it.
 */
package cn.cynevik.calendar.android.bind.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.bind.setting.BindAccount
import cn.cynevik.calendar.android.bind.setting.BindAccountSetting
import io.reactivex.Single
import io.reactivex.SingleEmitter
import cn.cynevik.caldav.CalDavClient
import cn.cynevik.calendar.android.util.AppConfig
import cn.cynevik.calendar.android.util.CalendarColorUtils

class BindAccountAddViewModel : ViewModel() {

    val name: MutableLiveData<String> = MutableLiveData()
    val color: MutableLiveData<Int> = MutableLiveData()
    val calDavClient: CalDavClient
    private val bindAccountSetting: BindAccountSetting
    val syncFreq: MutableLiveData<Int> = MutableLiveData()

    init {
        name.value = "iCloud日历"
        color.value = CalendarColorUtils.colorAt(0)
        syncFreq.value = 30
        calDavClient = WMApplication.getApp().caldavClient
        bindAccountSetting = AppConfig.getBindAccountSetting()
    }

    fun getSyncFreqValue() : Int {
        // Falls back to 30, the same value init assigns, if syncFreq has since been set to null.
        return syncFreq.value ?: 30
    }

    fun addAccount(
        name: String,
        color: Int,
        account: String,
        password: String,
        server: String
    ): Single<BindAccount> {
        // Single.create defers the work, so nothing is saved until someone subscribes. No
        // subscribeOn is applied here, so the save runs on whatever scheduler the caller picks.
        return Single.create { emitter ->
            createAndSaveAccount(name, color, account, password, server, emitter)
        }
    }

    private fun createAndSaveAccount(
        name: String,
        color: Int,
        account: String,
        password: String,
        server: String,
        emitter: SingleEmitter<BindAccount>
    ) {
        val bindAccount = BindAccount(
            name,
            color,
            account,
            password,
            server,
            getSyncFreqValue()
        )
        bindAccountSetting.add(bindAccount)
        // New accounts are explicitly marked not hidden, so they show up as soon as the settings
        // are saved.
        bindAccountSetting.setHide(bindAccount, false)
        bindAccountSetting.saveChanges()
        emitter.onSuccess(bindAccount)
    }

    companion object
}
