/*
 * Shows a fixed list of 20 rows of daily plan choices. Positions 0, 5, 13 and 16 are section
 * titles (view type 2), and all other positions are selectable items (view type 1). getIcon turns
 * an item position into a DailyPlanHelper index, which supplies the row's colour, icon and name.
 * Tapping an item stores its adapter position in selectedPosition and passes its index to onClick.
 * A check mark is drawn on bind for the row whose position equals selectedPosition.
 */
package cn.cynevik.calendar.android.plan.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.util.SparseIntArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.common.dpToPx
import cn.cynevik.calendar.android.common.getStringArray2
import cn.cynevik.calendar.android.common.hide
import cn.cynevik.calendar.android.common.ovalDrawable
import cn.cynevik.calendar.android.common.show
import cn.cynevik.calendar.android.plan.entity.DailyPlanHelper

/**
 * Gives the base class its view-type-to-layout table: 1 for item rows and 2 for title rows.
 */
class DailyPlanAdapter(private val context: Context, val onClick: (Int) -> Unit) : PlanBaseRecyclerAdapter(context, SparseIntArray(2).apply {
    put(1, R.layout.adapter_daily_item_layout)
    put(2, R.layout.adapter_daily_item_title_layout)
}) {
    var highlightedPosition: Int = -1
        private set
    // Holds an adapter position, not an icon index; -1 means no row is checked.
    var selectedPosition: Int = -1

    override fun bindItem(holder: RecyclerView.ViewHolder, type: Int, position: Int) {
        if (type == 1) {
            bindItem(holder, position)
        } else if (type == 2) {
            bindTitle(holder, position)
        }
    }

    // The parameter named type receives the position. Titles at 0, 5, 13 and 16 take entries 0 to
    // 3 of plan_daily_title, and only the first title hides its top divider.
    private fun bindTitle(holder: RecyclerView.ViewHolder, type: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = when (type) {
            0 -> getStringArray2(R.array.plan_daily_title)[0]
            5 -> getStringArray2(R.array.plan_daily_title)[1]
            13 -> getStringArray2(R.array.plan_daily_title)[2]
            16 -> getStringArray2(R.array.plan_daily_title)[3]
            else -> getStringArray2(R.array.plan_daily_title)[0]
        }
        if (type == 0) {
            holder.itemView.findViewById<View>(R.id.divider1).hide()
        } else {
            holder.itemView.findViewById<View>(R.id.divider1).show()
        }
    }

    // Here too, type is the row position, which both the check comparison and getIcon use.
    private fun bindItem(holder: RecyclerView.ViewHolder, type: Int) {
        val iconIndex = getIcon(type)
        holder.itemView.findViewById<ImageView>(R.id.icon).apply {
            background = DailyPlanHelper.INSTANCE.getColor(iconIndex).ovalDrawable()
            setImageResource(DailyPlanHelper.INSTANCE.getIcon(iconIndex))
        }
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = DailyPlanHelper.INSTANCE.getName(iconIndex)
        val checkView = holder.itemView.findViewById<ImageView>(R.id.iv_check)
        if (selectedPosition == type) {
            checkView.show()
        } else {
            checkView.hide()
        }
        // Example: tapping the row at position 6 stores 6 and sends index 4.
        holder.itemView.setOnClickListener {
            selectedPosition = holder.adapterPosition
            onClick.invoke(getIcon(selectedPosition))
        }
        // Position 19 is the last row, so it shows the bottom divider and an 18 dp margin. Rows 4,
        // 12 and 15 sit just above a title and drop both dividers. Margins are reset in every
        // branch because holders are recycled.
        when (type) {
            19 -> {
                holder.itemView.findViewById<View>(R.id.divider1).hide()
                holder.itemView.findViewById<View>(R.id.divider2).show()
                val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
                layoutParams.bottomMargin = 18.dpToPx().toInt()
            }
            4, 12, 15 -> {
                holder.itemView.findViewById<View>(R.id.divider1).hide()
                holder.itemView.findViewById<View>(R.id.divider2).hide()
                val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
                layoutParams.bottomMargin = 0

            }
            else -> {
                holder.itemView.findViewById<View>(R.id.divider1).show()
                holder.itemView.findViewById<View>(R.id.divider2).hide()
                val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
                layoutParams.bottomMargin = 0
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0, 5, 13, 16 -> 2
            else -> 1
        }
    }

    override fun getItemCount(): Int {
        return 20
    }

    // Item positions map in order to indices 0 to 15, skipping title positions. Any position
    // without a case, such as 14 or a title, falls back to 11, so 15 gives 12 and 14 gives 11.
    private fun getIcon(type: Int): Int {
        var icon = 11
        when (type) {
            1 -> icon = 0
            2 -> icon = 1
            3 -> icon = 2
            4 -> icon = 3
            6 -> icon = 4
            7 -> icon = 5
            8 -> icon = 6
            9 -> icon = 7
            10 -> icon = 8
            11 -> icon = 9
            12 -> icon = 10
            15 -> icon = 12
            17 -> icon = 13
            18 -> icon = 14
            19 -> icon = 15
        }
        return icon
    }

    companion object
}
