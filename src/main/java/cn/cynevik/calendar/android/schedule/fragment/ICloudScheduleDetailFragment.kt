/*
 * Shows one CalDAV-backed schedule and deletes it both locally and on the server. The schedule
 * arrives as a Parcelable argument, is read in onCreate and bound in initViews, which also asks
 * SchedulePresenter for the events of its start day. The delete button opens a confirm dialog
 * directly, with no permission step. Confirming schedules the deletion on an io thread and
 * finishes the activity at once, without waiting for a result. The background work loads the
 * stored CalEvent, deletes the local row by id, starts a second io task that pushes the deletion
 * to the server, and posts an AndroidScheduleChangeEvent.
 */
package cn.cynevik.calendar.android.schedule.fragment

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import cn.cynevik.calendar.android.calendar.event.EventProvider
import com.wm.calendar.util.LunarCalendar
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.schedule.view.DetailTimeViewV2
import cn.cynevik.calendar.android.view.MCAlertDialog
import io.reactivex.schedulers.Schedulers
import cn.cynevik.calendar.android.util.CalendarUtils
import cn.cynevik.calendar.android.util.DateUtils
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.util.Calendar
import java.util.Date
import cn.cynevik.calendar.android.reminder.lunar.LunarUtils
import cn.cynevik.caldav.entity.CalEvent
import cn.cynevik.calendar.android.schedule.model.Schedule as ScheduleEntity
import cn.cynevik.calendar.android.event.AndroidScheduleChangeEvent
import cn.cynevik.calendar.android.util.CalendarColorUtils
import cn.cynevik.calendar.android.schedule.callback.ScheduleDetailView
import cn.cynevik.calendar.android.schedule.callback.SchedulePresenter

class ICloudScheduleDetailFragment : BaseFragment(), ScheduleDetailView {

