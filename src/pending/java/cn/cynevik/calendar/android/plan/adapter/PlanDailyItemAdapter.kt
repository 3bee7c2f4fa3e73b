/*
 * Shows a fixed set of 20 rows for picking a daily plan type. Positions 0, 5, 13 and 16 are text
 * headers, and every other position is an icon row. Each icon row's icon, background and title
 * come from DailyPlanType, using the type number that getType maps its position to. A click moves
 * the single check mark, redraws only the old and new rows, and reports the chosen type through
 * onClick.
 */
package cn.cynevik.calendar.android.plan.adapter

import android.content.Context
import android.util.SparseIntArray
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import throttle.ClickThrottle
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.util.ViewUtils
import model.DailyPlanType

class PlanDailyItemAdapter(
    val context: Context,
    private val onClick: (type: Int) -> Unit
) : PlanBaseRecyclerAdapter(
    context, SparseIntArray(2).apply {
        put(1, R.layout.item_plan_recycle_widget_setting)
        put(2, R.layout.item_plan_recycle_widget_setting_text)
    }
) {

    companion object {
        private const val TYPE_COUNT = 20
        private const val ICON_VIEW_TYPE = 1
        private const val TEXT_VIEW_TYPE = 2
    }

    // -1 until the first click, so no row starts checked.
    private var selectedPosition = -1

    private var previousPosition = -1

    override fun getItemCount() = TYPE_COUNT

    override fun getItemViewType(position: Int) =
        if (position == 0 || position == 5 || position == 13 || position == 16) {
            TEXT_VIEW_TYPE
        } else {
            ICON_VIEW_TYPE
        }

    private fun bindIconItem(holder: RecyclerView.ViewHolder, position: Int) {
        val itemType = getType(position)
        val iconView = holder.itemView.findViewById<ImageView>(R.id.icon)
        iconView.background =
            ResourceUtils.getDrawable(DailyPlanType.getBackgroundRes(itemType))
        iconView.setImageResource(DailyPlanType.getIconRes(itemType))
        holder.itemView.findViewById<TextView>(R.id.tv_title).text =
            DailyPlanType.getTitle(itemType)
        val iconCheck = holder.itemView.findViewById<ImageView>(R.id.iv_check)
        when {
            selectedPosition == position -> {
                ViewUtils.visible(iconCheck)
            }
            else -> {
                ViewUtils.gone(iconCheck)
            }
        }

        holder.itemView.setOnClickListener {
            // Clicks that ClickThrottle.isFastClick(1000) flags are dropped before the selection
            // changes.
            if (ClickThrottle.isFastClick(1000)) {
                return@setOnClickListener
            }
            // Refreshing both positions moves the check from one row to the other; for example,
            // moving from 2 to 7 rebinds only rows 2 and 7.
            previousPosition = selectedPosition
            selectedPosition = holder.adapterPosition
            notifyItemChanged(previousPosition)
            notifyItemChanged(selectedPosition)
            // The type is read from the new position; for example, position 14 reports type 11.
            onClick.invoke(getType(selectedPosition))
        }

        // Rows 4, 12 and 15 end a group just before a header and drop both the large divider and
        // the mask. Row 19 ends the list, shows the mask instead, and gets an 18dp bottom margin.
        // Every branch sets the margin because holders are reused.
        when (position) {
            4, 12, 15 -> {
                ViewUtils.gone(holder.itemView.findViewById(R.id.divider_large))
                ViewUtils.gone(holder.itemView.findViewById(R.id.divider_large_mask))
                (holder.itemView.layoutParams as RecyclerView.LayoutParams).bottomMargin = 0
            }
            19 -> {
                ViewUtils.gone(holder.itemView.findViewById(R.id.divider_large))
                ViewUtils.visible(holder.itemView.findViewById(R.id.divider_large_mask))
                (holder.itemView.layoutParams as RecyclerView.LayoutParams).bottomMargin =
                    ResourceUtils.dpToPx(18).toInt()

            }
            else -> {
                ViewUtils.visible(holder.itemView.findViewById(R.id.divider_large))
                ViewUtils.gone(holder.itemView.findViewById(R.id.divider_large_mask))
                (holder.itemView.layoutParams as RecyclerView.LayoutParams).bottomMargin = 0
            }
        }
    }

    private fun bindTextItem(holder: RecyclerView.ViewHolder, position: Int) {
        // Header positions 0, 5, 13 and 16 take the first four titles in order, and any other
        // position falls back to the first title.
        val titles = ResourceUtils.getStringArray(R.array.daily_plan_recycle_titles)
        val title = holder.itemView.findViewById<TextView>(R.id.tv_title)
        title.text = when (position) {
            0 -> {
                titles[0]
            }
            5 -> {
                titles[1]
            }
            13 -> {
                titles[2]
            }
            16 -> {
                titles[3]
            }
            else -> {
                titles[0]
            }
        }

        // Only the first header hides the large divider; later headers show it.
        if (position == 0) {
            ViewUtils.gone(holder.itemView.findViewById(R.id.divider_large))
        } else {
            ViewUtils.visible(holder.itemView.findViewById(R.id.divider_large))
        }
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, viewType: Int, position: Int) {
        when (viewType) {
            ICON_VIEW_TYPE -> {
                bindIconItem(holder, position)
            }
            TEXT_VIEW_TYPE -> {
                bindTextItem(holder, position)
            }
        }

    }

    // Maps icon positions to type numbers by skipping the header rows: 1–4 give 0–3, 6–12 give
    // 4–10, 15 gives 12, and 17–19 give 13–15. Position 14 and the header positions all fall to
    // 11.
    private fun getType(position: Int): Int {
        return when (position) {
            1 -> 0
            2 -> 1
            3 -> 2
            4 -> 3
            6 -> 4
            7 -> 5
            8 -> 6
            9 -> 7
            10 -> 8
            11 -> 9
            12 -> 10
            15 -> 12
            17 -> 13
            18 -> 14
            19 -> 15
            else -> 11
        }
    }
}
