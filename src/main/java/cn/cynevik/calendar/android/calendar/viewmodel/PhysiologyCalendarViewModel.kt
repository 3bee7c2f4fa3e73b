/*
 * Holds the physiology calendar's state for one selected date: the records for a three-month
 * window around the selected month and the record of the selected day, both exposed as LiveData.
 * Each query or update runs in an RxJava Single on the io scheduler and delivers its result on the
 * main thread. Each kind of work keeps its own Disposable, and starting that work again disposes
 * the earlier run, so only the latest result is posted. Updates write the selected day through the
 * repository, publish the returned record and then reload the month window.
 */
package cn.cynevik.calendar.android.calendar.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.calendar.physiology.PhysiologyRepository
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposable
import java.util.Calendar
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import cn.cynevik.calendar.android.calendar.physiology.PhysiologyCalendarRecord

class PhysiologyCalendarViewModel : ViewModel() {

    /**
     * Built in init from the application's DAO session; all reads and writes through it happen on
     * the io thread.
     */
    private val repository: PhysiologyRepository

    /**
     * Starts as an empty list so observers see no records, rather than null, before the first
     * query finishes.
     */
    private val monthRecords = MutableLiveData<List<PhysiologyCalendarRecord>>(emptyList())
    /**
     * Set to null when the selected day has no stored record; see loadSelectedRecord.
     */
    private val selectedRecord = MutableLiveData<PhysiologyCalendarRecord>()

    /**
     * month is 1-based (1 to 12). selectedTimeMillis and getMonthRange convert it to
     * java.util.Calendar's 0-based month.
     */
    private var year = 0
    private var month = 0
    private var day = 0

    private var monthDisposable: Disposable? = null
    private var selectedDisposable: Disposable? = null
    private var periodDisposable: Disposable? = null
    private var flagDisposable: Disposable? = null
    private var syncDisposable: Disposable? = null
    private var moodDisposable: Disposable? = null
    private var weightDisposable: Disposable? = null

    /**
     * Selects today on creation and starts both loads at once, so the screen has data without a
     * call to setDate.
     */
    init {
        repository = PhysiologyRepository(
                WMApplication.getApp(),
                WMApplication.getApp().daoSession.physiologyCalendarRecordDao)
        val calendar = Calendar.getInstance()
        year = calendar.get(Calendar.YEAR)
        month = calendar.get(Calendar.MONTH) + 1
        day = calendar.get(Calendar.DAY_OF_MONTH)
        loadMonth(year, month)
        loadSelectedRecord(year, month, day)
    }

    fun setDate(year: Int, month: Int, day: Int) {
        // The month list reloads only when the year or month changes. The selected record reloads
        // whenever the year, month or day differs from the stored one.
        if (year != this.year || month != this.month) {
            this.year = year
            this.month = month
            loadMonth(year, month)
            // day is stored before the day check below. On a month change the selected record is
            // therefore loaded once, and the second branch does not fire again.
            this.day = day
            loadSelectedRecord(year, month, day)
        }
        if (day != this.day) {
            this.day = day
            loadSelectedRecord(year, month, day)
        }
    }

    /**
     * Disposes a still-running end-flag update first. The day written is read from the fields when
     * the Single runs on the io thread, not when this method is called.
     */
    fun updateMenstrualEnd(menstrualEnd: Boolean) {
        if (flagDisposable != null && !flagDisposable!!.isDisposed) flagDisposable!!.dispose()
        val observable = Single.create { emitter: SingleEmitter<PhysiologyCalendarRecord> ->
            emitter.onSuccess(repository.updateMenstrualEnd(selectedTimeMillis, menstrualEnd))
        }
        flagDisposable = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { calendarRecord ->
                    selectedRecord.value = calendarRecord
                    // The month list is queried again after every update so that the grid reflects
                    // the stored change.
                    reloadMonth()
                }
    }

    /**
     * Follows the same flow as updateMenstrualEnd but keeps its own Disposable, so a start update
     * and an end update can run side by side.
     */
    fun updateMenstrualStart(menstrualStart: Boolean) {
        if (periodDisposable != null && !periodDisposable!!.isDisposed) periodDisposable!!.dispose()
        val observable = Single.create { emitter: SingleEmitter<PhysiologyCalendarRecord> ->
            emitter.onSuccess(repository.updateMenstrualStart(selectedTimeMillis, menstrualStart))
        }
        periodDisposable = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { calendarRecord ->
                    selectedRecord.value = calendarRecord
                    reloadMonth()
                }
    }

    fun updateMoodRecord(moodRecord: String) {
        if (moodDisposable != null && !moodDisposable!!.isDisposed) moodDisposable!!.dispose()
        val observable = Single.create { emitter: SingleEmitter<PhysiologyCalendarRecord> ->
            emitter.onSuccess(repository.updateMoodRecord(selectedTimeMillis, moodRecord))
        }
        moodDisposable = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { calendarRecord ->
                    selectedRecord.value = calendarRecord
                    reloadMonth()
                }
    }

