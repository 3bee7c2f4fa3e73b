/*
 * Edits the reminder settings of one event and hands the chosen settings back to the caller. The
 * launching intent carries the event time, the all-day flag, a time of day, the reminder list and
 * a limit, and ReminderPickerViewModel is seeded with them. The screen is a RecyclerView whose
 * rows are parts added in order to a MultiPartAdapter. Clicks on the parts update the view model,
 * and LiveData observers redraw the parts from it. After each change the current state is written
 * back with setResult, and callers read it with parseResult.
 */
package cn.cynevik.calendar.android.notice.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.assistant.android.goals.view.SelectHourMinDialog
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseActivity
import cn.cynevik.calendar.android.notice.dialog.CustomRemindDialogFragment
import cn.cynevik.calendar.android.notice.part.remind.ReminderSettingRemindTimePart
import cn.cynevik.calendar.android.notice.part.remind.ReminderSettingSelectorPart
import cn.cynevik.calendar.android.notice.part.remind.ReminderSettingSwitchPart
import cn.cynevik.calendar.android.notice.part.remind.ReminderSettingTitlePart
import cn.cynevik.calendar.android.notice.viewmodel.ReminderPickerViewModel
import cn.cynevik.widget.adapter.MultiPartAdapter
import cn.cynevik.calendar.android.notice.entity.EventReminder
import cn.cynevik.calendar.android.util.ToastUtils
import cn.cynevik.calendar.android.notice.helper.ReminderDuration
import cn.cynevik.calendar.android.notice.helper.formatRemindTime
import cn.cynevik.calendar.android.notice.helper.getReminderMillis
import cn.cynevik.calendar.android.notice.helper.isTimeOfDay
import cn.cynevik.calendar.android.notice.helper.toHourAndMinute
import cn.cynevik.calendar.android.notice.helper.toRemindTime
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ReminderSettingActivity : BaseActivity() {
    companion object {
        const val KEY_EVENT_TIME = "event_time"
        const val KEY_ALL_DAY = "all_day"
        const val KEY_REMIND_TIME = "remind_time"
        const val KEY_REMINDER_LIST = "reminder_config_list"
        const val KEY_CUSTOM_REMIND_LIMIT = "custom_reminds_limit"

        /**
         * Java-callable entry point that delegates to buildIntent, so the limit on custom
         * reminders keeps its default of 5.
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            eventTime: Long,
            allDay: Boolean,
            timeOfDay: Int,
            list: List<EventReminder>,
        ): Intent = buildIntent(
            context = context,
            eventTime = eventTime,
            allDay = allDay,
            timeOfDay = timeOfDay,
            reminderList = list,
        )

        /**
         * The reminders travel as a Parcelable array, which is why parseResult reads them back
         * with getParcelableArray.
         */
        fun buildIntent(
            context: Context,
            eventTime: Long,
            allDay: Boolean,
            timeOfDay: Int,
            reminderList: List<EventReminder>,
            maxReminderCount: Int = 5,
        ): Intent {
            return Intent(context, ReminderSettingActivity::class.java).apply {
                putExtra(KEY_EVENT_TIME, eventTime)
                putExtra(KEY_ALL_DAY, allDay)
                putExtra(KEY_REMIND_TIME, timeOfDay)
                putExtra(KEY_REMINDER_LIST, reminderList.toTypedArray())
                putExtra(KEY_CUSTOM_REMIND_LIMIT, maxReminderCount)
            }
        }

        /**
         * Reads the same keys from both the launching intent and the returned result intent. If
         * the intent has no extras, the callback is never called, and a missing time of day falls
         * back to the default given here.
         */
        @JvmStatic
        fun parseResult(data: Intent, callback: RemindResultCallback) {
            data.extras?.apply {
                // A Bundle needs a class loader that knows EventReminder before it can unparcel
                // it, so the thread's context loader is set before any read.
                classLoader = Thread.currentThread().contextClassLoader
                val timeOfDay = getInt(KEY_REMIND_TIME, 32400)
                // Each element is cast to EventReminder, so an array holding any other Parcelable
                // would throw here. A missing array gives an empty list.
                val list = getParcelableArray(KEY_REMINDER_LIST)?.toList()
                    ?.map { it as EventReminder }
                    ?: emptyList()
                callback.onResult(timeOfDay, list)
            }
        }
    }

    fun interface RemindResultCallback {
        fun onResult(timeOfDay: Int, list: List<EventReminder>)
    }

    /**
     * Formats the absolute time at which a custom reminder fires. Month, day and hour are not
     * zero-padded, while minutes are.
     */
    private val timeFormat = SimpleDateFormat("yyyy/M/d H:mm", Locale.ENGLISH)

    private lateinit var recyclerView: RecyclerView
    private lateinit var switchPart: ReminderSettingSwitchPart
    private lateinit var remindTimePart: ReminderSettingRemindTimePart
    private lateinit var presetTitlePart: ReminderSettingTitlePart
    private lateinit var presetSelectorPart: ReminderSettingSelectorPart
    private lateinit var customTitlePart: ReminderSettingTitlePart
    private lateinit var customSelectorPart: ReminderSettingSelectorPart

    private lateinit var viewModel: ReminderPickerViewModel

    /**
     * The order matters: the view model must be seeded before setupParts reads it, and the parts
     * must exist before the listeners and observers touch them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle("提醒设置")

        initViewModel()
        findViews()
        setupParts()
        setupListeners()
        observeViewModel()
    }

    override fun getLayoutId(): Int = R.layout.activity_reminder_setting

    private fun findViews() {
        recyclerView = findViewById(R.id.recycler_view)
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this)[ReminderPickerViewModel::class.java]
        // The callback only runs when the intent has extras, so reading them again inside it finds
        // the event time, all-day flag and limit. Each of these falls back to now, false and 5
        // when its key is absent.
        parseResult(intent) { timeOfDay, list ->
            val extras = intent.extras!!
            val eventTime = extras.getLong(KEY_EVENT_TIME, System.currentTimeMillis())
            val allDay = extras.getBoolean(KEY_ALL_DAY, false)
            val maxReminderCount = extras.getInt(KEY_CUSTOM_REMIND_LIMIT, 5)
            viewModel.setup(eventTime, allDay, timeOfDay, list.toList(), maxReminderCount)
        }
    }

    private fun observeViewModel() {
        // The on/off state drives the switch and greys out every other part together.
        viewModel.getEnabledLiveData().observe(this) { enabled ->
            switchPart.setChecked(enabled)
            remindTimePart.setEnabled(enabled)
            presetTitlePart.setEnabled(enabled)
            presetSelectorPart.setEnabled(enabled)
            customTitlePart.setEnabled(enabled)
            customSelectorPart.setEnabled(enabled)
        }

        viewModel.getTimeOfDayLiveData().observe(this) { timeOfDay ->
            updateRemindTime(timeOfDay)
        }

        viewModel.getDefaultReminderLiveData().observe(this) { reminderList ->
            presetSelectorPart.setItems(buildPresetSelectorItems())
            // While no preset is selected, the custom list keeps its last selected item, so one
            // reminder always stays selected.
            val keepOneCustom = reminderList.isEmpty() || presetSelectorPart.getSelectedCount() < 1
            customSelectorPart.setKeepOneSelected(keepOneCustom)
        }

        viewModel.getReminderLiveData().observe(this) { reminderList ->
            customSelectorPart.setItems(buildCustomSelectorItems())
            // Mirrors the rule above for the preset list. It must keep one item when the custom
            // list selects nothing or when the reminder list is empty.
            val keepOnePreset = reminderList.isEmpty() || customSelectorPart.getSelectedCount() < 1
            presetSelectorPart.setKeepOneSelected(keepOnePreset)
        }

        // Any change the view model reports is written straight to the activity result, so leaving
        // the screen by any route returns the latest state.
        viewModel.getChangedLiveData().observe(this) {
            saveResult()
        }
    }

    /**
     * When reminders are switched off, an empty array is returned. The time of day is only
     * included for all-day events, so a caller parsing the result of a timed event gets the
     * default time instead.
     */
    private fun saveResult() {
        val intent = Intent()
        val selectedReminders =
            if (viewModel.isEnabled()) viewModel.getAllReminders().toTypedArray()
            else emptyArray()
        if (viewModel.isAllDay()) {
            intent.putExtra(KEY_REMIND_TIME, viewModel.getTimeOfDay())
        }
        intent.putExtra(KEY_REMINDER_LIST, selectedReminders)

        // The result is always RESULT_OK, even when nothing was changed by the user.
        setResult(RESULT_OK, intent)
    }

    /**
     * For timed events only the time row is updated. For all-day events the preset subtitle, the
     * custom rows and the preset durations all depend on the time of day, so they are rebuilt
     * together.
     */
    private fun updateRemindTime(timeOfDay: Int) {
        remindTimePart.setRemindTime(timeOfDay)
        if (viewModel.isAllDay()) {
            val timeOfDayStr = timeOfDay.formatRemindTime()
            presetSelectorPart.updateSubtitle(timeOfDayStr)
            customSelectorPart.setItems(buildCustomSelectorItems())
            val hourAndMinute = timeOfDay.toHourAndMinute()
            val hour = hourAndMinute.first.toInt()
            val minute = hourAndMinute.second.toInt()
            // Passes the picked hour and minute to the preset part inside a ReminderDuration so it
            // can apply them to its items.
            presetSelectorPart.applyDuration(
                ReminderDuration(
                    true,
                    0,
                    0,
                    0,
                    0,
                    hour,
                    minute,
                    0
                )
            )
        }
    }

    /**
     * Parts appear in the list in the order they are added: switch, time, preset title and list,
     * then custom title and list.
     */
    private fun setupParts() {
        val adapter = MultiPartAdapter()

        switchPart = ReminderSettingSwitchPart(viewModel.isEnabled(), adapter)
        remindTimePart = ReminderSettingRemindTimePart(viewModel.getTimeOfDay(), adapter)

        presetTitlePart = ReminderSettingTitlePart("选择提醒", false, adapter)
        presetSelectorPart = ReminderSettingSelectorPart(adapter, buildPresetSelectorItems())

        customTitlePart = ReminderSettingTitlePart("自定义提醒", true, adapter)
        customSelectorPart = ReminderSettingSelectorPart(adapter, buildCustomSelectorItems())

        adapter.addPart(switchPart)
        adapter.addPart(remindTimePart)
        adapter.addPart(presetTitlePart)
        adapter.addPart(presetSelectorPart)
        adapter.addPart(customTitlePart)
        adapter.addPart(customSelectorPart)

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // The time-of-day row is only active for all-day events, since timed events already have
        // their own time.
        remindTimePart.setActive(viewModel.isAllDay())
        remindTimePart.setRemindTime(viewModel.getTimeOfDay())
    }

    private fun setupListeners() {
        switchPart.setCheckedListener { _, isChecked ->
            viewModel.setEnabled(isChecked)
            // The switch saves the result directly rather than waiting for the changed LiveData.
            saveResult()
        }

        remindTimePart.setClickListener {
            showRemindTimePicker()
        }

        presetSelectorPart.setChangeListener {
            // Selecting any preset lets the custom list be cleared; clearing all presets makes it
            // keep its last selected item.
            customSelectorPart.setKeepOneSelected(presetSelectorPart.getSelectedCount() < 1)
            saveResult()
        }

        customTitlePart.setClickListener {
            // When the custom list has reached its limit, a warning naming the maximum is shown
            // instead of the add dialog.
            if (viewModel.isEnoughCount()) {
                ToastUtils.showWarningToast(this, "最多添加${viewModel.getMaxCount()}项")
            } else {
                showCustomRemindDialog()
            }
        }

        customSelectorPart.setChangeListener {
            presetSelectorPart.setKeepOneSelected(customSelectorPart.getSelectedCount() < 1)
            saveResult()
        }

        customSelectorPart.setLongClickListener { reminder ->
            ToastUtils.showSuccessToast(this, "提醒已移除")
            // The row is removed through the view model, so the custom list is rebuilt by the
            // reminder observer.
            viewModel.removeReminder(reminder)
            // Fall back to the first preset once no reminder is left selected
            if (
                presetSelectorPart.getSelectedCount() < 1 &&
                customSelectorPart.getSelectedCount() <= 1
            ) {
                // Selects the first preset by position, which relies on the preset list having at
                // least one item.
                presetSelectorPart.selectItem(0)
            }
        }
    }

    fun showCustomRemindDialog() {
        CustomRemindDialogFragment()
            .show(supportFragmentManager, "add_custom_remind")
    }

    /**
     * The picker is seeded from the stored time of day, and the chosen hour and minute are packed
     * back with toRemindTime.
     */
    fun showRemindTimePicker() {
        val hourAndMinute = viewModel.getTimeOfDay().toHourAndMinute()
        val hour = hourAndMinute.first.toInt()
        val minute = hourAndMinute.second.toInt()
        SelectHourMinDialog().apply {
            // Resetting to epoch zero clears the date fields, so only the hour and minute set next
            // affect the picker.
            getCalendar().timeInMillis = 0
            getCalendar().set(Calendar.HOUR_OF_DAY, hour)
            getCalendar().set(Calendar.MINUTE, minute)
            setOnTimeSelectedListener { selectHour, selectMin ->
                viewModel.setTimeOfDay(selectHour.toInt().toRemindTime(selectMin.toInt()))
                saveResult()
            }
        }.show(supportFragmentManager, "remind_time_picker")
    }

    /**
     * Presets that fire at a time of day show the current time of day as their subtitle, while
     * other presets get no subtitle.
     */
    private fun buildPresetSelectorItems(): List<ReminderSettingSelectorPart.Item> {
        return viewModel.getDefaultReminders().map {
            if (it.isTimeOfDay()) {
                val timeOfDay = viewModel.getTimeOfDay().formatRemindTime()
                ReminderSettingSelectorPart.Item(it, timeOfDay)
            } else {
                ReminderSettingSelectorPart.Item(it)
            }
        }
    }

    private fun buildCustomSelectorItems(): List<ReminderSettingSelectorPart.Item> {
        return viewModel.getReminders().map {
            // Exact-time reminders are shown without an absolute time. All others are resolved against
            // the event time.
            if (it.type == EventReminder.TYPE_EXACT) {
                ReminderSettingSelectorPart.Item(it)
            } else {
                // The fire time is computed from the reminder and the event start in milliseconds.
                // That value feeds both the text and the check for whether the time has passed.
                val millis = getReminderMillis(it, viewModel.getEventTimeMillis())
                val remindTimeText = timeFormat.format(millis)
                // Reminders whose time has already passed are flagged
                ReminderSettingSelectorPart.Item(
                    it,
                    remindTimeText,
                    millis <= System.currentTimeMillis()
                )
            }
        }
    }
}
