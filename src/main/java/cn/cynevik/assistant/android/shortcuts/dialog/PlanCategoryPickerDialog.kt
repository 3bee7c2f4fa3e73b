/*
 * Shows plan categories in a bottom-dialog list, scrolled to the category passed in, and reports
 * the one the user taps through a listener. onCreate binds the loading view and list and installs
 * a vertical layout manager. Because of that, items must be supplied through setItems or showItems
 * only after the dialog is created, or the lateinit views are still unset.
 */
package cn.cynevik.assistant.android.shortcuts.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.assistant.android.shortcuts.adapter.PlanCategoryPickerAdapter
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.plan.entity.PlanCategory

class PlanCategoryPickerDialog(
    context: Context,
    private val planCategory: PlanCategory,
    private val onPickPlanCategoryListener: OnPlanCategoryPickedListener
) : BaseConfigDialog<PlanCategory>(context) {

    private lateinit var loadingView: View
    private lateinit var rvList: RecyclerView

    private fun bindViews() {
        loadingView = findViewById<View>(R.id.loading_view)!!
        rvList = findViewById<RecyclerView>(R.id.rv_list)!!
    }

    override fun showItems(data: List<PlanCategory>) {
        // The loading indicator stays visible until the first list arrives.
        loadingView.visibility = View.GONE
        // Dismisses before notifying, so the listener runs while the dialog is already closing.
        val adapter = PlanCategoryPickerAdapter(planCategory, data) {
            dismiss()
            onPickPlanCategoryListener.onPick(it)
        }
        // Matches by id rather than object identity. For example, if the current category's id is
        // that of the third item, the list scrolls to position 2.
        val scrollPosition = data.indexOfFirst { it.getId() == planCategory.getId() }
        rvList.adapter = adapter
        rvList.scrollToPosition(scrollPosition)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindViews()
        rvList.layoutManager = LinearLayoutManager(context)
    }

    override fun getLayoutResId(): Int = R.layout.dialog_config_category_picker

    fun interface OnPlanCategoryPickedListener {
        fun onPick(planCategory: PlanCategory)
    }

}
