/*
 * Provides the single header row above the category list, whose add button opens an edit dialog
 * for a new category. When the dialog submits successfully with non-empty text, the name and the
 * chosen colour go to the view model's create, and only then is the dialog dismissed.
 */
package cn.cynevik.calendar.android.schedule.adapter.part

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.schedule.dialog.ScheduleCategoryEditDialog
import cn.cynevik.calendar.android.schedule.viewmodel.ScheduleCategoryViewModel
import cn.cynevik.widget.adapter.MultiPartAdapter
import cn.cynevik.calendar.android.util.CalendarColorUtils

class ScheduleCategoryTitlePart(
    private val context: Context,
    adapter: MultiPartAdapter,
    private val scheduleCategoryViewModel: ScheduleCategoryViewModel
) : MultiPartAdapter.Part(adapter) {

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ViewHolder) return

        // The listener is set on every bind, so a recycled holder always calls back into this
        // part.
        holder.addButton.setOnClickListener { v -> onAddClicked(this, v) }
    }

    /**
     * There is always exactly one row, the header.
     */
    override fun getCount(): Int = 1

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_category_title, parent, false)
        return ViewHolder(view)
    }

    /**
     * The submit listener routes back through onCategoryInputConfirmed with this part, which holds
     * the view model the new category is created through.
     */
    private fun showEditDialog() {
        ScheduleCategoryEditDialog
            .create(context)
            .setTitleRes(R.string.op_add)
            .setHint(R.string.hint_title)
            .setOnSubmitListener { dialog, success, inputText, color ->
                onCategoryInputConfirmed(this, dialog, success, inputText, color)
            }
            .show()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val addButton: ImageView = itemView.findViewById(R.id.btn_add)!!
    }

    companion object {

        private fun onCategoryInputConfirmed(
            part: ScheduleCategoryTitlePart,
            dialog: DialogInterface,
            success: Boolean,
            text: String?,
            color: Int
        ) {
            // On an unsuccessful submit or empty text, this code returns without creating anything
            // or dismissing the dialog.
            if (!success) return
            if (TextUtils.isEmpty(text)) {
                return
            }
            // TextUtils.isEmpty counts null as empty, so text is not null here. The colour type is
            // changed to its colour, the form the view model expects.
            part.scheduleCategoryViewModel.create(text!!, CalendarColorUtils.getColor(color))
            // The dialog is dismissed only after create has been called.
            dialog.dismiss()
        }

        private fun onAddClicked(part: ScheduleCategoryTitlePart, v: View) {
            part.showEditDialog()
        }

    }

}
