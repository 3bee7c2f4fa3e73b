/*
 * Binds a mutable list of plan entities to swipeable RecyclerView rows. Each row shows a done
 * checkbox, the content, a date line and a slide-out menu with delete, collect, top and move
 * actions. Row taps change the entity where needed, then pass it, its adapter position and an
 * integer action code to itemActionListener; plain row taps go to itemClickListener. Select mode
 * swaps the done checkbox for a selection checkbox and records chosen indices in
 * selectedPositions, which batchOperate hands to the batch listeners. addItem and removeItem act
 * only once a RecyclerView has attached this adapter, and they defer their notify through
 * postPending during layout.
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
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Slide
import androidx.transition.TransitionManager
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.plan.view.SwipeMenuLayout
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.util.ViewUtils
import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.common.ovalDrawable
import cn.cynevik.calendar.android.plan.entity.DailyPlanHelper
import cn.cynevik.calendar.android.plan.util.SoundPlayer
import cn.cynevik.calendar.android.plan.entity.Plan as PlanEntity

/**
 * With swipeEnabled false, rows never open their swipe menu. When it is true, swiping is still
 * turned off while select mode is on.
 */
class PlanTypeItemAdapter(
    val context: Context,
    val items: MutableList<PlanEntity> = ArrayList(),
    private val swipeEnabled: Boolean = true
) : RecyclerView.Adapter<PlanTypeItemAdapter.ViewHolder>() {

    /**
     * Receives the entity, its adapter position and an action code. In onBindViewHolder,
     * confirm-delete sends 1, collect 4, the done checkbox 16, top 32 and move 128.
     */
    var itemActionListener: ((PlanEntity, Int, Int) -> Unit)? = null

    /**
     * Each batch listener gets the selected entities, a copy of their positions, and a callback
     * that clears selectedPositions. The listener decides when to call it, so the selection stays
     * intact until then.
     */
    var batchDoneListener: ((List<PlanEntity>, List<Int>, () -> Unit) -> Unit)? = null
    var batchDeleteListener: ((List<PlanEntity>, List<Int>, () -> Unit) -> Unit)? = null
    var batchRevertListener: ((List<PlanEntity>, List<Int>, () -> Unit) -> Unit)? = null

    var itemClickListener: ((PlanEntity, Int) -> Unit)? = null

    private var recyclerView: RecyclerView? = null
    var selectMode: Boolean = false

    @Volatile
    private var animating: Boolean = false

    /**
     * Tracks runnables that are posted but have not run yet, so onDetachedFromRecyclerView can
     * remove them from the view's queue.
     */
    private val pendingPosts = mutableListOf<Runnable>()

    /**
     * The runnable is declared lateinit so its own body can refer to itself. It takes itself off
     * pendingPosts before running the action, so the list holds only posts that are still waiting.
     */
    private fun postPending(view: RecyclerView, action: () -> Unit) {
        lateinit var runnable: Runnable
        runnable = Runnable {
            pendingPosts.remove(runnable)
            action()
        }
        pendingPosts.add(runnable)
        view.post(runnable)
    }
    /**
     * Holds adapter positions, not entities. The indices go stale if items is reordered or shrunk
     * while a selection exists.
     */
    val selectedPositions = mutableListOf<Int>()

    /**
     * Does nothing, and leaves the data alone, until a RecyclerView has attached this adapter.
     */
    @Synchronized
    fun removeItem(position: Int, removeData: Boolean = true, callback: (() -> Unit)? = null) {
        recyclerView?.let {
            if (removeData) {
                items.removeAt(position)
            }
            // Notifying while the view computes layout can throw, so the notify is
            // retried on a later post. The retry passes `removeData` false so the item is not
            // removed twice. It carries no callback.
            if (it.isComputingLayout) {
                postPending(it) {
                    removeItem(position, false)
                }
            } else {
                notifyItemRemoved(position)
            }
            // ItemAnimator.isRunning(listener) calls the listener at once when no animation runs,
            // and otherwise calls it when the animations finish. The callback therefore runs after
            // the removal animation. If the view has no itemAnimator, it never runs.
            it.itemAnimator?.isRunning {
                animating = false
                callback?.invoke()
            }
        }
    }

    /**
     * Turning select mode off drops the selection. The full rebind is needed because every row
     * must swap checkboxes and change its swipe permission.
     */
    fun toggleSelectMode() {
        selectMode = !selectMode
        if (!selectMode) selectedPositions.clear()
        notifyDataSetChanged()
    }

    /**
     * A type of -1 deletes, 0 reverts, and any other value marks the items done, with only 1
     * meaning done. For example, type 2 with selection [0, 2] sets items[0] and items[2] to not
     * done before the listener sees them. An empty selection returns without calling any listener.
     */
    fun batchOperate(type: Int) {
        if (selectedPositions.isEmpty()) return
        when (type) {
            -1 -> {
                batchDeleteListener?.let { listener ->
                    val selectedItems = ArrayList<PlanEntity>()
                    selectedPositions.forEach { selectedItems.add(items[it]) }
                    val positions = ArrayList(selectedPositions)
                    // Positions are copied, so clearing selectedPositions through the callback
                    // does not empty the list the listener holds.
                    listener(selectedItems, positions) { selectedPositions.clear() }
                }
            }
            0 -> {
                batchRevertListener?.let { listener ->
                    val selectedItems = ArrayList<PlanEntity>()
                    selectedPositions.forEach { pos ->
                        selectedItems.add(items[pos])
                    }
                    val positions = ArrayList(selectedPositions)
                    listener(selectedItems, positions) { selectedPositions.clear() }
                }
            }
            else -> {
                // 1 标记为完成，其他值标记为未完成
                batchDoneListener?.let { listener ->
                    val selectedItems = ArrayList<PlanEntity>()
                    selectedPositions.forEach { pos ->
                        val planEntity = items[pos]
                        // The entity is changed here, before the listener runs, so a listener that
                        // does not save the change still leaves the in-memory item altered.
                        planEntity.setDone(type == 1)
                        selectedItems.add(items[pos])
                    }
                    val positions = ArrayList(selectedPositions)
                    listener(selectedItems, positions) { selectedPositions.clear() }
                }
            }
        }
    }

    /**
     * Acts as a toggle. With 3 items all selected it clears the selection; with [0, 1] selected it
     * becomes [0, 1, 2].
     */
    fun selectAll() {
        if (items.isEmpty()) return
        if (selectedPositions.size == items.size) {
            selectedPositions.clear()
        } else {
            selectedPositions.clear()
            selectedPositions.addAll(items.indices)
        }
        notifyDataSetChanged()
    }

    /**
     * Appends without checking for duplicates and rebinds every row.
     */
    fun addAll(datas: List<PlanEntity>) {
        items.addAll(datas)
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Kept so that addItem and removeItem can check isComputingLayout and post their deferred
        // notifies on this view.
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Drops this adapter's pending posts, such as a deferred notify, so they do not run after detach.
        pendingPosts.forEach { recyclerView.removeCallbacks(it) }
        pendingPosts.clear()
    }

    @Synchronized
    fun addItem(data: PlanEntity, addData: Boolean = true, position: Int = -1) {
        recyclerView?.let {
            if (addData) {
                if (position == -1) items.add(data) else items.add(position, data)
            }
            if (it.isComputingLayout) {
                postPending(it) {
                    // `addData` false keeps the deferred call from inserting the entity a second
                    // time.
                    addItem(data, false, position)
                }
            } else {
                if (position == -1) {
                    // After an append, the new item is the last one. For example, with 4 items
                    // before, size is 5 and index 4 is notified.
                    notifyItemInserted(items.size - 1)
                } else {
                    notifyItemInserted(position)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.plan_type_item_layout, parent, false)
        return ViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The item layout's root must be a SwipeMenuLayout, since it is cast here and in the move and
     * collect handlers. Each bind resets every view state that a recycled holder may carry over
     * from another entity.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val planEntity = items[position]
        (holder.itemView as SwipeMenuLayout).let { view ->
            view.setSwipeEnable(swipeEnabled && !selectMode)
            view.setRightMenu(true)
            view.setLeftSwipeEnable(true)
            // Opening the swipe menu brings back the normal buttons and hides the delete
            // confirmation left from an earlier delete tap. Top stays hidden for done plans.
            view.setSwipeMenuListener {
                ViewUtils.show(holder.deleteButton)
                ViewUtils.show(holder.collectButton)
                if (!planEntity.done) {
                    ViewUtils.show(holder.topButton)
                }
                ViewUtils.hide(holder.confirmText)
            }
        }
        holder.doneCheckBox.isChecked = planEntity.done
        holder.contentText.text = planEntity.content
        if (selectMode) {
            ViewUtils.show(holder.selectCheckBox)
            ViewUtils.hide(holder.doneCheckBox)
            // The checked state comes from layoutPosition, while the click handlers below record
            // adapterPosition. Both match unless updates are pending.
            holder.selectCheckBox.isChecked = selectedPositions.contains(holder.layoutPosition)
        } else {
            ViewUtils.hide(holder.selectCheckBox)
            ViewUtils.show(holder.doneCheckBox)
        }
        // This margin and confirmText's width are set to the same value, so the confirmation area
        // sits just past the delete area. The delete button later shrinks the margin to 1dp to
        // slide the confirmation into view.
        val layoutParams = holder.deleteRoot.layoutParams as FrameLayout.LayoutParams
        // The row takes one of three looks: done (muted colors, completion date, no top action),
        // has an alarm (alarm date colored by expiry, top icon by priority), or no alarm (no date,
        // and the top icon plus center image follow priority).
        if (planEntity.done) {
            holder.dateText.setTextColor(ResourceUtils.getColor(R.color.color_on_surface_variant_alpha))
            holder.contentText.setTextColor(ResourceUtils.getColor(R.color.color_on_surface_variant))
            ViewUtils.hide(holder.topButton)
            holder.confirmText.layoutParams.width = ResourceUtils.dpToPx(156).toInt()
            ViewUtils.hide(holder.topIcon)
            layoutParams.leftMargin = ResourceUtils.dpToPx(156).toInt()
            ViewUtils.show(holder.dateText)
            // A done plan with no completeTime shows an empty date instead of keeping recycled
            // text.
            holder.dateText.text = planEntity.completeTime?.let { DateUtils.formatDate(it.time, true, false) } ?: ""
        } else if (planEntity.alarmTime != 0L) {
            holder.dateText.setTextColor(ResourceUtils.getColor(R.color.color_tertiary_container))
            holder.contentText.setTextColor(ResourceUtils.getColor(R.color.color_on_background))
            ViewUtils.show(holder.dateText)
            // Both this format flag and the `isExpired` flag depend on `repeatInterval`. For an Int,
            // `> 0` and `< 1` are exact complements.
            holder.dateText.text = if (planEntity.repeatInterval > 0) DateUtils.formatDate(planEntity.alarmTime, true, false)
            else DateUtils.formatDate(planEntity.alarmTime, false, false)
            // Expired alarms turn the date text error-colored, and the rest use the secondary
            // color. This overrides the tertiary color set at the top of this branch.
            if (DateUtils.isExpired(planEntity.alarmTime, planEntity.repeatInterval < 1)) {
                holder.dateText.setTextColor(ResourceUtils.getColor(R.color.color_error))
            } else {
                holder.dateText.setTextColor(ResourceUtils.getColor(R.color.color_secondary))
            }
            if (planEntity.priority > 0) {
                ViewUtils.show(holder.topIcon)
            } else {
                ViewUtils.hide(holder.topIcon)
            }
        } else {
            holder.dateText.setTextColor(ResourceUtils.getColor(R.color.color_tertiary_container))
            holder.contentText.setTextColor(ResourceUtils.getColor(R.color.color_on_background))
            ViewUtils.hide(holder.dateText)
            holder.confirmText.layoutParams.width = ResourceUtils.dpToPx(208).toInt()
            layoutParams.leftMargin = ResourceUtils.dpToPx(208).toInt()
            ViewUtils.show(holder.topButton)
            if (planEntity.priority > 0) {
                ViewUtils.show(holder.topIcon)
                holder.centerIcon.setImageResource(R.drawable.ic_recommend_top)
            } else {
                ViewUtils.hide(holder.topIcon)
                holder.centerIcon.setImageResource(R.drawable.ic_recommend)
            }
        }
        holder.deleteRoot.layoutParams = layoutParams
        // collect
        if (planEntity.allDay) holder.collectButton.setImageResource(R.drawable.ic_item_collect)
        else holder.collectButton.setImageResource(R.drawable.ic_item_un_collect)
        // A color of 0 hides the level strip. Any other value is turned into a color resource
        // through getLevelColor.
        if (planEntity.color == 0) {
            ViewUtils.hide(holder.levelView)
        } else {
            ViewUtils.show(holder.levelView)
            holder.levelView.setBackgroundColor(ResourceUtils.getColor(planEntity.getLevelColor()))
        }
        holder.selectCheckBox.setOnClickListener {
            // adapterPosition is -1 while the holder is not bound to a position, and it can exceed
            // the list after removals. Each handler checks both bounds before indexing items.
            if (holder.adapterPosition < 0 || holder.adapterPosition >= items.size) return@setOnClickListener
            if (holder.selectCheckBox.isChecked) selectedPositions.add(holder.adapterPosition)
            else selectedPositions.remove(holder.adapterPosition)
        }
        holder.doneCheckBox.setOnClickListener {
            if (holder.adapterPosition < 0 || holder.adapterPosition >= items.size) return@setOnClickListener
            val item = items[holder.adapterPosition]
            // The checkbox has already toggled when this runs, so its new state drives the update.
            // Unchecking sets done false and status 1; checking sets done true and status 0.
            // Either way, the sync state resets to 0 before the listener is told.
            if (!holder.doneCheckBox.isChecked) {
                item.setDone(false)
                item.setStatus(1)
                SoundPlayer.getInstance().playCancel()
            } else {
                SoundPlayer.getInstance().playDone()
                item.setDone(true)
                item.setStatus(0)
            }
            item.setSyncState(0)
            itemActionListener?.invoke(item, holder.adapterPosition, 16)
        }
        holder.topButton.setOnClickListener {
            if (holder.adapterPosition < 0 || holder.adapterPosition >= items.size) return@setOnClickListener
            val item = items[holder.adapterPosition]
            itemActionListener?.invoke(item, holder.adapterPosition, 32)
        }
        holder.moveButton.setOnClickListener {
            (holder.itemView as SwipeMenuLayout).closeMenu()
            if (holder.adapterPosition < 0 || holder.adapterPosition >= items.size) return@setOnClickListener
            itemActionListener?.invoke(
                items[holder.adapterPosition],
                holder.adapterPosition,
                128
            )
        }
        holder.deleteButton.setOnClickListener {
            // Animates the delete area sliding in from the right as its left margin drops to 1dp,
            // which uncovers confirmText. Deletion itself waits for a tap on confirmText.
            TransitionManager.beginDelayedTransition(holder.itemView as ViewGroup, Slide(Gravity.RIGHT))
            val deleteParams = holder.deleteRoot.layoutParams as FrameLayout.LayoutParams
            deleteParams.leftMargin = ResourceUtils.dpToPx(1).toInt()
            holder.deleteRoot.layoutParams = deleteParams
            ViewUtils.show(holder.confirmText)
        }
        holder.confirmText.setOnClickListener {
            if (holder.adapterPosition < 0 || holder.adapterPosition >= items.size) return@setOnClickListener
            itemActionListener?.invoke(
                items[holder.adapterPosition],
                holder.adapterPosition,
                1
            )
        }
        holder.contentRoot.setOnClickListener {
            if (holder.adapterPosition < 0 || holder.adapterPosition >= items.size) return@setOnClickListener
            // In select mode, a tap on the content flips the selection checkbox and updates
            // selectedPositions the same way a direct tap on the checkbox does. Outside select
            // mode it opens the item through itemClickListener.
            if (selectMode) {
                holder.selectCheckBox.isChecked = !holder.selectCheckBox.isChecked
                if (holder.selectCheckBox.isChecked) selectedPositions.add(holder.adapterPosition)
                else selectedPositions.remove(holder.adapterPosition)
            } else {
                itemClickListener?.invoke(items[holder.adapterPosition], holder.adapterPosition)
            }
        }
        holder.collectButton.setOnClickListener {
            (holder.itemView as SwipeMenuLayout).closeMenu()
            if (holder.adapterPosition < 0 || holder.adapterPosition >= items.size) return@setOnClickListener
            val item = items[holder.adapterPosition]
            // Flips allDay on the entity before notifying the listener. The collect icon reflects
            // allDay on the next bind.
            item.setAllDay(!item.getAllDay())
            itemActionListener?.invoke(item, holder.adapterPosition, 4)
        }
        val fabLayoutParams = holder.contentLayout.layoutParams as RelativeLayout.LayoutParams
        // A sortOrder of -1 means no daily icon. The wider 46dp margin keeps content aligned with rows that
        // show one.
        if (planEntity.sortOrder == -1) {
            ViewUtils.hide(holder.dailyIcon)
            fabLayoutParams.leftMargin = ResourceUtils.dpToPx(46).toInt()
        } else {
            ViewUtils.show(holder.dailyIcon)
            fabLayoutParams.leftMargin = ResourceUtils.dpToPx(4).toInt()
            holder.dailyIcon.setImageResource(DailyPlanHelper.INSTANCE.getIcon(planEntity.sortOrder))
            holder.dailyIcon.background = ovalDrawable(DailyPlanHelper.INSTANCE.getColor(planEntity.sortOrder))
        }
    }

    /**
     * Looks up every child view once when the holder is created, so each bind reuses these
     * references.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val doneCheckBox: AppCompatCheckBox = itemView.findViewById(R.id.acb_done)
        val contentText: TextView = itemView.findViewById(R.id.tv_content)
        val confirmText: TextView = itemView.findViewById(R.id.tv_confirm_delete)
        val collectButton: ImageButton = itemView.findViewById(R.id.ib_collect)
        val deleteButton: ImageButton = itemView.findViewById(R.id.ib_delete)
        val dateText: TextView = itemView.findViewById(R.id.tv_date)
        val levelView: View = itemView.findViewById(R.id.level)
        val contentRoot: View = itemView.findViewById(R.id.content_root)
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
}
