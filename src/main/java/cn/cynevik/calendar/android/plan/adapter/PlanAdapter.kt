/*
 * Backs a RecyclerView showing today's plans: a date header, the incomplete tasks, an entry box, a
 * show/hide toggle for completed tasks, the completed tasks and a trailing empty row. setTasks
 * splits a plan list into two ordered lists. getItemViewType, getTaskAt, getTaskIndex,
 * toAdapterPosition and insertTask all derive row positions from the sizes of those two lists, so
 * any list change must be followed by the matching notify call. Row clicks and swipe-menu buttons
 * find their plan by the holder's current adapter position and report it through itemAction or
 * menuAction, while typed text leaves through inputDone and onTextSubmit. insertPlan and
 * removePlanAt change the lists at once but post a retry of the notify while the view is laying
 * out, and detaching drops those retries.
 */
package cn.cynevik.calendar.android.plan.adapter

import android.content.Context
import androidx.transition.Slide
import androidx.transition.TransitionManager
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.core.Account
import cn.cynevik.calendar.android.common.getColor
import cn.cynevik.calendar.android.common.getDrawable
import cn.cynevik.calendar.android.common.getString2
import cn.cynevik.calendar.android.common.tintDrawable
import cn.cynevik.calendar.android.common.roundRectDrawable
import cn.cynevik.calendar.android.common.dpToPx
import cn.cynevik.calendar.android.common.ovalDrawable
import cn.cynevik.calendar.android.common.toEditable
import cn.cynevik.calendar.android.common.hide
import cn.cynevik.calendar.android.common.show
import cn.cynevik.calendar.android.common.setOnTextChanged
import cn.cynevik.calendar.android.more.settings.AppSettings
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs
import cn.cynevik.calendar.android.plan.activity.PlanVipActivity
import cn.cynevik.calendar.android.plan.entity.DailyPlanHelper
import cn.cynevik.calendar.android.plan.entity.Plan
import cn.cynevik.calendar.android.plan.util.SoundPlayer
import cn.cynevik.calendar.android.plan.view.SwipeMenuLayout
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.util.KeyboardUtils

/**
 * Row layout, with n incomplete and m completed tasks: 0 is the date header, 1..n the incomplete
 * tasks, n+1 the input box, n+2 the show/hide toggle, then the m completed tasks (only when
 * hideCompleted is false), then one trailing empty row.
 */
class PlanAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set in onAttachedToRecyclerView and null before that. insertPlan and removePlanAt do nothing
     * while it is null, and the input helpers then find no holder.
     */
    protected var recyclerView: RecyclerView? = null

    /**
     * Fed every text change from the input row that does not trigger the VIP redirect. Its setter
     * is private, so only this class can assign it.
     */
    var onTextSubmit: ((String) -> Unit)? = null
        private set(value) {
            field = value
        }

    /**
     * Set by updateThresholds to m+n+4, the completed count plus the incomplete count plus four;
     * the unary plus in that sum changes nothing.
     */
    private var completeStartPos = 0
    /**
     * Set by updateThresholds to n+4. This equals getItemCount whenever completed rows are hidden,
     * which is what isAtEmptyThreshold tests.
     */
    private var emptyThreshold = 0
    /**
     * Loaded from AppSettings in init and written back by the toggle button. It shortens
     * getItemCount and turns completed rows into TYPE_NOTHING.
     */
    private var hideCompleted = false

    /**
     * Set when a checkbox reports ACTION_UPDATE_STATUS and cleared only in insertPlan's
     * animation-finished callback. While it is true, further checkbox taps undo their own visual
     * toggle instead of changing a plan.
     */
    @Volatile
    private var isIgnoreNotify = false

    /**
     * Null until setTheme is called. Each bind method then skips its theme colours and keeps the
     * layout defaults.
     */
    private var theme: ThemeAttrs? = null

    /**
     * Retry runnables that have been posted to the RecyclerView and have not run yet. Each one
     * removes itself when it runs, and onDetachedFromRecyclerView cancels and clears the rest.
     */
    private val pendingRetries: MutableList<Runnable> = ArrayList()

    /**
     * Ordered by setTasks with the highest priority first and, among equal priorities, the oldest
     * createTime first. Adapter row i (1..n) shows index i-1.
     */
    val incompleteTasks: MutableList<Plan> = ArrayList()
    /**
     * Ordered newest completeTime first. Adapter row n+3+j shows index j.
     */
    private val completedTasks: MutableList<Plan> = ArrayList()
    /**
     * Called with the tapped plan and its adapter position when a task row's content is clicked.
     */
    var itemAction: ((Plan, Int) -> Unit)? = null
    /**
     * Called with the entry box text when an editor action fires on non-blank text. The box is
     * cleared afterwards.
     */
    var inputDone: ((String) -> Unit)? = null
    /**
     * Called with the plan, one of the ACTION_* codes from the companion object, and the row's
     * adapter position at the time of the click.
     */
    var menuAction: ((Plan, Int, Int) -> Unit)? = null

    init {
        val settings = AppSettings(context)
        hideCompleted = settings.isHideFinishPlan
    }

    /**
     * Keeps the view so that position lookups and the deferred notify logic can query it later.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Drops the pending insertPlan/removePlanAt retries still posted to the view, which would
     * otherwise run after detaching.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        pendingRetries.forEach { recyclerView.removeCallbacks(it) }
        pendingRetries.clear()
    }

    /**
     * Example with n=2, m=3: 0 time, 1..2 incomplete, 3 input, 4 toggle, 5..7 completed (or
     * nothing when hideCompleted is true), 8 nothing.
     */
    override fun getItemViewType(position: Int): Int {
        // Row 0 is the date header in every case, even when both lists are empty.
        if (position == 0) {
            return TYPE_TIME
        }

        // The first range is 1..n. For example, with n=0 it is 1..0, which is empty, so row 1 is
        // already the input row.
        return when (position) {
            in 1..(incompleteTasks.size + 1 - 1) -> TYPE_PLAN_NO_COMPLETE                                                                                       // 未完成的任务
            incompleteTasks.size + 1 -> TYPE_INPUT                                                                                                                       // 输入框
            incompleteTasks.size + 2 -> TYPE_TOGGLE                                                                                                                       // toggle
            in (incompleteTasks.size + 3) until (incompleteTasks.size + 3 + completedTasks.size) -> if (!hideCompleted) TYPE_PLAN_COMPLETE else TYPE_NOTHING    // 已完成的任务（或什么都没有）
            else -> TYPE_NOTHING
        }
    }

    /**
     * Both task view types share one content layout and differ only in how they are bound.
     * TYPE_NOTHING and any unknown type get an empty holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_PLAN_NO_COMPLETE, TYPE_PLAN_COMPLETE -> ContentHolder(inflater.inflate(R.layout.adapter_plan_content_item_layout, parent, false))
            TYPE_TIME -> TimeHolder(inflater.inflate(R.layout.adapter_plan_time_layout, parent, false))
            TYPE_INPUT -> InputHolder(inflater.inflate(R.layout.adapter_plan_input_layout, parent, false))
            TYPE_TOGGLE -> ToggleHolder(inflater.inflate(R.layout.adapter_plan_toggle_layout, parent, false))
            else -> EmptyHolder(inflater.inflate(R.layout.adapter_empty_holder, parent, false))
        }
    }

    /**
     * Always four fixed rows (header, input, toggle, trailing empty row). With n=2, m=3 and
     * hideCompleted false the count is 9, with completed tasks at 5..7 and the empty row at 8.
     * With hideCompleted true it is 6, and row 5 is the empty row.
     */
    override fun getItemCount() = if (hideCompleted) {
        incompleteTasks.size + 4
    } else {
        incompleteTasks.size + completedTasks.size + 4
    }

    /**
     * Recomputes the view type for the position, so the casts below match the holder that
     * onCreateViewHolder built for that same type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_PLAN_NO_COMPLETE -> {
                val contentHolder = holder as ContentHolder
                bindIncompleteItem(contentHolder, position)
            }
            TYPE_PLAN_COMPLETE -> {
                val contentHolder = holder as ContentHolder
                bindCompletedItem(contentHolder, position)
            }
            TYPE_TIME -> {
                val timeHolder = holder as TimeHolder
                bindTimeHolder(timeHolder)
            }
            TYPE_INPUT -> {
                val inputHolder = holder as InputHolder
                bindInputHolder(inputHolder, position)
            }
            TYPE_TOGGLE -> {
                val toggleHolder = holder as ToggleHolder
                bindToggleHolder(toggleHolder, position)
            }
            TYPE_NOTHING -> {}
            else -> {}
        }
    }

    /**
     * Recomputes today's date text on every bind. refreshTimeHolder updates the same text without
     * a rebind.
     */
    private fun bindTimeHolder(holder: TimeHolder) {
        if (theme != null) {
            holder.dateTextView.setTextColor(theme!!.mainTopBarTextColor)
        }
        holder.dateTextView.text = DateUtils.formatTodayWithWeekday()
    }

    /**
     * Theme colours are applied first. Listeners are then installed on every bind, and each one
     * replaces the previous listener of its kind on the recycled EditText.
     */
    private fun bindInputHolder(holder: InputHolder, position: Int) {
        if (theme != null) {
            holder.inputRoot.background = roundRectDrawable(theme!!.planItemInputBgColor, 2f)
            holder.leftIcon.setImageDrawable(
                tintDrawable(getDrawable(R.drawable.todo_mark_add), theme!!.planItemInputImgColor)
            )
            holder.inputEdit.setHintTextColor(theme!!.planItemInputTextColor)
            holder.inputEdit.setTextColor(theme!!.planItemInputTextColorActive)
            // Shadow elevation is used only when the theme has a shadow and its themeType equals
            // 2; every other case uses a flat elevation of 0.
            if (theme!!.hasShadow() && theme!!.themeType == 2) {
                holder.inputRoot.elevation = dpToPx(1)
            } else {
                holder.inputRoot.elevation = 0f
            }
        }

        // Drops any focus a recycled holder may still carry, so the icon and text colours start in
        // their unfocused state.
        holder.inputEdit.clearFocus()
        // Any editor action submits, not only a specific IME action. Returning true consumes the
        // event even when the text is blank and nothing is sent.
        holder.inputEdit.setOnEditorActionListener { _, _, _ ->
            if (!holder.inputEdit.text.isBlank()) {
                // Marks the RecyclerView's tag true after a submit. setInputText resets the tag to
                // false.
                recyclerView?.tag = true
                SoundPlayer.getInstance().playCancel()
                inputDone?.invoke(holder.inputEdit.text.toString())
                holder.inputEdit.text.clear()
            }
            true
        }
        // Switches the add icon and text colour between the focused and unfocused theme colours.
        // Without a theme, focus uses white.
        holder.inputEdit.setOnFocusChangeListener { _, hasFocus ->
            val theme = theme
            if (hasFocus) {
                if (theme != null) {
                    holder.leftIcon.setImageDrawable(
                        tintDrawable(
                            getDrawable(R.drawable.todo_mark_add),
                            theme.planItemInputImgColorActive
                        )
                    )
                    holder.inputEdit.setTextColor(theme.planItemInputTextColorActive)
                } else {
                    holder.leftIcon.setImageDrawable(
                        tintDrawable(
                            getDrawable(R.drawable.todo_mark_add),
                            getColor(R.color.white)
                        )
                    )
                    holder.inputEdit.setTextColor(getColor(R.color.white))
                }
            } else {
                if (theme != null) {
                    holder.leftIcon.setImageDrawable(
                        tintDrawable(
                            getDrawable(R.drawable.todo_mark_add),
                            theme.planItemInputImgColor
                        )
                    )
                    holder.inputEdit.setTextColor(theme.planItemInputTextColor)
                } else {
                    holder.leftIcon.setImageDrawable(
                        tintDrawable(
                            getDrawable(R.drawable.todo_mark_add),
                            Int.MAX_VALUE
                        )
                    )
                    holder.inputEdit.setTextColor(Int.MAX_VALUE)
                }
            }

        }
        // Non-blank text while there are already 10 or more incomplete tasks and the account is
        // not VIP redirects to PlanVipActivity and wipes the box. For example, typing the first
        // letter with exactly 10 tasks triggers it. Any other change is passed to onTextSubmit.
        holder.inputEdit.setOnTextChanged {
            if (!it.isBlank() && (incompleteTasks.size >= 10) && !Account.isCurrentVip()) {
                val context = holder.inputEdit.context
                KeyboardUtils.hideSoftInput(context, holder.inputEdit)
                ActivityUtils.startActivity(context, PlanVipActivity::class.java)
                holder.inputEdit.clearFocus()
                // Clearing raises one more text change with blank text, and that change takes the
                // else branch, so onTextSubmit receives an empty string.
                holder.inputEdit.text.clear()
            } else {
                onTextSubmit?.invoke(it)
            }
        }
    }

    /**
     * The label names the action that a tap will perform: show when hidden, hide when shown.
     */
    private fun bindToggleHolder(holder: ToggleHolder, position: Int) {
        if (theme != null) {
            holder.toggleButton.background = roundRectDrawable(theme!!.planItemToggleBgColor, 5f)
        }
        holder.toggleButton.text = getString2(if (hideCompleted) R.string.plan_item_show_complete else R.string.plan_item_hide_complete)
        holder.toggleButton.setOnClickListener {
            // True when the item count equals n+4, meaning completed rows are hidden, so the tap
            // shows them. The count also equals n+4 when there are no completed tasks, and then
            // the tap leaves hideCompleted false.
            if (isAtEmptyThreshold()) {
                holder.toggleButton.text = getString2(R.string.plan_item_hide_complete)
                hideCompleted = false
                AppSettings(context).isHideFinishPlan = false
                // A full refresh is needed because the item count and the view types of every row
                // after the toggle change together.
                notifyDataSetChanged()
            } else {
                holder.toggleButton.text = getString2(R.string.plan_item_show_complete)
                AppSettings(context).isHideFinishPlan = true
                hideCompleted = true
                notifyDataSetChanged()
            }
        }
    }

    /**
     * A completed row shows its completion date, hides the pin icon and pin button, and narrows
     * the delete confirmation strip to 156dp, against 208dp on incomplete rows, where the pin
     * button stays visible.
     */
    private fun bindCompletedItem(holder: ContentHolder, position: Int) {
        // getTaskIndex returns -1 for a non-task position and logs it, so the bind is skipped
        // rather than indexing out of range.
        val taskPos = getTaskIndex(position)
        if (taskPos != -1) {
            val task = completedTasks[taskPos]
            bindTaskContent(task, holder)
            bindTaskListeners(task, holder)
            holder.topIcon.hide()
            holder.dateText.show()
            holder.topButton.hide()
            // Resets the strip margin on every bind, which undoes the 1dp margin the delete button
            // sets on a recycled holder.
            val layoutParams = holder.deleteRoot.layoutParams as FrameLayout.LayoutParams
            layoutParams.leftMargin = dpToPx(156).toInt()
            holder.confirmDeleteText.layoutParams.width = dpToPx(156).toInt()
            holder.futureButton.setBackgroundResource(R.drawable.shape_left_top_bottom_corner_green_bg)
            if (theme != null) {
                holder.itemBg.background = roundRectDrawable(theme!!.planItemBgColor, 2f)
                holder.itemView.background = roundRectDrawable(getColor(R.color.transparent), 2f)
                holder.titleText.setTextColor(theme!!.planItemDoneMainTextColor)
                holder.dateText.setTextColor(theme!!.planItemDoneSecondTextColor)
                holder.remarkText.setTextColor(theme!!.planItemDoneSecondTextColor)
                if (theme!!.hasShadow()) {
                    holder.itemView.elevation = dpToPx(1)
                } else {
                    holder.itemView.elevation = 0f
                }
                holder.levelView.alpha = theme!!.planItemLevelViewAlpha
                // A planItemCheckboxColor of 1 selects the white checkbox selector; any other
                // value selects the default selector.
                if (theme!!.planItemCheckboxColor == 1) {
                    holder.doneCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        getDrawable(R.drawable.selector_plan_checkbox_white),
                        null
                    )
                } else {
                    holder.doneCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        getDrawable(R.drawable.selector_plan_checkbox),
                        null
                    )
                }
            }
        }
    }

    /**
     * bindTaskContent runs first and fills dateText with the completion time. The alarm block
     * below then overwrites or hides that text for incomplete rows.
     */
    private fun bindIncompleteItem(holder: ContentHolder, position: Int) {
        val taskPos = getTaskIndex(position)
        if (taskPos != -1) {
            val task = incompleteTasks[taskPos]
            bindTaskContent(task, holder)
            bindTaskListeners(task, holder)
            holder.topButton.show()
            val layoutParams = holder.deleteRoot.layoutParams as FrameLayout.LayoutParams
            layoutParams.leftMargin = dpToPx(208).toInt()
            holder.confirmDeleteText.layoutParams.width = dpToPx(208).toInt()
            holder.futureButton.setBackgroundColor(getColor(R.color.plan_menu_start_color))
            if (theme != null) {
                holder.itemBg.background = roundRectDrawable(theme!!.planItemBgColor, 2f)
                holder.itemView.background = roundRectDrawable(getColor(R.color.transparent), 2f)
                if (theme!!.hasShadow()) {
                    holder.itemView.elevation = dpToPx(1)
                } else {
                    holder.itemView.elevation = 0f
                }
                holder.titleText.setTextColor(theme!!.planItemMainTextColor)
                holder.dateText.setTextColor(theme!!.planItemSecondTextColor)
                holder.remarkText.setTextColor(theme!!.planItemSecondTextColor)

                if (theme!!.planItemCheckboxColor == 1) {
                    holder.doneCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        getDrawable(R.drawable.selector_plan_checkbox_white),
                        null
                    )
                } else {
                    holder.doneCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        getDrawable(R.drawable.selector_plan_checkbox),
                        null
                    )
                }
            }

            // An alarmTime of 0 means no reminder, so the date line is hidden. Otherwise repeating
            // tasks (repeatInterval > 0) are formatted with the second flag set to true.
            if (task.alarmTime != 0L) {
                holder.dateText.show()
                holder.dateText.text = if (task.repeatInterval > 0) DateUtils.formatRelativeTime(
                    task.alarmTime,
                    true,
                    false
                )
                else DateUtils.formatRelativeTime(
                    task.alarmTime,
                    false,
                    false
                )
                // Passes true as the second argument only for non-repeating tasks, that is
                // repeatInterval below 1. A past alarm turns the date red-ish via
                // color_item_out_of_date; otherwise it uses the theme's or default secondary
                // colour.
                if (DateUtils.isPastTime(task.alarmTime, task.repeatInterval < 1)) {
                    holder.dateText.setTextColor(getColor(R.color.color_item_out_of_date))
                } else {
                    holder.dateText
                        .setTextColor(
                            if (theme != null) theme!!.planItemSecondTextColor else getColor(
                                R.color.color_item_second_text
                            )
                        )
                }
            } else {
                holder.dateText.hide()
                // The colour is reset even while hidden, so a recycled row that had shown an
                // overdue colour does not keep it.
                holder.dateText
                    .setTextColor(
                        if (theme != null) theme!!.planItemSecondTextColor else getColor(
                            R.color.color_item_second_text
                        )
                    )
            }

            // top
            holder.topButton.show()
            // Any priority above 0 counts as pinned: the corner pin icon shows and the menu button
            // shows its pinned image.
            if (task.priority > 0) {
                holder.topIcon.show()
                holder.centerIcon.setImageResource(R.drawable.todo_stick_clicked)
            } else {
                holder.topIcon.hide()
                holder.centerIcon.setImageResource(R.drawable.todo_btn_stick)
            }

        }
    }

    /**
     * Binds the fields that both row kinds share: checkbox, title, completion time, like icon,
     * level bar, remark and daily icon.
     */
    private fun bindTaskContent(task: Plan, holder: ContentHolder) {
        holder.doneCheck.isChecked = task.done
        holder.titleText.text = task.name
        // completeTime is null-checked here. When it is null the text is empty, and incomplete
        // rows later replace it with alarm info.
        holder.dateText.text = if (task.completeTime != null) DateUtils.formatRelativeTime(
            task.completeTime!!.time,
            true,
            false
        ) else ""

        // collect
        if (task.allDay) {
            holder.collectButton.setImageResource(R.drawable.todo_like_clicked)
        } else {
            holder.collectButton.setImageResource(R.drawable.todo_btn_like)
        }

        // level
        when (task.color) {
            0 -> holder.levelView.hide()
            1 -> {
                holder.levelView.show()
                holder.levelView.setBackgroundColor(getColor(R.color.plan_priority_low))
            }
            2 -> {
                holder.levelView.show()
                holder.levelView.setBackgroundColor(getColor(R.color.plan_priority_middle))
            }
            3 -> {
                holder.levelView.show()
                holder.levelView.setBackgroundColor(getColor(R.color.plan_priority_high))
            }
        }

        // remark
        if (task.remark.isNullOrBlank()) {
            holder.remarkText.hide()
        } else {
            holder.remarkText.show()
        }
        // The text is set even when blank, so a null or blank remark also clears any text left
        // over from a recycled row.
        holder.remarkText.text = task.remark

        // daily
        val lp = holder.llContent.layoutParams as RelativeLayout.LayoutParams
        // A sortOrder of -1 means no daily icon, and the content then shifts right to 46dp. Any
        // other value picks the icon and oval colour from DailyPlanHelper and uses a 4dp margin.
        if (task.sortOrder == -1) {
            holder.dailyIcon.hide()
            lp.leftMargin = dpToPx(46).toInt()
        } else {
            holder.dailyIcon.show()
            lp.leftMargin = dpToPx(4).toInt()
            holder.dailyIcon.setImageResource(DailyPlanHelper.INSTANCE.getIcon(task.sortOrder))
            holder.dailyIcon.background = ovalDrawable(DailyPlanHelper.INSTANCE.getColor(task.sortOrder))
        }

    }

    /**
     * Requires the content layout's root to be a SwipeMenuLayout, since itemView is cast to it.
     * Click handlers resolve the plan from holder.adapterPosition when clicked, not from the bound
     * task, so they follow inserts and removals.
     */
    private fun bindTaskListeners(task: Plan, holder: ContentHolder) {
        val swipeMenuLayout = holder.itemView as SwipeMenuLayout
        swipeMenuLayout.setRightMenu(true)
        swipeMenuLayout.setLeftSwipeEnable(true)
        swipeMenuLayout.setSwipeMenuListener(object : SwipeMenuLayout.SwipeMenuListener {
            // Restores the menu buttons and hides the confirm text whenever the swipe menu closes.
            // The pin button comes back only for tasks that are not done.
            override fun onMenuClosed() {
                holder.deleteButton.show()
                holder.collectButton.show()
                if (!task.done) {
                    holder.topButton.show()
                }
                holder.confirmDeleteText.hide()
            }
        })

        holder.contentRoot.setOnClickListener {
            // adapterPosition is -1 (NO_POSITION) while a change is pending. getTaskAt's bounds
            // check then returns null, and the click is ignored.
            val rowTask = getTaskAt(holder.adapterPosition)
            if (rowTask != null) {
                itemAction?.invoke(rowTask, holder.adapterPosition)
            }
        }

        holder.doneCheck.setOnClickListener {
            if (isIgnoreNotify) {
                holder.doneCheck.isChecked = !holder.doneCheck.isChecked
            } else {
                val rowTask = getTaskAt(holder.adapterPosition)
                if (rowTask != null) {
                    // Flips done on the shared plan object and plays the matching sound. The lists
                    // are not moved here; the listener of menuAction is expected to re-place the
                    // plan, for example via removePlanAt and insertPlan.
                    rowTask.done = !rowTask.done
                    if (rowTask.done) {
                        SoundPlayer.getInstance().playDone()
                    } else {
                        SoundPlayer.getInstance().playCancel()
                    }
                    // Blocks further checkbox changes until an insertPlan animation finishes and
                    // clears the flag.
                    isIgnoreNotify = true
                    menuAction?.invoke(rowTask, ACTION_UPDATE_STATUS, holder.adapterPosition)
                }
            }
        }

        holder.deleteButton.setOnClickListener {
            // The first tap only slides the confirmation strip into view by shrinking its left
            // margin to 1dp; deletion happens when confirmDeleteText is tapped.
            TransitionManager.beginDelayedTransition(
                holder.itemView as ViewGroup,
                Slide(Gravity.RIGHT)
            )
            val layoutParams = holder.deleteRoot.layoutParams as FrameLayout.LayoutParams
            layoutParams.leftMargin = dpToPx(1).toInt()
            holder.deleteRoot.layoutParams = layoutParams
            holder.confirmDeleteText.show()
        }
        holder.confirmDeleteText.setOnClickListener {
            (holder.itemView as SwipeMenuLayout).closeMenu()
            val itemPos = holder.adapterPosition
            val rowTask = getTaskAt(itemPos)
            if (rowTask != null) {
                menuAction?.invoke(rowTask, ACTION_DELETE, holder.adapterPosition)
            }

        }
        holder.futureButton.setOnClickListener {
            (holder.itemView as SwipeMenuLayout).closeMenu()
            val rowTask = getTaskAt(holder.adapterPosition)
            if (rowTask != null) {
                menuAction?.invoke(rowTask, ACTION_VIEW_FUTURE, holder.adapterPosition)
            }
        }
        holder.topButton.setOnClickListener {
            (holder.itemView as SwipeMenuLayout).closeMenu()
            val rowTask = getTaskAt(holder.adapterPosition)
            if (rowTask != null) {
                if (rowTask.priority > 0) {
                    rowTask.priority = 0
                } else {
                    // Pinning sets the priority one above the current first incomplete task, so
                    // the plan sorts to the top on the next setTasks. For example, a top priority
                    // of 3 gives 4. Unpinning resets it to 0.
                    rowTask.priority = incompleteTasks[0].priority + 1
                }
                menuAction?.invoke(rowTask, ACTION_TOP, holder.adapterPosition)
            }
        }
        holder.collectButton.setOnClickListener {
            (holder.itemView as SwipeMenuLayout).closeMenu()
            val rowTask = getTaskAt(holder.adapterPosition)
            if (rowTask != null) {
                // Flips allDay, which bindTaskContent shows as the liked or unliked icon.
                rowTask.allDay = !rowTask.allDay
                menuAction?.invoke(rowTask, ACTION_COLLECT, holder.adapterPosition)
            }
        }
    }

    /**
     * Returns null for header, input, toggle and trailing rows and for any position outside
     * 0..itemCount-1. With n=2 and m=3, row 2 gives incompleteTasks[1] and row 6 gives
     * completedTasks[1].
     */
    fun getTaskAt(adapterPosition: Int): Plan? {
        if (adapterPosition < 0 || adapterPosition >= itemCount) {
            return null
        }
        return when (adapterPosition) {
            in 1..incompleteTasks.size + 1 - 1 -> incompleteTasks[adapterPosition - 1]
            in (incompleteTasks.size + 2 + 1) until (incompleteTasks.size + 2 + completedTasks.size + 1) -> completedTasks[adapterPosition - (incompleteTasks.size + 2 + 1)]
            else -> null
        }
    }

    /**
     * Same mapping as getTaskAt but returns a list index. Positions outside the item count throw;
     * in-range non-task rows log a warning and give -1.
     */
    private fun getTaskIndex(adapterPosition: Int): Int {
        if (adapterPosition < 0 || adapterPosition >= itemCount) {
            throw IllegalArgumentException("position :" + adapterPosition + " < 0 or " + adapterPosition + " >= " + itemCount)
        }
        return when (adapterPosition) {
            in 1..incompleteTasks.size + 1 - 1 -> return adapterPosition - 1
            in (incompleteTasks.size + 2 + 1) until (incompleteTasks.size + 2 + completedTasks.size + 1) -> return adapterPosition - (incompleteTasks.size + 2 + 1)
            else -> {
                Log.w(TAG, "getPlanPos fail! adapterPosition = $adapterPosition, task position = -1")
                return -1
            }
        }
    }

    /**
     * Converts a list index to an adapter row: incomplete index i becomes i+1 and completed index
     * j becomes n+3+j. With n=2, completed index 0 becomes row 5. The bounds check compares the
     * list index against the item count.
     */
    private fun toAdapterPosition(taskPosition: Int, viewType: Int): Int {
        if (taskPosition < 0 || taskPosition >= itemCount) {
            throw IllegalArgumentException("position :" + taskPosition + " < 0 or " + taskPosition + " >= " + itemCount)
        }
        var adaptPosition = taskPosition
        when (viewType) {
            TYPE_PLAN_NO_COMPLETE -> adaptPosition += 1
            TYPE_PLAN_COMPLETE -> adaptPosition += incompleteTasks.size + 2 + 1
        }
        return adaptPosition
    }

    /**
     * See emptyThreshold; with n=2 it holds when the count is 6.
     */
    private fun isAtEmptyThreshold(): Boolean {
        return itemCount == emptyThreshold
    }

    /**
     * Must run after every list change so both thresholds track the current sizes.
     */
    private fun updateThresholds() {
        completeStartPos = completedTasks.size + +incompleteTasks.size + 2 + 2
        emptyThreshold = incompleteTasks.size + 2 + 2
    }

    /**
     * Replaces both lists and refreshes every row. The caller's list is only read.
     */
    fun setTasks(tasks: List<Plan>) {
        completedTasks.clear()
        incompleteTasks.clear()
        splitTasks(tasks)
        notifyDataSetChanged()
    }

    /**
     * sortedBy is stable, so sorting by createTime and then by negated priority gives highest
     * priority first, and creation order within a priority. For example, priorities [0 old, 2, 0
     * new] become [2, 0 old, 0 new].
     */
    private fun splitTasks(tasks: List<Plan>) {
        incompleteTasks.addAll(tasks.filter { !it.done }
            .sortedBy { it.createTime.time }
            .sortedBy { -it.priority })

        completedTasks.addAll(tasks.filter { it.done }
            .sortedBy { -it.completeTime.time })

        updateThresholds()
    }

    /**
     * Lists are updated at once, but notify is only safe while the RecyclerView is not laying
     * out. Otherwise the notify is retried on a later frame with addData=false, so the
     * plan is not added twice. The callback is not passed on to the retry.
     */
    @Synchronized
    fun insertPlan(plan: Plan, addData: Boolean = true, taskPos: Int = -1, callback: (() -> Unit)? = null) {
        // Does nothing, not even the list update, until the adapter is attached.
        recyclerView?.let {
            if (addData) {
                if (taskPos == -1) {
                    // Without taskPos a completed plan goes to the front of the completed list,
                    // matching its newest-first order, and an incomplete plan is appended.
                    if (plan.done) {
                        completedTasks.add(0, plan)
                    } else {
                        incompleteTasks.add(plan)
                    }
                } else {
                    insertTask(plan, taskPos)
                }
            }
            if (!it.isComputingLayout) {
                if (taskPos == -1) {
                    if (plan.done) {
                        if (!hideCompleted) {
                            // A new completed plan is row n+3. It is announced only when completed
                            // rows are shown, because hidden ones are not counted in getItemCount.
                            val adapterPos: Int = toAdapterPosition(0, TYPE_PLAN_COMPLETE)
                            notifyItemInserted(adapterPos)
                        }
                    } else {
                        // Computed after the append, so with n now 3 the new row is 3, right
                        // before the input row, which shifts to 4.
                        val adapterPos: Int = toAdapterPosition(incompleteTasks.size - 1, TYPE_PLAN_NO_COMPLETE)
                        notifyItemInserted(adapterPos)
                    }
                } else {
                    // With an explicit taskPos, the row is announced only if completed rows are
                    // listed or it went into the incomplete list.
                    if (!hideCompleted || incompleteTasks.any { task -> task === plan }) {
                        notifyItemInserted(taskPos)
                    }
                }
                // ItemAnimator.isRunning with a listener calls it once all running animations
                // finish, or at once if none are running. This is the only place that clears
                // isIgnoreNotify.
                it.itemAnimator?.isRunning {
                    callback?.invoke()
                    isIgnoreNotify = false
                }
            } else {
                // The retry reruns insertPlan with addData=false, so only the notify is repeated,
                // and the positions are recomputed from the list sizes at that later time.
                val retry = object : Runnable {
                    override fun run() {
                        pendingRetries.remove(this)
                        insertPlan(plan, false, taskPos)
                    }
                }
                pendingRetries.add(retry)
                it.post(retry)
            }
            // Also runs in the deferred branch, so the thresholds match the lists that have
            // already changed.
            updateThresholds()
        }
    }

    /**
     * Same retry scheme as insertPlan. The retry passes removeData=false so the lists shrink only
     * once, and it drops the callback.
     */
    @Synchronized
    fun removePlanAt(position: Int, removeData: Boolean = true, callback: (() -> Unit)? = null) {
        // Checked against the item count before removal, so the position must be a row that is
        // currently listed.
        if (position < 0 || position >= itemCount) {
            throw IndexOutOfBoundsException("position:$position < 0 || >= $itemCount")
        }

        recyclerView?.let {
            if (removeData) {
                // Only task rows change a list; removeAt ignores header, input, toggle and empty
                // rows but the notify below still runs.
                removeAt(position)
            }
            if (!it.isComputingLayout) {
                // Announces the same position that was removed from the lists.
                notifyItemRemoved(position)
                it.itemAnimator?.isRunning {
                    callback?.invoke()
                }
            } else {
                val retry = object : Runnable {
                    override fun run() {
                        pendingRetries.remove(this)
                        removePlanAt(position, false)
                    }
                }
                pendingRetries.add(retry)
                it.post(retry)
            }
            updateThresholds()
        }
    }

    /**
     * Position 0 (header) inserts at the front of the incomplete list. Position n+1 (the input
     * row) appends to it. Toggle and trailing positions fall back to done: completed tasks go
     * first, incomplete tasks go last. The bounds check uses the item count from before the
     * insert.
     */
    private fun insertTask(plan: Plan, adapterPosition: Int) {
        // With n=2, position 2 inserts at incomplete index 1 and position 3 appends at index 2;
        // completed positions 5..7 insert at completed index position-5.
        if (adapterPosition < 0 || adapterPosition >= itemCount) {
            throw IllegalArgumentException("position :" + adapterPosition + " < 0 or " + adapterPosition + " >= " + itemCount)
        }
        when (adapterPosition) {
            0 -> incompleteTasks.add(0, plan)
            in 1..incompleteTasks.size + 1 -> incompleteTasks.add(adapterPosition - 1, plan)
            in (incompleteTasks.size + 2 + 1) until (incompleteTasks.size + 2 + completedTasks.size + 1) -> completedTasks.add(
                adapterPosition - (incompleteTasks.size + 2 + 1),
                plan
            )
            else -> if (plan.done) completedTasks.add(0, plan) else incompleteTasks.add(incompleteTasks.size, plan)
        }
        updateThresholds()
    }

    /**
     * Removes from whichever list the row's current view type points at. Rows of other types
     * change nothing except the recomputed thresholds.
     */
    private fun removeAt(adapterPosition: Int) {
        if (adapterPosition < 0) {
            throw IllegalArgumentException("position :" + adapterPosition + " < 0")
        }
        val viewType = getItemViewType(adapterPosition)
        when (viewType) {
            TYPE_PLAN_NO_COMPLETE -> {
                val taskPos = getTaskIndex(adapterPosition)
                if (taskPos != -1) {
                    incompleteTasks.removeAt(taskPos)
                }
            }
            TYPE_PLAN_COMPLETE -> {
                val taskPos = getTaskIndex(adapterPosition)
                if (taskPos != -1) {
                    completedTasks.removeAt(taskPos)
                }
            }
        }
        updateThresholds()
    }

    /**
     * Updates the header text in place when row 0 is on screen; otherwise nothing changes until
     * the next bind.
     */
    fun refreshTimeHolder() {
        val timeHolder = recyclerView?.findViewHolderForAdapterPosition(0) as? TimeHolder
        timeHolder?.dateTextView?.text = DateUtils.formatTodayWithWeekday()
    }

    /**
     * Triggers a full refresh for each incomplete plan whose alarm is past, using the same overdue
     * test as bindIncompleteItem. With no overdue plans nothing is refreshed.
     */
    fun refreshOverdue() {
        for (plan in incompleteTasks) {
            if (DateUtils.isPastTime(plan.alarmTime, plan.repeatInterval < 1)) {
                notifyDataSetChanged()
            }
        }
    }

    /**
     * The input row is always at n+1. The result is an empty string when that row has no bound
     * holder, for example while it is scrolled off or before layout.
     */
    fun getInputText(): String {
        val inputHolder = recyclerView?.findViewHolderForAdapterPosition(incompleteTasks.size + 1) as? InputHolder
        return inputHolder?.inputEdit?.text?.toString() ?: ""
    }

    /**
     * Blank text clears the box and any other text replaces it. The RecyclerView tag is reset to
     * false in both cases, and it is also reset when no holder is found.
     */
    fun setInputText(text: String) {
        val inputHolder = recyclerView?.findViewHolderForAdapterPosition(incompleteTasks.size + 1) as? InputHolder
        if (text.isBlank()) {
            inputHolder?.inputEdit?.text?.clear()
        } else {
            inputHolder?.inputEdit?.text = text.toEditable()
        }
        recyclerView?.tag = false
    }

    /**
     * Moves the cursor to the end of the existing text before asking KeyboardUtils to show the
     * keyboard.
     */
    fun focusInput(context: Context) {
        val inputHolder = recyclerView?.findViewHolderForAdapterPosition(incompleteTasks.size + 1) as? InputHolder
        inputHolder?.inputEdit?.let {
            it.requestFocus()
            it.setSelection(it.text.length)
        }
        KeyboardUtils.showSoftInput(context, inputHolder?.inputEdit)
    }

    fun clearInputFocus() {
        val inputHolder = recyclerView?.findViewHolderForAdapterPosition(incompleteTasks.size + 1) as? InputHolder
        inputHolder?.inputEdit?.clearFocus()
    }

    fun requestInputFocus() {
        val inputHolder = recyclerView?.findViewHolderForAdapterPosition(incompleteTasks.size + 1) as? InputHolder
        inputHolder?.inputEdit?.requestFocus()
    }

    /**
     * Stores the theme for all bind methods and rebinds every row so the new colours apply at
     * once.
     */
    fun setTheme(theme: ThemeAttrs) {
        this.theme = theme
        notifyDataSetChanged()
    }


    /**
     * Header row holding the date text that bindTimeHolder and refreshTimeHolder fill.
     */
    class TimeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val dateTextView = itemView.findViewById<TextView>(R.id.tv_date)
    }

    /**
     * Entry row; inputEdit, inputRoot and leftIcon are restyled by bindInputHolder and by its
     * focus listener.
     */
    class InputHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val inputEdit = itemView.findViewById<EditText>(R.id.et_input)
        val inputRoot = itemView.findViewById<View>(R.id.input_root)
        val leftIcon = itemView.findViewById<ImageView>(R.id.iv_l)
        private val focusPanel = itemView.findViewById<View>(R.id.focus_panel)
    }

    /**
     * Row holding the show/hide completed button.
     */
    class ToggleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val toggleButton = itemView.findViewById<TextView>(R.id.btn_toggle)
    }

    /**
     * Holder for TYPE_NOTHING rows, including the trailing row and completed rows while they are
     * hidden.
     */
    class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Shared by incomplete and completed rows. Its itemView must be a SwipeMenuLayout, and
     * deleteRoot's layout params must be FrameLayout params and llContent's RelativeLayout params,
     * because the bind code casts them.
     */
    class ContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val doneCheck: AppCompatCheckBox = itemView.findViewById(R.id.acb_done)
        val titleText: TextView = itemView.findViewById(R.id.tv_content)
        val confirmDeleteText: TextView = itemView.findViewById(R.id.tv_confirm_delete)
        val collectButton: ImageButton = itemView.findViewById(R.id.ib_collect)
        val deleteButton: ImageButton = itemView.findViewById(R.id.ib_delete)
        val dateText: TextView = itemView.findViewById(R.id.tv_date)
        val remarkText: TextView = itemView.findViewById(R.id.tv_remark)
        val levelView: View = itemView.findViewById(R.id.level)
        val itemBg: View = itemView.findViewById(R.id.item_bg)
        val contentRoot: View = itemView.findViewById(R.id.content_root)
        val topButton: View = itemView.findViewById(R.id.ib_top)
        val topIcon: ImageView = itemView.findViewById(R.id.iv_top)
        val futureButton: View = itemView.findViewById(R.id.ib_future)
        private val futureIcon: ImageView = itemView.findViewById(R.id.iv_future)
        val llContent: View = itemView.findViewById(R.id.ll_content)
        val dailyIcon: ImageView = itemView.findViewById(R.id.iv_daily)
        val centerIcon: ImageView = itemView.findViewById(R.id.iv_center)
        private val radioSelect: AppCompatCheckBox = itemView.findViewById(R.id.radio_select)
        val deleteRoot: FrameLayout = itemView.findViewById(R.id.delete_root)
        private val menuLayout: FrameLayout = itemView.findViewById(R.id.menu_layout)

    }

    companion object {

        private const val TAG = "PlanAdapter"

        /**
         * View type codes are distinct powers of two; only their identity matters to
         * getItemViewType and onCreateViewHolder.
         */
        private const val TYPE_PLAN_NO_COMPLETE = 2
        private const val TYPE_PLAN_COMPLETE = 4
        private const val TYPE_TOGGLE = 8
        private const val TYPE_INPUT = 16
        private const val TYPE_TIME = 0x40
        private const val TYPE_NOTHING = 32

        // action codes passed to menuAction
        private const val ACTION_DELETE = 1
        /**
         * Passed as the second argument of menuAction to say which control produced the callback.
         */
        private const val ACTION_COLLECT = 4
        private const val ACTION_UPDATE_STATUS = 16
        private const val ACTION_TOP = 32
        private const val ACTION_VIEW_FUTURE = 64
    }
}
