/*
 * Holds the week-schedule screen's calendar result and title string as LiveData, and fills the
 * result through a presenter that calls back onRangeLoaded. initialize sets the title to today's
 * formatted date, asks the presenter for a range and registers with the event bus; onCleared
 * unregisters. Data-change events reload the year that contains the event's time, and a
 * back-to-today event rewrites the title as the current year and month.
 */
package cn.cynevik.calendar.android.calendar.viewmodel

import cn.cynevik.calendar.android.event.DataChangeEvent
import cn.cynevik.calendar.android.event.WeekSchedulesBackTodayEvent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.calendar.contract.CalendarDataPresenter as FestivalManager
import cn.cynevik.calendar.android.calendar.contract.CalendarContract
import com.wm.calendar.model.CalendarStore as DateFilter
import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.util.EventBusUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import cn.cynevik.calendar.android.more.settings.AppSettings
import java.util.Calendar
import java.util.Date

class WeekSchedulesViewModel : ViewModel(), CalendarContract.ViewContract {

    private val scheduleController = FestivalManager(this)
    private val settings = AppSettings(WMApplication.getInstance())

    private val schedulesLiveData: MutableLiveData<DateFilter> = MutableLiveData()
    private val titleLiveData = MutableLiveData<String>()

    private var locked = false

    fun initialize(start: Int, count: Int) {
        if (locked) {
            return
        }
        val today = DateUtils.formatDate(Date())
        titleLiveData.value = today
        // The end is start plus count, so start 5 and count 3 request the range (5, 8).
        scheduleController.loadCalendarRange(start, start + count)
        // Events reach onDataChange and onWeekSchedulesBackTodayEvent only after this
        // registration. onCleared undoes it.
        EventBusUtils.register(this)
    }

    private fun loadYearOf(time: Long) {
        // Calendar.getInstance uses the default time zone. An instant near midnight on 31 December
        // can therefore fall in a different year than in UTC.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        val year = calendar.get(Calendar.YEAR)
        // Loads the calendar year that contains time. Year Y is passed to loadCalendarRange as (Y, Y + 1).
        scheduleController.loadCalendarRange(year, year + 1)
    }

    /**
     * Delivered on the main thread. Any type other than 1 to 4 is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataChange(event: DataChangeEvent) {
        // Type 1 always reloads; types 2 to 4 only when their setting is on
        if (event.type == 1) {
            loadYearOf(event.time)
        } else if (event.type == 2 && settings.isShowLunar) {
            loadYearOf(event.time)
        } else if (event.type == 3 && settings.isShowHoliday) {
            loadYearOf(event.time)
        } else if (event.type == 4 && settings.isShowBirthday) {
            loadYearOf(event.time)
        }
    }

    /**
     * Has no thread mode, so it runs on the posting thread. LiveData.value must be set on the main
     * thread, so this event has to be posted from there.
     */
    @Subscribe
    fun onWeekSchedulesBackTodayEvent(event: WeekSchedulesBackTodayEvent) {
        val time = Calendar.getInstance()
        // MONTH is zero-based, hence the +1. March 2024 gives "2024年3月".
        getTitle().value = "${time.get(Calendar.YEAR)}年${time.get(Calendar.MONTH) + 1}月"
    }

    fun getSchedules(): LiveData<DateFilter> {
        return schedulesLiveData
    }

    /**
     * Presenter callback. Each loaded range replaces the value observed through getSchedules.
     */
    override fun onRangeLoaded(result: DateFilter) {
        schedulesLiveData.value = result
    }

    /**
     * Single-day results are not used by this view model.
     */
    override fun onDayLoaded(result: DateFilter) {
    }

    override fun onCleared() {
        EventBusUtils.unregister(this)
    }

    companion object {
        /**
         * Returns the same instance for as long as the owner's store keeps it. NewInstanceFactory
         * relies on the no-argument constructor.
         */
        fun obtain(owner: ViewModelStoreOwner): WeekSchedulesViewModel {
            return ViewModelProvider(owner, ViewModelProvider.NewInstanceFactory()).get(WeekSchedulesViewModel::class.java)
        }
    }

    fun loadYear(year: Int) {
        scheduleController.loadCalendarRange(year, year + 1)
    }

    /**
     * Returns the mutable holder, so callers can set the title directly.
     */
    fun getTitle(): MutableLiveData<String> {
        return titleLiveData
    }
}
