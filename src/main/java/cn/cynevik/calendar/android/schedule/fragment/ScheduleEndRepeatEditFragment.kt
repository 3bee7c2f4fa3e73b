/*
 * Lets the user choose how a repeating schedule stops (never, on a date, or after a number of
 * occurrences) and returns the choice to the host activity. onCreate seeds the state from the
 * arguments, initViews wires the three rows to click handlers, and onActivityCreated draws the
 * first selection. Each handler or picker callback changes endRepeatMode and its value, then calls
 * refreshEndRepeatViews so the check marks and descriptions match. onRightClick packs mode,
 * endTime and count into a result Intent and finishes the activity.
 */
package cn.cynevik.calendar.android.schedule.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment

import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.util.ToastUtils

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import com.bigkoo.pickerview.OptionsPickerView
import com.bigkoo.pickerview.TimePickerView

class ScheduleEndRepeatEditFragment : BaseFragment() {

    private var startTime: Long = System.currentTimeMillis()
    /**
     * 1 means until a date, 2 means after count occurrences; any other value, including the
     * default 0, means never, as refreshEndRepeatViews decides.
     */
    private var endRepeatMode: Int = 0
    /**
     * Only read in onCreate, to seed endTime when the mode is 1.
     */
    private var untilTime: Long = 0L
    private var count: Int = 1
    private var timeZone: TimeZone = TimeZone.getDefault()

    /**
     * Date shown and returned as "until"; stays at startTime unless a mode-1 argument or a picked
     * date replaces it, so the date picker opens on the schedule start by default.
     */
    private var endTime = startTime

    // Values 1..999 offered by the count picker, filled on first use
    private val countOptions = mutableListOf<Int>()

    private lateinit var itemNever: TextView
    private lateinit var ivNeverSelected: ImageView
    private lateinit var itemUntil: View
    private lateinit var tvUntilDescription: TextView
    private lateinit var ivUntilSelected: ImageView
    private lateinit var itemCount: View
    private lateinit var tvCountDescription: TextView
    private lateinit var ivCountSelected: ImageView

    private fun onNeverClicked(view: View) {
        endRepeatMode = 0
        refreshEndRepeatViews()
    }

    /**
     * Marks only the count row and clears the until text, e.g. count 5 shows "(5次)".
     */
    @SuppressLint("SetTextI18n")
    private fun updateCountSelected() {
        ivNeverSelected.visibility = View.GONE
        ivUntilSelected.visibility = View.GONE
        ivCountSelected.visibility = View.VISIBLE
        tvUntilDescription.text = ""
        tvCountDescription.text = "(${count}次)"
    }

    private fun updateNeverSelected() {
        ivNeverSelected.visibility = View.VISIBLE
        ivUntilSelected.visibility = View.GONE
        ivCountSelected.visibility = View.GONE
        tvUntilDescription.text = ""
        tvCountDescription.text = ""
    }

    @SuppressLint("SetTextI18n")
    private fun updateUntilSelected() {
        ivNeverSelected.visibility = View.GONE
        ivUntilSelected.visibility = View.VISIBLE
        ivCountSelected.visibility = View.GONE
        // Formatted in the schedule's time zone, the same zone the date picker works in.
        tvUntilDescription.text = "(${DateUtils.formatDateInZone(endTime, timeZone)})"
        tvCountDescription.text = ""
    }

