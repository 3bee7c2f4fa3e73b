/*
 * Shows a bottom-anchored, full-width dialog for adding one custom reminder to an event held in a
 * shared ReminderPickerViewModel. The fragment only fetches the activity-scoped view model and
 * hands it to the nested dialog, which builds the whole UI. The dialog has two modes: a quick mode
 * whose three wheels pick direction, amount and unit relative to the event, and an exact mode
 * whose date-time picker writes into a shared Calendar. Every wheel, picker, shortcut or tab
 * change runs updatePreview, which builds a throwaway reminder for the current mode and shows its
 * trigger time; OK builds the same reminder and passes it to the view model.
 */
package cn.cynevik.calendar.android.notice.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.notice.viewmodel.ReminderPickerViewModel
import cn.cynevik.widget.dialog.CyneVikBaseDialog
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.bigkoo.pickerview.adapter.NumericWheelAdapter
import com.bigkoo.pickerview.lib.WheelViewEx
import cn.cynevik.widget.picker.TimePickerBase
import cn.cynevik.widget.picker.WheelTimePicker
import cn.cynevik.calendar.android.notice.entity.EventReminder
import cn.cynevik.calendar.android.util.ToastUtils
import cn.cynevik.calendar.android.notice.helper.ReminderDuration
import cn.cynevik.calendar.android.notice.helper.ReminderListHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Hosts the dialog; the view model comes from requireActivity(), so the dialog and the activity
 * that opened it work on the same ReminderPickerViewModel instance.
 */
class CustomRemindDialogFragment : DialogFragment() {
    private lateinit var viewModel: ReminderPickerViewModel
    private val views = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onCreateDialog, which reads this lateinit field; DialogFragment calls
        // onCreate first.
        viewModel = ViewModelProvider(requireActivity()).get(ReminderPickerViewModel::class.java)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return CustomRemindDialog(requireContext(), viewModel)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    private fun clearViews() {
        views.clear()
    }

