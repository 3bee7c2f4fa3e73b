/*
 * Shows one schedule from the system calendar and lets the user delete it. The schedule arrives as
 * a Parcelable argument from newInstance, is read and has its repeat bounds cleared in onCreate,
 * and is bound to the views once initViews has looked them up. The delete button in the title bar
 * goes through the PermissionHelper for calendar write access, whose last callback opens a confirm
 * dialog. Confirming runs the deletion on the io scheduler and reports the result on the main
 * thread, finishing the activity on success. Binding also asks SchedulePresenter for the events of
 * the schedule's start day, which come back through onEventsLoaded into the time view.
 */
package cn.cynevik.calendar.android.schedule.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.cynevik.calendar.android.calendar.event.EventProvider
import com.wm.calendar.util.LunarCalendar
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.schedule.view.DetailTimeViewV2
import cn.cynevik.calendar.android.view.MCAlertDialog
import io.reactivex.schedulers.Schedulers
import cn.cynevik.calendar.android.util.CalendarUtils
import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.util.PermissionHelper
import cn.cynevik.calendar.android.util.ToastUtils
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.Disposable
import java.util.Calendar
import java.util.Date
import cn.cynevik.calendar.android.reminder.lunar.LunarUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import cn.cynevik.calendar.android.schedule.model.Schedule as ScheduleEntity
import cn.cynevik.calendar.android.schedule.callback.EventQueryUtils
import cn.cynevik.calendar.android.util.CalendarColorUtils
import cn.cynevik.calendar.android.schedule.callback.ScheduleDetailView
import cn.cynevik.calendar.android.schedule.callback.SchedulePresenter

class AndroidScheduleDetailFragment : BaseFragment(), ScheduleDetailView, PermissionHelper.Host {

