package cn.cynevik.calendar.android.schedule.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import category.CategoryRepository
import category.ScheduleCategoryColors
import cn.cynevik.assistant.android.main.WMApplication
import entity.ScheduleCategory
import event.CategoryChangeEvent
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.ThreadMode
import time.TimeUtils
import util.EventBusHelper

class ScheduleCategoryViewModel : ViewModel() {

    private var tagApplied = false
    private var disposable: Disposable? = null
    private val repository: CategoryRepository = CategoryRepository(
        WMApplication.getApp(), WMApplication.getApp().daoSession)

    private var tag = ""

    private val categories = MutableLiveData<List<ScheduleCategory>>()

    /**
     * Starts with an empty list so observers never get null before the first query returns, then
     * begins listening for category change events.
     */
    init {
        categories.value = ArrayList()
        loadCategories()
        EventBusHelper.register(this)
    }

    @SuppressLint("CheckResult")
    fun addCategory(scheduleCategoryEntity: ScheduleCategory) {
        repository.add(scheduleCategoryEntity, tag).l(fd.a_2.b()).h()
    }

    fun reorder(newOrderList: List<Pair<ScheduleCategory, Int>>) {
        categories.value?.also {
            for (sc in it) {
                // Categories are matched by id. Categories missing from newOrderList keep their
                // current sort value.
                newOrderList.firstOrNull { item -> sc.getId() == item.first.getId() }?.apply {
                    sc.setSort(this.second)
                }
            }
            // Sorts ascending by sort value, so values 3, 1, 2 come out as 1, 2, 3.
            categories.value = it.sortedWith(Comparator { a, b -> a.getSort() - b.getSort() })
            repository.updateOrder(it).l(fd.a_2.b()).h()
        }
    }

    fun delete(scheduleCategoryEntity: ScheduleCategory) {
        repository.delete(scheduleCategoryEntity).l(fd.a_2.b()).h()
    }

    fun create(name: String, color: Int) {
        val scheduleCategoryEntity = ScheduleCategory()
        scheduleCategoryEntity.setName(name)
        ScheduleCategoryColors.setColor(scheduleCategoryEntity, color)
        scheduleCategoryEntity.setTime(TimeUtils.now())
        repository.insert(scheduleCategoryEntity).l(fd.a_2.b()).h()
    }

    fun merge(target: ScheduleCategory, mergeTo: ScheduleCategory) {
        repository.merge(target, mergeTo).l(fd.a_2.b()).h()
    }

    @SuppressLint("CheckResult")
    fun replaceCategory(scheduleCategoryEntity: ScheduleCategory) {
        repository.replace(scheduleCategoryEntity, tag).l(fd.a_2.b()).h()
    }

    fun initTag(tag: String) {
        // Only the first tag sticks, and later calls are ignored.
        if (tagApplied) return
        tagApplied = true
        this.tag = tag
    }

    /**
     * Disposes the pending query and unregisters from the event bus. Without the unregister, the
     * bus would keep this instance alive.
     */
    override fun onCleared() {
        disposable?.dispose()
        EventBusHelper.unregister(this)
    }

    @rf.m_2(threadMode = ThreadMode.MAIN)
    fun onScheduleCategoryChangeEvent(event: CategoryChangeEvent) {
        // Events carrying this model's own tag are skipped unless forced, so its own edits do not
        // trigger a reload. Every other event reloads.
        if (event.isForceReload() || event.getTag() != tag) {
            loadCategories()
        }
    }

    fun update(scheduleCategoryEntity: ScheduleCategory) {
        repository.update(scheduleCategoryEntity).l(fd.a_2.b()).h()
    }

    fun loadCategories() {
        // Drops any query still running so an older result cannot overwrite a newer one.
        disposable?.dispose()
        disposable = repository.queryCategories(TimeUtils.now())
            .l(fd.a_2.b())
            .g(lc.a_2.a())
            .i { res ->
                categories.value = res
            }
    }

    fun getCategories(): LiveData<List<ScheduleCategory>> {
        return categories
    }

    companion object
}
