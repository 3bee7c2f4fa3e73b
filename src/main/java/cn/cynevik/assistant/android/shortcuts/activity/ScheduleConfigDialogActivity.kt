/*
 * Shows a bottom-anchored dialog in which the user edits a schedule's category, start time, end
 * time and all-day flag, then returns them to the caller as an activity result. The caller builds
 * the launch intent with createIntent, and onCreate reads those extras into
 * ScheduleConfigDialogViewModel, showing the detail fragment only after the view model's init
 * callback runs. The calendar and time pickers replace the detail fragment in the same container
 * and go on the back stack, so Back returns to the details. Confirm and cancel arrive as
 * main-thread EventBus events: confirm packs the view model's current values into a RESULT_OK
 * intent, and cancel just finishes. The subscription starts in onCreate and ends in onStop only
 * when the activity is finishing or being recreated.
 */
package cn.cynevik.assistant.android.shortcuts.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import cn.cynevik.assistant.android.shortcuts.fragment.ScheduleConfigCalendarPickerFragment
import cn.cynevik.assistant.android.shortcuts.fragment.ScheduleConfigDetailFragment
import cn.cynevik.assistant.android.shortcuts.fragment.ScheduleConfigTimePickerFragment
import cn.cynevik.assistant.android.shortcuts.viewmodel.ScheduleConfigDialogViewModel
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseDialogActivity
import cn.cynevik.calendar.android.util.EventBusUtils
import cn.cynevik.calendar.android.event.CancelTracker
import cn.cynevik.calendar.android.event.ConfirmTracker
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScheduleConfigDialogActivity : BaseDialogActivity() {
    private lateinit var mViewModel: ScheduleConfigDialogViewModel

    override fun getLayoutId(): Int {
        return R.layout.schedule_config_dialog_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The entering dialog slides up from the bottom while the screen underneath fades out.
        overridePendingTransition(R.anim.slid_from_bottom_in, R.anim.fade_out)
        // Returning here leaves mViewModel uninitialised and skips the EventBus registration, so
        // neither handler can run.
        if (intent == null) {
            finish()
            return
        }
        mViewModel = ScheduleConfigDialogViewModel.newInstance(this)
        // Missing extras fall back to 0 for the category and both times, and to false for all-day.
        val categoryId = intent.getLongExtra(EXTRA_CATEGORY_ID, 0)
        val startTime = intent.getLongExtra(EXTRA_START_TIME, 0)
        val endTime = intent.getLongExtra(EXTRA_END_TIME, 0)
        val allDay = intent.getBooleanExtra(EXTRA_ALL_DAY, false)
        // The detail page is shown once the view model has loaded its data
        mViewModel.init(categoryId, startTime, endTime, allDay) {
            showDetailFragment()
        }
        EventBusUtils.register(this)
    }

    private fun showDetailFragment() {
        val fm = supportFragmentManager
        // After recreation the fragment manager restores the fragment already in the container, so
        // a second detail fragment is added only when the container is empty.
        if (fm.findFragmentById(R.id.container) == null) {
            val fragment = ScheduleConfigDetailFragment()
            fm.beginTransaction().replace(R.id.container, fragment).commit()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScheduleConfigCancelEvent(event: CancelTracker) {
        // No result is set, so the caller receives RESULT_CANCELED.
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScheduleConfigConfirmEvent(event: ConfirmTracker) {
        // The result uses the same extra keys as the launch intent, plus EXTRA_TIME_INSTALLED,
        // which is written only here.
        val intent = Intent()
        intent.putExtra(EXTRA_CATEGORY_ID, mViewModel.scheduleCategoryId)
        intent.putExtra(EXTRA_START_TIME, mViewModel.startTime.value)
        intent.putExtra(EXTRA_END_TIME, mViewModel.endTime.value)
        // A null all-day value is reported as false.
        intent.putExtra(EXTRA_ALL_DAY, mViewModel.allDay.value ?: false)
        intent.putExtra(EXTRA_TIME_INSTALLED, mViewModel.timeInstalled)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onStop() {
        super.onStop()
        // Unregistering only when finishing or being recreated for a configuration change keeps
        // the subscription while the dialog is merely stopped.
        if (isFinishing || isChangingConfigurations) {
            EventBusUtils.unregister(this)
        }
    }

    /**
     * The window is placed at the bottom of the screen, and adjustLayoutParams stretches it to
     * full width.
     */
    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun adjustLayoutParams(layoutParams: WindowManager.LayoutParams?) {
        if (layoutParams != null) {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        }
    }

    fun showCalendarPicker() {
        // The four animations are enter, exit, pop-enter and pop-exit, so the picker slides in
        // from the right and slides back out when popped.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slid_from_right_in,
                R.anim.slid_to_left_out,
                R.anim.slid_from_left_in,
                R.anim.slid_to_right_out
            )
            .replace(R.id.container, ScheduleConfigCalendarPickerFragment())
            .addToBackStack(null)
            .commit()
    }

    /**
     * This builds the same transaction as showCalendarPicker, with a time picker told to edit the
     * start time.
     */
    fun showStartTimePicker() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slid_from_right_in,
                R.anim.slid_to_left_out,
                R.anim.slid_from_left_in,
                R.anim.slid_to_right_out
            )
            .replace(
                R.id.container,
                ScheduleConfigTimePickerFragment.create(ScheduleConfigTimePickerFragment.TimeType.START_TIME)
            )
            .addToBackStack(null)
            .commit()
    }

    /**
     * This builds the same transaction, with the time picker told to edit the end time.
     */
    fun showEndTimePicker() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slid_from_right_in,
                R.anim.slid_to_left_out,
                R.anim.slid_from_left_in,
                R.anim.slid_to_right_out
            )
            .replace(
                R.id.container,
                ScheduleConfigTimePickerFragment.create(ScheduleConfigTimePickerFragment.TimeType.END_TIME)
            )
            .addToBackStack(null)
            .commit()
    }

    /**
     * Each key is used both to read the launch intent and to write the result intent.
     */
    companion object {
        private const val EXTRA_CATEGORY_ID = "schedule_category_id"
        const val EXTRA_START_TIME = "start_time"
        const val EXTRA_END_TIME = "end_time"
        const val EXTRA_ALL_DAY = "all_day"
        const val EXTRA_TIME_INSTALLED = "time_installed"

        fun createIntent(
            context: Context,
            categoryId: Long,
            startTime: Long,
            endTime: Long,
            allDay: Boolean
        ): Intent {
            val intent = Intent(context, ScheduleConfigDialogActivity::class.java)
            intent.putExtra(EXTRA_CATEGORY_ID, categoryId)
            intent.putExtra(EXTRA_START_TIME, startTime)
            intent.putExtra(EXTRA_END_TIME, endTime)
            intent.putExtra(EXTRA_ALL_DAY, allDay)
            return intent
        }
    }
}