    companion object {
        /**
         * Stores the schedule under the "schedule" key, the same key onCreate reads back.
         */
        fun newInstance(scheduleEntity: ScheduleEntity): AndroidScheduleDetailFragment {
            return AndroidScheduleDetailFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("schedule", scheduleEntity)
                }
            }
        }
    }

    /**
     * Stays null when no argument was given; then nothing is bound and deletion reports success
     * without touching the calendar.
     */
    private var schedule: ScheduleEntity? = null
    /**
     * Assigned in onCreate, so onRightClick and onRequestPermissionsResult rely on onCreate having
     * run first.
     */
    private lateinit var mCalendarPermissionHelper: PermissionHelper<Fragment>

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
    /**
     * Kept so that onDestroy can dispose a pending delete, which stops handleDeleteResult from
     * calling requireContext after the fragment is gone.
     */
    private var deleteDisposable: Disposable? = null

    override fun onDestroy() {
        deleteDisposable?.dispose()
        super.onDestroy()
    }
    override fun getHostFragment(): Fragment = this

    override fun initViews() {
        // Each view must be found before bindSchedule writes to it; a missing id fails on the !!.
        tvContent = findView(R.id.tv_content)!! as TextView
        tvLocation = findView(R.id.tv_location)!! as TextView
        tvDate1 = findView(R.id.tv_date_1)!! as TextView
        tvDate2 = findView(R.id.tv_date_2)!! as TextView
        detailTimeView = findView(R.id.detail_time_view)!! as DetailTimeViewV2
        tvRemark = findView(R.id.tv_remark)!! as TextView

        // This is the only place bindSchedule runs, so it relies on onCreate having already read
        // the schedule.
        schedule?.let { bindSchedule(it) }
    }

    override fun getLayoutId(): Int = R.layout.android_detail_schedule_fragment

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitleRes(R.string.title_detail_schedule)
        setRightText("删除")
        showRightText()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        schedule = arguments?.getParcelable("schedule")
        // Changes the unparceled copy held by this fragment, before any binding reads it.
        clearInvalidRecurrence(schedule)
        initPermissionHelper()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result lets the helper match it against request code 1 and run its
        // callbacks.
        mCalendarPermissionHelper.handleRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun initPermissionHelper() {
        // The final lambda opens the confirm dialog, so deletion can only be reached through this
        // helper.
        mCalendarPermissionHelper = PermissionHelper(
            this,
            Manifest.permission.WRITE_CALENDAR,
            1,
            "需要日历权限，是否授予\"最美日历\"日历权限？",
            "无日历权限",
            PermissionHelper.Rationale(
                "最美日历将会用到您的日历权限",
                "用于获取手机日历日程，将手机日程保存到最美日历，从而可以在最美日历查看手机日程。"
            ),
            { }
        ) { _, _ -> showDeleteConfirmDialog() }
    }

    override fun onRightClick(view: View) {
        // The delete button never deletes directly; it starts the permission flow first.
        mCalendarPermissionHelper.requestPermission()
    }

    private fun showDeleteConfirmDialog() {
        MCAlertDialog.create(requireContext())
            .setMessageText("是否删除日程？")
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                // The dialog is dismissed before the asynchronous delete starts.
                deleteSchedule()
            }
            .show()
    }

    /**
     * Runs queryLocalEventExists on an io thread and handles the result on the main thread; an
     * error is treated as false, so it shows the failure toast.
     */
    @SuppressLint("CheckResult")
    private fun deleteSchedule() = Single.create<Boolean> { emitter ->
        queryLocalEventExists(emitter)
    }.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ result -> handleDeleteResult(result) }, { handleDeleteResult(false) })
        .also { deleteDisposable = it }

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

        // When start and end fall on the same day, one line shows the date, weekday and either the
        // all-day label or a start~end time range, e.g. 9:00 to 10:30 gives both times joined by
        // "~", and the second line is hidden.
        if (DateUtils.isSameDay(schedule.startMillis, schedule.endMillis)) {
            // The lunar date is used only in this same-day case; a multi-day schedule always shows
            // solar dates.
            val timeText = if (schedule.isLunar) {
                formatLunarDate(start) + " " + DateUtils.formatWeek(start, true)
            } else {
                DateUtils.formatDate(Date(start)) + " " + DateUtils.formatWeek(
                    start,
                    true
                )
            }
            val durationText = if (schedule.isAllDay) {
                "全天"
            } else {
                DateUtils.formatTime(Date(start)) + "~" + DateUtils.formatTime(Date(end))
            }
            tvDate1.text = "$timeText $durationText"
            tvDate2.visibility = View.GONE
        } else {
            // A multi-day schedule uses two lines with start and end prefixes; all-day ones leave
            // out the time of day.
            if (schedule.isAllDay) {
                tvDate1.text =
                    "开始：" + DateUtils.formatDate(Date(start)) + " " + DateUtils.formatWeek(
                        start,
                        true
                    )
                tvDate2.text =
                    "结束：" + DateUtils.formatDate(Date(end)) + " " + DateUtils.formatWeek(end, true)
            } else {
                tvDate1.text =
                    "开始：" + DateUtils.formatDate(Date(start)) + " " + DateUtils.formatWeek(
                        start,
                        true
                    ) + " " + DateUtils.formatTime(Date(start))
                tvDate2.text = "结束：" + DateUtils.formatDate(Date(end)) + " " + DateUtils.formatWeek(
                    end,
                    true
                ) + " " + DateUtils.formatTime(Date(end))
            }
            tvDate2.visibility = View.VISIBLE
        }

        // The time view is drawn from the display times, not from startMillis and endMillis used
        // for the text above.
        detailTimeView.setData(
            schedule.displayStartTime,
            schedule.displayEndTime,
            schedule.content,
            schedule.isAllDay
        )
        detailTimeView.setEventColor(CalendarColorUtils.getColor(schedule.colorIndex))

        // Builds a window from the start to the end of the day holding displayStartTime, then
        // passes it in seconds; dividing by 1000 drops the milliseconds, e.g. 1,700,000,000,999 ms
        // becomes 1,700,000,000 s.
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

    // Deletes the event from the system calendar and reports the result; without a schedule it reports success.
    private fun queryLocalEventExists(emitter: SingleEmitter<Boolean>) {
        val schedule = this.schedule ?: run {
            emitter.onSuccess(true)
            return
        }
        // The value returned by deleteEvent is emitted as is; false leads to the failure toast.
        val exists = EventQueryUtils.deleteEvent(
            requireContext(),
            schedule.id
        )
        emitter.onSuccess(exists)
    }

    private fun handleDeleteResult(result: Boolean) {
        if (result) {
            ToastUtils.showSuccess(requireContext(), "删除成功")
            // The activity is finished only on success, so after a failure the user stays on this
            // page.
            activity?.finish()
        } else {
            ToastUtils.showError(requireContext(), "删除失败")
        }
    }

    /**
     * Load errors are ignored; the time view keeps what setData gave it.
     */
    override fun onError(throwable: Throwable) = Unit

    override fun onEventsLoaded(wrapper: EventProvider) {
        schedule?.let { currentSchedule ->
            detailTimeView.setEvents(wrapper.getEventsOfDay(currentSchedule.displayStartTime))
        }
    }

    /**
     * Reads the solar year, month and day from a CalendarUtils calendar, converts them to lunar,
     * then formats them; MONTH is zero-based, so March gives 2 and is sent as 3, while the lunar
     * month is lowered by one before formatting and the fourth element compared with 1 becomes the
     * boolean argument.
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

    private fun clearInvalidRecurrence(schedule: ScheduleEntity?) {
        if (schedule == null) {
            return
        }
        // For a repeating schedule that is not a single instance, both repeat bounds are set to
        // -1; null or non-repeating schedules are left alone.
        if (schedule.isRepeat && !schedule.isRepeatInstance) {
            schedule.repeatStartTime = -1L
            schedule.repeatEndTime = -1L
        }
    }
}