    fun updateWeightRecord(weightRecord: Double) {
        if (weightDisposable != null && !weightDisposable!!.isDisposed) weightDisposable!!.dispose()
        val observable = Single.create { emitter: SingleEmitter<PhysiologyCalendarRecord> ->
            emitter.onSuccess(repository.updateWeightRecord(selectedTimeMillis, weightRecord))
        }
        weightDisposable = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { calendarRecord ->
                    selectedRecord.value = calendarRecord
                    reloadMonth()
                }
    }

    /**
     * Starts from the current instant and replaces only year, month minus one and day, so hour,
     * minute and second are those of now. For example, month 3 becomes Calendar.MONTH 2.
     */
    private val selectedTimeMillis: Long
        get() {
            val calendar = Calendar.getInstance()
            calendar[Calendar.YEAR] = year
            calendar[Calendar.MONTH] = month - 1
            calendar[Calendar.DAY_OF_MONTH] = day
            return calendar.timeInMillis
        }

    /**
     * Disposes every pending Single so that no result is delivered after the ViewModel is cleared.
     */
    override fun onCleared() {
        if (monthDisposable != null && !monthDisposable!!.isDisposed) monthDisposable!!.dispose()
        if (selectedDisposable != null && !selectedDisposable!!.isDisposed) selectedDisposable!!.dispose()
        if (periodDisposable != null && !periodDisposable!!.isDisposed) periodDisposable!!.dispose()
        if (flagDisposable != null && !flagDisposable!!.isDisposed) flagDisposable!!.dispose()
        if (syncDisposable != null && !syncDisposable!!.isDisposed) syncDisposable!!.dispose()
        if (moodDisposable != null && !moodDisposable!!.isDisposed) moodDisposable!!.dispose()
        if (weightDisposable != null && !weightDisposable!!.isDisposed) weightDisposable!!.dispose()
    }

    fun reloadMonth() {
        loadMonth(year, month)
    }

    fun reloadSelectedRecord() {
        loadSelectedRecord(year, month, day)
    }

    fun getMonthRecords(): LiveData<List<PhysiologyCalendarRecord>> {
        return monthRecords
    }

    /**
     * Returns only the current value, which is null until the first load finishes or when the day
     * has no record.
     */
    fun getSelectedRecord(): PhysiologyCalendarRecord? {
        return selectedRecord.value
    }

    fun getSelectedRecordLiveData(): LiveData<PhysiologyCalendarRecord> {
        return selectedRecord
    }

    /**
     * The query uses the year and month parameters captured here, not the fields, so a later
     * setDate cannot change a query already in flight.
     */
    private fun loadMonth(year: Int, month: Int) {
        if (monthDisposable != null && !monthDisposable!!.isDisposed) monthDisposable!!.dispose()
        val observable = Single.create { emitter: SingleEmitter<List<PhysiologyCalendarRecord>> ->
            val range = getMonthRange(year, month)
            val records = repository.queryMonthRecords(range.first, range.second)
            emitter.onSuccess(records)
        }
        monthDisposable = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { data ->
                    monthRecords.value = data
                }
    }

    /**
     * A missing record becomes an error so that the error callback clears selectedRecord to null;
     * otherwise the previous day's record would stay shown.
     */
    private fun loadSelectedRecord(year: Int, month: Int, day: Int) {
        if (selectedDisposable != null && !selectedDisposable!!.isDisposed) selectedDisposable!!.dispose()
        val observable = Single.create { emitter: SingleEmitter<PhysiologyCalendarRecord> ->
            val record: PhysiologyCalendarRecord? = repository.queryRecord(year, month, day)
            // Skips emitting if this run was disposed while the query ran, which happens when a
            // newer selection has replaced it.
            if (emitter.isDisposed) return@create
            if (record != null) {
                emitter.onSuccess(record)
            } else {
                emitter.onError(Exception())
            }
        }
        selectedDisposable = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    selectedRecord.value = data
                }, {
                    selectedRecord.value = null
                })
    }

    // Covers the previous, the given and the next month
    private fun getMonthRange(year: Int, month: Int): Pair<Long, Long> {
        val startCal = Calendar.getInstance()
        startCal[Calendar.YEAR] = year
        startCal[Calendar.MONTH] = month - 1
        startCal[Calendar.DAY_OF_MONTH] = 1
        startCal[Calendar.HOUR_OF_DAY] = 0
        startCal[Calendar.MINUTE] = 0
        startCal[Calendar.SECOND] = 0
        startCal[Calendar.MILLISECOND] = 0
        // For example, with month 1 the start is set to 1 January at 00:00:00.000 and moved back
        // to 1 December of the previous year. It then moves forward three months to 1 March, which
        // becomes the end.
        startCal.add(Calendar.MONTH, -1)
        val start = startCal.timeInMillis
        startCal.add(Calendar.MONTH, 3)
        val end = startCal.timeInMillis
        return Pair(start, end)
    }
}
