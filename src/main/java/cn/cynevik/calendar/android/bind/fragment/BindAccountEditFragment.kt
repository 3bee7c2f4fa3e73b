/*
 * Lets the user edit a bound calendar account (name, color, password, sync frequency) or delete
 * it, backed by an activity-scoped BindAccountEditViewModel. After the views are found,
 * loadAccount asks the view model to load the account named in the arguments; only on success are
 * the fields filled and the view model's color and frequency LiveData observed. Color picks and
 * frequency results from SyncFreqSelectorActivity go into the view model, and saving, discarding
 * and deleting each end by finishing the host activity.
 */
package cn.cynevik.calendar.android.bind.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.bind.activity.SyncFreqSelectorActivity
import cn.cynevik.calendar.android.bind.setting.BindAccount
import cn.cynevik.calendar.android.bind.viewmodel.BindAccountEditViewModel
import cn.cynevik.calendar.android.calendar.adapter.SyncFreqSelectorAdapter
import cn.cynevik.calendar.android.calendar.view.ColorSelectorView
import cn.cynevik.calendar.android.schedule.view.RoundedColorView
import cn.cynevik.calendar.android.view.MCAlertDialog
import cn.cynevik.calendar.android.util.CalendarColorUtils
import cn.cynevik.calendar.android.util.ToastUtils

class BindAccountEditFragment : BaseFragment() {

    /**
     * Shared by every color-selector toggle; its duration is set once in onCreate, before any
     * toggle can run.
     */
    private val transition: AutoTransition = AutoTransition()

    private lateinit var etCalendarName: EditText
    private lateinit var colorView: RoundedColorView
    private lateinit var colorViewWrapper: View
    private lateinit var colorDivider: View
    private lateinit var colorSelectorView: ColorSelectorView
    private lateinit var etAccount: EditText
    private lateinit var etPassword: EditText
    private lateinit var itemSyncFreq: View
    private lateinit var tvSyncFreq: TextView
    private lateinit var tvDelete: TextView
    private lateinit var transitionRoot: ViewGroup

    /**
     * Taken from the activity, so it is shared with that activity; it is assigned in loadAccount,
     * which must run before any listener or back handler reads it.
     */
    private lateinit var mViewModel: BindAccountEditViewModel

    override fun getLayoutId(): Int {
        return R.layout.fragment_bind_account_edit
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        etCalendarName = findViewByIdNoNull(R.id.et_calendar_name)
        colorView = findViewByIdNoNull(R.id.color_view)
        colorViewWrapper = findViewByIdNoNull(R.id.color_view_wrapper)
        colorDivider = findViewByIdNoNull(R.id.color_divider)
        colorSelectorView = findViewByIdNoNull(R.id.color_selector_view)
        etAccount = findViewByIdNoNull(R.id.et_account)
        etPassword = findViewByIdNoNull(R.id.et_password)
        itemSyncFreq = findViewByIdNoNull(R.id.item_sync_freq)
        tvSyncFreq = findViewByIdNoNull(R.id.tv_sync_freq)
        transitionRoot = findViewByIdNoNull(R.id.transition_root)
        tvDelete = findViewByIdNoNull(R.id.tv_delete)
        setTitle("编辑iCloud日历")

        loadAccount()
        bindListeners()
    }

    /**
     * Trims both fields before checking them, so input made only of spaces counts as empty. If the
     * view model reports no change, the activity finishes without saving; otherwise it finishes
     * only once saveEdit calls back.
     */
    override fun onRightClick(view: View) {
        val name = etCalendarName.text?.toString()?.trim()
        val password = etPassword.text?.toString()?.trim()

        if (name.isNullOrEmpty()) {
            ToastUtils.show(context, "请输入日历名称")
            return
        }
        if (password.isNullOrEmpty()) {
            ToastUtils.show(context, "请输入App专用密码")
            return
        }

        // Color and frequency come from the view model, not from the views, since the color
        // callback and onActivityResult write them there.
        val color = mViewModel.getColor()
        val freq = mViewModel.getSyncFreq()
        if (!mViewModel.isChanged(name, color, password, freq)) {
            activity?.finish()
            return
        }

        mViewModel.saveEdit(name, color, password, freq) {
            activity?.finish()
        }
    }

    private fun bindListeners() {
        itemSyncFreq.setOnClickListener {
            val options = buildSyncFreqOptions()
            // indexOfFirst gives -1 when the current frequency is not one of the listed options,
            // e.g. 45 minutes.
            val selectedIndex = options.indexOfFirst { it.kind == mViewModel.getSyncFreq() }
            // Request code 1 is the case that onActivityResult handles.
            SyncFreqSelectorActivity.startForResult(this, 1, options, selectedIndex)
        }
        colorViewWrapper.setOnClickListener {
            // This must come before the visibility changes so that they are animated with the
            // shared transition.
            TransitionManager.beginDelayedTransition(transitionRoot, transition)
            if (colorSelectorView.visibility == View.GONE) {
                showColorSelector()
            } else {
                hideColorSelector()
            }
        }
        colorSelectorView.setCallback { _, colorInt, _ ->
            mViewModel.setColor(colorInt)
        }
        tvDelete.setOnClickListener {
            showDeleteConfirm()
        }
    }