    companion object {
        fun newInstance(scheduleEntity: ScheduleEntity): ICloudScheduleDetailFragment {
            return ICloudScheduleDetailFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("schedule", scheduleEntity)
                }
            }
        }
    }

    /**
     * Stays null without an argument; then nothing is bound and confirming deletes nothing.
     */
    private var schedule: ScheduleEntity? = null

    private lateinit var tvContent: TextView
    private lateinit var tvLocation: TextView
    private lateinit var tvDate1: TextView
    private lateinit var tvDate2: TextView
    private lateinit var detailTimeView: DetailTimeViewV2
    private lateinit var tvRemark: TextView

    /**
     * The presenter reports back to this fragment through onEventsLoaded and onError.
     */
    private val eventSyncHelper = SchedulePresenter(this)

    override fun initViews() {
        tvContent = findView(R.id.tv_content)!! as TextView
        tvLocation = findView(R.id.tv_location)!! as TextView
        tvDate1 = findView(R.id.tv_date_1)!! as TextView
        tvDate2 = findView(R.id.tv_date_2)!! as TextView
        detailTimeView = findView(R.id.detail_time_view)!! as DetailTimeViewV2
        tvRemark = findView(R.id.tv_remark)!! as TextView

        // bindSchedule only runs here, so it relies on onCreate having already read the schedule.
        schedule?.let { bindSchedule(it) }
    }

    override fun getLayoutId(): Int = R.layout.icald_v_detail_schedule_fragment

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitleRes(R.string.title_detail_schedule)
        setRightText("删除")
        showRightText()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        schedule = arguments?.getParcelable("schedule")
        // Changes the unparceled copy before any binding reads it.
        clearInvalidRecurrence(schedule)
    }

    override fun onRightClick(view: View) {
        MCAlertDialog.create(requireContext())
            .setMessageText("是否删除日程？")
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { dialog, which ->
                onDeleteConfirmed(dialog, which)
            }
            .show()
    }

    private fun onDeleteConfirmed(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        deleteScheduleAsync()
        // Finishing right after scheduling means the page closes while the delete is still
        // running.
        activity?.finish()
    }

    @SuppressLint("SetTextI18n")
    private fun bindSchedule(schedule: ScheduleEntity) {
        tvContent.text = schedule.content
        tvLocation.text = schedule.location
        tvLocation.visibility = if (TextUtils.isEmpty(schedule.location)) View.GONE else View.VISIBLE

        if (TextUtils.isEmpty(schedule.remark)) {
            tvRemark.visibility = View.GONE
            tvRemark.text = ""
        } else {
            tvRemark.visibility = View.VISIBLE
            tvRemark.text = schedule.remark
        }

        val start = schedule.startMillis
        val end = schedule.endMillis

        // Same day: one line with date, weekday and either the all-day label or start~end times,
        // second line hidden; otherwise two lines with start and end prefixes.
        if (DateUtils.isSameDay(schedule.startMillis, schedule.endMillis)) {
            // The lunar date only applies in the same-day case.
            val timeText = if (schedule.isLunar) {
                formatLunarDate(start) + " " + DateUtils.formatWeek(start, true)
            } else {
                DateUtils.formatDate(Date(start)) + " " + DateUtils.formatWeek(start, true)
            }
            val durationText = if (schedule.isAllDay) {
                "全天"
            } else {
                DateUtils.formatTime(Date(start)) + "~" + DateUtils.formatTime(Date(end))
            }
            tvDate1.text = "$timeText $durationText"
            tvDate2.visibility = View.GONE
        } else {
            if (schedule.isAllDay) {
                tvDate1.text = "开始：" + DateUtils.formatDate(Date(start)) + " " + DateUtils.formatWeek(start, true)
                tvDate2.text = "结束：" + DateUtils.formatDate(Date(end)) + " " + DateUtils.formatWeek(end, true)
            } else {
                tvDate1.text = "开始：" + DateUtils.formatDate(Date(start)) + " " + DateUtils.formatWeek(start, true) + " " + DateUtils.formatTime(Date(start))
                tvDate2.text = "结束：" + DateUtils.formatDate(Date(end)) + " " + DateUtils.formatWeek(end, true) + " " + DateUtils.formatTime(Date(end))
            }
            tvDate2.visibility = View.VISIBLE
        }

        detailTimeView.setData(
            schedule.displayStartTime,
            schedule.displayEndTime,
            schedule.content,
            schedule.isAllDay
        )
        detailTimeView.setEventColor(CalendarColorUtils.getColor(schedule.colorIndex))

        // Window from the start to the end of the day holding displayStartTime, passed to the
        // presenter in seconds, so milliseconds are dropped by the division.
        val startDayCalendar = Calendar.getInstance()
        startDayCalendar.timeInMillis = schedule.displayStartTime
        DateUtils.setToDayStart(startDayCalendar)
        val dayStart = startDayCalendar.timeInMillis
        DateUtils.setToDayEnd(startDayCalendar)
        val dayEnd = startDayCalendar.timeInMillis
        eventSyncHelper.loadEvents(
            schedule.calendarId,
            dayStart / 1000L,
            dayEnd / 1000L,
            schedule
        )
    }

    override fun onEventsLoaded(wrapper: EventProvider) {
        schedule?.let { currentSchedule ->
            detailTimeView.setEvents(wrapper.getEventsOfDay(currentSchedule.displayStartTime))
        }
    }

    /**
     * Load errors are ignored; the time view keeps what setData gave it.
     */
    override fun onError(throwable: Throwable) = Unit

    private fun deleteScheduleAsync() {
        // Runs the deletion on an io thread; nothing observes the emitted value, so no result is
        // shown.
        Single.create<Boolean> { emitter: SingleEmitter<Boolean> ->
            deleteScheduleInBackground(emitter)
        }.subscribeOn(Schedulers.io())
            .subscribe()
    }

    private fun deleteScheduleInBackground(emitter: SingleEmitter<Boolean>) {
        val currentSchedule = schedule
        if (currentSchedule != null) {
            deleteLocalAndRemote(currentSchedule)
        }
        // Emits true whether or not a schedule was present.
        emitter.onSuccess(true)
    }

    // Removes the local copy first, then pushes the deletion to the CalDAV server.
    private fun deleteLocalAndRemote(scheduleEntity: ScheduleEntity) {
        // The stored event is loaded before the local row is deleted, because after deleteByKey
        // nothing could be loaded; it is null when no row has this id.
        val calAccount = WMApplication.getApp().caldavClient.eventDao.load(scheduleEntity.id)
        WMApplication.getApp().caldavClient.eventDao.deleteByKey(scheduleEntity.id)
        // The remote push runs on its own io task, so this method does not wait for the server.
        deleteCalDavEvent(calAccount)
        // Posted after the local delete, while the remote push may still be running.
        AndroidScheduleChangeEvent.post()
    }

    private fun deleteCalDavEvent(calAccount: CalEvent?) {
        // Without a stored event nothing is pushed to the server.
        if (calAccount == null) {
            return
        }
        Single.create<Boolean> { emitter: SingleEmitter<Boolean> ->
            pushDeleteToCalDav(calAccount, emitter)
        }.subscribeOn(Schedulers.io())
            .subscribe()
    }

    private fun pushDeleteToCalDav(calAccount: CalEvent, emitter: SingleEmitter<Boolean>) {
        val pushClient = WMApplication.getApp().caldavClient
        // The emitter succeeds only after deleteRemoteEvent returns; if it throws, onSuccess is
        // not reached.
        pushClient.deleteRemoteEvent(calAccount)
        emitter.onSuccess(true)
    }

    private fun clearInvalidRecurrence(schedule: ScheduleEntity?) {
        if (schedule == null) {
            return
        }
        // A repeating schedule that is not a single instance gets both repeat bounds set to -1.
        if (schedule.isRepeat && !schedule.isRepeatInstance) {
            schedule.repeatStartTime = -1L
            schedule.repeatEndTime = -1L
        }
    }

    /**
     * Converts the solar date to lunar: MONTH is zero-based, so it is raised by one, the lunar
     * month is lowered by one before formatting, and the fourth element compared with 1 becomes
     * the boolean argument.
     */
    private fun formatLunarDate(timeMillis: Long): String {
        val calendar = CalendarUtils.newCalendar()
        calendar.timeInMillis = timeMillis
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val dateInfo = LunarCalendar.solarToLunar(year, month, day)
        return LunarUtils.getFullLunarText(
            requireActivity(),
            dateInfo[0],
            dateInfo[1] - 1,
            dateInfo[2],
            dateInfo[3] == 1
        )
    }
}
