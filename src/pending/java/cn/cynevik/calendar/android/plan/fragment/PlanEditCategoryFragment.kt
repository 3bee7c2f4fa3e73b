/*
 * Shows a screen for creating or editing one plan category: its name, a type chosen by radio
 * button and a remark. onRestoreState reads cate_id from the arguments (or the saved state) to
 * pick add or edit mode. In edit mode it asks the presenter to load the category, and the result
 * comes back through onQueryPlanCateComplete, which fills the form. The title-bar right button
 * sends the form to the presenter as an update or an add, and a delete dialog picks one of three
 * delete modes. The presenter reports back through the save, update and delete callbacks, which
 * post an event bus message and close the activity.
 */
package cn.cynevik.calendar.android.plan.fragment

import presenter.PlanCategoriesLoadCallback
import presenter.PlanCategoryChangeCallback
import presenter.PlanCategorySaveCallback
import presenter.PlanCategoryThemeCallback
import presenter.PlanPresenter
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.plan.component.PlanDeleteCategoryDialog
import cn.cynevik.calendar.android.widget.WMTodoAppWidgetProvider
import cn.cynevik.calendar.android.widget.WMTodoGrade4AppWidgetProvider
import cn.cynevik.calendar.android.util.ToastUtils
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.util.ViewUtils
import cn.cynevik.calendar.android.util.TimeUtils
import cn.cynevik.calendar.android.plan.store.DbPlanStore as CategoryRepository
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore as PlanRepository
import cn.cynevik.calendar.android.plan.entity.PlanCategory
import cn.cynevik.calendar.android.plan.event.PlanCategoryDeleteEvent
import cn.cynevik.calendar.android.plan.event.PlanCategoryUpdateEvent
import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles

