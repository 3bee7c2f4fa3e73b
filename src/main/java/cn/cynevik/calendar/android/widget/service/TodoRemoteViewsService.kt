package cn.cynevik.calendar.android.widget.service

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import cn.cynevik.calendar.android.util.TimeUtils
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.plan.entity.Plan
import cn.cynevik.calendar.android.widget.theme.ThemeManager
import cn.cynevik.calendar.android.widget.setting.TodoWidgetSetting
import cn.cynevik.calendar.android.widget.theme.WidgetTheme

class TodoRemoteViewsService : RemoteViewsService() {

    /**
     * Each call builds a separate factory around the application context and the incoming intent.
     */
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return TodoRemoteViewsFactory(applicationContext, intent)
    }

    class TodoRemoteViewsFactory(private val applicationContext: Context, intent: Intent) : RemoteViewsFactory {

        private lateinit var mAdapter: TodoAdapter

        /**
         * Falls back to 0 when the intent carries no widget id, and the setting lookup then uses
         * 0.
         */
        private val appWidgetId: Int = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
        /**
         * Read at construction so getLoadingView and getViewAt have a setting before the first
         * onDataSetChanged; onDataSetChanged replaces it.
         */
        private var mTodoWidgetSetting = ThemeManager.todo().getSetting(TimeUtils.getUserId().toLong(), appWidgetId)

        /**
         * mAdapter is lateinit, so every adapter-backed method needs onCreate to have run first;
         * otherwise Kotlin throws UninitializedPropertyAccessException.
         */
        override fun onCreate() {
            mAdapter = TodoAdapter()
        }

        private fun applyHeaderTheme(views: RemoteViews, theme: WidgetTheme, setting: TodoWidgetSetting) {
            // WHY: 文字颜色直接从 theme 读取，不需要计算
            views.setTextColor(R.id.tvHeaderTitle, theme.titleTextColor)

            // WHY: 背景颜色需要根据透明度设置进行 alpha 调整，让背景底色与透明度联动
            val todoWidgets = ThemeManager.todo()
            // The alpha comes from the setting, while the colour channels come from the theme.
            val bgAlpha = todoWidgets.getBackgroundAlpha(setting)
            val baseColor = theme.headerBackgroundColor
            // Keeps the header colour's RGB and replaces its alpha, e.g. base 0xFF336699 with
            // bgAlpha 128 gives 0x80336699.
            val adjustedBgColor = Color.argb(
                bgAlpha,
                android.graphics.Color.red(baseColor),
                android.graphics.Color.green(baseColor),
                android.graphics.Color.blue(baseColor)
            )
            // Calls setBackgroundColor on titleLayout by method name when the host inflates the
            // row.
            views.setInt(R.id.titleLayout, "setBackgroundColor", adjustedBgColor)
        }

        /**
         * A checked state tints the checkbox and colours the title with the accent colour;
         * otherwise the checkbox gets the inactive colour and the title keeps the normal title
         * colour.
         */
        private fun applyItemTheme(views: RemoteViews, theme: WidgetTheme, isChecked: Boolean) {
            // WHY: 勾选框颜色根据完成状态选择
            val checkColor = if (isChecked) theme.accentColor else theme.inactiveColor
            views.setInt(R.id.ivCheckboxTint, "setColorFilter", checkColor)
            views.setTextColor(
                R.id.tvTitle,
                if (isChecked) theme.accentColor else theme.titleTextColor
            )
            views.setTextColor(R.id.tvTime, theme.timeTextColor)

            // WHY: 应用间距和字体大小
            views.setViewPadding(R.id.contentLayout, 0, theme.paddingTop, 0, 0)
            // COMPLEX_UNIT_PX means the theme's text sizes are applied as raw pixels, with no sp
            // scaling.
            views.setTextViewTextSize(R.id.tvTitle, android.util.TypedValue.COMPLEX_UNIT_PX, theme.titleTextSize)
            views.setTextViewTextSize(R.id.tvTime, android.util.TypedValue.COMPLEX_UNIT_PX, theme.timeTextSize)
        }

        /**
         * The header row gets its colours from the theme and its text from the TitleItem.
         */
        private fun buildTitleView(item: TitleItem, setting: TodoWidgetSetting): RemoteViews {
            return RemoteViews(applicationContext.packageName, R.layout.item_widget_todo_title).apply {
                val theme = ThemeManager.todo().getTheme(setting)
                applyHeaderTheme(this, theme, setting)
                setTextViewText(R.id.tvHeaderTitle, item.title)
            }
        }

        /**
         * Builds one plan row in this order: base theme, checkbox icon, texts, optional priority
         * background, time colour override, then click intents.
         */
        private fun buildPlanView(item: PlanItem, setting: TodoWidgetSetting): RemoteViews {
            val data = item.planEntity
            return RemoteViews(applicationContext.packageName, R.layout.item_widget_todo_plan).apply {
                val theme = ThemeManager.todo().getTheme(setting)
                applyItemTheme(this, theme, data.done)
                setCheckIcon(this, R.id.ivCheckbox, data.done)
                setTextViewText(R.id.tvTitle, data.name)

                // WHY: 根据 showTime 设置决定是否显示时间
                if (setting.showTime) {
                    setTextViewText(R.id.tvTime, item.timeText)
                } else {
                    // Only the text is cleared; the time view stays in the layout.
                    setTextViewText(R.id.tvTime, "")
                }

                // WHY: 根据 showPriority 设置决定是否显示卡片（优先级）背景
                if (setting.showPriority) {
                    val bgRes = ThemeManager.todo().getItemBackgroundRes(data)
                    setInt(R.id.rootView, "setBackgroundResource", bgRes)
                } else {
                    // 透明背景
                    setInt(R.id.rootView, "setBackgroundColor", 0x00000000)
                }

                // Runs after applyItemTheme on purpose: it overrides the tvTime colour set there,
                // using isChecked rather than done.
                applyPlanTextColor(setting, this, item)

                val planId = data.id
                // Fill-in intents carry only extras; on click they are merged into the list's
                // pending-intent template. wm_from separates a checkbox click from a row click,
                // and both carry the plan id.
                val toggleDoneIntent = Intent().apply {
                    putExtra("wm_from", "from_todo_toggle_done")
                    putExtra("id", planId)
                }
                val detailIntent = Intent().apply {
                    putExtra("wm_from", "from_todo")
                    putExtra("id", planId)
                }
                setOnClickFillInIntent(R.id.ivCheckbox, toggleDoneIntent)
                setOnClickFillInIntent(R.id.itemLayout, detailIntent)
            }
        }

        /**
         * The done drawable is used for finished plans, and the plain drawable for all others.
         */
        private fun setCheckIcon(views: RemoteViews, viewId: Int, done: Boolean) {
            if (done) {
                views.setImageViewResource(viewId, R.drawable.vw_todo_item_check_done_ico)
            } else {
                views.setImageViewResource(viewId, R.drawable.vw_todo_item_check_ico)
            }
        }

        private fun applyPlanTextColor(setting: TodoWidgetSetting, views: RemoteViews, item: PlanItem) {
            val theme = ThemeManager.todo().getTheme(setting)
            val timeColor = if (item.isChecked()) {
                theme.checkedTextColor
            } else {
                theme.timeTextColor
            }
            views.setTextColor(R.id.tvTime, timeColor)
        }

        /**
         * Shown while rows load; it uses the setting held at that moment for text colour and top
         * padding.
         */
        override fun getLoadingView(): RemoteViews {
            return RemoteViews(applicationContext.packageName, R.layout.view_widget_todo_loading).apply {
                val theme = ThemeManager.todo().getTheme(mTodoWidgetSetting)
                setTextColor(R.id.tvLoading, theme.timeTextColor)
                setViewPadding(R.id.contentLayout, 0, theme.paddingTop, 0, 0)
            }
        }

        override fun getViewAt(position: Int): RemoteViews {
            // An out-of-range position, e.g. 5 while the adapter holds 3 items, returns an empty
            // unchecked plan row instead of throwing.
            val item = try {
                mAdapter.getItem(position)
            } catch (e: IndexOutOfBoundsException) {
                return RemoteViews(applicationContext.packageName, R.layout.item_widget_todo_plan).apply {
                    val theme = ThemeManager.todo().getTheme(mTodoWidgetSetting)
                    applyItemTheme(this, theme, false)
                }
            }
            // ListItem is sealed, so these two branches cover every item and no else branch is
            // needed.
            return when (item) {
                is TitleItem -> buildTitleView(item, mTodoWidgetSetting)
                is PlanItem -> buildPlanView(item, mTodoWidgetSetting)
            }
        }

        /**
         * Always 2, one type for the title layout and one for the plan layout.
         */
        override fun getViewTypeCount(): Int {
            return mAdapter.viewTypeCount
        }

        /**
         * Ids are list positions, and hasStableIds keeps BaseAdapter's default of false.
         */
        override fun getItemId(position: Int): Long {
            return mAdapter.getItemId(position)
        }

        /**
         * The setting is reread first, so the filters passed to loadTodoItems and the later theme
         * lookups all use the latest values.
         */
        override fun onDataSetChanged() {
            mTodoWidgetSetting = ThemeManager.todo().getSetting(TimeUtils.getUserId().toLong(), appWidgetId)
            mAdapter.setItems(
                ThemeManager.todo().loadTodoItems(
                    TimeUtils.getUserId().toLong(),
                    50,
                    mTodoWidgetSetting.planCategoryId,
                    mTodoWidgetSetting.showFinished,
                    mTodoWidgetSetting.showExpired,
                    mTodoWidgetSetting.sortOrder
                )
            )
        }

        override fun hasStableIds(): Boolean {
            return mAdapter.hasStableIds()
        }

        override fun getCount(): Int {
            return mAdapter.count
        }

        override fun onDestroy() {
        }

    }

    /**
     * Acts as a list holder for the factory; getView returns null because RemoteViews rows are
     * built elsewhere.
     */
    open class TodoAdapter(itemList: List<ListItem> = emptyList()) : BaseAdapter() {

        private var items: List<ListItem> = itemList

        fun setItems(itemList: List<ListItem>) {
            this.items = itemList
            notifyDataSetChanged()
        }

        /**
         * Type numbers 0 and 1 match getItemViewType's title and plan cases.
         */
        override fun getViewTypeCount(): Int = 2

        override fun getItemViewType(position: Int): Int {
            return when (items[position]) {
                is TitleItem -> 0
                is PlanItem -> 1
            }
        }

        override fun getCount(): Int = items.size

        override fun getItem(position: Int): ListItem = items[position]

        /**
         * The id is the position, so an id follows the slot rather than the plan when items move.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? = null

    }

    /**
     * Sealed, so TitleItem and PlanItem are the only row kinds.
     */
    sealed class ListItem

    class TitleItem(val title: String) : ListItem()

    /**
     * isChecked only changes the time colour; the checkbox icon and title colour come from
     * planEntity.done.
     */
    class PlanItem(
        val planEntity: Plan,
        val timeText: String = "",
        private val isChecked: Boolean = false
    ) : ListItem() {
        fun isChecked(): Boolean = isChecked
    }

}
