package cn.cynevik.calendar.android.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.DrawableRes
import cn.cynevik.calendar.android.util.ActivityUtils

/**
 * A pop-up list of menu rows (icon and title) shown below an anchor view. Rows are added with
 * addItem, build makes the window, and a tap on a row closes it and reports that row's Menu.
 */
class MenuPopup(private val context: Context?) {

    class Menu(val id: Int, val title: String, @DrawableRes val iconRes: Int)

    private val menus = mutableListOf<Menu>()
    private var listener: ((Menu) -> Unit)? = null
    private var window: PopupWindow? = null

    fun addItem(id: Int, title: String, @DrawableRes iconRes: Int): MenuPopup {
        menus.add(Menu(id, title, iconRes))
        return this
    }

    /** Without a context nothing is built, and show does nothing. */
    fun build(): MenuPopup {
        val context = context ?: return this
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        for (menu in menus) {
            val row = TextView(context)
            row.text = menu.title
            row.setTextColor(Color.parseColor("#404040"))
            row.gravity = Gravity.CENTER_VERTICAL
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(menu.iconRes, 0, 0, 0)
            row.compoundDrawablePadding = ActivityUtils.dp2px(8f)
            row.setPadding(ActivityUtils.dp2px(16f), 0, ActivityUtils.dp2px(24f), 0)
            row.setOnClickListener {
                window?.dismiss()
                listener?.invoke(menu)
            }
            list.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ActivityUtils.dp2px(44f)))
        }
        window = PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            isOutsideTouchable = true
            elevation = ActivityUtils.dp2px(4f).toFloat()
        }
        return this
    }

    fun setOnItemClickListener(listener: (Menu) -> Unit): MenuPopup {
        this.listener = listener
        return this
    }

    fun show(anchor: View) {
        window?.showAsDropDown(anchor)
    }
}
