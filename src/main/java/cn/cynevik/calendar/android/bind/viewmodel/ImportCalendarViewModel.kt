/*
 * Imports the events of an iCalendar file, picked as a content Uri, into the local schedule table
 * under a chosen category. The screen sets the Uri and the category through setters, while the
 * user's category list is loaded at construction and loaded again after createCategory.
 * startImport checks both inputs, then runs doImport on the io scheduler: it saves the category,
 * parses every VEVENT with ical4j (retrying once with trimmed lines), maps each one into a
 * schedule entity and inserts them in one transaction if the category is still active. Outcomes
 * reach the current listener on the main thread, and cancelImport disposes the running import.
 */
package cn.cynevik.calendar.android.bind.viewmodel

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.dao.ScheduleCategoryEntityDao
import cn.cynevik.calendar.android.dao.ScheduleEntityDao
import cn.cynevik.calendar.android.util.TimeZoneUtils
import cn.cynevik.caldav.IcsReader
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import cn.cynevik.calendar.android.util.TimeUtils
import cn.cynevik.calendar.android.core.Account
import cn.cynevik.calendar.android.schedule.model.ScheduleCategory
import cn.cynevik.calendar.android.schedule.model.Schedule as ScheduleEntity
import cn.cynevik.calendar.android.util.CalendarColorUtils
import cn.cynevik.calendar.android.schedule.category.CategoryRepository
import cn.cynevik.calendar.android.schedule.category.ScheduleCategoryColors
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import net.fortuna.ical4j.data.CalendarBuilder
import net.fortuna.ical4j.data.ParserException
import net.fortuna.ical4j.model.Recur
import net.fortuna.ical4j.model.WeekDay
import net.fortuna.ical4j.model.component.VEvent
import net.fortuna.ical4j.model.property.RRule
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.StringReader
import java.util.Date

class ImportCalendarViewModel : ViewModel() {

    interface ImportListener {
        fun onBegin()

        // 1: no uri, 2: no category, 3: read or parse failure, 4: other failure
        fun onError(errorCode: Int)
        fun onSuccess()
    }

    /**
     * Set on each startImport and cleared in onCleared; notifyBegin and the import result read
     * this field when they run, not when they were posted.
     */
    private var listener: ImportListener? = null
    /**
     * Null until setUri is called; startImport reads it once, so changing it later does not affect
     * an import that is already running.
     */
    private val uriData = MutableLiveData<Uri>()
    /**
     * Starts as an empty list in init and is replaced as a whole by each completed category load.
     */
    private val categoryData = MutableLiveData<List<ScheduleCategory>>()
    /**
     * Posting onBegin and the validation errors here delivers them on the main looper after
     * startImport has returned, in the order they were posted.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var selectedCategory: ScheduleCategory? = null

    private val scheduleDao: ScheduleEntityDao
    private val categoryDao: ScheduleCategoryEntityDao
    private val categoryRepository: CategoryRepository

    /**
     * Kept so that a new category load can dispose the previous one before it delivers.
     */
    private var categoryDisposable: Disposable? = null
    /**
     * Disposing it makes the emitter report isDisposed, which doImport and parseEvents check so
     * they can stop early.
     */
    private var importDisposable: Disposable? = null

    init {
        scheduleDao = WMApplication.getApp().daoSession.scheduleEntityDao
        categoryDao = WMApplication.getApp().daoSession.scheduleCategoryEntityDao
        categoryRepository = CategoryRepository(WMApplication.getApp(), WMApplication.getApp().daoSession)
        categoryData.value = emptyList()
        // getCategories shows an empty list until this first load delivers; a failed load only
        // prints its stack trace and leaves the list unchanged.
        loadAllScheduleCategory()
    }

    private fun loadAllScheduleCategory() {
        // Dropping the earlier subscription keeps a slower, older load from overwriting the list
        // that this one delivers.
        categoryDisposable?.dispose()
        categoryDisposable = categoryRepository.loadCategories(TimeUtils.getUserId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { onCategoriesLoaded(it) }, Consumer<Throwable> { it.printStackTrace() })
    }