class PlanEditCategoryFragment : PlanBaseFragment(), PlanCategoriesLoadCallback, PlanCategoryChangeCallback,
    PlanCategorySaveCallback, PlanCategoryThemeCallback {

    /**
     * Emptied by clearCachedViews on every onDestroyView, so no cached View outlives the
     * fragment's view.
     */
    val viewCache = mutableMapOf<Int, View>()
    /**
     * The first access must come after the view exists, or view!! throws; later accesses reuse
     * that first lookup.
     */
    private val cateEditText by lazy { view!!.findViewById<EditText>(R.id.edit) }
    /**
     * Set only by onQueryPlanCateComplete, so it stays null in add mode and until an edit-mode
     * load finishes; update and delete do nothing while it is null.
     */
    private var category: PlanCategory? = null

    // -110 means a new category is being added
    private var cateId: Long? = 0
    /**
     * Built with this fragment as the receiver of the load, change, save and theme callbacks
     * declared on the class.
     */
    private val presenter = PlanPresenter(
        this,
        PlanRepository(CategoryRepository())
    )

    /**
     * Fills the form from a loaded category; the type-to-button mapping here is the reverse of
     * selectedType.
     */
    override fun onQueryPlanCateComplete(cate: PlanCategory) {
        this.category = cate
        cateEditText.setText(ResourceUtils.toDisplayText(cate.name))
        // Puts the cursor after the last character so the user can keep typing.
        cateEditText.setSelection(cateEditText.text.length)
        view?.findViewById<RadioGroup?>(R.id.radio_group)?.let {
            // Codes: 1 theme, 2 alarm, 3 mail, 4 phone, 0 custom; any other code leaves the radio
            // group's selection as it was.
            when (cate.type) {
                1 -> it.check(R.id.theme)
                2 -> it.check(R.id.alarm)
                4 -> it.check(R.id.phone)
                3 -> it.check(R.id.mail)
                0 -> it.check(R.id.custom)
            }
        }
        // The remark text arrives in a callback, so the view is looked up again null-safely in
        // case it is gone by then.
        ResourceUtils.resolveText(cate.remark) { text ->
            view?.findViewById<EditText?>(R.id.theme_edit)?.setText(ResourceUtils.toDisplayText(text))
        }
    }

    /**
     * The dialog reports 1 to delete the category and its plans, 2 to keep the plans, 3 to finish
     * them; other codes do nothing.
     */
    private fun showDeleteDialog() {
        PlanDeleteCategoryDialog().apply {
            setActionListener { type ->
                category?.let {
                    when (type) {
                        1 -> presenter.deleteCategoryWithPlans(it)
                        2 -> presenter.deleteCategoryKeepPlans(it)
                        3 -> presenter.deleteCategoryFinishPlans(it)
                    }
                }
            }
        }.show(requireFragmentManager(), "delete_dialog")
    }

    /**
     * Saves the form: a blank name only shows a toast and stops.
     */
    override fun onRightClick(view: View?) {
        if (cateEditText.text.isNullOrBlank()) {
            ToastUtils.show(activity, R.string.plan_cate_name_not_empty)
            return
        }

        // Edit mode is any cateId other than -110; both branches read the name, type and remark
        // from the form at the time of the click.
        if (cateId == null || cateId != -110L) {
            // If the category has not loaded yet, this block is skipped and nothing is saved.
            category?.apply {
                name = cateEditText.text.toString()
                type = selectedType()
                remark = this@PlanEditCategoryFragment.view?.findViewById<EditText>(R.id.theme_edit)?.text.toString()
                modifyTime = TimeUtils.now()
                presenter.updateCategory(this)
            }
        } else {
            presenter.addCategory(
                cateEditText.text.toString(),
                selectedType(),
                this@PlanEditCategoryFragment.view?.findViewById<EditText>(R.id.theme_edit)?.text.toString()
            )
        }
    }

    /**
     * Only an event is posted here; unlike save and delete, no home screen widget refresh happens.
     */
    override fun onCategoryUpdated(cate: PlanCategory) {
        ResourceUtils.postEvent(PlanCategoryUpdateEvent(cate))
        activity?.finish()
    }

    /**
     * Refreshes both widget providers, then posts the deleted id widened to Long.
     */
    override fun onCategoryDeleted(cate: PlanCategory) {
        WMTodoAppWidgetProvider.update()
        WMTodoGrade4AppWidgetProvider.update()
        ResourceUtils.postEvent(PlanCategoryDeleteEvent(cate.id.toLong()))
        activity?.finish()
    }

    /**
     * Same as a deletion except that update is called with false.
     */
    override fun onCategorySaved(cate: PlanCategory) {
        WMTodoAppWidgetProvider.update(false)
        WMTodoGrade4AppWidgetProvider.update(false)
        ResourceUtils.postEvent(PlanCategoryUpdateEvent(cate))
        activity?.finish()
    }

    /**
     * Maps the checked button to a type code. For example, mail checked gives 3; custom, no
     * selection or a missing view all give 0.
     */
    fun selectedType(): Int {
        var type = 0
        view?.findViewById<RadioGroup?>(R.id.radio_group)?.apply {
            when (checkedRadioButtonId) {
                R.id.alarm -> type = 2
                R.id.theme -> type = 1
                R.id.mail -> type = 3
                R.id.phone -> type = 4
            }
        }

        return type
    }

    /**
     * Arguments win over saved state. A missing key yields -110, so newInstance(null) opens in add
     * mode with the "finish" label and no delete button.
     */
    override fun onRestoreState(savedInstanceState: Bundle?) {
        (arguments ?: savedInstanceState)?.let {
            cateId = it.getLong("cate_id", -110L)
        }
        setTitleRes(R.string.plan_title_edit_cate_name)
        if (cateId == null || cateId != -110L) {
            setRightTextRes(R.string.common_save)
            // cateId is non-null here because it only ever receives 0 or a getLong result.
            presenter.queryPlanCate(cateId!!)
        } else {
            setRightTextRes(R.string.plan_common_finish)
        }
        // Keeps the save button disabled and dimmed to half alpha while the name is blank.
        ViewUtils.onTextChange(cateEditText) {
            ResourceUtils.checkNotBlank(it, {
                titleBarRightTv?.isEnabled = false
                titleBarRightTv?.alpha = 0.5f
            }, {
                titleBarRightTv?.isEnabled = true
                titleBarRightTv?.alpha = 1f
            })
        }

        // Deleting only makes sense for an existing category, so the delete entry is shown in edit
        // mode and hidden in add mode.
        view?.findViewById<TextView?>(R.id.plan_delete)?.let { deleteTv ->
            if (cateId == null || cateId != -110L) {
                ViewUtils.show(deleteTv)
                deleteTv.text = ResourceUtils.getString(R.string.plan_delete_cate)
                deleteTv.setOnClickListener {
                    showDeleteDialog()
                }
            } else {
                ViewUtils.hide(deleteTv)
            }
        }
    }

    /**
     * Gives each type button its own checked and unchecked images, then returns whatever the base
     * class returns.
     */
    override fun applyThemeStyles(themeStyles: ThemeStyles, shapeColor: String): Boolean {
        view?.findViewById<RadioButton?>(R.id.custom)?.apply {
            val checked = ResourceUtils.getDrawable(R.drawable.shape_post_check)
            val check = ResourceUtils.getDrawable(R.drawable.shape_post_check2)
            val drawable = StateListDrawable()
            // StateListDrawable uses the first entry that matches, so the checked-and-enabled
            // state must be added before the catch-all.
            drawable.addState(
                intArrayOf(
                    android.R.attr.state_checked,
                    android.R.attr.state_enabled
                ), checked
            )
            // The empty state set matches every state, so it is the fallback image for unchecked
            // or disabled buttons.
            drawable.addState(intArrayOf(), check)
            buttonDrawable = drawable
        }

        view?.findViewById<RadioButton?>(R.id.theme)?.apply {
            val checked = ResourceUtils.getDrawable(R.drawable.shape_post_check_body)
            val check = ResourceUtils.getDrawable(R.drawable.shape_post_check2_body)
            val drawable = StateListDrawable()
            drawable.addState(
                intArrayOf(
                    android.R.attr.state_checked,
                    android.R.attr.state_enabled
                ), checked
            )
            drawable.addState(intArrayOf(), check)
            buttonDrawable = drawable
        }

        view?.findViewById<RadioButton?>(R.id.alarm)?.apply {
            val checked = ResourceUtils.getDrawable(R.drawable.shape_post_check_cal)
            val check = ResourceUtils.getDrawable(R.drawable.shape_post_check2_cal)
            val drawable = StateListDrawable()
            drawable.addState(
                intArrayOf(
                    android.R.attr.state_checked,
                    android.R.attr.state_enabled
                ), checked
            )
            drawable.addState(intArrayOf(), check)
            buttonDrawable = drawable
        }

        view?.findViewById<RadioButton?>(R.id.mail)?.apply {
            val checked = ResourceUtils.getDrawable(R.drawable.shape_post_check_idea)
            val check = ResourceUtils.getDrawable(R.drawable.shape_post_check2_idea)
            val drawable = StateListDrawable()
            drawable.addState(
                intArrayOf(
                    android.R.attr.state_checked,
                    android.R.attr.state_enabled
                ), checked
            )
            drawable.addState(intArrayOf(), check)
            buttonDrawable = drawable
        }

        view?.findViewById<RadioButton?>(R.id.phone)?.apply {
            val checked = ResourceUtils.getDrawable(R.drawable.shape_post_check_diary)
            val check = ResourceUtils.getDrawable(R.drawable.shape_post_check2_diary)
            val drawable = StateListDrawable()
            drawable.addState(
                intArrayOf(
                    android.R.attr.state_checked,
                    android.R.attr.state_enabled
                ), checked
            )
            drawable.addState(intArrayOf(), check)
            buttonDrawable = drawable
        }

        return super.applyThemeStyles(themeStyles, shapeColor)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_plan_edit_category
    }

    /**
     * Drops cached views along with the view hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    override fun clearCachedViews() {
        viewCache.clear()
    }

    companion object {
        /**
         * A null id writes no cate_id, which onRestoreState reads as -110 (add mode); any other id
         * opens in edit mode, including -110 passed explicitly, which also means add mode.
         */
        fun newInstance(categoryId: Long?): PlanEditCategoryFragment {
            val fragment = PlanEditCategoryFragment()
            val bundle = Bundle()
            categoryId?.let {
                bundle.putLong("cate_id", it)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
