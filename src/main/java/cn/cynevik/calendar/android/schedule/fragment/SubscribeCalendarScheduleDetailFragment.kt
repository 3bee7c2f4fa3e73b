/*
 * Shows a read-only page for one schedule from a subscribed calendar: text, location, remark, date
 * lines and a day timeline. The schedule arrives as a parcelable argument from newInstance, is
 * adjusted in onCreate, and is bound in initViews once the views exist. Binding also asks
 * SchedulePresenter for the events of the display day; the answer comes back through
 * onEventsLoaded, which hands them to the timeline. The right-hand title button is hidden.
 */
package cn.cynevik.calendar.android.schedule.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import cn.cynevik.calendar.android.calendar.event.EventProvider

import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.schedule.view.DetailTimeViewV2

import com.wm.calendar.util.LunarCalendar

import cn.cynevik.calendar.android.util.CalendarUtils
import cn.cynevik.calendar.android.util.DateUtils

import cn.cynevik.calendar.android.reminder.lunar.LunarUtils

import cn.cynevik.calendar.android.schedule.model.Schedule as ScheduleEntity

import cn.cynevik.calendar.android.util.CalendarColorUtils

import cn.cynevik.calendar.android.schedule.callback.SchedulePresenter
import cn.cynevik.calendar.android.schedule.callback.ScheduleDetailView

import java.util.Calendar
import java.util.Date

class SubscribeCalendarScheduleDetailFragment : BaseFragment(), ScheduleDetailView {

    /**
     * Created with this fragment as its ScheduleDetailView, so loaded events return through
     * onEventsLoaded.
     */
    private val presenter = SchedulePresenter(this)

    /**
     * Null when the "schedule" argument is absent; then nothing is bound and loaded events are
     * ignored.
     */
    private var schedule: ScheduleEntity? = null

    private lateinit var tvContent: TextView
    private lateinit var tvLocation: TextView
    private lateinit var tvDate1: TextView
    private lateinit var tvDate2: TextView
    private lateinit var detailTimeView: DetailTimeViewV2
    private lateinit var tvRemark: TextView

    @SuppressLint("SetTextI18n")
    private fun bindSchedule(schedule: ScheduleEntity) {
        tvContent.text = schedule.getContent()
        tvLocation.text = schedule.getLocation()
        tvLocation.visibility = if (TextUtils.isEmpty(schedule.getLocation())) View.GONE else View.VISIBLE

        if (TextUtils.isEmpty(schedule.getRemark())) {
            tvRemark.visibility = View.GONE
            tvRemark.text = ""
        } else {
            tvRemark.visibility = View.VISIBLE
            tvRemark.text = schedule.getRemark()
        }

        val startTime = schedule.getStartMillis()
        val endTime = schedule.getEndMillis()
        // Same-day schedules get one line and tvDate2 is hidden; others get separate start and end
        // lines. Only the same-day branch can show a lunar date.
        if (DateUtils.isSameDay(schedule.getStartMillis(), schedule.getEndMillis())) {
            val startDate = if (schedule.isLunar()) {
                "${formatLunarDate(startTime)} ${DateUtils.formatWeekday(startTime, true)}"
            } else {
                val dateText = DateUtils.formatDate(Date(startTime))
                "${dateText} ${DateUtils.formatWeekday(startTime, true)}"
            }
            // All-day schedules show 全天; others show the two formatted times joined by ~.
            val timeText = if (schedule.isAllDay()) {
                "全天"
            } else {
                "${DateUtils.formatTime(Date(startTime))}~${DateUtils.formatTime(Date(endTime))}"
            }
            tvDate1.text = "${startDate} $timeText"
            tvDate2.visibility = View.GONE
        } else {
            val startDateText = DateUtils.formatDate(Date(startTime))
            val endDateText = DateUtils.formatDate(Date(endTime))
            if (schedule.isAllDay()) {
                tvDate1.text = "开始：${startDateText} ${DateUtils.formatWeekday(startTime, true)}"
                tvDate2.text = "结束：${endDateText} ${DateUtils.formatWeekday(endTime, true)}"
            } else {
                tvDate1.text = "开始：${startDateText} ${DateUtils.formatWeekday(startTime, true)} ${
                    DateUtils.formatTime(Date(startTime))}"
                tvDate2.text = "结束：${endDateText} ${DateUtils.formatWeekday(endTime, true)} ${
                    DateUtils.formatTime(Date(endTime))
                }"
            }

