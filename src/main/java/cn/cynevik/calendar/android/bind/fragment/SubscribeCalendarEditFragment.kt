/*
 * Edits an existing subscribed .ics calendar held in an activity-scoped view model. The "url"
 * argument loads the calendar; only when it is found does the form get filled and the observers
 * attached, so later frequency and colour changes in the view model update the labels. Sync
 * frequency is picked in a separate activity that returns minutes, and colour comes from an inline
 * selector that expands with a short transition. The back and save paths compare the form with the
 * loaded record through hasChanges, then ask before discarding edits, finish directly when nothing
 * changed, or save and then finish.
 */
package cn.cynevik.calendar.android.bind.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.bind.activity.SyncFreqSelectorActivity
import cn.cynevik.calendar.android.bind.setting.SubscribeCalendar
import cn.cynevik.calendar.android.bind.viewmodel.SubscribeCalendarEditViewModel
import cn.cynevik.calendar.android.calendar.adapter.SyncFreqSelectorAdapter
import cn.cynevik.calendar.android.calendar.view.ColorSelectorView
import cn.cynevik.calendar.android.schedule.view.RoundedColorView
import cn.cynevik.calendar.android.view.MCAlertDialog
import cn.cynevik.calendar.android.util.CalendarColorUtils
import cn.cynevik.calendar.android.util.ToastUtils

class SubscribeCalendarEditFragment : BaseFragment() {

    private lateinit var calendarNameEdit: EditText
    private lateinit var colorView: RoundedColorView
    private lateinit var colorViewWrapper: View
    private lateinit var colorDivider: View
    private lateinit var colorSelectorView: ColorSelectorView
    private lateinit var urlEdit: EditText
    private lateinit var syncFreqItem: View
    private lateinit var syncFreqText: TextView
    private lateinit var deleteButton: TextView
    private lateinit var transitionRoot: ViewGroup
    private lateinit var viewModel: SubscribeCalendarEditViewModel
    override fun getLayoutId(): Int = R.layout.fragment_subscribe_calendar_edit
    /**
     * Shared by every expand and collapse of the colour selector; its duration is set once in
     * onCreate, before any click can use it.
     */
    private val transition = AutoTransition()

    /**
     * Each kind is a frequency in minutes, with -1 meaning no sync; for example 2880 is 48 × 60.
     * The list order is the order shown in the selector and sets the position passed to it.
     */
    private val syncFreqOptions = listOf(
        SyncFreqSelectorAdapter.FreqItem("从不", -1),
        SyncFreqSelectorAdapter.FreqItem("12小时", 720),
        SyncFreqSelectorAdapter.FreqItem("24小时", 1440, "推荐"),
        SyncFreqSelectorAdapter.FreqItem("48小时", 2880),
        SyncFreqSelectorAdapter.FreqItem("72小时", 4320),
        SyncFreqSelectorAdapter.FreqItem("128小时", 7680),
        SyncFreqSelectorAdapter.FreqItem("一周", 10080),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        transition.duration = 180L
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("编辑.ics日历")
        // Views must be bound before initViewModel, because its load callback can call
        // bindCalendar, which writes into them.
        calendarNameEdit = findViewByIdNoNull(R.id.et_calendar_name) as EditText
        colorView = findViewByIdNoNull(R.id.color_view) as RoundedColorView
        colorViewWrapper = findViewByIdNoNull(R.id.color_view_wrapper)
        colorDivider = findViewByIdNoNull(R.id.color_divider)
        colorSelectorView = findViewByIdNoNull(R.id.color_selector_view) as ColorSelectorView
        urlEdit = findViewByIdNoNull(R.id.et_url) as EditText
        syncFreqItem = findViewByIdNoNull(R.id.item_sync_freq)
        syncFreqText = findViewByIdNoNull(R.id.tv_sync_freq) as TextView
        transitionRoot = findViewByIdNoNull(R.id.transition_root) as ViewGroup
        deleteButton = findViewByIdNoNull(R.id.tv_delete) as TextView
        initViewModel()
        bindListeners()
    }

    private fun bindListeners() {
        syncFreqItem.setOnClickListener {
            val currentFreq = viewModel.getSyncFreq()
            // A saved frequency that matches no option gives -1, so no row is preselected.
            val position = syncFreqOptions.indexOfFirst { it.kind == currentFreq }
            // request code 1 is handled in onActivityResult
            SyncFreqSelectorActivity.startForResult(this, 1, syncFreqOptions, position)
        }
        colorViewWrapper.setOnClickListener {
            // Started before the visibility change so that the divider and selector appearing or
            // vanishing is animated with the 180 ms transition.
            TransitionManager.beginDelayedTransition(transitionRoot, transition)
            if (colorSelectorView.visibility == View.GONE) {
                showColorSelector()
            } else {
                hideColorSelector()
            }
        }
        // Only the view model is updated here; colorView is repainted by the colour observer
        // attached in observeViewModel.
        colorSelectorView.setCallback { _, color, _ ->
            viewModel.setColor(color)
        }
        deleteButton.setOnClickListener {
            showDeleteConfirm()
        }
    }

