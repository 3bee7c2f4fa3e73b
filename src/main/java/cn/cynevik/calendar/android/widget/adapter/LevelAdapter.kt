package cn.cynevik.calendar.android.widget.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.plan.entity.Plan
import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.widget.service.TodoGrade4RemoteViewsService
import cn.cynevik.calendar.android.widget.theme.WidgetTheme

/**
 * One quadrant's preview list on the four-quadrant widget's configuration screen: the plans of
 * one level drawn as the widget draws them (check, title, optional time, overdue and done colours).
 */
class LevelAdapter(private val context: Context) : BaseAdapter() {

    private var plans: List<Plan> = emptyList()
    private var style: WidgetTheme = WidgetTheme.whiteTheme()
    private var showTime = true

    fun setPlans(list: List<Plan>) {
        plans = list
        notifyDataSetChanged()
    }

    fun setStyle(style: WidgetTheme) {
        this.style = style
        notifyDataSetChanged()
    }

    fun setShowTime(show: Boolean) {
        showTime = show
        notifyDataSetChanged()
    }

    override fun getCount(): Int = plans.size

    override fun getItem(position: Int): Plan = plans[position]

    /**
     * Ids are list positions, so an id does not follow its plan when the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Every view property is set on each bind, so a recycled convertView keeps nothing from its
     * previous plan.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.view_todo_grade4_remote_item, parent, false)
        val plan = plans[position]
        val check = view.findViewById<ImageView>(R.id.plan_done_button)
        val title = view.findViewById<TextView>(R.id.tv_title)
        val time = view.findViewById<TextView>(R.id.plan_time_text)
        check.setImageResource(if (plan.done) R.drawable.ic_check_green else R.drawable.ic_check_default)
        title.text = plan.name
        title.setTextColor(style.textColorPrimary)
        time.visibility = if (showTime) View.VISIBLE else View.GONE
        time.text = TodoGrade4RemoteViewsService.PlanListAdapter.formatPlanTime(plan)
        // A repeating plan (repeatType above 0) whose alarmTime is before today gets the overdue
        // colour. For example, repeatType 1 with yesterday's alarm is overdue, while a plan with
        // repeatType 0 and the same alarm stays secondary.
        time.setTextColor(
            if (plan.repeatType > 0 && DateUtils.isBeforeToday(plan.alarmTime)) style.overdueTextColor else style.textColorSecondary
        )
        // Runs after the colours above, so a done plan's doneColor wins over the primary,
        // secondary and overdue colours.
        if (plan.done) {
            title.setTextColor(style.doneColor)
            time.setTextColor(style.doneColor)
        }
        return view
    }
}
