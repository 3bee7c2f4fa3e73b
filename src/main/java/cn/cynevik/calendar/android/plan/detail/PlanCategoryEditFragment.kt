/*
 * Edits an existing plan category or creates a new one, and sends the result to a PlanPresenter.
 * setupView reads "cate_id" from the arguments, where -110 stands for create mode, and in edit
 * mode asks the presenter to load that category. onTodoChanged fills the name, type radio and
 * remark from a category and keeps it in cate, which update and delete then act on. Saving goes
 * through either the title bar OK text or the bottom button. The presenter reports the outcome
 * through the listener callbacks, and each of them posts an event and finishes the host activity.
 */
package cn.cynevik.calendar.android.plan.detail

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.common.getColor
import cn.cynevik.calendar.android.common.getDrawable
import cn.cynevik.calendar.android.common.getString2
import cn.cynevik.calendar.android.common.postEvent
import cn.cynevik.calendar.android.common.roundRectDrawable
import cn.cynevik.calendar.android.common.runIfNotEmpty
import cn.cynevik.calendar.android.common.setOnTextChanged
import cn.cynevik.calendar.android.common.showToast
import cn.cynevik.calendar.android.common.toEditable
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs
import cn.cynevik.calendar.android.plan.component.DeleteCategoryDialog
import cn.cynevik.calendar.android.plan.entity.PlanCategory
import cn.cynevik.calendar.android.plan.event.PlaceholderPlan
import cn.cynevik.calendar.android.plan.event.PlanCategoryWrapper
import cn.cynevik.calendar.android.plan.presenter.PlanListeners
import cn.cynevik.calendar.android.plan.presenter.PlanPresenter
import cn.cynevik.calendar.android.plan.store.DbPlanStore
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore

