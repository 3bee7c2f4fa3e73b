/*
 * Shows plan search results in a RecyclerView, with one swipeable row for each pair of display
 * text and Plan. onBindViewHolder draws each row from the Plan's fields and wires its buttons.
 * Most taps are reported through onItemActionListener with a numeric action code, and the listener
 * decides what happens next. The done checkbox and the collect button change the Plan in place
 * before they report. removeItem drops an entry from datas and, while the RecyclerView is
 * mid-layout, posts a retry that is tracked in pendingRemovals so onDetachedFromRecyclerView can
 * cancel it.
 */
package cn.cynevik.calendar.android.plan.adapter

import android.content.Context
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Slide
import androidx.transition.TransitionManager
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

/**
 * datas is the caller's list, and replaceDatas and removeItem change it in place, so the caller
 * and the adapter always see the same entries.
 */
class PlanSearchAdapter(private val context: Context, val datas: MutableList<Pair<CharSequence, Plan>>) : RecyclerView.Adapter<PlanSearchAdapter.PlanViewHolder>() {

    /**
     * Set by onAttachedToRecyclerView. removeItem returns at once while it is null.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Holds the retries posted by removeItem that have not run yet. Each retry takes itself out of
     * this list when it runs.
     */
    private val pendingRemovals: MutableList<Runnable> = arrayListOf()
    // receives the plan, its adapter position and an action code
    var onItemActionListener: ((Plan, Int, Int) -> Unit)? = null
    var onItemClickListener: ((Plan, Int) -> Unit)? = null
    var editMode: Boolean = false
        private set
    @Volatile
    private var animating = false
    /**
     * Holds the adapter positions of rows ticked in edit mode. Both the selection checkbox and a
     * row tap add and remove entries.
     */
    val selectedPositions: MutableList<Int> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_plan_search_item_layout, parent, false)
        return PlanViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    /**
     * Holders are recycled, so most properties are set on both branches of each condition;
     * otherwise a row would keep the previous plan's state.
     */
    override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
        val item = datas[position]
        (holder.itemView as SwipeMenuLayout).apply {
            setSwipeEnable(!editMode)
            setRightMenu(true)
            setLeftSwipeEnable(true)
            // When the swipe menu closes, the menu buttons are shown again and the confirm text
            // opened by the delete button is hidden. ibTop only comes back for plans that are not
            // done, as in the bind below.
            setSwipeMenuListener(object : SwipeMenuLayout.SwipeMenuListener {
                override fun onMenuClosed() {
                    holder.ibDelete.show()
                    holder.ibCollect.show()
                    if (!item.second.done) holder.ibTop.show()
                    holder.tvConfirmDelete.hide()
                }
            })
        }
        // allDay picks the collect icon, which shows the clicked drawing when it is true. The
        // collect button toggles this flag.
        if (item.second.allDay) {
            holder.ibCollect.setImageResource(R.drawable.todo_like_clicked)
        } else {
            holder.ibCollect.setImageResource(R.drawable.todo_btn_like)
        }

        holder.cbDone.isChecked = item.second.done
        holder.tvContent.text = item.first
        if (editMode) {
            holder.radioSelect.show()
            holder.cbDone.hide()
            // The ticked state is read from selectedPositions, so a selection survives the holder
            // being recycled.
            holder.radioSelect.isChecked = selectedPositions.contains(holder.layoutPosition)
        } else {
            holder.radioSelect.hide()
            holder.cbDone.show()
        }
        (holder.deleteRoot.layoutParams as FrameLayout.LayoutParams).apply {
            // Done plans hide the top button, so the confirm text and the delete panel's left
            // margin use 156dp instead of 208dp. The delete button later shrinks that margin to
            // 1dp.
            if (item.second.done) {
                holder.ibTop.hide()
                holder.tvConfirmDelete.layoutParams.width = 156.dpToPx().toInt()
                holder.ivTop.hide()
                leftMargin = 156.dpToPx().toInt()
            } else {
                holder.tvConfirmDelete.layoutParams.width = 208.dpToPx().toInt()
                leftMargin = 208.dpToPx().toInt()
                holder.ibTop.show()
                // A positive priority shows ivTop and the clicked stick icon. Zero or less hides
                // ivTop and uses the plain icon.
                if (item.second.priority > 0) {
                    holder.ivTop.show()
                    holder.ivCenter.setImageResource(R.drawable.todo_stick_clicked)
                } else {
                    holder.ivTop.hide()
                    holder.ivCenter.setImageResource(R.drawable.todo_btn_stick)
                }
            }
            // Reassigning layoutParams makes the view lay itself out again with the new margin.
            holder.deleteRoot.layoutParams = this
        }

        // color 0 hides the level bar, and 1, 2 and 3 show it in the low, middle and high priority
        // colours. Any other value leaves the bar as it was.
        when (item.second.color) {
            0 -> holder.level.hide()
            1 -> {
                holder.level.show()
                holder.level.setBackgroundColor(getColor(R.color.plan_priority_low))
            }
            2 -> {
                holder.level.show()
                holder.level.setBackgroundColor(getColor(R.color.plan_priority_middle))
            }
            3 -> {
                holder.level.show()
                holder.level.setBackgroundColor(getColor(R.color.plan_priority_high))
            }
        }
        // Listeners read adapterPosition at click time rather than the bound position, because
        // rows may have moved since binding.
        holder.radioSelect.setOnClickListener {
            if (holder.radioSelect.isChecked) {
                selectedPositions.add(holder.adapterPosition)
            } else {
                selectedPositions.remove(holder.adapterPosition)
            }
        }
        holder.cbDone.setOnClickListener {
            // adapterPosition is negative while the row is being removed or the data set is
            // changing, so taps in that state are ignored.
            if (holder.adapterPosition < 0 || holder.adapterPosition >= datas.size) {
                return@setOnClickListener
            }
            // Unchecking sets done false and status 1 and plays the cancel sound. Checking sets
            // done true and status 0 and plays the done sound. In both cases priority drops to 0
            // before code 16 is reported.
            datas[holder.adapterPosition].also {
                if (!holder.cbDone.isChecked) {
                    it.second.done = false
                    it.second.status = 1
                    SoundPlayer.getInstance().playCancel()
                } else {
                    SoundPlayer.getInstance().playDone()
                    it.second.done = true
                    it.second.status = 0
                }
                it.second.priority = 0
            }
            onItemActionListener?.invoke(item.second, holder.adapterPosition, 16)
        }

        // Closes the swipe menu, then reports code 32 with the Plan captured when the row was
        // bound.
        holder.ibTop.setOnClickListener {
            (holder.itemView as SwipeMenuLayout).closeMenu()
            val pos = holder.adapterPosition
            if (pos < 0 || pos >= datas.size) {
                return@setOnClickListener
            }
            val value = datas[pos]
            onItemActionListener?.invoke(item.second, pos, 32)
        }
        // Closes the swipe menu, then reports code 128 with the plan stored at the tapped
        // position.
        holder.ibMove.setOnClickListener {
            (holder.itemView as SwipeMenuLayout).closeMenu()
            if (holder.adapterPosition < 0 || holder.adapterPosition >= datas.size) {
                return@setOnClickListener
            }
            onItemActionListener?.invoke(datas[holder.adapterPosition].second, holder.adapterPosition, 128)
        }
        // Under a Slide transition, the delete panel's left margin drops to 1dp so it slides in,
        // and the confirm text appears. Nothing is reported until the confirm text is tapped.
        holder.ibDelete.setOnClickListener {
            TransitionManager.beginDelayedTransition(holder.itemView as ViewGroup, Slide(5))
            (holder.deleteRoot.layoutParams as FrameLayout.LayoutParams).apply {
                leftMargin = 1.dpToPx().toInt()
                holder.deleteRoot.layoutParams = this
            }
            holder.tvConfirmDelete.show()
        }
        // Tapping the confirm text reports code 1. This adapter does not remove the row itself.
        holder.tvConfirmDelete.setOnClickListener {
            if (holder.adapterPosition < 0 || holder.adapterPosition >= datas.size) {
                return@setOnClickListener
            }
            onItemActionListener?.invoke(datas[holder.adapterPosition].second, holder.adapterPosition, 1)
        }
        // In edit mode a row tap toggles the selection, as the checkbox does. Otherwise the tap
        // goes to onItemClickListener.
        holder.contentRoot.setOnClickListener {
            if (holder.adapterPosition < 0 || holder.adapterPosition >= datas.size) {
                return@setOnClickListener
            }
            if (editMode) {
                holder.radioSelect.isChecked = !holder.radioSelect.isChecked
                if (holder.radioSelect.isChecked) {
                    selectedPositions.add(holder.adapterPosition)
                } else {
                    selectedPositions.remove(holder.adapterPosition)
                }
            } else {
                onItemClickListener?.invoke(datas[holder.adapterPosition].second, holder.adapterPosition)
            }
        }
        // Flips allDay on the stored Plan and reports code 4. The collect icon only changes on the
        // next bind.
        holder.ibCollect.setOnClickListener {
            (holder.itemView as SwipeMenuLayout).closeMenu()
            if (holder.adapterPosition < 0 || holder.adapterPosition >= datas.size) {
                return@setOnClickListener
            }
            datas[holder.adapterPosition].second?.apply {
                allDay = !allDay
                onItemActionListener?.invoke(datas[holder.adapterPosition].second, holder.adapterPosition, 4)
            }
        }
        (holder.llContent.layoutParams as RelativeLayout.LayoutParams).apply {
            // sortOrder -1 hides the daily icon and gives the text a 42dp left margin. Any other
            // value takes the icon and its oval background colour from DailyPlanHelper and uses a
            // 4dp margin.
            if (item.second.sortOrder == -1) {
                holder.ivDaily.hide()
                leftMargin = 42.dpToPx().toInt()
            } else {
                holder.ivDaily.show()
                leftMargin = 4.dpToPx().toInt()
                holder.ivDaily.setImageResource(DailyPlanHelper.INSTANCE.getIcon(item.second.sortOrder))
                holder.ivDaily.background = ovalDrawable(DailyPlanHelper.INSTANCE.getColor(item.second.sortOrder))
            }
        }
    }

    /**
     * Looks up each child view once per holder, so binding does no view searches.
     */
    class PlanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val cbDone: AppCompatCheckBox = itemView.findViewById(R.id.acb_done)
        val tvContent: TextView = itemView.findViewById(R.id.tv_content)
        val tvConfirmDelete: TextView = itemView.findViewById(R.id.tv_confirm_delete)
        val ibCollect: ImageButton = itemView.findViewById(R.id.ib_collect)
        val ibDelete: ImageButton = itemView.findViewById(R.id.ib_delete)
        val tvDate: TextView = itemView.findViewById(R.id.tv_date)
        val level: View = itemView.findViewById(R.id.level)
        val contentRoot: View = itemView.findViewById(R.id.content_root)
        val ibTop: View = itemView.findViewById(R.id.ib_top)
        val ivTop: ImageView = itemView.findViewById(R.id.iv_top)
        val ivCenter: ImageView = itemView.findViewById(R.id.iv_center)
        val radioSelect: AppCompatCheckBox = itemView.findViewById(R.id.radio_select)
        val deleteRoot: FrameLayout = itemView.findViewById(R.id.delete_root)
        val llContent: View = itemView.findViewById(R.id.ll_content)
        val ivDaily: ImageView = itemView.findViewById(R.id.iv_daily)
        val ibMove: View = itemView.findViewById(R.id.ib_move)
        val ivMove: ImageView = itemView.findViewById(R.id.iv_move)

    }

    /**
     * Clears and refills the shared list instead of replacing the reference, then redraws every
     * row.
     */
    fun replaceDatas(datas: List<Pair<CharSequence, Plan>>) {
        this.datas.clear()
        if (datas.isNotEmpty()) this.datas.addAll(datas)
        notifyDataSetChanged()
    }

    /**
     * Synchronized on the adapter. The entry leaves datas at once, but the removal notice may be
     * posted for later.
     */
    @Synchronized
    fun removeItem(position: Int, removeData: Boolean = true, callback: (() -> Unit)? = null) {
        // While the adapter is not attached, nothing happens, not even the data removal.
        val recyclerView = this.recyclerView ?: return
        if (removeData) datas.removeAt(position)
        // RecyclerView does not accept change notifications during a layout pass. The
        // retry is posted with removeData false so the entry is not removed from datas twice. The
        // callback is not passed on to the retry.
        if (!recyclerView.isComputingLayout) {
            notifyItemRemoved(position)
        } else {
            val retry = object : Runnable {
                override fun run() {
                    pendingRemovals.remove(this)
                    removeItem(position, false)
                }
            }
            pendingRemovals.add(retry)
            recyclerView.post(retry)
        }

        // isRunning calls the listener once the running animations end, or at once if none are
        // running. Only then is callback invoked.
        recyclerView.itemAnimator?.also {
            it.isRunning(object : RecyclerView.ItemAnimator.ItemAnimatorFinishedListener {
                override fun onAnimationsFinished() {
                    animating = false
                    callback?.invoke()
                }
            })
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Clears the stored retries so a later detach does not try to remove them again.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Removes the removal retries posted by removeItem that have not run yet.
        pendingRemovals.forEach { recyclerView.removeCallbacks(it) }
        pendingRemovals.clear()
    }

}
