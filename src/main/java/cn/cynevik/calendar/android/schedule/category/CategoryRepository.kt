package cn.cynevik.calendar.android.schedule.category

import android.content.Context
import cn.cynevik.calendar.android.dao.DaoSession
import cn.cynevik.calendar.android.dao.ScheduleCategoryEntityDao
import cn.cynevik.calendar.android.schedule.event.CategoryChangeEvent
import cn.cynevik.calendar.android.schedule.model.ScheduleCategory
import cn.cynevik.calendar.android.util.EventBusUtils
import cn.cynevik.calendar.android.util.TimeUtils
import io.reactivex.Completable
import io.reactivex.Single

/**
 * The schedule categories of a user, in SCHEDULE_CATEGORY_ENTITY. Lists hold the categories not
 * deleted, ascending by sort. Every write posts a CategoryChangeEvent carrying the writer's tag
 * (null when the caller gives none) so the other lists reload. Deleting marks the row deleted.
 * Schedules (SCHEDULE_ENTITY) keep no category column, so deleting or merging a category moves no
 * schedule.
 */
class CategoryRepository(context: Context, daoSession: DaoSession) {

    private val dao: ScheduleCategoryEntityDao = daoSession.scheduleCategoryEntityDao

    fun queryCategories(userId: Int): Single<List<ScheduleCategory>> = Single.fromCallable {
        dao.queryBuilder()
            .where(
                ScheduleCategoryEntityDao.Properties.UserId.eq(userId.toLong()),
                ScheduleCategoryEntityDao.Properties.Deleted.eq(0)
            )
            .orderAsc(ScheduleCategoryEntityDao.Properties.Sort)
            .list()
    }

    fun loadCategories(userId: Int): Single<List<ScheduleCategory>> = queryCategories(userId)

    fun getAllCategories(userId: Int): Single<List<ScheduleCategory>> = queryCategories(userId)

    /** A new category of userId with the given colour, placed after the user's others. */
    fun addCategory(userId: Int, name: String, color: Int): Single<ScheduleCategory> = Single.fromCallable {
        val category = ScheduleCategory()
        category.userId = userId.toLong()
        category.name = name
        ScheduleCategoryColors.setColor(category, color)
        category.time = System.currentTimeMillis()
        insertNew(category)
        post(null)
        category
    }

    /** Writes the category (new or not) and answers it with its id set. */
    fun saveCategory(category: ScheduleCategory): Single<ScheduleCategory> = Single.fromCallable {
        if (category.id == null) insertNew(category) else dao.insertOrReplace(category)
        post(null)
        category
    }

    fun add(category: ScheduleCategory, tag: String?): Completable = Completable.fromAction {
        if (category.id == null) insertNew(category) else dao.insertOrReplace(category)
        post(tag)
    }

    fun replace(category: ScheduleCategory, tag: String?): Completable = Completable.fromAction {
        dao.insertOrReplace(category)
        post(tag)
    }

    fun insert(category: ScheduleCategory): Completable = Completable.fromAction {
        insertNew(category)
        post(null)
    }

    fun update(category: ScheduleCategory): Completable = Completable.fromAction {
        dao.update(category)
        post(null)
    }

    /** Stores the sort values the list already carries. */
    fun updateOrder(categories: List<ScheduleCategory>): Completable = Completable.fromAction {
        dao.updateInTx(categories)
        post(null)
    }

    fun delete(category: ScheduleCategory): Completable = Completable.fromAction {
        markDeleted(category)
        post(null)
    }

    /** deleteCategory goes away in favour of mergeTo. */
    fun merge(deleteCategory: ScheduleCategory, mergeTo: ScheduleCategory): Completable = Completable.fromAction {
        markDeleted(deleteCategory)
        post(null)
    }

    private fun markDeleted(category: ScheduleCategory) {
        category.deleted = 1
        dao.update(category)
    }

    /** A category without a user goes to the signed-in user; it is sorted last of its user's. */
    private fun insertNew(category: ScheduleCategory) {
        if (category.userId == 0L) category.userId = TimeUtils.getUserId().toLong()
        val last = dao.queryBuilder()
            .where(ScheduleCategoryEntityDao.Properties.UserId.eq(category.userId))
            .orderDesc(ScheduleCategoryEntityDao.Properties.Sort)
            .limit(1)
            .unique()
        category.sort = if (last == null) 0 else last.sort + 1
        dao.insert(category)
    }

    private fun post(tag: String?) {
        EventBusUtils.post(CategoryChangeEvent(tag, false))
    }
}
