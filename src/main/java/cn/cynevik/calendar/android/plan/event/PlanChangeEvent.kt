package cn.cynevik.calendar.android.plan.event

import org.greenrobot.eventbus.EventBus

/**
 * Posted after plans were saved, added or deleted. tag names the sender, so a screen can skip the
 * events it posted itself; planId is the changed plan (0 when several or unknown); isSwipe marks a
 * change made by swiping a row; deleted tells the detail screen its plan is gone.
 */
class PlanChangeEvent @JvmOverloads constructor(
    val tag: String? = null,
    val isSwipe: Boolean = true,
    val isAdd: Boolean = false,
    val planId: Long = 0L,
    val deleted: Boolean = false
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun post(tag: String? = null, isSwipe: Boolean = true, planId: Long = 0L) {
            EventBus.getDefault().post(PlanChangeEvent(tag, isSwipe, planId = planId))
        }
    }
}

/** Plans were moved to another category. */
class PlanCategoryMoveEvent

/** A category was renamed or restyled. */
class PlanCategoryUpdateEvent(val category: cn.cynevik.calendar.android.plan.entity.PlanCategory)

/** The category with this id was deleted. */
class PlanCategoryDeleteEvent(val categoryId: Long)

/**
 * Result of the repeat picker: repeatMode is the picked row, mode the change scope (0 when not
 * asked), tag the requesting screen (EventBusUtils.describe).
 */
class RepeatEvent(val repeatMode: Int, val mode: Int, val tag: String?)

/** Result of the category picker: the picked category, the move scope (0 when not asked), the requesting screen. */
class PlanMoveEvent(val category: cn.cynevik.calendar.android.plan.entity.PlanCategory, val mode: Int, val tag: String?)

/** Result of the alarm picker: the picked row (0 = none), the scope (0 when not asked), the requesting screen. */
class PlanAlarmEvent(val alarmIndex: Int, val mode: Int, val tag: String?)
