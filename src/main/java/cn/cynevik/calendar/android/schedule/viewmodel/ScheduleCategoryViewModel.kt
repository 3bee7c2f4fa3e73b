/*
 * Keeps the user's schedule categories in a LiveData list and forwards create, update, delete,
 * merge and reorder requests to CategoryRepository. Each write is subscribed on the io scheduler
 * and is not awaited. The list is filled by loadCategories, which queries on io and delivers the
 * result on the main thread. An EventBus subscription reloads the list when a CategoryChangeEvent
 * arrives that is forced or carries a different tag from this instance.
 */
package cn.cynevik.calendar.android.schedule.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.cynevik.calendar.android.schedule.category.CategoryRepository
import cn.cynevik.calendar.android.schedule.category.ScheduleCategoryColors
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.schedule.event.CategoryChangeEvent
import cn.cynevik.calendar.android.schedule.model.ScheduleCategory
import cn.cynevik.calendar.android.util.EventBusUtils
import cn.cynevik.calendar.android.util.TimeUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScheduleCategoryViewModel : ViewModel() {

    private var tagApplied = false
    /**
     * Holds only the current load query, so a new load can cancel the previous one.
     */
    private var disposable: Disposable? = null
    private val repository: CategoryRepository = CategoryRepository(
        WMApplication.getApp(), WMApplication.getApp().daoSession)

    /**
     * Empty until initTag runs. Events whose tag equals this value are skipped unless they are
     * forced.
     */
    private var tag = ""

    private val categoryList = MutableLiveData<List<ScheduleCategory>>()

    init {
        // Starts with an empty list so observers never receive null before the first query
        // returns.
        categoryList.value = ArrayList()
        loadCategories()
        EventBusUtils.register(this)
    }

    @SuppressLint("CheckResult")
    fun addCategory(scheduleCategoryEntity: ScheduleCategory) {
        repository.add(scheduleCategoryEntity, tag).subscribeOn(Schedulers.io()).subscribe()
    }

    fun reorder(newOrderList: List<Pair<ScheduleCategory, Int>>) {
        categoryList.value?.also {
            for (sc in it) {
                // A category with no matching id in newOrderList keeps its old sort value. The
                // existing objects are changed in place.
                newOrderList.firstOrNull { item -> sc.getId() == item.first.getId() }?.apply {
                    sc.setSort(this.second)
                }
            }
            // Sorts in ascending order of sort. For example, A with sort 0 and B with sort 1,
            // given the pairs (B,0) and (A,1), becomes B, A.
            categoryList.value = it.sortedWith(Comparator { a, b -> a.getSort() - b.getSort() })
            repository.updateOrder(it).subscribeOn(Schedulers.io()).subscribe()
        }
    }

    fun delete(scheduleCategoryEntity: ScheduleCategory) {
        repository.delete(scheduleCategoryEntity).subscribeOn(Schedulers.io()).subscribe()
    }

    fun create(name: String, color: Int) {
        val scheduleCategoryEntity = ScheduleCategory()
        scheduleCategoryEntity.setName(name)
        ScheduleCategoryColors.setColor(scheduleCategoryEntity, color)
        scheduleCategoryEntity.setTime(TimeUtils.now())
        repository.insert(scheduleCategoryEntity).subscribeOn(Schedulers.io()).subscribe()
    }

    fun merge(deleteCategory: ScheduleCategory, mergeTo: ScheduleCategory) {
        repository.merge(deleteCategory, mergeTo).subscribeOn(Schedulers.io()).subscribe()
    }

    @SuppressLint("CheckResult")
    fun replaceCategory(scheduleCategoryEntity: ScheduleCategory) {
        repository.replace(scheduleCategoryEntity, tag).subscribeOn(Schedulers.io()).subscribe()
    }

    fun initTag(tag: String) {
        // Only the first tag is kept, and later calls are ignored.
        if (tagApplied) return
        tagApplied = true
        this.tag = tag
    }

    override fun onCleared() {
        // Cancels any pending load and stops receiving events, so a cleared instance no longer
        // updates its list.
        disposable?.dispose()
        EventBusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScheduleCategoryChangeEvent(event: CategoryChangeEvent) {
        // A forced event always reloads. Otherwise the list reloads only when the event's tag
        // differs from this instance's tag.
        if (event.isForceReload() || event.getTag() != tag) {
            loadCategories()
        }
    }

    fun update(scheduleCategoryEntity: ScheduleCategory) {
        repository.update(scheduleCategoryEntity).subscribeOn(Schedulers.io()).subscribe()
    }

    fun loadCategories() {
        // Disposing first means only the latest query can set the list, and an older, slower
        // result cannot overwrite it.
        disposable?.dispose()
        disposable = repository.queryCategories(TimeUtils.getUserId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { res ->
                categoryList.value = res
            }
    }

    val categories: LiveData<List<ScheduleCategory>>
        get() = categoryList

    companion object
}
