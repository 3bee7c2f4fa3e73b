/*
 * Holds the settings of a schedule dialog (category, start and end times, all-day flag) as
 * LiveData that the dialog can observe and edit. The caller gets the instance through newInstance
 * and calls init once with the starting values and a listener. init stores the values and starts
 * loading the current user's categories. The list is fetched on the IO scheduler and delivered on
 * the main thread, where the category matching the initial id is published and the listener is
 * called once.
 */
package cn.cynevik.assistant.android.shortcuts.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import androidx.annotation.Keep
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.util.TimeUtils
import cn.cynevik.calendar.android.schedule.model.ScheduleCategory
import cn.cynevik.calendar.android.schedule.category.CategoryRepository
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

@Keep
class ScheduleConfigDialogViewModel(application: Application) :
    AndroidViewModel(application) {

    companion object {

        @JvmStatic
        fun newInstance(owner: ViewModelStoreOwner): ScheduleConfigDialogViewModel {
            val app = WMApplication.getApp()
            val factory = ViewModelProvider.AndroidViewModelFactory(app)
            // Instances are scoped to the given owner, so the same owner gets the same ViewModel
            // back, for example after a configuration change.
            return ViewModelProvider(owner, factory)[ScheduleConfigDialogViewModel::class.java]
        }

    }


    private var mScheduleCategoryId: Long = 0
    private var mInitialized = false
    private var mScheduleCategoryList: List<ScheduleCategory> = emptyList()
    private val mScheduleCategoryHelper: CategoryRepository =
        CategoryRepository(application, WMApplication.getApp().daoSession)
    private var mOnInitCompleteListener: OnInitCompleteListener? = null
    var timeInstalled: Boolean = false

    var scheduleCategory: MutableLiveData<ScheduleCategory> = MutableLiveData()
    var startTime: MutableLiveData<Long> = MutableLiveData()
    var endTime: MutableLiveData<Long> = MutableLiveData()
    var allDay: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Until the categories have loaded, or when no loaded category matched, this falls back to the
     * id passed to init.
     */
    val scheduleCategoryId: Long get() = scheduleCategory.value?.id ?: mScheduleCategoryId

    val scheduleCategoryList: List<ScheduleCategory> get() = mScheduleCategoryList

    @SuppressLint("CheckResult")
    private fun loadAllScheduleCategory() {
        // The query runs on the IO scheduler and results come back on the main thread, which lets
        // the subscriber set LiveData values directly.
        mScheduleCategoryHelper.getAllCategories(TimeUtils.getUserId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { categories: List<ScheduleCategory> ->
                mScheduleCategoryList = categories
                // If no category has the id given to init, the value becomes null; for example, an
                // id of 0 with no category of id 0 publishes null.
                scheduleCategory.value = categories.firstOrNull { it.id == mScheduleCategoryId }
                mOnInitCompleteListener?.onInitComplete()
                // Clearing the reference ensures the listener fires at most once per init.
                mOnInitCompleteListener = null
            }
    }

    fun init(
        categoryId: Long,
        startMillis: Long,
        endMillis: Long,
        allDay: Boolean,
        onInitCompleteListener: OnInitCompleteListener
    ) {
        // Later calls are ignored, so a dialog that is recreated keeps the values already held
        // here instead of resetting them to its arguments.
        if (mInitialized) {
            return
        }
        mInitialized = true
        mOnInitCompleteListener = onInitCompleteListener
        mScheduleCategoryId = categoryId
        this.startTime.value = startMillis
        this.endTime.value = endMillis
        this.allDay.value = allDay
        loadAllScheduleCategory()
    }

    override fun onCleared() {
        // Dropping the listener stops a load that finishes after clearing from calling back into a
        // dismissed dialog.
        mOnInitCompleteListener = null
    }

    fun interface OnInitCompleteListener {
        fun onInitComplete()
    }

}