            tvDate2.visibility = View.VISIBLE
        }

        // The timeline is driven by the display start and end times, not by the start and end
        // millis used for the text lines.
        detailTimeView.setData(
                schedule.getDisplayStartTime(),
                schedule.getDisplayEndTime(),
                schedule.getContent(),
                schedule.isAllDay())
        detailTimeView.setEventColor(CalendarColorUtils.getColor(schedule.getColorIndex()))

        // Queries the whole local day of the display start: startTime is read at midnight before
        // the same calendar is moved to end of day, so reordering would pass the end twice. Both
        // bounds go in seconds.
        Calendar.getInstance().also { startCalendar ->
            startCalendar.timeInMillis = schedule.getDisplayStartTime()
            DateUtils.setLocalMidnight(startCalendar)
            val startTime = startCalendar.timeInMillis
            val endTime = startCalendar.also { DateUtils.setLocalEndOfDay(it) }.timeInMillis
            presenter.loadEvents(
                    schedule.getCalendarId(),
                    startTime / 1000,
                    endTime / 1000,
                    schedule)
        }
    }

    /**
     * Calendar months are zero-based, so the month is raised by one for the lunar conversion and
     * lowered again for LunarUtils; the fourth result element equal to 1 is passed on as a flag.
     */
    private fun formatLunarDate(timestamp: Long): String {
        val calendar = CalendarUtils.newCalendar()
        calendar.timeInMillis = timestamp
        val lunarDate = calendar.run {
            LunarCalendar.solarToLunar(
                    get(Calendar.YEAR),
                    get(Calendar.MONTH) + 1,
                    get(Calendar.DAY_OF_MONTH))
        }
        return LunarUtils.getFullLunarText(requireActivity(),
                lunarDate[0], lunarDate[1] - 1, lunarDate[2], lunarDate[3] == 1)
    }

    /**
     * Only a repeating schedule that is not an instance gets its original start and end set to -1,
     * on the argument object before it is bound.
     */
    private fun resetScheduleTimes(schedule: ScheduleEntity?) {
        if (schedule == null) {
            return
        }
        if (schedule.isRepeat() &&
                !schedule.isRepeatInstance()
        ) {
            schedule.setOriginalStartTime(-1)
            schedule.setOriginalEndTime(-1)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_schedule_detail_subscribe_calendar
    }

    override fun initViews() {
        tvContent = findView(R.id.tv_schedule_subscribe_detail_content)!! as TextView
        tvLocation = findView(R.id.tv_schedule_subscribe_detail_location)!! as TextView
        tvDate1 = findView(R.id.tv_schedule_subscribe_detail_date_1)!! as TextView
        tvDate2 = findView(R.id.tv_schedule_subscribe_detail_date_2)!! as TextView
        detailTimeView = findView(R.id.detail_time_schedule_subscribe_detail)!! as DetailTimeViewV2
        tvRemark = findView(R.id.tv_schedule_subscribe_detail_remark)!! as TextView

        // Binding waits until here because bindSchedule writes to the views found above.
        schedule?.let { bindSchedule(it) }
        hideRightText()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitleRes(R.string.schedule_detail_subscribe_calendar)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read under the key that newInstance writes.
        schedule = arguments?.getParcelable("schedule")
        resetScheduleTimes(schedule)
    }

    override fun onEventsLoaded(wrapper: EventProvider) {
        schedule?.let {
            // Takes the events for the display start day, the same day bindSchedule queried.
            detailTimeView.setEvents(wrapper.getEvents(it.getDisplayStartTime()))
        }
    }

    override fun onError(e: Throwable) {

    }

    companion object {
        fun newInstance(scheduleEntity: ScheduleEntity): SubscribeCalendarScheduleDetailFragment {
            return SubscribeCalendarScheduleDetailFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("schedule", scheduleEntity)
                }
            }
        }
    }
}
