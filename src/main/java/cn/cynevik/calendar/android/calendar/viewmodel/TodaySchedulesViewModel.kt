/*
 * Keeps a selected day and an EventProvider holding the schedules of that day's Sunday-to-Saturday
 * week. initialize must run first: it sets the day, reads display settings, loads the week through
 * ScheduleController and registers on the event bus. After that, data-change events of types 1 to
 * 5 reload the week. Results arrive through onSchedulesLoaded, time edits go through
 * SchedulePresenter, and failures reach a weakly held ErrorListener.
 */
package cn.cynevik.calendar.android.calendar.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import cn.cynevik.calendar.android.calendar.event.EventProvider
import cn.cynevik.calendar.android.event.DataChangeEvent
import com.wm.calendar.model.CalendarInfo as CalendarDay
import cn.cynevik.calendar.android.schedule.callback.ScheduleController
import cn.cynevik.calendar.android.schedule.callback.ScheduleListener
import com.wm.calendar.util.CalendarHelper
import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.util.EventBusUtils
import cn.cynevik.calendar.android.schedule.model.Schedule as ScheduleEntity
import org.greenrobot.eventbus.Subscribe
import cn.cynevik.calendar.android.more.settings.AppSettings
import cn.cynevik.calendar.android.schedule.callback.ScheduleContract
import cn.cynevik.calendar.android.schedule.callback.SchedulePresenter
import cn.cynevik.calendar.android.schedule.model.ScheduleTimeUpdate
import java.lang.ref.WeakReference
import java.util.Calendar
import org.greenrobot.eventbus.ThreadMode

class TodaySchedulesViewModel : ViewModel(), ScheduleListener, ScheduleContract.EditView {


    interface ErrorListener {
        fun onLoadFailed(e: Throwable)
    }

    /**
     * Receives this view model as its listener and is released in onCleared.
     */
    private var scheduleController: ScheduleController
    private var scheduleUpdater: SchedulePresenter
    private var schedulesLiveData: MutableLiveData<EventProvider>
    private var selectedDay: MutableLiveData<CalendarDay>
    private var selectedMillis = 0L
    /**
     * Makes initialize take effect only once, even when it is called again.
     */
    private var initialized = false
    /**
     * loadWeekSchedules reads this field, so calling it before initialize throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mCommonSettingsSharePrefs: AppSettings

    /**
     * Held weakly so the view model does not keep a destroyed listener alive.
     */
    private var errorListener: WeakReference<ErrorListener>? = null

    /**
     * Sets the time type on the entity itself, then sends the type, start and end to the presenter
     * and leaves the other update fields null.
     */
    fun updateScheduleTime(schedule: ScheduleEntity, startTime: Long, endTime: Long, timeType: Int) {
        schedule.setTimeType(timeType)
        val update = ScheduleTimeUpdate(timeType, null, null, null, startTime, endTime)
        scheduleUpdater.update(schedule, update)
    }

    override fun onScheduleUpdated(entity: ScheduleEntity?) {
        entity?.let {
            it.setEditScope(1)
            // Posts a type 1 event; if it reaches onDataChangeEvent here, the week reloads.
            EventBusUtils.post(DataChangeEvent(1, 2, it.id, it.alarmStartTime))
        }
    }

    fun initialize(context: Context, todayTime: Long) {
        if (initialized) return
        initialized = true
        mCommonSettingsSharePrefs = AppSettings(context)
        selectedMillis = todayTime
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = todayTime
        selectedDay.value = CalendarHelper.toDay(calendar)
        loadWeekSchedules()
        EventBusUtils.register(this)
    }

    companion object {
        /**
         * Uses NewInstanceFactory, so the class needs its no-argument constructor; the same owner
         * gets the same instance back.
         */
        fun obtainViewModel(storeOwner: ViewModelStoreOwner): TodaySchedulesViewModel {
            return ViewModelProvider(storeOwner, ViewModelProvider.NewInstanceFactory())
                    .get(TodaySchedulesViewModel::class.java)
        }
    }

    init {
        scheduleController = ScheduleController(this)
        scheduleUpdater = SchedulePresenter(this)
        schedulesLiveData = MutableLiveData()
        selectedDay = MutableLiveData()
        selectedDay.value = CalendarHelper.toDay(Calendar.getInstance())
        // An empty provider, so observers never receive null before the first load.
        schedulesLiveData.value = EventProvider(emptyList())
    }

    override fun onCleared() {
        super.onCleared()
        EventBusUtils.unregister(this)
        scheduleController.release()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataChangeEvent(event: DataChangeEvent) {
        if (event.type == 1
                || event.type == 3
                || event.type == 4
                || event.type == 5
                || event.type == 2) {
            loadWeekSchedules()
        }
    }

    // Loads the schedules of the selected day's week, Sunday to Saturday
    fun loadWeekSchedules() {
        val day: CalendarDay = selectedDay.value ?: return
        val calendar = CalendarHelper.dayToCalendar(day)
        // Moves back to Sunday. For example, a Wednesday has DAY_OF_WEEK 4 and SUNDAY is 1, so it
        // shifts by -3 days; a Sunday shifts by 0.
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK))
        DateUtils.setStartOfDay(calendar)
        val startTime = calendar.timeInMillis

        // Six days after Sunday is Saturday, set to its end of day, so the range covers the whole
        // week.
        calendar.add(Calendar.DATE, 6)
        DateUtils.setEndOfDay(calendar)
        val endTime = calendar.timeInMillis

        // The drawer's display options: subscription events, reminder days and to-dos.
        val showSubs = mCommonSettingsSharePrefs.isCalendarScheduleShowSubs
        val showReminders = mCommonSettingsSharePrefs.isShowCalendarReminder
        val showPlans = mCommonSettingsSharePrefs.isShowCalendarPlan
        scheduleController.loadSchedules(startTime, endTime, showSubs, showReminders, showPlans)
    }

    private fun formatDayTitle(day: CalendarDay?): String {
        // A null day gives a fixed fallback title; otherwise the title shows the year and month
        // but not the day.
        day ?: return "未知日期"
        val year = day.date.year
        val month = day.date.month
        return "${year}年${month}月"
    }

    override fun onSchedulesLoaded(wrapper: EventProvider) {
        schedulesLiveData.value = wrapper
    }


    override fun onOperationError(e: Throwable?) {
        // A null error is replaced by a new Throwable so that the listener always receives a
        // non-null value.
        errorListener?.get()?.onLoadFailed(e ?: Throwable("Schedule update failed"))
    }

    fun getSchedulesLiveData(): LiveData<EventProvider> {
        return schedulesLiveData
    }

    fun getSelectedDayLiveData(): MutableLiveData<CalendarDay> {
        return selectedDay
    }

    fun getSelectedMillis() = selectedMillis

    fun getSelectedDayTitle(): LiveData<String> {
        // Each call builds a new mapped LiveData, so callers should keep the instance they
        // observe.
        return Transformations.map(selectedDay) {
            formatDayTitle(it)
        }
    }

    override fun onError(throwable: Throwable) {
        errorListener?.get()?.onLoadFailed(throwable)
    }

    fun setErrorListener(listener: ErrorListener) {
        errorListener = WeakReference(listener)
    }

}
