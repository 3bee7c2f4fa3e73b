/*
 * Runs the auto-backup step of the first-run guide: a switch turns automatic backup on or off, and
 * a finish button marks first run complete and moves on to the splash screen. Turning the switch
 * on does not write the setting directly. It asks PermissionHelper for write-storage permission,
 * and only the granted callback stores true. The denied callback flips the switch back silently
 * and stores false. Permission results reach the helper through onRequestPermissionsResult, which
 * must keep forwarding them for either callback to fire.
 */
package cn.cynevik.calendar.android.more.settings.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.ad.SplashActivity
import cn.cynevik.calendar.android.base.BaseFragment
import com.kyleduo.switchbutton.SwitchButton
import cn.cynevik.calendar.android.util.PermissionHelper
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.more.settings.AppSettings

class BackupGuideFragment : BaseFragment(), PermissionHelper.Host {

    private lateinit var rootLayout: ViewGroup
    private lateinit var enableBackupSwitch: SwitchButton
    private lateinit var finishButton: TextView

    private lateinit var prefs: AppSettings
    private lateinit var storagePermissionHelper: PermissionHelper<Fragment>

    override fun getLayoutId(): Int = R.layout.fragment_backup_guide

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = AppSettings(requireContext())
        initPermissionHelper()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootLayout = findViewByIdNoNull(R.id.root_layout) as ViewGroup
        enableBackupSwitch = findViewByIdNoNull(R.id.sw_enable_backup) as SwitchButton
        finishButton = findViewByIdNoNull(R.id.tv_finish) as TextView
        initState()
        bindListeners()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        storagePermissionHelper.handleRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun initState() {
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout.rootView) { _, insets ->
            applyStatusBarInset(insets)
        }
        // Reflects the stored value without firing a change listener; listeners are bound only
        // afterwards in bindListeners.
        enableBackupSwitch.setCheckedImmediatelyNoEvent(prefs.isAutoBackupEnabled)
    }

    private fun bindListeners() {
        enableBackupSwitch.setOnCheckedChangeListener { _, isChecked ->
            onEnableBackupChanged(isChecked)
        }
        finishButton.setOnClickListener { finishGuide() }
    }

    private fun initPermissionHelper() {
        // Request code 1 tags this request when results are forwarded. No rationale object is
        // passed here, and the two lambdas route denial and grant back into this fragment.
        storagePermissionHelper = PermissionHelper(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, 1,
            "开启\"自动备份\"功能需要存储器权限，是否授予\"最美日历\"存储器权限？",
            "无存储器权限", null,
            { permission -> onPermissionDenied(permission) },
            { permission, requestCode -> onPermissionGranted(permission, requestCode) })
    }

    override  fun getHostFragment(): Fragment = this

    private fun onEnableBackupChanged(isChecked: Boolean) {
        if (isChecked) {
            storagePermissionHelper.requestPermission()
        } else {
            prefs.isAutoBackupEnabled= false
        }
    }

    private fun onPermissionDenied(
        @Suppress("UNUSED_PARAMETER") permission: String
    ) {
        // The silent reset keeps unchecking the switch here from running onEnableBackupChanged a
        // second time.
        enableBackupSwitch.setCheckedImmediatelyNoEvent(false)
        prefs.isAutoBackupEnabled= false
    }

    private fun onPermissionGranted(
        @Suppress("UNUSED_PARAMETER") permission: String,
        @Suppress("UNUSED_PARAMETER") requestCode: Int
    ) {
        prefs.isAutoBackupEnabled= true
    }

    private fun finishGuide() {
        // Marks first run as done and reports RESULT_OK to the activity's caller. It then opens
        // SplashActivity with show_ad_splash set and finishes this activity, so Back does not
        // return to the guide.
        AppSettings(activity).setFirstRun(false)
        requireActivity().setResult(Activity.RESULT_OK)
        val intent = Intent(requireContext(), SplashActivity::class.java)
        intent.putExtra("show_ad_splash", true)
        startActivity(intent)
        requireActivity().finish()
    }

    private fun applyStatusBarInset(insets: WindowInsetsCompat): WindowInsetsCompat {
        // Only the status-bar top inset is applied, as top spacing on the root layout. Returning
        // the insets unconsumed lets child views still receive them.
        val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        ActivityUtils.applyTopInset(rootLayout, top)
        return insets
    }
}