class PlanCategoryEditFragment : BaseSettingFragment(), PlanListeners.OnTodoAddedListener,
        PlanListeners.OnRefreshListener, PlanListeners.OnTodoChangedListener, PlanListeners.OnTodoRemovedListener {
    companion object {
        /**
         * When cateId is null no key is written, so the getLong default of -110 in setupView turns
         * on create mode.
         */
        fun newInstance(cateId: Long?) = PlanCategoryEditFragment().apply {
            val bundle = Bundle()
            if (cateId != null)
                bundle.putLong("cate_id", cateId)
            arguments = bundle
        }
    }

    /**
     * The initial 0 is replaced in setupView. -110L is the create-mode marker that every branch
     * compares against.
     */
    private var cateId: Long? = 0
    /**
     * Stays null until onTodoChanged runs, and while it is null update and delete do nothing.
     */
    private var cate: PlanCategory? = null
    /**
     * Overwritten in applyTheme by the theme's top bar color.
     */
    private var color = getColor(R.color.colorPrimary)

    /**
     * Lazy because the view does not exist when the fragment is constructed, and requireView
     * throws if this is first read before the view is created.
     */
    private val cateEt by lazy { requireView().findViewById<EditText>(R.id.et_cate) }
    private val presenter = PlanPresenter(this, ReminderPlanStore(DbPlanStore()))


    override fun setupView(savedInstanceState: Bundle?) {
        (arguments ?: savedInstanceState)?.also {
            cateId = it.getLong("cate_id", -110)
        }
        setRightTextRes(R.string.ok)
        // For example, newInstance(5) gives cateId 5 and so the edit title and a load, while
        // newInstance(null) gives -110 and the new-category title.
        if (cateId != -110L) {
            setTitleRes(R.string.plan_cate_edit)
            presenter.loadCategory(cateId!!)
        } else {
            setTitleRes(R.string.plan_daily_new)
        }

        cateEt.setOnTextChanged {
            // The first block dims and disables the OK text and the second restores it. Which one
            // runs depends on runIfNotEmpty's check of the current text.
            it.runIfNotEmpty({
                titleBarRightTv?.apply {
                    isEnabled = false
                    alpha = 0.5f
                }
            }, {
                titleBarRightTv?.apply {
                    isEnabled = true
                    alpha = 1.0f
                }
            })
        }

        // This single button deletes in edit mode and creates in create mode.
        view?.findViewById<TextView>(R.id.btn_delete)?.let {
            if (cateId != -110L) {
                it.text = getString2(R.string.plan_cate_delete)
                it.setOnClickListener {
                    DeleteCategoryDialog().apply {
                        // The dialog's option codes are 1 to delete, 2 to move the plans to the
                        // inbox and 3 to move them to the future. Any other code, or a null cate,
                        // does nothing.
                        setOnOptionSelected {
                            val category = cate
                            if (category != null) {
                                when (it) {
                                    1 -> presenter.deleteCategory(category)
                                    2 -> presenter.moveCategoryPlansToInbox(category)
                                    3 -> presenter.moveCategoryPlansToFuture(category)
                                }
                            }
                        }
                    }.show(parentFragmentManager, "")
                }
            } else {
                it.text = getString2(R.string.plan_cate_create)
                it.setOnClickListener {
                    // The same blank-name check as onRightClick, so both save paths reject an
                    // empty name with a toast.
                    if (cateEt.text.isNullOrBlank()) {
                        showToast(R.string.plan_cate_not_empty)
                        return@setOnClickListener
                    }
                    val cateName = cateEt.text.toString()
                    val cateType = getCateType()
                    val remark = view?.findViewById<EditText>(R.id.et_remark)?.text.toString()
                    presenter.addCategory(cateName, cateType, remark)
                }
            }
        }

    }

    override fun applyTheme(themeAttrs: ThemeAttrs, appMode: String?): Boolean {
        // Falls back to colorPrimary when the theme gives no top bar color.
        color = themeAttrs?.pageTopBarColor ?: getColor(R.color.colorPrimary)
        if (cateId == -110L) {
            // Only in create mode does the button get a theme-colored rounded background with
            // radius 4.
            view?.findViewById<TextView>(R.id.btn_delete)?.background = roundRectDrawable(color, 4f)
        }
        view?.findViewById<RadioButton>(R.id.custom)?.let {
            val normal = getDrawable(R.drawable.layer_custom_cate)
            // Layer 0 of the checked drawable must be a GradientDrawable, or these casts throw
            // ClassCastException. That layer is tinted with the theme color.
            val d = getDrawable(R.drawable.layer_custom_cate_checked) as LayerDrawable
            (d.getDrawable(0) as GradientDrawable).setColor(themeAttrs?.pageTopBarColor
                    ?: getColor(R.color.colorPrimary))

            val stateListDrawable = StateListDrawable()
            // StateListDrawable picks the first state that matches in the order added. The empty
            // set matches everything, so it has to come after the checked and enabled state, or
            // the tinted look would never show.
            stateListDrawable.addState(intArrayOf(android.R.attr.state_checked, android.R.attr.state_enabled), d)
            stateListDrawable.addState(intArrayOf(), normal)
            it.background = stateListDrawable
        }

        // Book, shopping, movie and song repeat the custom-radio pattern, each with its own layer
        // drawables.
        view?.findViewById<RadioButton>(R.id.book)?.let {
            val normal = getDrawable(R.drawable.layer_book_cate)
            val d = getDrawable(R.drawable.layer_book_cate_checked) as LayerDrawable
            (d.getDrawable(0) as GradientDrawable).setColor(themeAttrs?.pageTopBarColor
                    ?: getColor(R.color.colorPrimary))

            val stateListDrawable = StateListDrawable()
            stateListDrawable.addState(intArrayOf(android.R.attr.state_checked, android.R.attr.state_enabled), d)
            stateListDrawable.addState(intArrayOf(), normal)
            it.background = stateListDrawable
        }

        view?.findViewById<RadioButton>(R.id.shopping)?.let {
            val normal = getDrawable(R.drawable.layer_shopping_cate)
            val d = getDrawable(R.drawable.layer_shopping_cate_checked) as LayerDrawable
            (d.getDrawable(0) as GradientDrawable).setColor(themeAttrs?.pageTopBarColor
                    ?: getColor(R.color.colorPrimary))

            val stateListDrawable = StateListDrawable()
            stateListDrawable.addState(intArrayOf(android.R.attr.state_checked, android.R.attr.state_enabled), d)
            stateListDrawable.addState(intArrayOf(), normal)
            it.background = stateListDrawable
        }


        view?.findViewById<RadioButton>(R.id.movie)?.let {
            val normal = getDrawable(R.drawable.layer_film_cate)
            val d = getDrawable(R.drawable.layer_film_cate_checked) as LayerDrawable
            (d.getDrawable(0) as GradientDrawable).setColor(themeAttrs?.pageTopBarColor
                    ?: getColor(R.color.colorPrimary))

            val stateListDrawable = StateListDrawable()
            stateListDrawable.addState(intArrayOf(android.R.attr.state_checked, android.R.attr.state_enabled), d)
            stateListDrawable.addState(intArrayOf(), normal)
            it.background = stateListDrawable
        }


        view?.findViewById<RadioButton>(R.id.song)?.let {
            val normal = getDrawable(R.drawable.layer_music_cate)
            val d = getDrawable(R.drawable.layer_music_cate_checked) as LayerDrawable
            (d.getDrawable(0) as GradientDrawable).setColor(themeAttrs?.pageTopBarColor
                    ?: getColor(R.color.colorPrimary))

            val stateListDrawable = StateListDrawable()
            stateListDrawable.addState(intArrayOf(android.R.attr.state_checked, android.R.attr.state_enabled), d)
            stateListDrawable.addState(intArrayOf(), normal)
            it.background = stateListDrawable
        }

        // The result of the base class is passed on unchanged.
        return super.applyTheme(themeAttrs, appMode)
    }

    /**
     * Posts the new category so listeners can pick it up, then closes the screen.
     */
    override fun onTodoAdded(category: PlanCategory) {
        postEvent(PlanCategoryWrapper(category))
        activity?.finish()
    }

    /**
     * Posts a PlaceholderPlan event instead of a category, then closes the screen.
     */
    override fun onRefresh() {
        postEvent(PlaceholderPlan())
        activity?.finish()
    }

    override fun getLayoutId() = R.layout.fragment_plan_edit_category_layout

    /**
     * In edit mode this changes the stored cate in place before sending it to updateCategory. In
     * create mode it builds a new category from the form.
     */
    override fun onRightClick(view: View?) {
        if (cateEt.text.isNullOrBlank()) {
            showToast(R.string.plan_cate_not_empty)
            return
        }
        if (cateId != -110L) {
            cate?.apply {
                this.name = cateEt.text.toString()
                // The category type is kept in sortOrder, and onTodoChanged reads it back to pick
                // the radio.
                this.sortOrder = getCateType()
                remark = this@PlanCategoryEditFragment.view?.findViewById<EditText>(R.id.et_remark)?.text.toString()
                presenter.updateCategory(this)
            }
        } else {
            val cateName = cateEt.text.toString()
            val cateType = getCateType()
            val remark = this.view?.findViewById<EditText>(R.id.et_remark)?.text.toString()
            presenter.addCategory(cateName, cateType, remark)
        }
    }

    /**
     * Maps the checked radio to a type code. For example, movie gives 3, while custom, no
     * selection or a missing view all give 0.
     */
    fun getCateType() = when (view?.findViewById<RadioGroup>(R.id.rg_cate)?.checkedRadioButtonId) {
        R.id.book -> 1
        R.id.shopping -> 2
        R.id.movie -> 3
        R.id.song -> 4
        else -> 0
    }

    /**
     * Fills the form from the category and stores it as the one that later edits and deletes act
     * on.
     */
    override fun onTodoChanged(category: PlanCategory) {
        cate = category
        cateEt.setText(category.name.toEditable())
        // Puts the cursor after the last character of the loaded name.
        cateEt.setSelection(cateEt.text.length)
        view?.findViewById<RadioGroup>(R.id.rg_cate)?.let {
            // Values outside 0 to 4 leave the current radio selection as it is.
            when (category.sortOrder) {
                0 -> it.check(R.id.custom)
                1 -> it.check(R.id.book)
                2 -> it.check(R.id.shopping)
                3 -> it.check(R.id.movie)
                4 -> it.check(R.id.song)
            }
        }
        // The remark field is written only through runIfNotEmpty, so whatever it already holds is
        // kept when that block does not run.
        category.remark.runIfNotEmpty {
            this@PlanCategoryEditFragment.view?.findViewById<EditText>(R.id.et_remark)?.setText(it.toEditable())
        }
    }

    /**
     * Same result path as onTodoAdded: the removed category is posted and the activity closes.
     */
    override fun onTodoRemoved(planCate: PlanCategory) {
        postEvent(PlanCategoryWrapper(planCate))
        activity?.finish()
    }
}