    /**
     * The picker is built at once but filled and shown only after the options list is produced on
     * the IO scheduler and delivered on the main thread to fillCountPicker.
     */
    @SuppressLint("CheckResult")
    private fun showCountPicker() {
        val theme = requireActivity().theme
        val optionsPicker = OptionsPickerView.Builder(
                activity,
                { options1, option2, options3, v ->
                    onCountPicked(options1, option2, options3, v)
                })
                .setContentTextSize(15)
                .setBgColor(ActivityUtils.getAttrColor(theme, R.attr.colorSurface))
                .setSubmitColor(ActivityUtils.getAttrColor(theme, R.attr.dialogButtonTextColor))
                .setCancelText(getString(R.string.all_cancel))
                .setSubmitText(getString(R.string.all_confirm))
                .setTitleText("次数")
                .setTextColorOut(-5066062)
                .setTextColorCenter(-11908534)
                .setCyclic(true, true, true)
                .build<Int>()

        Single.create<List<Int>> { emitter ->
            loadCountOptions(emitter)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { counts ->
                    fillCountPicker(optionsPicker, counts)
                }
    }

    /**
     * The picker reports a zero-based index into 1..999, so index 4 becomes count 5; a pick always
     * switches the mode to 2.
     */
    private fun onCountPicked(options1: Int, option2: Int, options3: Int, v: View?) {
        endRepeatMode = 2
        count = options1 + 1
        refreshEndRepeatViews()
    }

    /**
     * Fills 1 to 999 only on the first call; later openings reuse the same list.
     */
    private fun loadCountOptions(emitter: SingleEmitter<List<Int>>) {
        if (countOptions.isEmpty()) {
            for (i in 1 until 1000) {
                countOptions.add(i)
            }
        }
        emitter.onSuccess(countOptions)
    }

    private fun fillCountPicker(optionsPicker: OptionsPickerView<Int>, counts: List<Int>) {
        optionsPicker.setPicker(counts)
        // Pre-selects the current count, e.g. count 5 selects index 4; a count of 0 or 1 leaves
        // the first item.
        if (count > 1) {
            optionsPicker.setSelectOptions(count - 1)
        }
        optionsPicker.show()
    }

    private fun showUntilDatePicker() {
        // Opens on endTime read in the schedule's zone and shows only the year, month and day
        // columns, because the time of day is set afterwards.
        val pvTime = TimePickerView.Builder(activity) { date, v, isClick ->
            onUntilDatePicked(date, v, isClick)
        }
                .setDate(Calendar.getInstance(timeZone).also { it.timeInMillis = endTime })
                .setContentSize(15)
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setCancelText(getString(R.string.all_cancel))
                .setSubmitText(getString(R.string.all_confirm))
                .setTitleText("选择日期")
                .setTextColorOut(-5066062)
                .setTextColorCenter(-11908534)
                .isDialog(true)
                .isCyclic(false)
                .build()
        pvTime.show()
    }

    private fun onUntilDatePicked(date: Date, v: View, isClick: Boolean) {
        val calendar = Calendar.getInstance(timeZone)
        calendar.timeInMillis = date.time
        // The chosen day is adjusted with DateUtils.setLocalEndOfDay before the check, so a date
        // is rejected with a toast, leaving mode and endTime unchanged, only when that adjusted
        // time is before startTime.
        DateUtils.setLocalEndOfDay(calendar)
        if (calendar.timeInMillis < startTime) {
            ToastUtils.show(context, "结束时间不能小于日程起始时间")
            return
        }
        endRepeatMode = 1
        endTime = calendar.timeInMillis
        refreshEndRepeatViews()
    }

    private fun refreshEndRepeatViews() {
        when (endRepeatMode) {
            //until
            1 -> updateUntilSelected()
            //count
            2 -> updateCountSelected()
            //forever
            else -> updateNeverSelected()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_schedule_end_repeat_edit
    }

    override fun initViews() {
        itemNever = findView(R.id.item_schedule_end_repeat_never)!! as TextView
        ivNeverSelected = findView(R.id.iv_schedule_end_repeat_never)!! as ImageView
        itemUntil = findView(R.id.item_schedule_end_repeat_until)!!
        tvUntilDescription = findView(R.id.tv_schedule_repeat_until_description)!! as TextView
        ivUntilSelected = findView(R.id.iv_schedule_end_repeat_until)!! as ImageView
        itemCount = findView(R.id.item_schedule_end_repeat_count)!!
        tvCountDescription = findView(R.id.tv_schedule_repeat_count_description)!! as TextView
        ivCountSelected = findView(R.id.iv_schedule_end_repeat_count)!! as ImageView

        itemNever.setOnClickListener { onNeverClicked(it) }
        itemUntil.setOnClickListener { onUntilClicked(it) }
        itemCount.setOnClickListener { onCountClicked(it) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("结束重复")
        setRightText("确定")
        refreshEndRepeatViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the field defaults stand (start now, never, count 1); with arguments,
        // a missing "count" gives 0.
        arguments?.let {
            startTime = it.getLong("start_time", startTime)
            endRepeatMode = it.getInt("end_repeat_mode", 0)
            untilTime = it.getLong("until", 0)
            count = it.getInt("count", 0)
            // A missing id falls back to the device zone; an id TimeZone does not recognise yields
            // GMT.
            timeZone = TimeZone.getTimeZone(
                    it.getString("timezone", TimeZone.getDefault().id))
            // Only mode 1 uses the passed until time.
            endTime = if (endRepeatMode == 1) untilTime else startTime
        }
    }

    override fun onRightClick(view: View) {
        val data = Intent().apply {
            putExtra("end_repeat_mode", endRepeatMode)
            // Always carries endTime, so in modes 0 and 2 it holds startTime or the last picked
            // date.
            putExtra("until", endTime)
            putExtra("count", count)
        }
        requireActivity().setResult(Activity.RESULT_OK, data)
        requireActivity().finish()
    }

    private fun onUntilClicked(view: View) {
        showUntilDatePicker()
    }

    private fun onCountClicked(view: View) {
        showCountPicker()
    }
}
