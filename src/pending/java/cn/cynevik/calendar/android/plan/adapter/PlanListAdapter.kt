/*
 * Shows a mutable list of plans in a RecyclerView, where each row is a swipe menu with controls to
 * mark a plan done, pin it, favorite it, move it and delete it in two steps, plus a selection mode
 * for batch actions. Row handlers change at most a field of the Plan and then report the plan, its
 * position and an integer action code through onItemActionListener. insertPlan and removePlanAt
 * are the methods that change the list with per-item notifications. The plans list, editMode and
 * selectedPositions are read while binding and written by click handlers and the batch methods.
 * insertPlan and removePlanAt only act once the adapter is attached, because they use the stored
 * RecyclerView to postpone work while it scrolls or lays out, and detaching cancels whatever is
 * still posted.
 */
package cn.cynevik.calendar.android.plan.adapter

import android.content.Context
import android.support.e.n
import android.support.e.q
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.common.dpToPx
import cn.cynevik.calendar.android.common.getColor
import cn.cynevik.calendar.android.common.hide
import cn.cynevik.calendar.android.common.ovalDrawable
import cn.cynevik.calendar.android.common.show
import cn.cynevik.calendar.android.plan.entity.DailyPlanHelper
import cn.cynevik.calendar.android.plan.entity.Plan
import cn.cynevik.calendar.android.plan.util.SoundPlayer
import cn.cynevik.calendar.android.plan.view.SwipeMenuLayout
import cn.cynevik.calendar.android.util.DateUtils

/**
 * When swipeEnabled is false, rows never swipe, whatever the edit mode.
 */