    /**
     * Looks the label up by minutes, e.g. 4320 gives the 72-hour title. Any unmatched value falls
     * back to the same label as the -1 option.
     */
    private fun getSyncFreqLabel(minute: Int): String {
        return syncFreqOptions.find { it.kind == minute }?.title ?: "从不"
    }

    private fun hideColorSelector() {
        colorDivider.visibility = View.GONE
        colorSelectorView.visibility = View.GONE
    }

    private fun showColorSelector() {
        colorDivider.visibility = View.VISIBLE
        colorSelectorView.visibility = View.VISIBLE
    }

    private fun initViewModel() {
        viewModel = getActivityViewModel(SubscribeCalendarEditViewModel::class.java)
        // With no arguments nothing is loaded, so the form stays empty and no observers are
        // attached.
        arguments?.let {
            // A missing "url" key is passed on as an empty string instead of null.
            viewModel.loadCalendar(it.getString("url", "")) { found ->
                if (found) {
                    // The non-null assertion relies on a found result meaning the view model now
                    // holds the editing calendar.
                    bindCalendar(viewModel.getEditingCalendar()!!)
                    // Observers are attached only after bindCalendar, so their updates build on
                    // the loaded values.
                    observeViewModel()
                } else {
                    showNotFoundDialog()
                }
            }
        }
    }

    private fun bindCalendar(calendar: SubscribeCalendar) {
        calendarNameEdit.setText(calendar.name)
        urlEdit.setText(calendar.url)
        colorView.setBackgroundColor(calendar.color)
        // The selector is set from a colour type derived from the stored colour, so the matching
        // swatch is highlighted.
        colorSelectorView.setSelectedColorType(CalendarColorUtils.getColorType(calendar.color))
        syncFreqText.text = getSyncFreqLabel(calendar.syncFreq)
    }

    private fun hasUnsavedChanges(): Boolean {
        val name = calendarNameEdit.text?.toString().orEmpty()
        // The frequency comes from the view model, because the form only shows it as a label.
        return viewModel.hasChanges(name, colorSelectorView.getSelectedColor(), viewModel.getSyncFreq())
    }

    private fun observeViewModel() {
        // Tied to the fragment's lifecycle; null emissions are ignored and leave the label
        // unchanged.
        viewModel.getSyncFreqLiveData().observe(this) {
            it?.let { freq -> syncFreqText.text = getSyncFreqLabel(freq) }
        }
        viewModel.getColorLiveData().observe(this) {
            it?.let { color -> colorView.setBackgroundColor(color) }
        }
    }

    private fun showNotFoundDialog() {
        // With no host activity, no dialog is shown.
        val activity = activity ?: return
        MCAlertDialog.create(activity)
            .setMessageText("日历未找到！")
            .setSingleButton(true)
            .setPositiveTextColorRes(R.color.dialog_button_normal)
            .setPositiveButton("关闭") { dialog, _ ->
                dialog.dismiss()
                activity.finish()
            }
            .apply {
                // Cannot be dismissed by back or an outside touch, so the button, which finishes
                // the host, is the only way out.
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                show()
            }
    }

    private fun showDeleteConfirm() {
        MCAlertDialog.create(requireContext())
            .setMessageText("是否删除日历？")
            .setPositiveTextColorRes(R.color.dialog_button_warning)
            .setPositiveButton("确定") { dialog, _ ->
                viewModel.deleteCalendar {
                    dialog.dismiss()
                    activity?.finish()
                }
            }
            .show()
    }

    private fun showDiscardConfirm() {
        MCAlertDialog.create(requireContext())
            .setMessageText("是否放弃修改？")
            .setPositiveTextColorRes(R.color.dialog_button_warning)
            .setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                activity?.finish()
            }
            .show()
    }

    override fun handleBackPressed(): Boolean {
        // Returning true consumes the back press while the discard dialog is showing; with no
        // changes, the base handling runs.
        if (hasUnsavedChanges()) {
            showDiscardConfirm()
            return true
        }
        return super.handleBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // Falls back to 1440 minutes, the 24-hour option, when the result carries no minute
            // value.
            viewModel.setSyncFreq(SyncFreqSelectorActivity.getResultMinute(data, 1440))
        }
    }

    override fun onBackClick() {
        if (hasUnsavedChanges()) {
            showDiscardConfirm()
        } else {
            super.onBackClick()
        }
    }

    override fun onRightClick(view: View) {
        // Name and URL are trimmed first, so input made only of spaces counts as empty and stops
        // the save with a toast.
        val name = calendarNameEdit.text?.toString()?.trim().orEmpty()
        val url = urlEdit.text?.toString()?.trim().orEmpty()
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(context, "请输入日历名称")
            return
        }
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(context, "请输入订阅地址")
            return
        }
        val selectedColor = viewModel.getColor()
        val selectedFreq = viewModel.getSyncFreq()
        // When nothing differs from the loaded calendar, the screen closes without calling
        // saveEdit.
        if (!viewModel.hasChanges(name, selectedColor, selectedFreq)) {
            activity?.finish()
        } else {
            viewModel.saveEdit(name, selectedColor, selectedFreq) {
                activity?.finish()
            }
        }
    }

    companion object
}
