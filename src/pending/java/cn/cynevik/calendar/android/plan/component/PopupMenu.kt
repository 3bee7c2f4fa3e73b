/*
 * Shows a floating menu of text rows, each with an optional icon, and reports the tapped row.
 * setItems stores the labels and installs a new PopupItemAdapter on the list inside the content
 * layout. On every bind, that inner adapter reads the items, icons, item size and selection
 * callback back through the outer getters. A tap passes the row's position and label to the
 * callback and closes the popup. The content background is a tinted drawable that is redone
 * whenever the color changes.
 */
package cn.cynevik.calendar.android.plan.component

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.plan.adapter.PlanBaseRecyclerAdapter

import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.util.ViewUtils

import cn.cynevik.calendar.android.util.ActivityUtils

class PopupMenu(val context: Context) : PopupWindow(context) {

    private var items: List<String>? = null
    private var icons: List<Int>? = null
    /**
     * Every row gets this fixed size, 121 by 48 dp converted to pixels, which overrides the item
     * layout's own size.
     */
    private var itemWidth = ActivityUtils.dpToPx(121f)
    private var itemHeight = ActivityUtils.dpToPx(48f)
    private var backgroundColor = ResourceUtils.getColor(R.color.weplan_theme)

    private var onItemSelected: ((Int, String) -> Unit)? = null

    init {
        isFocusable = true
        isOutsideTouchable = false
        elevation = ResourceUtils.dpToPx(3)
        // The popup window itself has no background; the tinted drawable on the content view draws
        // the menu shape.
        setBackgroundDrawable(null)
        contentView = View.inflate(context, R.layout.weplan_popup_menu, null)
        contentView.background =
            ResourceUtils.tint(ResourceUtils.getDrawable(R.drawable.weplan_icon_popup_filling), backgroundColor)

        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    fun setBackgroundColor(backgroundColor: Int) {
        this.backgroundColor = backgroundColor
        // Re-tints the menu drawable with the new color right away, so the change also applies
        // after setItems.
        contentView.background =
            ResourceUtils.tint(ResourceUtils.getDrawable(R.drawable.weplan_icon_popup_filling), backgroundColor)
    }

    fun setItems(items: List<String>?) {
        this.items = items
        val rootView = contentView
        rootView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.pop_list)
            .also { rv ->
                rv.setPadding(0, ResourceUtils.dpToPx(7).toInt(), 0, 0)
                // A new adapter on each call makes the list show the new items.
                rv.adapter = PopupItemAdapter(rv.context)
            }
    }

    fun getItems(): List<String>? {
        return items
    }

    fun getIcons(): List<Int>? {
        return icons
    }

    fun getItemHeight(): Int {
        return itemHeight
    }

    fun getItemWidth(): Int {
        return itemWidth
    }

    fun getOnItemSelected(): ((Int, String) -> Unit)? {
        return onItemSelected
    }

    fun setOnItemSelected(onItemSelected: ((Int, String) -> Unit)?) {
        this.onItemSelected = onItemSelected
    }

    inner class PopupItemAdapter(context: Context) :
        PlanBaseRecyclerAdapter(context, R.layout.weplan_popup_menu_item) {

        override fun bindItem(
            viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder,
            viewType: Int,
            position: Int
        ) {
            getItems()?.also { items ->
                with(viewHolder.itemView) {
                    with(layoutParams) {
                        height = getItemHeight()
                        width = getItemWidth()
                    }

                    with(findViewById<ImageView>(R.id.popup_menu_selected)) {

                        // With no icon list the icon view is hidden; otherwise the entry at this
                        // position is shown.
                        if (getIcons()?.get(position) == null) {
                            ViewUtils.hide(this)
                        } else {
                            ViewUtils.show(this)
                            setImageResource(getIcons()!![position])
                        }
                    }

                    findViewById<TextView>(R.id.popup_menu_item_title).also { title ->
                        title.text = items[position]
                    }
                    setOnClickListener { v ->
                        handleItemClick(viewHolder, v)
                    }
                }
            }
        }

        private fun handleItemClick(
            viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder,
            view: View
        ) {
            // Uses adapterPosition at tap time rather than the bound position; if items was
            // cleared in the meantime, the label sent is an empty string.
            getOnItemSelected()?.invoke(viewHolder.adapterPosition, getItems()?.get(viewHolder.adapterPosition) ?: ""
            )
            // Closing the popup after the callback means every selection ends the menu.
            dismiss()
        }

        /**
         * Null items give zero rows, so the list stays empty until setItems receives a list.
         */
        override fun getItemCount(): Int = getItems()?.size ?: 0
    }

}
