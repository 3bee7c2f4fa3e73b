package cn.cynevik.calendar.android.widget.service

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import cn.cynevik.calendar.android.util.DialogHelper
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.util.TimeUtils
import cn.cynevik.calendar.android.widget.theme.ThemeManager
import cn.cynevik.calendar.android.widget.setting.TodoGrade4WidgetSetting
import cn.cynevik.calendar.android.plan.entity.CategoryType
import cn.cynevik.calendar.android.plan.entity.Plan
import java.util.Date

class TodoGrade4RemoteViewsService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return TodoGrade4RemoteViewsFactory(applicationContext, intent)
    }

    class TodoGrade4RemoteViewsFactory(
        private val context: Context,
        intent: Intent,
    ) : RemoteViewsFactory {
        /**
         * Defaults to 0 when the extra is missing, and the setting is then looked up under widget
         * id 0.
         */
        private val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
        private val planAdapter: PlanListAdapter = PlanListAdapter()
        private val planLevel: Int = intent.getIntExtra("plan_level", 0)
        /**
         * Loaded at construction so getLoadingView and getViewAt have a theme even before the
         * first refresh.
         */
        private var setting: TodoGrade4WidgetSetting =
            ThemeManager.todoGrade4().getSetting(TimeUtils.getUserId().toLong(), appWidgetId)

        override fun onCreate() {
        }

        /**
         * The setting is read again on each refresh so that changes to theme or filters take
         * effect. The category is checked before the query so the query never uses an invalid
         * category.
         */
        override fun onDataSetChanged() {
            setting =
                ThemeManager.todoGrade4().getSetting(TimeUtils.getUserId().toLong(), appWidgetId)
            // The fallback is saved, so later refreshes and the settings screen see the collect
            // box instead of the removed category.
            if (!DialogHelper.isCategoryValid(TimeUtils.getUserId(), setting.planCategoryId)) {
                setting.planCategoryId = CategoryType.ID_COLLECT_BOX
                ThemeManager.todoGrade4().saveSetting(setting)
            }
            planAdapter.setPlans(
                ThemeManager.todoGrade4().queryPlans(
                    TimeUtils.getUserId().toLong(),
                    setting.planCategoryId,
                    planLevel,
                    50,
                    setting.showFinished,
                    setting.showExpired
                )
            )
        }

        override fun onDestroy() {
            // Drops the list without notifying observers, since the factory is being destroyed.
            planAdapter.clear()
        }

        override fun getCount(): Int = planAdapter.count

        override fun getViewAt(position: Int): RemoteViews {
            // getCount and getItem are separate calls, so the list can change between them. An
            // out-of-range position then gets an empty row.
            val item = try {
                planAdapter.getItem(position)
            } catch (e: IndexOutOfBoundsException) {
                return RemoteViews(context.packageName, R.layout.view_todo_grade4_remote_item)
            }
            val itemView =
                RemoteViews(context.packageName, R.layout.view_todo_grade4_remote_item)
            // The theme follows the setting from the last refresh or construction, not a fresh
            // read.
            val theme = ThemeManager.todoGrade4().getTheme(setting)
            fun applyTheme() {
                itemView.setInt(
                    R.id.plan_done_button,
                    "setColorFilter",
                    theme.colorFilter
                )
                itemView.setTextColor(R.id.tv_title, theme.textColorPrimary)
                itemView.setTextColor(R.id.plan_time_text, theme.textColorSecondary)
            }
            fun setCheckIcon(viewId: Int, checked: Boolean) {
                if (checked) {
                    itemView.setImageViewResource(
                        viewId, R.drawable.ic_check_green
                    )
                } else {
                    itemView.setImageViewResource(
                        viewId, R.drawable.ic_check_default
                    )
                }
            }
            // The order matters. Base theme colors go first, then the overdue color replaces the
            // time color, then the done color replaces all three. A done, overdue plan therefore
            // shows its time in doneColor.
            applyTheme()
            setCheckIcon(R.id.plan_done_button, item.done)
            itemView.setTextViewText(R.id.tv_title, item.name)
            if (setting.showTime) {
                itemView.setViewVisibility(
                    R.id.plan_time_text,
                    View.VISIBLE
                )
                itemView.setTextViewText(
                    R.id.plan_time_text,
                    PlanListAdapter.formatPlanTime(item)
                )
            } else {
                itemView.setViewVisibility(
                    R.id.plan_time_text,
                    View.GONE
                )
            }
            // Only plans with a date set (repeatType > 0, the "date set" flag) whose time falls
            // before today get the overdue color.
            if (item.repeatType > 0) {
                // This can run while the time text is hidden by showTime, and then it has no
                // visible effect.
                if (DateUtils.isBeforeToday(item.alarmTime)) {
                    itemView.setTextColor(R.id.plan_time_text, theme.overdueTextColor)
                }
            }
            if (item.done) {
                itemView.setInt(
                    R.id.plan_done_button,
                    "setColorFilter",
                    theme.doneColor
                )
                itemView.setTextColor(R.id.tv_title, theme.doneColor)
                itemView.setTextColor(R.id.plan_time_text, theme.doneColor)
            }
            // Both intents carry the plan id and level. "wm_from" tells the receiver whether the
            // check button (toggle done) or the row (open) was tapped.
            val id = item.id
            val toggleDoneIntent = Intent()
            toggleDoneIntent.putExtra("wm_from", "from_todo_toggle_done")
            toggleDoneIntent.putExtra("id", id)
            toggleDoneIntent.putExtra("plan_level", planLevel)
            val openIntent = Intent()
            openIntent.putExtra("wm_from", "from_todo")
            openIntent.putExtra("id", id)
            openIntent.putExtra("plan_level", planLevel)
            itemView.setOnClickFillInIntent(
                R.id.plan_done_button,
                toggleDoneIntent
            )
            itemView.setOnClickFillInIntent(
                R.id.root_layout,
                openIntent
            )
            return itemView
        }

        override fun getLoadingView(): RemoteViews {
            val itemView =
                RemoteViews(context.packageName, R.layout.view_todo_grade4_loading)
            // The loading row uses the same theme, with top padding from the theme on the empty
            // view.
            val theme = ThemeManager.todoGrade4().getTheme(setting)
            itemView.setTextColor(
                R.id.empty_text,
                theme.textColorSecondary
            )
            itemView.setViewPadding(
                R.id.empty_view, 0, theme.paddingTop, 0, 0
            )
            return itemView
        }

        override fun getViewTypeCount(): Int = planAdapter.viewTypeCount

        override fun getItemId(position: Int): Long = planAdapter.getItemId(position)

        override fun hasStableIds(): Boolean = planAdapter.hasStableIds()
    }

    open class PlanListAdapter(
        private var plans: List<Plan> = emptyList()
    ) : BaseAdapter() {

        companion object {
            /**
             * Without a day label, the common date-and-week format is used. Otherwise the text is
             * built as label, then the date only for today or later, then formatTime, then the
             * time of day only when showTime is true. Past dates therefore skip the date part.
             */
            fun formatDateTime(timeMs: Long, showTime: Boolean): String {
                val dayLabel = DateUtils.getDayLabel(timeMs)
                if (TextUtils.isEmpty(dayLabel)) {
                    return DateUtils.formatCommonDateWeek(timeMs, false, showTime)
                }
                val builder = StringBuilder()
                builder.append(dayLabel)
                if (!DateUtils.isBeforeToday(timeMs)) {
                    builder.append(" ")
                    builder.append(DateUtils.formatDate(timeMs, true, false, false))
                }
                builder.append(" ")
                builder.append(DateUtils.formatTime(timeMs, true))
                if (showTime) {
                    builder.append(" ")
                    builder.append(DateUtils.formatTimeOfDay(Date(timeMs)))
                }
                return builder.toString()
            }

            fun formatPlanTime(planEntity: Plan): String {
                // Plans without a date set (repeatType, the "date set" flag, <= 0) show no time
                // text; without a time of day set (repeatInterval 0) the plan is all-day.
                if (planEntity.repeatType <= 0) {
                    return ""
                }
                // A repeatInterval of 0 passes showTime false, so the time-of-day part is left
                // off.
                return if (planEntity.repeatInterval == 0) {
                    formatDateTime(planEntity.alarmTime, false)
                } else {
                    formatDateTime(planEntity.alarmTime, true)
                }
            }
        }

        /**
         * setPlans, getCount, getItem and getItemId share this adapter's lock, so replacing the
         * list never interleaves with a read.
         */
        @Synchronized
        fun setPlans(planList: List<Plan>) {
            plans = planList
            // Notifies any observers of this BaseAdapter. The widget host instead gets new rows by
            // calling getCount and getViewAt after onDataSetChanged.
            notifyDataSetChanged()
        }

        fun clear() {
            plans = emptyList()
        }

        @Synchronized
        override fun getCount() = plans.size

        @Synchronized
        override fun getItem(position: Int) = plans[position]


        /**
         * Ids are positions, so the same plan gets a new id when rows before it change.
         */
        @Synchronized
        override fun getItemId(position: Int) = position.toLong()

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup?
        ): View? {
            return null
        }
    }
}
