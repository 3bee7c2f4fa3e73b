/*
 * Lists plans as swipeable rows, each showing the CharSequence paired with its plan, with done,
 * collect, move and two-step delete controls. onBindViewHolder wires every control: a tap on the
 * row body goes to the click listener, while done, move, collect and confirmed delete go to the
 * action listener with the integer codes 16, 128, 4 and 1. In selection mode swiping is off, a
 * selection checkbox takes the place of the done checkbox, and taps toggle entries in
 * selectedPositions. removeItem drops a row and defers the change notification while RecyclerView
 * is computing layout; onDetachedFromRecyclerView cancels any deferred notification that has not
 * run.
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
import b5.PlanDoneFeedback
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.plan.view.SwipeMenuLayout
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.util.ViewUtils
import cn.cynevik.calendar.android.plan.entity.Plan as PlanEntity
import x4.PlanIconStyle

class PlanSearchItemAdapter(
    private val context: Context,
    private val datas: MutableList<Pair<CharSequence, PlanEntity>>
) :
    RecyclerView.Adapter<PlanSearchItemAdapter.ViewHolder>() {

    /**
     * Receives the tapped plan and its adapter position; it is called only outside selection mode.
     */
    private var clickListener: ((PlanEntity, Int) -> Unit)? = null

    // receives the plan, its position and an action code
    private var actionListener: ((PlanEntity, Int, Int) -> Unit)? = null
    /**
     * Set in onAttachedToRecyclerView. While it is null, removeItem returns at once and does not
     * even remove the data row.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Retry runnables that removeItem has posted but that have not run yet, kept so the detach
     * handler can cancel them.
     */
    private val pendingRetries = mutableListOf<Runnable>()

    @Volatile
    private var animating = false
    private var selectionMode: Boolean = false
    /**
     * Adapter positions of the checked rows in selection mode; it stores positions, not plans.
     */
    private var selectedPositions = mutableListOf<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(2131492979, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val pair = datas[position]
        val itemRootView = holder.itemView as SwipeMenuLayout
        // In selection mode the row cannot be swiped open, so the move, collect and delete buttons
        // cannot be reached.
        itemRootView.setSwipeEnable(!selectionMode)
        itemRootView.setLeftSwipe(true)
        itemRootView.setIos(true)
        // Any swipe hides the delete confirmation, so a freshly opened menu always starts at the
        // first delete step.
        itemRootView.setSwipeMenuListener {
            ViewUtils.hide(holder.confirmText)
        }
        if (pair.second.isCollected()) {
            holder.collectButton.setImageResource(2131234108)
        } else {
            holder.collectButton.setImageResource(2131234082)
        }
        holder.doneCheckBox.isChecked = pair.second.isDone()
        holder.contentText.text = pair.first
        if (selectionMode) {
            ViewUtils.show(holder.selectCheckBox)
            ViewUtils.hide(holder.doneCheckBox)
            // The check state is read back from selectedPositions because a recycled holder would
            // otherwise keep the state of the row it showed before.
            holder.selectCheckBox.isChecked = selectedPositions.contains(holder.layoutPosition)
        } else {
            ViewUtils.hide(holder.selectCheckBox)
            ViewUtils.show(holder.doneCheckBox)
        }
        ViewUtils.hide(holder.levelView)
        holder.selectCheckBox.setOnClickListener {
            if (holder.selectCheckBox.isChecked) {
                selectedPositions.add(holder.adapterPosition)
            } else {
                selectedPositions.remove(holder.adapterPosition)
            }
        }
        holder.doneCheckBox.setOnClickListener {
            // adapterPosition is -1 while a row is being removed or is not yet laid out, so each
            // handler checks the range before indexing datas.
            if (holder.adapterPosition >= 0 && holder.adapterPosition < datas.size) {
                val data = datas[holder.adapterPosition]
                // The checkbox has already toggled when the click listener runs, so isChecked is
                // the new state: checked means done with status 0, unchecked means undone with
                // status 1. Both paths reset the sync state to 0 before code 16 is sent.
                if (holder.doneCheckBox.isChecked) {
                    PlanDoneFeedback.getInstance().onDone()
                    data.second.setDone(true)
                    data.second.setStatus(0)
                } else {
                    data.second.setDone(false)
                    data.second.setStatus(1)
                    PlanDoneFeedback.getInstance().onUndone()
                }
                data.second.setSyncState(0)
                actionListener?.invoke(pair.second, holder.adapterPosition, 16)
            }
        }
        holder.moveButton.setOnClickListener {
            // The menu closes before code 128 is reported, so the row is back at rest whatever the
            // listener does next.
            itemRootView.closeMenu()
            if (holder.adapterPosition >= 0 && holder.adapterPosition < datas.size) {
                actionListener?.invoke(datas[holder.adapterPosition].second, holder.adapterPosition,
                    128)
            }
        }
        holder.deleteButton.setOnClickListener {
            // First delete step: the delete area slides in from the right, its left margin shrinks
            // to 1dp and the confirm text appears. Nothing is reported until confirmText is
            // tapped, which sends code 1.
            TransitionManager.beginDelayedTransition(itemRootView, Slide(Gravity.RIGHT))
            val layoutParams = holder.deleteRoot.layoutParams as FrameLayout.LayoutParams
            layoutParams.leftMargin = ResourceUtils.dpToPx(1).toInt()
            holder.deleteRoot.layoutParams = layoutParams
            ViewUtils.show(holder.confirmText)
        }
        holder.confirmText.setOnClickListener {
            if (holder.adapterPosition >= 0 && holder.adapterPosition < datas.size) {
                actionListener?.invoke(datas[holder.adapterPosition].second, holder.adapterPosition,
                    1)
            }
        }
        holder.contentRoot.setOnClickListener {
            if (holder.adapterPosition >= 0 && holder.adapterPosition < datas.size) {
                if (selectionMode) {
                    // A tap on the row in selection mode flips the selection checkbox and updates
                    // selectedPositions the same way a direct tap on the checkbox does.
                    holder.selectCheckBox.isChecked = !holder.selectCheckBox.isChecked
                    if (holder.selectCheckBox.isChecked) {
                        selectedPositions.add(holder.adapterPosition)
                    } else {
                        selectedPositions.remove(holder.adapterPosition)
                    }
                } else {
                    clickListener?.invoke(datas[holder.adapterPosition].second, holder.adapterPosition)
                }
            }
        }
        holder.collectButton.setOnClickListener {
            itemRootView.closeMenu()
            if (holder.adapterPosition >= 0 && holder.adapterPosition < datas.size) {
                val planEntity = datas[holder.adapterPosition].second
                // The collected flag is flipped on the plan itself before code 4 is sent, so the
                // listener sees the new value.
                planEntity.setCollected(!planEntity.isCollected())
                actionListener?.invoke(datas[holder.adapterPosition].second, holder.adapterPosition,
                    4)
            }
        }

        val layoutParams = holder.contentLayout.layoutParams as RelativeLayout.LayoutParams
        // An icon type of -1 hides the daily icon and moves the text to a 42dp left margin; any
        // other type shows the icon with its matching background and a 4dp margin.
        if (pair.second.getIconType() == -1) {
            ViewUtils.hide(holder.dailyIcon)
            layoutParams.leftMargin = ResourceUtils.dpToPx(42).toInt()
        } else {
            ViewUtils.show(holder.dailyIcon)
            layoutParams.leftMargin = ResourceUtils.dpToPx(4).toInt()
            holder.dailyIcon.setImageResource(PlanIconStyle.iconOf(pair.second.getIconType()))
            holder.dailyIcon.background =
                ResourceUtils.createBackground(PlanIconStyle.backgroundOf(pair.second.getIconType()))
        }
    }

    @Synchronized
    fun removeItem(position: Int, toRemoveData: Boolean = true, callback: (() -> Unit)? = null) {
        val recyclerView = recyclerView ?: return
        if (toRemoveData) {
            datas.removeAt(position)
        }
        // RecyclerView rejects change notifications while it is computing layout. While layout is
        // running, the notification is retried on a later frame. The
        // retry passes false so the data row is removed only once, and the callback is not handed
        // to it.
        if (!recyclerView.isComputingLayout) {
            notifyItemRemoved(position)
        } else {
            val retry = object : Runnable {
                override fun run() {
                    pendingRetries.remove(this)
                    removeItem(position, false, null)
                }
            }
            pendingRetries.add(retry)
            recyclerView.post(retry)
        }
        // ItemAnimator.isRunning(listener) calls the listener at once when nothing is animating,
        // and otherwise when all current animations have finished.
        recyclerView.itemAnimator?.isRunning {
            // after all other animations
            animating = false
            callback?.invoke()
        }
    }

    fun getContext(): Context {
        return context
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    fun setOnItemClickListener(listener: ((PlanEntity, Int) -> Unit)?) {
        clickListener = listener
    }

    fun setOnItemActionListener(listener: ((PlanEntity, Int, Int) -> Unit)?) {
        actionListener = listener
    }

    /**
     * Replaces the contents of the backing list in place and redraws every row; selectedPositions
     * is not cleared here.
     */
    fun setDatas(data: List<Pair<CharSequence, PlanEntity>>) {
        datas.clear()
        if (data.isNotEmpty()) {
            datas.addAll(data)
        }
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Removes the removeItem retries that have not run yet.
        pendingRetries.forEach { recyclerView.removeCallbacks(it) }
        pendingRetries.clear()
    }

    /**
     * Looks up the row's child views once for each inflated row, so binding does not search the
     * view tree again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val doneCheckBox: AppCompatCheckBox = itemView.findViewById(R.id.acb_done)
        val contentText: TextView = itemView.findViewById(R.id.tv_content)
        val confirmText: TextView = itemView.findViewById(R.id.tv_confirm_delete)
        val collectButton: ImageButton = itemView.findViewById(R.id.ib_collect)
        val deleteButton: ImageButton = itemView.findViewById(R.id.ib_delete)
        val moveButton: View = itemView.findViewById(R.id.ib_move)
        private val moveIcon: ImageView = itemView.findViewById(R.id.iv_move)
        private val dateText: TextView = itemView.findViewById(R.id.tv_date)
        val levelView: View = itemView.findViewById(R.id.level)
        val contentRoot: View = itemView.findViewById(R.id.content_root)
        val contentLayout: View = itemView.findViewById(R.id.ll_content)
        val selectCheckBox: AppCompatCheckBox = itemView.findViewById(R.id.radio_select)
        val deleteRoot: FrameLayout = itemView.findViewById(R.id.delete_root)
        val dailyIcon: ImageView = itemView.findViewById(R.id.iv_daily)
    }
}
