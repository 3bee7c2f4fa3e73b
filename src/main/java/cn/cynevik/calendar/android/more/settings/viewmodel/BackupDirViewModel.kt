/*
 * Backs a backup-directory screen: it exposes the directory text as LiveData and derives from it
 * whether the backup directory can be accessed. Picking a directory keeps read and write access to
 * the URI, stores it and refreshes the text. It turns on auto backup only if
 * setPendingEnable(true) was called earlier, then clears the need-reset flag and schedules the
 * calendar worker.
 */
package cn.cynevik.calendar.android.more.settings.viewmodel

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import cn.cynevik.assistant.android.main.WMApplication

import cn.cynevik.calendar.android.more.backup.SyncClient

import cn.cynevik.calendar.android.more.settings.AppSettings

import cn.cynevik.calendar.android.calendar.service.CalendarWorkerHelper

class BackupDirViewModel : ViewModel() {

    private var pendingEnable = false
    private val backupDir = MutableLiveData<String>("")
    private val backupSettings = AppSettings(WMApplication.getApp())

    init {
        refreshDirText()
    }

    private fun refreshDirText() {
        // On Android 11+ a directory has to be picked before it can be shown
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && backupSettings.getBackupDirMode() == 0) {
            backupDir.value = "请设置备份目录"
        } else {
            // Otherwise the stored URI string is parsed and shown as a display path.
            backupDir.value = SyncClient.getDisplayPath(Uri.parse(backupSettings.getBackupDirUri()))
        }
    }


    fun resetBackupDir() {
        backupSettings.clearBackupDir()
        refreshDirText()
    }

    fun onDirPicked(context: Context, uri: Uri) {
        // A persisted grant keeps access to the picked directory across app and device restarts,
        // so later backups can still reach it.
        context.contentResolver.takePersistableUriPermission(
            uri,
            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    or Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
        backupSettings.setBackupDirUri(uri)
        refreshDirText()
        // pendingEnable must be set before the picker result arrives; otherwise auto backup stays
        // as it was.
        if (this.pendingEnable) {
            backupSettings.setAutoBackup(true)
        }
        backupSettings.setNeedResetBackupDir(false)
        // Runs last, after the URI and flags are written.
        CalendarWorkerHelper.schedule()
    }

    private fun canWriteBackupDir(dir: String?): Boolean {
        return SyncClient.canAccessBackupDir(WMApplication.getApp())
    }

    fun getBackupDir(): LiveData<String> {
        return backupDir
    }

    fun getCanAccessBackupDir(): LiveData<Boolean> {
        // Re-evaluated each time the directory text changes, for example after onDirPicked or
        // resetBackupDir.
        return Transformations.map(backupDir) {
            canWriteBackupDir(it)
        }
    }

    fun setPendingEnable(enable: Boolean) {
        this.pendingEnable = enable
    }

}
