/*
 * Shows the current backup directory and lets the user choose a new folder through the system
 * document-tree picker, or reset to the default on Android 10 and below. State lives in an
 * activity-scoped BackupDirViewModel. The fragment passes it the pending auto-backup flag from its
 * arguments and forwards the picked tree Uri or a reset request. It then renders the directory
 * text and availability that the view model publishes. Observers are attached per view lifecycle,
 * so a recreated view gets fresh subscriptions while the fragment instance and its picker
 * registration stay the same.
 */
package cn.cynevik.calendar.android.more.settings.fragment

import android.content.DialogInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.LifecycleOwner
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.more.settings.viewmodel.BackupDirViewModel
import cn.cynevik.calendar.android.view.MCAlertDialog
import cn.cynevik.calendar.android.util.ToastUtils

class BackupDirFragment : BaseFragment() {

    private lateinit var pickDirLauncher: ActivityResultLauncher<Uri?>
    private lateinit var viewModel: BackupDirViewModel

    private lateinit var titleView: TextView
    private lateinit var backupDirView: TextView
    private lateinit var restoreDefaultView: TextView
    private lateinit var pickDirView: TextView

    override fun getLayoutId(): Int = R.layout.fragment_backup_dir

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so any fragment that asks the same activity for this view model
        // gets this instance and its pending flag.
        viewModel = getActivityViewModel(BackupDirViewModel::class.java)
        viewModel.setPendingEnable(arguments?.getBoolean("enable_auto_backup", false) ?: false)
        // Observing the view-lifecycle owner ties each subscription to the current view, so a
        // destroyed and recreated view leaves no stale observers. LiveData only delivers once that
        // owner is started, which is after onViewCreated has bound the lateinit views.
        viewLifecycleOwnerLiveData.observe(this) { viewOwner ->
            if (viewOwner != null) {
                observeViewModel(viewOwner)
            }
        }
        // Result launchers must be registered before the fragment is started, so this happens here
        // rather than in the click handler. A null Uri arrives when the picker is dismissed
        // without a choice.
        pickDirLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
            onDirPicked(uri)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("备份目录")
        titleView = findViewByIdNoNull(R.id.tv_title_backup_dir) as TextView
        backupDirView = findViewByIdNoNull(R.id.tv_backup_dir) as TextView
        restoreDefaultView = findViewByIdNoNull(R.id.tv_restore_default) as TextView
        pickDirView = findViewByIdNoNull(R.id.tv_pick_dir) as TextView
        // From Android 11 the restore-default option is hidden, and updateTitles only acts from
        // that level up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            restoreDefaultView.visibility = View.GONE
        }
        bindClickListeners()
    }

    private fun bindClickListeners() {
        restoreDefaultView.setOnClickListener { onRestoreDefaultClick(it) }
        pickDirView.setOnClickListener { onPickDirClick(it) }
    }

    private fun observeViewModel(viewOwner: LifecycleOwner) {
        viewModel.getBackupDir().observe(viewOwner) { dir -> updateBackupDirText(dir) }
        viewModel.getCanAccessBackupDir().observe(viewOwner) { canAccess -> updateTitles(canAccess) }
    }

    private fun updateTitles(canAccess: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        if (canAccess) {
            titleView.text = "备份目录"
            pickDirView.text = "更换目录"
        } else {
            titleView.text = "备份目录（备份目录不可用）"
            pickDirView.text = "设置备份目录"
        }
    }

    private fun onRestoreDefaultClick(@Suppress("UNUSED_PARAMETER") v: View) {
        showRestoreDefaultDialog()
    }

    private fun onPickDirClick(@Suppress("UNUSED_PARAMETER") v: View) {
        // The null input opens the picker without a suggested starting folder.
        pickDirLauncher.launch(null)
    }

    private fun updateBackupDirText(dir: String?) {
        backupDirView.text = dir
    }

    private fun onDirPicked(uri: Uri?) {
        if (uri == null) return
        viewModel.onDirPicked(requireContext(), uri)
    }

    private fun showRestoreDefaultDialog() {
        MCAlertDialog.create(requireContext())
            .setTitleText("恢复默认")
            .setMessageText("是否恢复默认目录？")
            .setGravity(Gravity.CENTER)
            .setPositiveButton("确定") { dialogInterface, which ->
                onRestoreDefaultConfirmed(dialogInterface, which)
            }
            .show()
    }

    private fun onRestoreDefaultConfirmed(dialogInterface: DialogInterface, @Suppress("UNUSED_PARAMETER") which: Int) {
        dialogInterface.dismiss()
        viewModel.resetBackupDir()
        ToastUtils.show(requireContext(), "已恢复默认目录")
    }

    companion object
}
