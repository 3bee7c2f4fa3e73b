/*
 * Lets the user turn a daily reminder on or off and manage a horizontal list of reminder times,
 * all held by an EveryDayNotificationViewModel. The view model is fetched in onCreate, and its
 * enabled flag and reminder list are observed once a view lifecycle owner exists, so the switch
 * and the adapter are refreshed from LiveData. Switch changes, add and remove clicks and picked
 * times all go back to the view model. Turning the switch on with no reminders opens a time picker
 * first, and closing that picker without a chosen time turns the switch off again.
 */
package cn.cynevik.calendar.android.more.settings.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.more.settings.adapter.TimePointAdapter
import cn.cynevik.calendar.android.more.settings.viewmodel.EveryDayNotificationViewModel
import com.kyleduo.switchbutton.SwitchButton
import cn.cynevik.calendar.android.util.ToastUtils
import cn.cynevik.calendar.android.notice.helper.ReminderListHelper
import com.bigkoo.pickerview.TimePickerView
import java.util.Calendar

class EveryDayNoticeSettingFragment : BaseFragment() {
    
    /**
     * Assigned in onCreate, before any listener or observer below can use it.
     */
    private lateinit var viewModel: EveryDayNotificationViewModel
    private lateinit var enableSwitch: SwitchButton
    private lateinit var timePointList: RecyclerView
    private lateinit var timePointAdapter: TimePointAdapter

    override fun getLayoutId(): Int = R.layout.fragment_every_day_notice_setting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = getActivityViewModel(EveryDayNotificationViewModel::class.java)
        
        // Observers are registered per view lifecycle, so a recreated view gets fresh observers
        // and the old ones stop with the destroyed view; the null emission that comes when the
        // view is destroyed is skipped.
        viewLifecycleOwnerLiveData.observe(this) { lifecycleOwner ->
            if (lifecycleOwner != null) {
                observeViewModel(lifecycleOwner)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        setTitle("每日提醒")
        
        enableSwitch = findViewByIdNoNull(R.id.switch_enable_every_day_notification)
        timePointList = findViewByIdNoNull(R.id.rv_time_point_list)
        
        setupTimePointList()
        setupSwitchListener()
    }

    private fun setupSwitchListener() {
        // Switching on while the reminder list is empty does not call setEnabled here; the picker
        // is shown instead, and the switch is later reverted or kept based on what the picker
        // yields.
        enableSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && viewModel.hasNoReminders()) {
                showTimePicker()
            } else {
                viewModel.setEnabled(isChecked)
            }
        }
    }

    private fun setupTimePointList() {
        timePointAdapter = TimePointAdapter()
        // The adapter position is passed straight to the view model as the reminder index, which
        // holds because the time points at 83 are mapped in the same order as getReminders.
        timePointAdapter.onRemoveClickListener = TimePointAdapter.OnTimePointClickListener { position ->
            viewModel.removeReminder(position)
        }
        timePointAdapter.onAddClickListener = TimePointAdapter.OnAddClickListener {
            showTimePicker()
        }
        
        val layoutManager = LinearLayoutManager(requireContext())
        layoutManager.orientation = RecyclerView.HORIZONTAL
        timePointList.layoutManager = layoutManager
        timePointList.adapter = timePointAdapter
    }

    private fun observeViewModel(lifecycleOwner: LifecycleOwner) {
        viewModel.getEnabled().observe(lifecycleOwner) { enabled ->
            enabled?.let { enableSwitch.isChecked = it }
        }
        
        viewModel.getReminders().observe(lifecycleOwner) { reminders ->
            reminders?.let {
                // Only the hour and minute of each reminder's duration are kept, so a reminder at
                // 08:30 becomes TimePoint(8, 30).
                val timePoints = it.map { reminder ->
                    val duration = ReminderListHelper.toDuration(reminder)
                    TimePointAdapter.TimePoint(duration.hour, duration.minute)
                }
                timePointAdapter.setTimePoints(timePoints)
            }
        }
    }

    private fun showTimePicker() {
        // Stays true unless a time is picked, so dismissing the picker can turn the switch back off
        var shouldDisableSwitch = true
        // The callback runs only when a time is confirmed, and clears the flag before anything
        // else. The picked Date is read through a Calendar in the device time zone to get a
        // 24-hour hour and minute. The type flags show only the hour and minute columns.
        val pickerBuilder = TimePickerView.Builder(activity) { date, v, clickStatus ->
            shouldDisableSwitch = false
            
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = date.time
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val minute = calendar.get(Calendar.MINUTE)
            
            // A time that already exists is refused with a toast and nothing is added.
            if (viewModel.hasReminderAt(hour, minute)) {
                ToastUtils.show(requireContext(), "提醒时间已存在")
            } else {
                viewModel.addReminder(hour, minute)
            }
        }.setDate(Calendar.getInstance())
            .setType(booleanArrayOf(false, false, false, true, true, false))
            .setContentSize(12)
            .setCancelText(getString(R.string.cancel))
            .setSubmitText(getString(R.string.confirm))
            .setTitleText("选择时间")
            .isCyclic(true)
            .setOutSideCancelable(false)
            .isCenterLabel(false)
            .isDialog(true)
        
        // Outside taps cannot cancel the picker, so it closes through cancel or confirm. On close,
        // if no time was confirmed and the list is still empty, the switch goes back off.
        pickerBuilder.build()
            .setOnDismissListener { dismissingDialogInterface ->
                if (shouldDisableSwitch && viewModel.hasNoReminders()) {
                    enableSwitch.isChecked = false
                }
            }
            .show()
    }
}