    @SuppressLint("CheckResult")
    fun createCategory(name: String, color: Int) {
        // The colour argument is first turned into a colour value by CalendarColorUtils.getColor;
        // on success the whole list is loaded again rather than the new category being appended.
        categoryRepository.addCategory(TimeUtils.getUserId(), name, CalendarColorUtils.getColor(color))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { onCategoryCreated(it) }, Consumer<Throwable> { it.printStackTrace() })
    }

    fun startImport(context: Context, listener: ImportListener) {
        this.listener = listener
        // Posted before the checks, so on the same queue onBegin always runs before an onError for
        // a missing Uri or category.
        mainHandler.post { notifyBegin() }
        val uri = uriData.value
        if (uri == null) {
            // The listener is captured now, so the error still goes to it even if onCleared nulls
            // the field before the message runs.
            this.listener?.let { currentListener -> mainHandler.post { notifyNoUri(currentListener) } }
            return
        }
        val category = selectedCategory
        if (category == null) {
            this.listener?.let { currentListener -> mainHandler.post { notifyNoCategory(currentListener) } }
            return
        }
        // Reached only when both inputs are present; importFromUri replaces any import that is
        // already running.
        importFromUri(context.contentResolver, uri, category)
    }

    override fun onCleared() {
        categoryDisposable?.dispose()
        // Once the listener is dropped, an import result that arrives later reaches no one.
        listener = null
    }

    private fun onCategoriesLoaded(list: List<ScheduleCategory>) {
        categoryData.value = list
    }

    private fun onCategoryCreated(category: ScheduleCategory) {
        loadAllScheduleCategory()
    }

    private fun notifyBegin() {
        listener?.onBegin()
    }

    private fun notifyNoUri(target: ImportListener) {
        target.onError(1)
    }

    private fun notifyNoCategory(target: ImportListener) {
        target.onError(2)
    }

    private fun onImportSuccess(imported: Boolean) {
        listener?.onSuccess()
    }

    private fun onImportError(throwable: Throwable) {
        // IOException and ParserException both report code 3; any other throwable reports code 4.
        when (throwable) {
            is IOException -> listener?.onError(3)
            is ParserException -> listener?.onError(3)
            else -> listener?.onError(4)
        }
        throwable.printStackTrace()
    }

    fun getUri(): LiveData<Uri> = uriData

    fun getCategories(): LiveData<List<ScheduleCategory>> = categoryData

    /**
     * A null Uri makes the next startImport report code 1.
     */
    fun setUri(uri: Uri?) {
        uriData.value = uri
    }

    /**
     * Kept as a plain field rather than LiveData; null makes the next startImport report code 2.
     */
    fun setScheduleCategory(category: ScheduleCategory?) {
        selectedCategory = category
    }

    fun getScheduleCategory(): ScheduleCategory? = selectedCategory

    private fun importFromUri(resolver: ContentResolver, uri: Uri, category: ScheduleCategory) {
        // Only one import runs at a time: starting another disposes the previous one, whose result
        // is then never delivered.
        importDisposable?.dispose()
        importDisposable = Single.create<Boolean> { emitter -> doImport(resolver, uri, category, emitter) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onImportSuccess(it) },
                { onImportError(it) }
            )
    }

    /**
     * The background work notices cancellation only right after parsing and before each event is
     * built; disposing also stops the result from reaching the listener.
     */
    fun cancelImport() {
        importDisposable?.dispose()
    }

    private fun doImport(
        resolver: ContentResolver,
        uri: Uri,
        category: ScheduleCategory,
        emitter: SingleEmitter<Boolean>
    ) {
        // use closes the stream whether parsing succeeds or throws.
        resolver.openInputStream(uri)?.use { inputStream ->
            try {
                // Runs synchronously on this io thread; the category the repository returns, not
                // the one passed in, is attached to the events and checked below.
                val createdCategory = categoryRepository.saveCategory(category).blockingGet()
                val events = parseEvents(inputStream, createdCategory, emitter)
                // A cancelled import stops here without signalling, since a disposed Single would
                // deliver nothing.
                if (emitter.isDisposed) return
                // An empty file, or a category that is missing, deleted or another user's, still
                // reports success with nothing inserted.
                if (events.isNotEmpty() && hasActiveCategory(createdCategory)) {
                    // insertInTx writes all rows in one transaction, so a failure leaves none of
                    // this import's events stored.
                    scheduleDao.insertInTx(events)
                }
                emitter.onSuccess(true)
            } catch (e: IOException) {
                // In RxJava 2 an error signalled on a disposed emitter goes to the global
                // RxJavaPlugins handler, so cancelled imports drop their errors here instead.
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                }
            } catch (e: ParserException) {
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                }
            } catch (e: Exception) {
                // Any other Exception, such as a runtime failure while building an event, reaches
                // onImportError as code 4.
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                }
            }
        }
    }

    private fun hasActiveCategory(category: ScheduleCategory): Boolean {
        // Counts rows that match the id, the user id and Deleted = 0; for example, a category
        // whose row has Deleted = 1 gives a count of 0 and so false, and a category with no id is
        // false without any query.
        val id = category.id ?: return false
        return categoryDao.queryBuilder()
            .where(
                ScheduleCategoryEntityDao.Properties.Id.eq(id),
                ScheduleCategoryEntityDao.Properties.UserId.eq(category.userId),
                ScheduleCategoryEntityDao.Properties.Deleted.eq(0)
            )
            .count() > 0L
    }

    @Throws(IOException::class, ParserException::class)
    private fun parseEvents(
        inputStream: InputStream,
        category: ScheduleCategory,
        emitter: SingleEmitter<Boolean>
    ): List<ScheduleEntity> {
        // One builder serves both the first attempt and the trimmed retry.
        val builder = CalendarBuilder()
        // If the first parse throws ParserException, the text is read again with each line trimmed. A
        // second failure propagates to doImport.
        val bytes = inputStream.readBytes()
        val calendar = try {
            builder.build(BufferedInputStream(ByteArrayInputStream(bytes)))
        } catch (e: ParserException) {
            // Retry with every line trimmed
            builder.build(StringReader(readIcsText(ByteArrayInputStream(bytes))))
        }
        // The return inside map leaves parseEvents itself, dropping any events already built when
        // the import is cancelled partway through.
        return calendar.getComponents<VEvent>("VEVENT").map { event ->
            if (emitter.isDisposed) {
                return emptyList()
            }
            buildEvent(event, category)
        }
    }

    /**
     * lineSequence strips the original line endings, so each trimmed line is joined again with
     * CRLF, the line ending iCalendar uses; the bytes are decoded with the reader's default
     * charset.
     */
    private fun readIcsText(inputStream: InputStream): String {
        return BufferedReader(InputStreamReader(inputStream)).use { reader ->
            buildString {
                reader.lineSequence().forEach { line ->
                    append(line.trim()).append("\r\n")
                }
            }
        }
    }

    private fun buildEvent(event: VEvent, category: ScheduleCategory): ScheduleEntity {
        // The schedule table (ScheduleEntityDao) keeps the account in SID (the title field), the
        // event's title in CONTENT, the category as its colour type (COLOR), times in epoch
        // seconds and the creation time in CREATE_TIME (syncTime). It has no uuid, category id,
        // dirty flag or time-zone column, so those values are not kept.
        val entity = ScheduleEntity()
        // Each import gets a null id, so importing the same file twice stores duplicate schedules.
        entity.setScheduleId(null)
        entity.setTitle(Account.getCurrentSid())
        // A negative colour type from getColorType is stored as 0.
        entity.setColorIndex(CalendarColorUtils.getColorType(ScheduleCategoryColors.colorOf(category)).coerceAtLeast(0))
        // Modify time and sync time share one instant; dividing milliseconds by 1000 truncates, so
        // 12_345_678 ms becomes 12_345 s.
        val now = Date()
        entity.setModifyTime(now.time / 1000)
        entity.setSyncTime(now.time / 1000)
        // A VEVENT without a SUMMARY gets the content "Unknown".
        entity.setContent(event.summary?.value ?: "Unknown")
        entity.setAllDay(IcsReader.isAllDay(event))
        // A VEVENT without a start date throws here, which fails the whole import with code 4.
        entity.setStartTime(event.startDate.date.time / 1000)
        // With no end date, the end time is stored as 0.
        val endTime = event.endDate?.date?.time ?: 0L
        entity.setEndTime(endTime / 1000)
        entity.setLocation(event.location?.value ?: "")
        entity.setDescription(event.description?.value ?: "")
        val rrule = event.getProperty<RRule>("RRULE")
        if (rrule != null && !TextUtils.isEmpty(rrule.value)) {
            // The table has no rule column: the rule goes into the repeat types the schedule
            // screens know (sch_repeat_type 0-6) and its UNTIL into REPEAT_UNTIL. Without one, the
            // entity keeps its default repeat type.
            entity.setRepeatType(repeatTypeOf(rrule.recur))
            // UNTIL, when present, is kept in epoch seconds whatever repeat type the rule mapped
            // to, including 0.
            rrule.recur.until?.let { entity.setRepeatUntil(it.time / 1000) }
        }
        // For all-day events, adjustAllDay replaces the start and the end with the local bounds
        // of the event's days.
        if (entity.isAllDay()) {
            resolveTimeZone(entity)
        }
        return entity
    }

    /**
     * adjustAllDay gets the stored times back as milliseconds and hands back the new bounds in
     * milliseconds, which are converted here to seconds.
     */
    private fun resolveTimeZone(entity: ScheduleEntity) {
        // The table has no zone column, so the zone adjustAllDay gives is not kept.
        TimeZoneUtils.adjustAllDay(entity.getStartMillis(), entity.getEndMillis()) { start, end, _ ->
            entity.setStartTime(start / 1000)
            entity.setEndTime(end / 1000)
        }
    }

    /**
     * Repeat type of sch_repeat_type for a rule: 1 daily, 2 weekdays (weekly on MO-FR), 3 weekly,
     * 4 every two weeks, 5 monthly, 6 yearly; a rule none of them matches (other intervals,
     * hourly ...) is stored as 0, no repeat.
     */
    private fun repeatTypeOf(recur: Recur): Int {
        // An unset or non-positive interval counts as 1, so FREQ=WEEKLY with no INTERVAL gives 3.
        val interval = if (recur.interval < 1) 1 else recur.interval
        return when (recur.frequency) {
            Recur.Frequency.DAILY -> if (interval == 1) 1 else 0
            Recur.Frequency.WEEKLY -> when {
                // FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR gives 2; the same rule with SA in place of FR,
                // or with only MO,WE, falls through to 3; INTERVAL=2 gives 4 whatever the days.
                interval == 1 && recur.dayList.size == 5 &&
                    recur.dayList.none { it.day == WeekDay.Day.SA || it.day == WeekDay.Day.SU } -> 2
                interval == 1 -> 3
                interval == 2 -> 4
                else -> 0
            }
            Recur.Frequency.MONTHLY -> if (interval == 1) 5 else 0
            Recur.Frequency.YEARLY -> if (interval == 1) 6 else 0
            else -> 0
        }
    }

    companion object
}
