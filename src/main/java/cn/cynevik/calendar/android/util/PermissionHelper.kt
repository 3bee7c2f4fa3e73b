package cn.cynevik.calendar.android.util

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Asks for one runtime permission on behalf of a fragment (the Host): explains it first when a
 * rationale is given, reports the outcome to onGranted(permission, requestCode) or
 * onDenied(permission), and, once the user has turned it down for good, offers the app's system
 * settings with requestMessage. The host forwards onRequestPermissionsResult here.
 */
class PermissionHelper<T : Fragment>(
    private val host: Host,
    private val permission: String,
    private val requestCode: Int,
    private val requestMessage: String,
    private val deniedMessage: String,
    private val rationale: Rationale?,
    private val onDenied: (String) -> Unit,
    private val onGranted: (String, Int) -> Unit
) {

    /** The fragment the permission is asked for. */
    interface Host {
        fun getHostFragment(): Fragment
    }

    /** The explanation shown before the system asks. */
    class Rationale(val title: String, val message: String)

    fun requestPermission() {
        val fragment = host.getHostFragment()
        val context = fragment.requireContext()
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            onGranted(permission, requestCode)
            return
        }
        if (rationale == null) {
            fragment.requestPermissions(arrayOf(permission), requestCode)
            return
        }
        AlertDialog.Builder(context)
            .setTitle(rationale.title)
            .setMessage(rationale.message)
            .setPositiveButton(android.R.string.ok) { _, _ -> fragment.requestPermissions(arrayOf(permission), requestCode) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onDenied(permission) }
            .setOnCancelListener { onDenied(permission) }
            .show()
    }

    fun handleRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != this.requestCode) return
        val index = permissions.indexOf(permission)
        if (index >= 0 && index < grantResults.size && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
            onGranted(permission, requestCode)
            return
        }
        val fragment = host.getHostFragment()
        Toast.makeText(fragment.requireContext(), deniedMessage, Toast.LENGTH_SHORT).show()
        onDenied(permission)
        if (index >= 0 && !fragment.shouldShowRequestPermissionRationale(permission)) {
            showSettingsDialog(fragment)
        }
    }

    /** Turned down for good: only the system settings can grant it now. */
    private fun showSettingsDialog(fragment: Fragment) {
        val context = fragment.requireContext()
        AlertDialog.Builder(context)
            .setMessage(requestMessage)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                fragment.startActivity(intent)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