class PlanListAdapter(private val context: Context,
                      val plans: MutableList<Plan> = mutableListOf(),
                      private val swipeEnabled: Boolean = true)
    : RecyclerView.Adapter<PlanListAdapter.ItemViewHolder>() {

    /**
     * Receives the plan, its adapter position and an action code: 16 after the done box toggles
     * completion, 32 for the pin button, 128 for move, 1 for confirmed delete and 4 after the
     * favorite flag flips.
     */
    var onItemActionListener: ((Plan, Int, Int) -> Unit)? = null
    /**
     * Each batch listener gets the selected plans, a copy of their positions and a callback that
     * clears the selection when the listener calls it.
     */
    var onBatchCheckListener: ((List<Plan>, List<Int>, () -> Unit) -> Unit)? = null
    var onBatchDeleteListener: ((List<Plan>, List<Int>, () -> Unit) -> Unit)? = null
    var onBatchDoneListener: ((List<Plan>, List<Int>, () -> Unit) -> Unit)? = null
    var onItemClickListener: ((Plan, Int) -> Unit)? = null
    /**
     * Set in onAttachedToRecyclerView; while it is null, insertPlan and removePlanAt return
     * without doing anything.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Runnables posted by postUpdate that have not run yet, kept so onDetachedFromRecyclerView can
     * cancel them.
     */
    private val pendingUpdates = mutableListOf<Runnable>()
    var editMode = false

    @Volatile
    private var animating = false
    /**
     * Holds positions into plans, not the plans themselves, so performBatchAction looks the plans
     * up again by position when it runs.
     */
    val selectedPositions = mutableListOf<Int>()

    /**
     * Finds every child view once per inflated row, so binding does no view lookups; the row's
     * root view must be a SwipeMenuLayout, because onBindItemView and the move and favorite
     * handlers cast it.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val doneCheckBox: AppCompatCheckBox = itemView.findViewById(R.id.acb_done)
        val titleView: TextView = itemView.findViewById(R.id.tv_content)
        val confirmDeleteView: TextView = itemView.findViewById(R.id.tv_confirm_delete)
        val collectButton: ImageButton = itemView.findViewById(R.id.ib_collect)
        val deleteButton: ImageButton = itemView.findViewById(R.id.ib_delete)
        val dateView: TextView = itemView.findViewById(R.id.tv_date)
        val levelView: View = itemView.findViewById(R.id.level)
        val contentRootView: View = itemView.findViewById(R.id.content_root)
        val topButton: View = itemView.findViewById(R.id.ib_top)
        val topIcon: ImageView = itemView.findViewById(R.id.iv_top)
        val centerIcon: ImageView = itemView.findViewById(R.id.iv_center)
        val selectCheckBox: AppCompatCheckBox = itemView.findViewById(R.id.radio_select)
        val deleteRoot: FrameLayout = itemView.findViewById(R.id.delete_root)
        val contentLayout: View = itemView.findViewById(R.id.ll_content)
        val dailyIcon: ImageView = itemView.findViewById(R.id.iv_daily)
        val moveButton: View = itemView.findViewById(R.id.ib_move)
        private val moveIcon: ImageView = itemView.findViewById(R.id.iv_move)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        onBindItemView(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return onInflateItemView(parent, viewType)
    }

    override fun getItemCount(): Int {
        return plans.size
    }

    /**
     * Toggles between selecting everything and nothing: with 3 plans and [0, 2] selected, the
     * result is [0, 1, 2]; calling again with all 3 selected empties the list.
     */
    fun selectAll() {
        if (plans.isEmpty()) {
            return
        }
        if (selectedPositions.size == plans.size) {
            selectedPositions.clear()
        } else {
            selectedPositions.clear()
            selectedPositions.addAll(plans.indices)
        }
        notifyDataSetChanged()
    }

    /**
     * Action -1 routes to the delete listener and 0 to the done listener; any other id goes to the
     * check listener, after setting complete on every selected plan to whether the id equals 1. An
     * empty selection does nothing.
     */
    fun performBatchAction(actionId: Int) {
        if (selectedPositions.isEmpty()) {
            return
        }
        when (actionId) {
            -1 ->
                onBatchDeleteListener?.invoke(selectedPositions.map { plans[it] }, selectedPositions.toList()) {
                    selectedPositions.clear()
                }
            0 ->
                onBatchDoneListener?.invoke(selectedPositions.map { plans[it] }, selectedPositions.toList()) {
                    selectedPositions.clear()
                }
            else ->
                onBatchCheckListener?.invoke(selectedPositions.map { plans[it].apply { complete = actionId == 1 } }, selectedPositions.toList()) {
                    selectedPositions.clear()
                }
        }
    }

    /**
     * Leaving edit mode drops the selection; a full rebind then shows either the select or the
     * done checkbox on every row.
     */
    fun toggleEditMode() {
        editMode = !editMode
        if (!editMode) {
            selectedPositions.clear()
        }
        notifyDataSetChanged()
    }

    fun onInflateItemView(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // The row is inflated with attachToRoot false, because the RecyclerView attaches it
        // itself.
        return LayoutInflater.from(context).inflate(R.layout.adapter_plan_list_item_layout, parent, false).run {
            ItemViewHolder(this)
        }
    }

    fun onBindItemView(holder: ItemViewHolder, position: Int) {
        val curPlan = plans[position]
        val swipeMenuLayout = holder.itemView as SwipeMenuLayout
        // Swiping is off in edit mode, so a drag cannot open the menu while rows are being
        // selected.
        swipeMenuLayout.setSwipeEnable(swipeEnabled && !editMode)
        swipeMenuLayout.setRightMenu(true)
        swipeMenuLayout.setLeftSwipeEnable(true)

        // When the menu closes, the row goes back from the delete-confirm state to its buttons;
        // the pin button returns only for plans that are not complete.
        swipeMenuLayout.setSwipeMenuListener(object : SwipeMenuLayout.SwipeMenuListener {
            override fun onMenuClosed() {
                holder.deleteButton.show()
                holder.collectButton.show()
                if (!curPlan.complete) {
                    holder.topButton.show()
                }
                holder.confirmDeleteView.hide()
            }
        })

        holder.doneCheckBox.isChecked = curPlan.complete
        holder.titleView.text = curPlan.title
        if (editMode) {
            holder.selectCheckBox.show()
            holder.doneCheckBox.hide()
            // Uses layoutPosition here but adapterPosition in the click handlers; both match once
            // the layout is up to date.
            holder.selectCheckBox.isChecked = selectedPositions.contains(holder.layoutPosition)
        } else {
            holder.selectCheckBox.hide()
            holder.doneCheckBox.show()
        }
        // The same params object is changed in each branch and set back on deleteRoot after the
        // if, so the new left margin takes effect.
        val params = holder.deleteRoot.layoutParams as FrameLayout.LayoutParams
        if (curPlan.complete) {
            holder.dateView.setTextColor(getColor(R.color.plan_done_second_text_color))
            holder.titleView.setTextColor(getColor(R.color.plan_done_main_text_color))
            holder.topButton.hide()
            // Completed plans hide the top button, so the menu is 156dp wide. Plans that are not
            // complete show it and use 208dp.
            holder.confirmDeleteView.layoutParams.width = 156.dpToPx().toInt()
            holder.topIcon.hide()
            params.leftMargin = 156.dpToPx().toInt()
            holder.dateView.show()

            // A missing completeDate leaves the date text empty rather than hiding the view.
            holder.dateView.text = if (curPlan.completeDate == null) "" else DateUtils.formatRelativeTime(curPlan.completeDate!!.time, withTime = true, withDefault = false)
        } else {
            // A targetDate of 0 means the plan has no date, so the else branch hides the date
            // view.
            if (curPlan.targetDate != 0L) {
                holder.confirmDeleteView.layoutParams.width = 208.dpToPx().toInt()
                params.leftMargin = 208.dpToPx().toInt()
                holder.topButton.show()
                holder.dateView.setTextColor(getColor(R.color.color_second_title))
                holder.titleView.setTextColor(getColor(R.color.color_404040))
                holder.dateView.show()
                // Plans with everyDay above 0 show the time with the date; others show the date
                // alone.
                holder.dateView.text = if (curPlan.everyDay > 0) {
                    DateUtils.formatRelativeTime(curPlan.targetDate, withTime = true, withDefault = false)
                } else {
                    DateUtils.formatRelativeTime(curPlan.targetDate, withTime = false, withDefault = false)
                }
                // The second argument is true only when everyDay is below 1, and a past date turns
                // the text to the out-of-date color.
                if (DateUtils.isPastTime(curPlan.targetDate, curPlan.everyDay < 1)) {
                    holder.dateView.setTextColor(getColor(R.color.color_item_out_of_date))
                } else {
                    holder.dateView.setTextColor(getColor(R.color.color_item_second_text))
                }
                if (curPlan.topTime > 0) {
                    holder.topIcon.show()
                } else {
                    holder.topIcon.hide()
                }
            } else {
                holder.dateView.setTextColor(getColor(R.color.color_second_title))
                holder.titleView.setTextColor(getColor(R.color.color_404040))
                holder.dateView.hide()
                holder.confirmDeleteView.layoutParams.width = 208.dpToPx().toInt()
                params.leftMargin = 208.dpToPx().toInt()
                holder.topButton.show()
                // In this dateless branch, the pinned state also changes the center icon, which
                // the dated branch leaves as it was.
                if (curPlan.topTime > 0) {
                    holder.topIcon.show()
                    holder.centerIcon.setImageResource(R.drawable.todo_stick_clicked)
                } else {
                    holder.topIcon.hide()
                    holder.centerIcon.setImageResource(R.drawable.todo_btn_stick)
                }
            }
        }
        holder.deleteRoot.layoutParams = params

        if (curPlan.allDay) {
            holder.collectButton.setImageResource(R.drawable.todo_like_clicked)
        } else {
            holder.collectButton.setImageResource(R.drawable.todo_btn_like)
        }

        // Only values 0 to 3 are handled; any other value leaves the level view's visibility and
        // color from the last plan this recycled holder showed.
        when (curPlan.color) {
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

        // Handlers read adapterPosition at click time instead of the bound position, because rows
        // can shift after binding; a position of -1 or one past the list end means the row is
        // gone, and the click is dropped.
        holder.selectCheckBox.setOnClickListener {
            val index = holder.adapterPosition
            if (index < 0 || index >= plans.size) {
                return@setOnClickListener
            }
            if (holder.selectCheckBox.isChecked)
                selectedPositions.add(holder.adapterPosition)
            else
                selectedPositions.remove(holder.adapterPosition)
        }

        holder.doneCheckBox.setOnClickListener {
            val index = holder.adapterPosition
            if (index < 0 || index >= plans.size) {
                return@setOnClickListener
            }
            val item = plans[index]
            // Unchecking reopens the plan and sets everyDay to 1; checking completes it and sets
            // everyDay to 0. Either way the pin is cleared, because topTime is set to 0.
            if (!holder.doneCheckBox.isChecked) {
                item.complete = false
                item.everyDay = 1
                SoundPlayer.instance.playCancel()
            } else {
                SoundPlayer.instance.playDone()
                item.complete = true
                item.everyDay = 0
            }
            item.topTime = 0

            // Plays the sound and changes the plan before the listener runs; the row itself is not
            // rebound here.
            onItemActionListener?.invoke(item, holder.adapterPosition, 16)
        }

        holder.topButton.setOnClickListener {
            val index = holder.adapterPosition
            if (index < 0 || index >= plans.size) {
                return@setOnClickListener
            }

            onItemActionListener?.invoke(plans[index], index, 32)
        }

        // The menu closes before the position check, so it closes even if the row has already been
        // removed.
        holder.moveButton.setOnClickListener {
            holder.itemView.let {
                val menu = it as SwipeMenuLayout
                menu.closeMenu()
            }

            val index = holder.adapterPosition
            if (index < 0 || index >= plans.size) {
                return@setOnClickListener
            }

            onItemActionListener?.invoke(plans[index], index, 128)
        }

        // The first delete tap narrows the left margin of the delete area to 1dp and shows the
        // confirm view; only a tap on that view reports delete. The margin keeps this value until
        // the row is bound again.
        holder.deleteButton.setOnClickListener {
            q.a(holder.itemView as ViewGroup, n(5))
            val params = holder.deleteRoot.layoutParams as FrameLayout.LayoutParams
            params.leftMargin = 1.dpToPx().toInt()
            holder.deleteRoot.layoutParams = params

            holder.confirmDeleteView.show()
        }

        holder.confirmDeleteView.setOnClickListener {
            val index = holder.adapterPosition
            if (index < 0 || index >= plans.size) {
                return@setOnClickListener
            }
            onItemActionListener?.invoke(plans[index], index, 1)
        }

        // In edit mode, a tap on the row flips the select box and updates selectedPositions;
        // otherwise it goes to onItemClickListener.
        holder.contentRootView.setOnClickListener {
            val index = holder.adapterPosition
            if (index < 0 || index >= plans.size) {
                return@setOnClickListener
            }
            if (editMode) {
                holder.selectCheckBox.isChecked = !holder.selectCheckBox.isChecked
                if (holder.selectCheckBox.isChecked) {
                    selectedPositions.add(index)
                } else {
                    selectedPositions.remove(index)
                }
            } else {
                onItemClickListener?.invoke(plans[index], index)
            }
        }

        holder.collectButton.setOnClickListener {
            holder.itemView.let {
                val menu = it as SwipeMenuLayout
                menu.closeMenu()
            }
            val index = holder.adapterPosition
            if (index < 0 || index >= plans.size) {
                return@setOnClickListener
            }
            // Toggles allDay on the stored plan itself, and the favorite icon is drawn from that
            // flag when the row is next bound.
            val plan = plans[index].apply {
                allDay = !allDay
            }
            onItemActionListener?.invoke(plan, holder.adapterPosition, 4)
        }

        val contentLayoutParams = holder.contentLayout.layoutParams as RelativeLayout.LayoutParams
        // A sortOrder of -1 hides the daily icon and moves the content 46dp in from the left. Any
        // other value shows the icon that DailyPlanHelper gives for that sortOrder and uses a 4dp
        // margin.
        if (curPlan.sortOrder == -1) {
            holder.dailyIcon.hide()
            contentLayoutParams.leftMargin = 46.dpToPx().toInt()
        } else {
            holder.dailyIcon.show()
            contentLayoutParams.leftMargin = 4.dpToPx().toInt()
            holder.dailyIcon.setImageResource(DailyPlanHelper.getIcon(curPlan.sortOrder))
            holder.dailyIcon.background = DailyPlanHelper.getColor(curPlan.sortOrder).ovalDrawable()
        }
    }

    /**
     * Appends and rebinds every row, with no per-item animation.
     */
    fun addPlans(datas: List<Plan>) {
        plans.addAll(datas)
        notifyDataSetChanged()
    }

    @Synchronized
    fun removePlanAt(index: Int, alterData: Boolean = true, animationFinished: (() -> Unit)? = null) {
        val recyclerView = recyclerView ?: return
        // While the list scrolls or lays out, remove and notify again once it is posted
        if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE || recyclerView.isComputingLayout) {
            // The retry checks the state again when it runs, so it can post itself again and again
            // until the list is idle.
            postUpdate(recyclerView) {
                removePlanAt(index, alterData, animationFinished)
            }
            return
        } else {
            if (alterData) {
                plans.removeAt(index)
            }
            notifyItemRemoved(index)
        }
        // Registers a one-time listener that the item animator calls when its running animations
        // end, or right away if none are running; animationFinished runs only on this immediate
        // path, not after a posted retry returns.
        recyclerView.itemAnimator?.isRunning(object : RecyclerView.ItemAnimator.ItemAnimatorFinishedListener {
            override fun onAnimationsFinished() {
                animating = false
                animationFinished?.invoke()
            }
        })
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Clears the deferred insert and remove updates still pending, so they do not run after
        // the adapter is detached.
        pendingUpdates.forEach { recyclerView.removeCallbacks(it) }
        pendingUpdates.clear()
    }

    /**
     * Each runnable removes itself from pendingUpdates before running the update, so the list
     * holds only posts that have not run yet.
     */
    private fun postUpdate(recyclerView: RecyclerView, update: () -> Unit) {
        val runnable = object : Runnable {
            override fun run() {
                pendingUpdates.remove(this)
                update()
            }
        }
        pendingUpdates.add(runnable)
        recyclerView.post(runnable)
    }

    @Synchronized
    fun insertPlan(plan: Plan, alterData: Boolean = true, insertIndex: Int = -1) {
        val recyclerView = recyclerView ?: return
        // Same deferral as in removePlanAt. The plan is added only when the notification is sent,
        // and the retry keeps insertIndex so it notifies the same slot.
        if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE || recyclerView.isComputingLayout) {
            postUpdate(recyclerView) {
                insertPlan(plan, alterData, insertIndex)
            }
        } else {
            if (alterData) {
                if (insertIndex == -1) {
                    plans.add(plan)
                } else {
                    plans.add(insertIndex, plan)
                }
            }
            if (insertIndex == -1) {
                notifyItemInserted(plans.size - 1)
            } else {
                notifyItemInserted(insertIndex)
            }
        }
    }

}
