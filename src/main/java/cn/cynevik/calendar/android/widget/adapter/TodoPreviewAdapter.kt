package cn.cynevik.calendar.android.widget.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.widget.service.TodoRemoteViewsService
import cn.cynevik.calendar.android.widget.theme.WidgetTheme

/**
 * The to-do widget configuration screen's preview list: the same rows the widget shows (list
 * titles and plans), drawn with the chosen look, row alpha and time/priority options.
 */
class TodoPreviewAdapter(private val context: Context) : BaseAdapter() {

    private var items: List<TodoRemoteViewsService.ListItem> = emptyList()
    private var theme: WidgetTheme = WidgetTheme.whiteTheme()
    private var rowAlpha = 1f
    private var showTime = true
    private var showPriority = true

    /** Takes the rows the view model loaded (other objects are left out). */
    fun setItems(list: List<*>) {
        // filterIsInstance keeps the order and drops everything else, so a list with no ListItem
        // gives an empty preview.
        items = list.filterIsInstance<TodoRemoteViewsService.ListItem>()
        notifyDataSetChanged()
    }

    fun applyTheme(theme: WidgetTheme) {
        this.theme = theme
        notifyDataSetChanged()
    }

    /** The rows' alpha (0..1), applied to the rows already shown in the list as well. */
    fun setGroupTitleAlpha(listView: ListView, alpha: Float) {
        // There is no notifyDataSetChanged here: the attached children get the alpha at once, and
        // rows bound later read rowAlpha in getView. It reaches plan rows as well as title rows.
        rowAlpha = alpha
        for (i in 0 until listView.childCount) {
            listView.getChildAt(i).alpha = alpha
        }
    }

    fun setShowTime(show: Boolean) {
        showTime = show
        notifyDataSetChanged()
    }

    fun setShowPriority(show: Boolean) {
        showPriority = show
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): TodoRemoteViewsService.ListItem = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Two view types keep ListView's recycling apart, so a convertView always comes from the same
     * layout as its row: 0 for TitleItem, 1 for the rest.
     */
    override fun getViewTypeCount(): Int = 2

    override fun getItemViewType(position: Int): Int =
        if (items[position] is TodoRemoteViewsService.TitleItem) 0 else 1

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = items[position]
        val view: View
        if (item is TodoRemoteViewsService.TitleItem) {
            view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_widget_todo_title, parent, false)
            val title = view.findViewById<TextView>(R.id.tvHeaderTitle)
            title.text = item.title
            title.setTextColor(theme.titleTextColor)
        } else {
            // Every row that is not a TitleItem must be a PlanItem for this cast to hold.
            val planItem = item as TodoRemoteViewsService.PlanItem
            view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_widget_todo_plan, parent, false)
            val plan = planItem.planEntity
            val title = view.findViewById<TextView>(R.id.tvTitle)
            val time = view.findViewById<TextView>(R.id.tvTime)
            title.text = plan.name
            title.setTextColor(if (plan.done) theme.accentColor else theme.titleTextColor)
            // With time off the text is emptied but the view stays in place, unlike LevelAdapter,
            // which hides it.
            time.text = if (showTime) planItem.timeText else ""
            time.setTextColor(if (planItem.isChecked()) theme.checkedTextColor else theme.timeTextColor)
            view.findViewById<ImageView>(R.id.ivCheckbox).setImageResource(
                if (plan.done) R.drawable.vw_todo_item_check_done_ico else R.drawable.vw_todo_item_check_ico
            )
            // Resource 0 clears the background, so the priority colouring disappears when
            // showPriority is off.
            view.findViewById<View>(R.id.rootView).setBackgroundResource(
                if (showPriority) cn.cynevik.calendar.android.widget.theme.ThemeManager.todo().getItemBackgroundRes(plan) else 0
            )
        }
        // Set on title and plan rows alike, so a reused view never keeps an older alpha.
        view.alpha = rowAlpha
        return view
    }
}
