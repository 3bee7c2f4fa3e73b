/*
 * Hosts a BackupDirFragment that gets the launching intent's extras as its arguments. It also
 * offers a check of whether the backup directory still needs to be set up.
 */
package cn.cynevik.calendar.android.more.settings.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity
import cn.cynevik.calendar.android.more.settings.fragment.BackupDirFragment
import cn.cynevik.calendar.android.more.backup.SyncClient
import cn.cynevik.calendar.android.more.settings.AppSettings

class BackupDirActivity : BaseFragmentContainerActivity<BackupDirFragment>() {

    override fun createFragment(intent: Intent?): BackupDirFragment {
        val fragment = BackupDirFragment()
        // A null intent leaves the fragment with null arguments.
        fragment.arguments = intent?.extras
        return fragment
    }

    companion object {

        @JvmStatic
        fun needsBackupDirSetup(context: Context): Boolean {
            return check(context)
        }

        fun check(context: Context): Boolean {
            val settings = AppSettings(context)
            // All three must hold: the device runs Android 11 (API R) or newer, the setting marks
            // setup as required, and SyncClient reports no access. The && chain stops at the first
            // false.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    && settings.isDirSetupRequired()
                    && !SyncClient.isAccessGranted(context)
        }
    }
}
