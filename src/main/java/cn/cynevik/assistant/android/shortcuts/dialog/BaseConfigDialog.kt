/*
 * A bottom-dialog base whose public setItems hands the list straight to the subclass's abstract
 * showItems for rendering.
 */
package cn.cynevik.assistant.android.shortcuts.dialog

import android.content.Context
import cn.cynevik.assistant.android.dialog.BaseBottomDialog

abstract class BaseConfigDialog<T : Any>(context: Context) :
    BaseBottomDialog(context) {

    abstract fun showItems(data: List<T>)

    fun setItems(data: List<T>) {
        showItems(data)
    }
}