    private fun hideColorSelector() {
        colorDivider.visibility = View.GONE
        colorSelectorView.visibility = View.GONE
    }

    private fun showColorSelector() {
        colorDivider.visibility = View.VISIBLE
        colorSelectorView.visibility = View.VISIBLE
    }

    private fun loadAccount() {
        // Set before the arguments check, so the view model exists even when there are no
        // arguments and nothing is loaded.
        mViewModel = getActivityViewModel(BindAccountEditViewModel::class.java)
        val arguments = arguments ?: return
        // A missing key gives an empty string rather than null.
        val account = arguments.getString("account", "")
        val server = arguments.getString("server", "")
        mViewModel.loadAccount(account, server) { success ->
            if (success) {
                // Observation starts only after a successful load, so LiveData updates never reach
                // views that applyAccount has not filled yet.
                applyAccount(mViewModel.getEditingAccount()!!)
                observeViewModel()
            } else {
                showAccountNotFoundDialog()
            }
        }
    }

    private fun observeViewModel() {
        mViewModel.getSyncFreqLiveData().observe(this) { minute ->
            if (minute == null) return@observe
            setSyncFreqText(minute)
        }
        mViewModel.getColorLiveData().observe(this) { color ->
            if (color == null) return@observe
            colorView.setBackgroundColor(color)
        }
    }

    private fun applyAccount(account: BindAccount) {
        etCalendarName.setText(account.name)
        colorView.setBackgroundColor(account.color)
        // Maps the stored color int to the selector's color type so the selector highlights the
        // account's current color.
        colorSelectorView.setSelectedColorType(CalendarColorUtils.toColorType(account.color))
        etAccount.setText(account.account)
        etPassword.setText(account.password)
        setSyncFreqText(account.syncFreq)
    }

    /**
     * Unlike onRightClick, this compares the untrimmed text and reads the color from the selector
     * view, while the frequency still comes from the view model.
     */
    private fun hasChanges(): Boolean {
        val name = etCalendarName.text?.toString() ?: ""
        val color = colorSelectorView.getSelectedColor()
        val password = etPassword.text?.toString() ?: ""
        val freq = mViewModel.getSyncFreq()
        return mViewModel.isChanged(name, color, password, freq)
    }

    /**
     * Returning true consumes the back press while the discard dialog is shown.
     */
    override fun handleBackPressed(): Boolean {
        if (hasChanges()) {
            showDiscardConfirm()
            return true
        }
        return super.handleBackPressed()
    }

    override fun onBackClick() {
        if (hasChanges()) {
            showDiscardConfirm()
            return
        }
        super.onBackClick()
    }

    @SuppressLint("SetTextI18n")
    private fun setSyncFreqText(minute: Int) {
        // Always shows the minute count, e.g. 120 gives the 120-minute label with no conversion to
        // hours.
        tvSyncFreq.text = "${minute}分钟"
    }

    /**
     * Without an account there is nothing to edit, so the dialog cannot be cancelled and its only
     * button finishes the activity.
     */
    private fun showAccountNotFoundDialog() {
        val activity = activity ?: return
        MCAlertDialog.create(activity)
            .setMessageText("账号未找到！")
            .setSingleButton(true)
            .setPositiveTextColorRes(R.color.dialog_button_normal)
            .setPositiveButton("关闭") { dialog, _ ->
                dialog.dismiss()
                activity.finish()
            }.apply {
                setCancelable(false)
                setCanceledOnTouchOutside(false)
            }.show()
    }

    private fun showDeleteConfirm() {
        val context = requireContext()
        MCAlertDialog.create(context)
            .setMessageText("是否删除账号？")
            .setPositiveTextColorRes(R.color.dialog_button_warning)
            .setPositiveButton("确定") { dialog, _ ->
                mViewModel.deleteAccount {
                    dialog.dismiss()
                    activity?.finish()
                }
            }.show()
    }

    private fun showDiscardConfirm() {
        val context = requireContext()
        MCAlertDialog.create(context)
            .setMessageText("是否放弃修改？")
            .setPositiveTextColorRes(R.color.dialog_button_warning)
            .setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                activity?.finish()
            }.show()
    }

    /**
     * The kind values are minutes; index 0 is 2 and index 6 is 120, which is the order the
     * selector's selectedIndex refers to.
     */
    private fun buildSyncFreqOptions(): List<SyncFreqSelectorAdapter.FreqItem> {
        return listOf(
            SyncFreqSelectorAdapter.FreqItem("2分钟", 2, "耗电量较高"),
            SyncFreqSelectorAdapter.FreqItem("5分钟", 5),
            SyncFreqSelectorAdapter.FreqItem("10分钟", 10),
            SyncFreqSelectorAdapter.FreqItem("15分钟", 15),
            SyncFreqSelectorAdapter.FreqItem("30分钟", 30, "推荐"),
            SyncFreqSelectorAdapter.FreqItem("60分钟", 60),
            SyncFreqSelectorAdapter.FreqItem("120分钟", 120)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 180 ms for every show or hide of the color selector.
        transition.duration = 180
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            1 -> {
                // getResultMinute gets 30 as its second argument, the same minute value as the
                // option marked in buildSyncFreqOptions.
                val minute = SyncFreqSelectorActivity.getResultMinute(data, 30)
                mViewModel.setSyncFreq(minute)
            }
        }
    }

    companion object
}