    /**
     * A nested, not inner, class, so it holds no reference to the fragment and gets all its state
     * through the constructor.
     */
    class CustomRemindDialog(
        context: Context,
        private val viewModel: ReminderPickerViewModel
    ) : CyneVikBaseDialog(context) {
        /**
         * Read once when the dialog is constructed; updatePreview measures every trigger time
         * against this value, while the same-day and previous-day buttons re-read the view model
         * on each click.
         */
        private val eventTimeMillis = viewModel.getEventTimeMillis()
        private lateinit var root: View
        private lateinit var tvQuickCustom: TextView
        private lateinit var tvExactlyCustom: TextView
        private lateinit var titleIndicator: View
        private lateinit var tvTimePreview: TextView
        private lateinit var wheelGroupQuickCustom: View
        private lateinit var wheelOffset: WheelViewEx
        private lateinit var wheelTime: WheelViewEx
        private lateinit var wheelTimeUnit: WheelViewEx
        private lateinit var wheelGroupExactlyCustom: View
        private lateinit var tvExactlyCustomExpired: TextView
        private lateinit var tvSameDay: TextView
        private lateinit var tvPreviousDay: TextView
        private lateinit var tvCancel: TextView
        private lateinit var tvOk: TextView

        // mode: 0 是快速自定义 1 是精确自定义
        private var mode = 0

        /**
         * A tap on the already active tab returns early, so the indicator animation and preview
         * refresh only run on a real change. mode is assigned before the show method and
         * updatePreview, because updatePreview picks the reminder builder from it.
         */
        private fun switchMode(tab: Int) {
            if (tab == mode) return
            mode = tab
            if (mode == 1) {
                showExactlyTab()
            } else {
                showQuickTab()
            }
            updatePreview()
        }

        /**
         * Captured in onCreate before the first updatePreview, so a non-expired preview can
         * restore the layout's own colour after an expired one changed it.
         */
        private var previewTextColor: Int = 0
        /**
         * Hour, day and month print without leading zeros while minutes keep two digits, e.g. nine
         * hours and five minutes formats as 9:05.
         */
        private val dateFormat = SimpleDateFormat("yyyy/M/d H:mm", Locale.CHINA)

        /**
         * The order matters: views must be found after setContentView, the wheels and calendar
         * must exist before updatePreview builds a reminder from them, and previewTextColor must
         * be read before updatePreview can recolour the text.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_edit_time_remind_custom)
            setupWindow()
            findViews()
            setupWheels()
            setupWheelTime()
            bindClickListeners()
            previewTextColor = tvTimePreview.currentTextColor
            updatePreview()
            updateGroupVisibility()
        }

        private fun setupWindow() {
            setDecorPadding(0, 0, 0, 0)
            setDecorBackgroundColor(Color.TRANSPARENT)
            setWindowAnimation(R.style.Animation_Tyc_PopupWindow)
            setWindowGravity(Gravity.BOTTOM)
            setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        }

        private fun findViews() {
            // Each lookup ends in !!, so a missing id fails here with a NullPointerException
            // instead of at first use.
            root = findViewById<View>(R.id.view_time_picker_root)!!
            tvQuickCustom = findViewById<TextView>(R.id.tv_quick_custom)!!
            tvExactlyCustom = findViewById<TextView>(R.id.tv_exactly_custom)!!
            titleIndicator = findViewById<View>(R.id.title_indicator)!!
            tvTimePreview = findViewById<TextView>(R.id.tv_time_preview)!!
            wheelGroupQuickCustom = findViewById<View>(R.id.wheel_group_quick_custom)!!
            wheelGroupExactlyCustom = findViewById<View>(R.id.wheel_group_exactly_custom)!!
            wheelOffset = findViewById<WheelViewEx>(R.id.wheel_offset)!!
            wheelTime = findViewById<WheelViewEx>(R.id.wheel_time)!!
            wheelTimeUnit = findViewById<WheelViewEx>(R.id.wheel_time_unit)!!
            wheelGroupExactlyCustom = findViewById<View>(R.id.wheel_group_exactly_custom)!!
            tvExactlyCustomExpired = findViewById<TextView>(R.id.tv_exactly_custom_expired)!!
            tvSameDay = findViewById<TextView>(R.id.tv_same_day)!!
            tvPreviousDay = findViewById<TextView>(R.id.tv_previous_day)!!
            tvOk = findViewById<TextView>(R.id.tv_ok)!!
            tvCancel = findViewById<TextView>(R.id.tv_cancel)!!
        }

        private lateinit var offsetAdapter: ArrayWheelAdapter<String>
        private lateinit var minuteAdapter: NumericWheelAdapter
        private lateinit var hourAdapter: NumericWheelAdapter
        private lateinit var dayAdapter: NumericWheelAdapter
        private lateinit var weekAdapter: NumericWheelAdapter
        private lateinit var monthAdapter: NumericWheelAdapter
        private lateinit var timeUnitAdapter: ArrayWheelAdapter<String>

        /**
         * The numeric ranges bound each unit: minutes 1–59, hours 1–23, days 1–100, weeks and
         * months 1–12. wheelTime starts on the minute adapter to match unit index 0, and all three
         * wheels start at index 0, so the first preview is offset index 0 with an amount of 1
         * minute.
         */
        private fun setupWheels() {
            offsetAdapter = ArrayWheelAdapter(listOf("提前", "延后"))
            minuteAdapter = NumericWheelAdapter(1, 59)
            hourAdapter = NumericWheelAdapter(1, 23)
            dayAdapter = NumericWheelAdapter(1, 100)
            weekAdapter = NumericWheelAdapter(1, 12)
            monthAdapter = NumericWheelAdapter(1, 12)
            timeUnitAdapter = ArrayWheelAdapter(listOf("分钟", "小时", "天", "周", "月"))
            wheelOffset.setAdapter(offsetAdapter)
            wheelTime.setAdapter(minuteAdapter)
            wheelTimeUnit.setAdapter(timeUnitAdapter)
            wheelOffset.setCyclic(false)
            wheelTime.setCyclic(false)
            wheelTimeUnit.setCyclic(false)
            wheelOffset.setLazy(true)
            wheelTime.setLazy(true)
            wheelTimeUnit.setLazy(true)
            wheelOffset.setCurrentItem(0)
            wheelTime.setCurrentItem(0)
            wheelTimeUnit.setCurrentItem(0)
            wheelTime.setOptimizeInteger(false)
            wheelOffset.setOnItemSelectedListener2 { updatePreview() }
            wheelTime.setOnItemSelectedListener2 { updatePreview() }
            // it is the new unit index; its order must match timeUnitAdapter and the when in
            // buildQuickReminder. num is read before the adapter swap because afterwards
            // currentItem would index into the new list.
            wheelTimeUnit.setOnItemSelectedListener2 {
                val num: Int = wheelTime.adapter.getItem(wheelTime.currentItem) as Int
                when (it) {
                    0 -> wheelTime.setAdapter(minuteAdapter)
                    1 -> wheelTime.setAdapter(hourAdapter)
                    2 -> wheelTime.setAdapter(dayAdapter)
                    3 -> wheelTime.setAdapter(weekAdapter)
                    4 -> wheelTime.setAdapter(monthAdapter)
                }
                // wheelTime only ever receives NumericWheelAdapter instances, so this cast holds
                // for every unit index.
                val numberWheelAdapter = wheelTime.adapter as NumericWheelAdapter
                // Keep the same number when the new list allows it. Otherwise move to the item at
                // itemsCount - 1 or to the first item, so the selection never points past the new list.
                if (num > numberWheelAdapter.maxValue) {
                    // E.g. 45 minutes switched to hours: 45 is above 23, so the wheel moves to
                    // index 22, which shows 23.
                    wheelTime.setCurrentItem(numberWheelAdapter.itemsCount - 1)
                } else if (num < numberWheelAdapter.minValue) {
                    wheelTime.setCurrentItem(0)
                } else {
                    // E.g. 45 minutes switched to days fits in 1–100, so the wheel keeps showing
                    // 45.
                    wheelTime.setCurrentItem(numberWheelAdapter.indexOf(num))
                }
                updatePreview()
            }
        }

        private lateinit var timeWheel: WheelTimePicker
        /**
         * Starts at the current time with seconds and milliseconds zeroed plus five minutes, e.g.
         * 10:03:27 becomes 10:08:00. It is the exact-mode selection: the picker and shortcut
         * buttons write into it, and buildExactlyReminder and updateExpiredHint read it.
         */
        private val calendar: Calendar = Calendar.getInstance().apply {
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            add(Calendar.MINUTE, +5)
        }

        private fun setupWheelTime() {
            // One flag per picker column in the same order as the six setTime arguments and
            // labels; only the last, paired with the empty label and the fixed 0 seconds, is off.
            val visibles = booleanArrayOf(
                true,
                true,
                true,
                true,
                true,
                false
            )
            timeWheel = WheelTimePicker(root, visibles, 17, 16).apply {
                // Calendar.MONTH is zero-based and is passed unchanged, the same form the shortcut
                // buttons use.
                setTime(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    0
                )
                setCyclic(false)
                setDividerVisible(true)
                setCenterLabel(true)
                setLabel("年", "月", "日", "时", "分", "")
                setOnTimeChangeListener(object : TimePickerBase.TimeChangeListener {
                    override fun onTimeTextChanged(time: String?) {
                    }

                    // The picked instant is written into calendar before both refreshes, since
                    // updateExpiredHint and exact-mode updatePreview read calendar.
                    override fun onTimeChanged(timeMillis: Long) {
                        calendar.timeInMillis = timeMillis
                        updateExpiredHint()
                        updatePreview()
                    }
                })
            }
            // Sets the hint for the initial calendar value without waiting for a picker change.
            updateExpiredHint()
        }


        private fun bindClickListeners() {
            tvQuickCustom.setOnClickListener { switchMode(0) }
            tvExactlyCustom.setOnClickListener { switchMode(1) }
            // Loads the event time into calendar, mirrors it into the picker, then refreshes hint
            // and preview explicitly.
            tvSameDay.setOnClickListener {
                calendar.timeInMillis = viewModel.getEventTimeMillis()
                timeWheel.setTime(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    0
                )
                updateExpiredHint()
                updatePreview()
            }
            tvPreviousDay.setOnClickListener {
                calendar.timeInMillis = viewModel.getEventTimeMillis()
                // One calendar day before the event at the same clock time; add rolls over month
                // and year, so the 1st of a month becomes the last day of the previous month.
                calendar.add(Calendar.DAY_OF_MONTH, -1)
                timeWheel.setTime(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    0
                )
                updateExpiredHint()
                updatePreview()
            }
            tvCancel.setOnClickListener { dismiss() }
            tvOk.setOnClickListener {
                // The limit check comes first: when the view model reports the count reached, a
                // toast shows the maximum and the dialog closes without building a reminder.
                if (viewModel.isEnoughCount()) {
                    ToastUtils.show(context, "最多添加${viewModel.getMaxCount()}项")
                    dismiss()
                    return@setOnClickListener
                }
                // Only the active mode's inputs are used; the other mode's selection is ignored.
                val eventReminder = if (mode == 0) buildQuickReminder() else buildExactlyReminder()
                if (viewModel.containsReminder(eventReminder)) {
                    ToastUtils.show(context, "提醒已存在")
                }
                viewModel.addReminder(eventReminder)
                dismiss()
            }
        }

        private fun buildQuickReminder(): EventReminder {
            // Offset index 0 means before the event and index 1 after it.
            val beforeEvent = wheelOffset.currentItem < 1
            val num: Int = wheelTime.adapter.getItem(wheelTime.currentItem) as Int
            // Each unit index fills exactly one ReminderDuration field; an index outside 0–4 falls
            // back to minutes. E.g. offset 0, amount 2, unit 1 gives isBeforeEvent = true, hour =
            // 2.
            val reminderDuration = when (wheelTimeUnit.currentItem) {
                0 -> ReminderDuration(
                    isBeforeEvent = beforeEvent,
                    minute = num
                )

                1 -> ReminderDuration(isBeforeEvent = beforeEvent, hour = num)
                2 -> ReminderDuration(isBeforeEvent = beforeEvent, day = num)
                3 -> ReminderDuration(isBeforeEvent = beforeEvent, week = num)
                4 -> ReminderDuration(isBeforeEvent = beforeEvent, month = num)
                else -> ReminderDuration(isBeforeEvent = beforeEvent, minute = num)
            }
            // Both builders mark the reminder as custom and not preset through ReminderListHelper;
            // only the duration or exact time differs.
            return EventReminder().apply {
                ReminderListHelper.setDuration(this, reminderDuration)
                ReminderListHelper.setPreset(this, false)
                ReminderListHelper.setCustom(this, true)
            }
        }


        private fun buildExactlyReminder(): EventReminder {
            return EventReminder().apply {
                // Takes calendar's current millis, so the reminder reflects the picker or the last
                // shortcut pressed.
                ReminderListHelper.setExactTime(this, calendar.timeInMillis)
                ReminderListHelper.setPreset(this, false)
                ReminderListHelper.setCustom(this, true)
            }
        }

        private fun showQuickTab() {
            // Cancelling first stops a still-running slide from fighting the new one when tabs are
            // tapped quickly.
            titleIndicator.animate().cancel()
            titleIndicator.animate().translationX(0F).setDuration(200).start()
            wheelGroupQuickCustom.visibility = View.VISIBLE
            wheelGroupExactlyCustom.visibility = View.GONE
            tvExactlyCustomExpired.visibility = View.GONE
        }

        private fun showExactlyTab() {
            wheelGroupQuickCustom.visibility = View.GONE
            wheelGroupExactlyCustom.visibility = View.VISIBLE
            tvExactlyCustomExpired.visibility = View.VISIBLE
            // The target offset is the horizontal distance between the two tab labels, e.g. quick
            // at x 40 and exact at x 200 gives 160; the animation is skipped when the indicator is
            // already there.
            val translationX = titleIndicator.translationX
            val toTranslationX = tvExactlyCustom.x - tvQuickCustom.x
            if (translationX == toTranslationX) return
            titleIndicator.animate().cancel()
            titleIndicator.animate().translationX(toTranslationX).setDuration(200).start()
        }


        /**
         * Called once from onCreate to match the groups to mode without animating the indicator;
         * the exact branch leaves the hint's visibility as the layout has it.
         */
        private fun updateGroupVisibility() {
            if (mode == 0) {
                wheelGroupQuickCustom.visibility = View.VISIBLE
                wheelGroupExactlyCustom.visibility = View.GONE
                tvExactlyCustomExpired.visibility = View.GONE
            } else {
                wheelGroupQuickCustom.visibility = View.GONE
                wheelGroupExactlyCustom.visibility = View.VISIBLE
            }
        }

        @SuppressLint("SetTextI18n")
        private fun updatePreview() {
            // Builds a throwaway reminder for the active mode and asks ReminderListHelper for its
            // trigger time against eventTimeMillis; nothing is added to the view model here.
            val targetTime = ReminderListHelper.getTriggerTime(
                if (mode == 0) buildQuickReminder() else buildExactlyReminder(),
                eventTimeMillis
            )
            // A trigger time equal to the current millisecond already counts as expired.
            val isExpired = targetTime <= System.currentTimeMillis()
            val previewText = dateFormat.format(targetTime)

            // 更新文本和颜色
            if (isExpired) {
                tvTimePreview.setTextColor(context.resources.getColor(R.color.color_b5babf))
                tvTimePreview.text = "$previewText 过期"
            } else {
                tvTimePreview.setTextColor(previewTextColor)
                tvTimePreview.text = previewText
            }
        }


        /**
         * Checks the exact-mode calendar whatever the mode, and toggles the hint through alpha so
         * it keeps its layout space; a time equal to now counts as expired.
         */
        private fun updateExpiredHint() {
            val targetTime = calendar.timeInMillis
            val isExpired = targetTime <= System.currentTimeMillis()
            tvExactlyCustomExpired.alpha = if (isExpired) 1F else 0F
        }
    }
}
