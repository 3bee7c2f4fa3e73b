/*
 * Shows plans as swipeable rows. Each row can be ticked done, starred, deleted after a confirm
 * tap, opened, or picked in a multi-select mode. For done toggles and confirmed deletes, rows do
 * not change items themselves: they call stateChangedListener with an action code (16 or 1).
 * addItem and removeItem then change the list and send notifications, which are deferred through
 * postPending while the RecyclerView is computing layout. Detaching cancels any that are still
 * queued. While the animating flag is set, done clicks are reverted; removeItem clears the flag
 * when the item animator finishes.
 */
package cn.cynevik.calendar.android.plan.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Slide
import androidx.transition.TransitionManager
import b5.PlanTracker
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.plan.activity.PlanDetailActivity2
import cn.cynevik.calendar.android.plan.view.SwipeMenuLayout
import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.util.ViewUtils
import cn.cynevik.calendar.android.plan.entity.Plan as PlanEntity

class PlanListItemAdapter(
        val context: Context,
        val items: MutableList<PlanEntity>,
        val type: Int,
        private val stateChangedListener: ((PlanEntity, Int, Int, Boolean) -> Unit)?
) : RecyclerView.Adapter<PlanListItemAdapter.ViewHolder>() {

    /**
     * Set on attach. addItem and removeItem do nothing while it is null.
     */
    private var recyclerView: RecyclerView? = null
    private var itemActionListener: ((PlanEntity, Int) -> Unit)? = null
    val isSelectMode get() = selectMode
    private var selectionChangedListener: ((List<Int>) -> Unit)? = null
    /**
     * When it returns true, done clicks are reverted and content clicks are ignored.
     */
    private var clickInterceptor: (() -> Boolean)? = null
    private var selectMode: Boolean = false
    /**
     * Holds adapter positions as they were when each select box changed. The same list object is
     * handed to selectionChangedListener.
     */
    val selectedPositions = mutableListOf<Int>()

    //是否正在执行动画
    @Volatile
    private var animating = false

    /**
     * 列表是否全量显示
     */
    private var showAllItems = true

    fun setOnSelectionChangedListener(listener: ((List<Int>) -> Unit)?) {
        selectionChangedListener = listener
    }

    /**
     * Only stores the flag. Swipe and checkbox visibility change on the next bind, so the caller
     * must notify.
     */
    fun setSelectMode(selectMode: Boolean) {
        this.selectMode = selectMode
    }

    fun setOnItemActionListener(listener: ((PlanEntity, Int) -> Unit)?) {
        this.itemActionListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanListItemAdapter.ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.adapter_plan_list_recycler_item, parent, false)
        return PlanListItemAdapter.ViewHolder(view)
    }

    fun addAll(datas: List<PlanEntity>) {
        items.addAll(datas)
        notifyDataSetChanged()
    }

    /**
     * When showAllItems is false, only plans not yet done are counted; for example, 5 items with 2
     * done gives 3.
     */
    override fun getItemCount(): Int = if (showAllItems) items.size else items.filterNot { it.isDone }.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Drops the notifications deferred by addItem/removeItem, so none run after detach.
        pendingPosts.forEach { recyclerView.removeCallbacks(it) }
        pendingPosts.clear()
    }

    /**
     * Runnables posted to the RecyclerView that have not run yet. Each one removes itself when it
     * runs, so only outstanding ones remain for onDetachedFromRecyclerView to cancel.
     */
    private val pendingPosts = mutableListOf<Runnable>()

    private fun postPending(view: RecyclerView, action: () -> Unit) {
        // lateinit lets the Runnable refer to itself, so it can remove its own entry before
        // running action.
        lateinit var runnable: Runnable
        runnable = Runnable {
            pendingPosts.remove(runnable)
            action()
        }
        pendingPosts.add(runnable)
        view.post(runnable)
    }

    /**
     * 新增一条数据
     */
    @Synchronized
    fun addItem(data: PlanEntity, add: Boolean = true, position: Int = -1) {
        // A position of -1 means append, and add=false skips the list change and only notifies.
        // For example, appending to 4 items notifies position 4.
        val recyclerView = this.recyclerView
        if (null != recyclerView) {
            if (add) {
                if (position == -1) {
                    items.add(data)
                } else {
                    items.add(position, data)
                }
            }
            // Notifying during a layout pass is refused, so the notification is retried
            // later with add=false. This keeps the item from being inserted twice.
            if (recyclerView.isComputingLayout) {
                postPending(recyclerView) { addItem(data, false, position) }
            } else {
                if (position == -1) {
                    notifyItemInserted(items.size - 1)
                } else {
                    notifyItemInserted(position)
                }
            }
        }
    }

    /**
     * 删除一条数据
     */
    @Synchronized
    fun removeItem(position: Int, remove: Boolean = true, callback: (() -> Unit)? = null) {
        // remove=false only notifies. The deferred retry passes no callback, so only the first
        // call registers the callback.
        val recyclerView = this.recyclerView
        if (null != recyclerView) {
            if (remove) {
                items.removeAt(position)
            }
            if (recyclerView.isComputingLayout) {
                postPending(recyclerView) { removeItem(position, false) }
            } else {
                notifyItemRemoved(position)
            }

            // ItemAnimator.isRunning with a listener calls it when the running animations end, or
            // at once if none are running. This is where animating is cleared and callback runs.
            // With no item animator, neither happens.
            recyclerView.itemAnimator?.isRunning {
                animating = false
                callback?.invoke()
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entity = items[position]
        // The row root must be a SwipeMenuLayout. Swiping is turned off in select mode.
        val layout = holder.itemView as SwipeMenuLayout
        layout.setSwipeEnable(!selectMode)
        layout.setIosStyle(true)
        layout.setLeftSwipe(true)
        // When the swipe menu opens, it shows delete, shows top only for plans not done, and hides
        // any confirm view left open.
        layout.setSwipeMenuListener {
            ViewUtils.visible(holder.deleteButton)
            if (!entity.isDone) {
                ViewUtils.visible(holder.topButton)
            }
            ViewUtils.gone(holder.confirmDeleteView)
        }

        holder.doneCheck.isChecked = entity.isDone
        holder.contentView.text = entity.content
        if (selectMode) {
            ViewUtils.visible(holder.selectCheck)
            ViewUtils.gone(holder.doneCheck)
            // The listener is cleared before isChecked is set, so restoring the box on a recycled
            // row neither adds nor removes positions. It is attached again further down.
            holder.selectCheck.setOnCheckedChangeListener(null)
            holder.selectCheck.isChecked = selectedPositions.contains(holder.layoutPosition)
        } else {
            ViewUtils.gone(holder.selectCheck)
            ViewUtils.visible(holder.doneCheck)
        }
        val layoutParams = holder.deleteRoot.layoutParams as FrameLayout.LayoutParams
        // Done plans have no top button, so the confirm view width and deleteRoot's left margin
        // are 156dp instead of 208dp. The delete button later shrinks that margin to 1dp.
        if (entity.isDone) {
            ViewUtils.gone(holder.topButton)
            holder.confirmDeleteView.layoutParams.width = ResourceUtils.dp2px(156).toInt()
            ViewUtils.gone(holder.topIcon)
            layoutParams.leftMargin = ResourceUtils.dp2px(156).toInt()
        } else {
            holder.confirmDeleteView.layoutParams.width = ResourceUtils.dp2px(208).toInt()
            layoutParams.leftMargin = ResourceUtils.dp2px(208).toInt()
            ViewUtils.visible(holder.topButton)
            // A top value above 0 shows the top marker and the unstar icon; otherwise the marker
            // is hidden and the star icon is shown.
            if (entity.top > 0) {
                ViewUtils.visible(holder.topIcon)
                holder.centerIcon.setImageResource(R.drawable.ic_plan_unstar)
            } else {
                ViewUtils.gone(holder.topIcon)
                holder.centerIcon.setImageResource(R.drawable.ic_plan_star)
            }
        }

        holder.deleteRoot.layoutParams = layoutParams

        if (entity.level == 0) {
            ViewUtils.gone(holder.levelView)
        } else {
            ViewUtils.visible(holder.levelView)
            holder.levelView.setBackgroundColor(ResourceUtils.getColor(entity.levelColor))
        }
        if (entity.isDone) {
            ViewUtils.visible(holder.dateView)
            // A done plan with no doneTime shows an empty date.
            holder.dateView.text = entity.doneTime?.let { DateUtils.formatDate(it.time, true, false) } ?: ""
            holder.contentView.setTextColor(ResourceUtils.getColor(R.color.text_tertiary))
        } else {
            // A planTime of 0 hides the date. Otherwise, timeType above 0 passes true as
            // formatDate's second argument and timeType below 1 passes true to isOverdue. An
            // overdue result colors the date text_important.
            if (entity.planTime != 0L) {
                ViewUtils.visible(holder.dateView)
                val shortDateFormat = entity.timeType > 0
                holder.dateView.text = DateUtils.formatDate(entity.planTime, shortDateFormat, false)
                holder.contentView.setTextColor(ResourceUtils.getColor(R.color.text_primary))
                holder.dateView.setTextColor(ResourceUtils.getColor(if (DateUtils.isOverdue(entity.planTime, entity.timeType < 1))
                    R.color.text_important else R.color.text_secondary))
            } else {
                ViewUtils.gone(holder.dateView)
                holder.contentView.setTextColor(ResourceUtils.getColor(R.color.text_secondary))
            }
        }

        // Positions are added and removed by value, using adapterPosition at change time. The
        // listener gets the live list.
        holder.selectCheck.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                selectedPositions.add(holder.adapterPosition)
            } else {
                selectedPositions.remove(holder.adapterPosition)
            }
            selectionChangedListener?.invoke(selectedPositions)
        }
        // The checkbox has already toggled by the time onClick runs, so reverting means flipping
        // it back.
        holder.doneCheck.setOnClickListener {
            val interceptClick = clickInterceptor?.invoke()
            if (true == interceptClick) {
                holder.doneCheck.isChecked = !holder.doneCheck.isChecked
                return@setOnClickListener
            }
            // For type 0 the toggle is undone, type 1 forces unchecked and type 2 forces checked.
            // Any other type keeps the new state.
            if (animating) {
                when (type) {
                    0 -> holder.doneCheck.isChecked = !holder.doneCheck.isChecked
                    1 -> holder.doneCheck.isChecked = false
                    2 -> holder.doneCheck.isChecked = true
                }
                return@setOnClickListener
            }
            if (holder.adapterPosition >= 0 && holder.adapterPosition < items.size) {
                // The first done index is taken before the change. For example, with [A, B, C
                // done], tapping B (index 1) gives firstDone 2, and 2 - 1 equals 1, so animating
                // stays false; tapping A (index 0) sets it true.
                val firstDoneItemIndex = items.indexOfFirst { it.isDone }
                val planEntity = items[holder.adapterPosition]
                if (!holder.doneCheck.isChecked) {
                    planEntity.setDone(false)
                    // Undone sets state 1 and done sets state 0. Both paths then reset the sync
                    // state to 0.
                    planEntity.setState(1)
                    PlanTracker.getInstance().trackUndone()
                } else {
                    PlanTracker.getInstance().trackDone()
                    planEntity.setDone(true)
                    planEntity.setState(0)

                }
                planEntity.setSyncState(0)
                // 与第一条已完成项相邻或列表只有一项时不执行移动动画
                animating = firstDoneItemIndex != holder.adapterPosition && firstDoneItemIndex - 1 != holder.adapterPosition && items.size != 1
                // The fourth argument carries the animating flag just computed.
                stateChangedListener?.invoke(entity, holder.adapterPosition, 16, animating)
            }
        }
        // Closes the swipe menu first, then reports the plan and position to itemActionListener.
        holder.topButton.setOnClickListener {
            val itemLayout = holder.itemView as SwipeMenuLayout
            itemLayout.closeMenu()
            val adapterPosition = holder.adapterPosition
            if (adapterPosition >= 0 && adapterPosition < items.size) {
                val planEntity = items[adapterPosition]
                itemActionListener?.invoke(planEntity, adapterPosition)
            }
        }

        // The first tap only reveals the confirm view. A delayed Slide transition animates
        // deleteRoot's left margin dropping to 1dp, and the next bind restores it to 156 or 208dp.
        holder.deleteButton.setOnClickListener {
            TransitionManager.beginDelayedTransition(holder.itemView as SwipeMenuLayout, Slide(Gravity.RIGHT))
            val layoutParams = holder.deleteRoot.layoutParams as FrameLayout.LayoutParams
            layoutParams.leftMargin = ResourceUtils.dp2px(1).toInt()
            holder.deleteRoot.layoutParams = layoutParams
            ViewUtils.visible(holder.confirmDeleteView)
        }

        // Code 1 with true is sent to the caller, which does the actual removal, for example
        // through removeItem.
        holder.confirmDeleteView.setOnClickListener {
            if (holder.adapterPosition >= 0 && holder.adapterPosition < items.size) {
                stateChangedListener?.invoke(entity, holder.adapterPosition, 1, true)
            }
        }
        // In select mode this toggles selectCheck, which fires the listener above and updates
        // selectedPositions. Otherwise it opens the detail screen for the plan's planId.
        holder.contentRoot.setOnClickListener {
            val interceptClick = clickInterceptor?.invoke()
            if (true == interceptClick) {
                return@setOnClickListener
            }
            if (holder.adapterPosition >= 0 && holder.adapterPosition < items.size) {
                if (selectMode) {
                    holder.selectCheck.isChecked = !holder.selectCheck.isChecked
                } else {
                    PlanDetailActivity2.start(context, items[holder.adapterPosition].planId)
                }
            }
        }
    }

    /**
     * Looks up each child view once when the holder is created, so binds reuse the references.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val doneCheck: AppCompatCheckBox = itemView.findViewById(R.id.acb_done)
        val contentView: TextView = itemView.findViewById(R.id.tv_content)

        val confirmDeleteView: TextView = itemView.findViewById(R.id.tv_confirm_delete)
        val deleteButton: ImageButton = itemView.findViewById(R.id.ib_delete)
        val dateView: TextView = itemView.findViewById(R.id.tv_date)
        val levelView: View = itemView.findViewById(R.id.level)
        val contentRoot: View = itemView.findViewById(R.id.content_root)
        val topButton: View = itemView.findViewById(R.id.ib_top)
        val topIcon: ImageView = itemView.findViewById(R.id.iv_top)
        val centerIcon: ImageView = itemView.findViewById(R.id.iv_center)
        val selectCheck: AppCompatCheckBox = itemView.findViewById(R.id.radio_select)
        val deleteRoot: FrameLayout = itemView.findViewById(R.id.delete_root)
        private val collectButton: View = itemView.findViewById(R.id.ib_collect)
    }
}
