/*
 * Shows a full-width dialog at the bottom of the screen that lists schedule categories from a
 * shared view model and reports the one the user taps. newInstance sets the preselected id pair
 * and the callback before the dialog is shown. onCreate inflates the layout, styles the window and
 * registers one observer on the view model's categories, which onStop removes and onStart adds
 * again. Each emission hides the spinner, feeds the list into the adapter, rebinds the tap handler
 * and, while no row is selected, selects the row that matches the id pair. A tap checks that row,
 * stores its category and closes the dialog through confirm.
 */
package cn.cynevik.calendar.android.schedule.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.schedule.adapter.part.ScheduleCategoryPart
import cn.cynevik.calendar.android.schedule.view.RoundedColorView
import cn.cynevik.calendar.android.schedule.viewmodel.ScheduleCategoryViewModel
import cn.cynevik.calendar.android.schedule.category.colorOf
import cn.cynevik.calendar.android.schedule.model.ScheduleCategory

/**
 * The owner is used only to look up the view model, so dialogs built with the same owner share one
 * ScheduleCategoryViewModel and its categories.
 */
class ScheduleCategorySelectDialog(context: Context, owner: ViewModelStoreOwner) : AppCompatDialog(context) {
    companion object Holder {
        @JvmStatic
        fun newInstance(
            context: Context,
            owner: ViewModelStoreOwner,
            scheduleCategoryId: Pair<Long, Long>,
            onCategorySelected: ((ScheduleCategory) -> Unit)?,
        ): ScheduleCategorySelectDialog {
            // Both fields are set before show(), so they are in place by the time onCreate and the
            // first emission read them.
            val dialog = ScheduleCategorySelectDialog(context, owner)
            dialog.selectedCategoryId = scheduleCategoryId
            dialog.onCategorySelected = onCategorySelected
            return dialog
        }

        /**
         * Runs for every categories emission. A null list is shown as empty.
         */
        private fun ScheduleCategorySelectDialog.onCategoriesChanged(
            adapter: ScheduleCategoryAdapter,
            categories: List<ScheduleCategory>?,
        ) {
            if (loadingView.visibility == View.VISIBLE) {
                loadingView.visibility = View.GONE
            }
            adapter.updateItems(categories ?: emptyList())
            // The handler is replaced on each emission so that it indexes the list that is
            // currently shown. The adapter position it receives matches an index in that same
            // list.
            adapter.setOnItemClick { pos ->
                adapter.setSelectedPosition(pos)
                selectedCategory = categories!![pos]
                confirm()
            }
            // The selection is seeded only while none exists, so a later emission does not
            // override a row the user already checked. If no category matches,
            // setSelectedPosition(-1) leaves it at -1, and the next emission tries again.
            if (adapter.getSelectedPosition() < 0) {
                adapter.setSelectedPosition(findCategoryIndex(categories))
            }
        }
    }

    private lateinit var rvList: RecyclerView
    private lateinit var loadingView: ProgressBar

    /**
     * NewInstanceFactory builds the view model through its no-argument constructor the first time
     * this owner asks for it.
     */
    private val viewModel = ViewModelProvider(owner, ViewModelProvider.NewInstanceFactory())
        .get(ScheduleCategoryViewModel::class.java)

    /**
     * first is compared with serverId and second with id in findCategoryIndex. The default (0, 0)
     * matches no row.
     */
    private var selectedCategoryId: Pair<Long, Long> = Pair(0L, 0L)

    private var onCategorySelected: ((category: ScheduleCategory) -> Unit)? = null

    /**
     * Set only by a tap, so closing the dialog any other way leaves it null.
     */
    private var selectedCategory: ScheduleCategory? = null

    private var categoriesObserver: Observer<List<ScheduleCategory>?>? = null

    /**
     * The dialog is dismissed on both paths. The callback runs only when a category was tapped.
     */
    private fun confirm() {
        if (selectedCategory == null) {
            dismiss()
            return
        }
        onCategorySelected?.invoke(selectedCategory!!)
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_schedule_category_select)
        initWindow()
        bindViews()
        setupList()
    }

    override fun onStart() {
        super.onStart()
        // Adds back the observer that onStop removed. It is null only if onCreate has not run.
        categoriesObserver?.let { viewModel.categories.observeForever(it) }
    }

    override fun onStop() {
        categoriesObserver?.let { viewModel.categories.removeObserver(it) }
        super.onStop()
    }

    private fun initWindow() {
        setBottomGravity()
        applyWindowAnimation()
        applyWindowStyle()
    }

    private fun setupList() {
        rvList.layoutManager = LinearLayoutManager(context)
        val adapter = ScheduleCategoryAdapter()
        rvList.adapter = adapter
        val observer = Observer<List<ScheduleCategory>?> { categories -> onCategoriesChanged(adapter, categories) }
        categoriesObserver = observer
        viewModel.categories.observeForever(observer)
    }

    private fun bindViews() {
        // The non-null assertions require the dialog layout to contain both ids.
        rvList = findViewById<RecyclerView>(R.id.rv_list)!!
        loadingView = findViewById<ProgressBar>(R.id.loading_view)!!
    }

    private fun setBottomGravity() {
        window?.setGravity(Gravity.BOTTOM)
    }

    private fun applyWindowAnimation() {
        window?.setWindowAnimations(R.style.AnimationABottom)
    }

    /**
     * Clearing the decor padding and background lets the layout fill the window edge to edge.
     */
    private fun applyWindowStyle() {
        window?.apply {
            decorView.setPadding(0, 0, 0, 0)
            decorView.setBackgroundColor(Color.TRANSPARENT)
            // attributes is assigned back so that the window applies the new width.
            val layoutParams = attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes = layoutParams
        }
    }

    fun showFor(owner: LifecycleOwner) {
        // An owner that is already destroyed would never deliver ON_DESTROY, so the dialog is not
        // shown at all.
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
        owner.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroyed() {
                // Closes the dialog when the owner is destroyed, so it does not outlive its
                // screen.
                dismiss()
            }
        })
        show()
    }

    /**
     * 通过 schedule category id 及 remote id 查找当前数据在列表中的 index
     * 如果上述两个id都不存在, 则返回 -1
     */
    private fun findCategoryIndex(categories: List<ScheduleCategory>?): Int {
        if (categories == null) return -1
        // The local id wins whenever it is positive. For example, (7, 3) matches only id == 3,
        // even if another row has serverId 7, while (7, 0) matches serverId == 7. The first
        // matching index is returned.
        categories.forEachIndexed { index, scheduleCategory ->
            val selected = if (selectedCategoryId.second > 0) {
                // 存在 schedule category id
                scheduleCategory.id == selectedCategoryId.second
            } else if (selectedCategoryId.first > 0) {
                // 存在 remote id
                scheduleCategory.serverId == selectedCategoryId.first
            } else false
            if (selected) {
                return index
            }
        }
        return -1
    }

    /**
     * Selection is changed by updating the visible holders directly rather than by notifying
     * changes. Rows that are off screen take the state from selectedPosition when they are bound.
     */
    class ScheduleCategoryAdapter : RecyclerView.Adapter<ScheduleCategoryAdapter.ViewHolder>() {
        private var recyclerView: RecyclerView? = null
        private var items: List<ScheduleCategory> = emptyList()
        private var selectedPosition = -1

        @SuppressLint("NotifyDataSetChanged")
        fun updateItems(newData: List<ScheduleCategory>) {
            // The first load uses a full refresh. Later loads dispatch only the differences
            // between the old and new lists.
            if (items.isEmpty()) {
                items = newData
                notifyDataSetChanged()
                return
            }
            val diffCallback = ScheduleCategoryPart.DiffCallback(items, newData)
            DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(this)
            items = newData
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            this.recyclerView = recyclerView
        }

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            super.onDetachedFromRecyclerView(recyclerView)
            this.recyclerView = null
        }

        fun getSelectedPosition(): Int = selectedPosition

        fun setSelectedPosition(position: Int) {
            // The old row is unchecked before the new one is checked, so at most one visible row
            // shows the check mark.
            markUnselected(selectedPosition)
            markSelected(position)
            selectedPosition = position
        }

        private fun markSelected(position: Int) {
            if (position < 0) return
            // Returns null for rows that are not laid out, and onBindViewHolder covers those rows
            // later.
            recyclerView?.findViewHolderForAdapterPosition(position)?.let {
                (it as ViewHolder).setChecked(true)
            }
        }

        private fun markUnselected(position: Int) {
            recyclerView?.findViewHolderForAdapterPosition(position)?.let {
                (it as ViewHolder).setChecked(false)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_schedule_category_chooser, parent, false)
            return ViewHolder(itemView)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            holder.getColorView().setBackgroundColor(item.colorOf())
            holder.getNameView().text = item.name
            // Recycled holders may still carry an old check state, so it is set on every bind.
            holder.setChecked(position == selectedPosition)
            holder.itemView.setOnClickListener {
                onItemClicked(holder, it)
            }
        }

        private var onItemClick: ((Int) -> Unit)? = null

        fun setOnItemClick(onItemClick: ((position: Int) -> Unit)?) {
            this.onItemClick = onItemClick
        }

        private fun onItemClicked(holder: ViewHolder, view: View) {
            // The position is read when the click happens rather than captured at bind time, so it
            // stays correct after items move.
            onItemClick?.invoke(holder.adapterPosition)
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The item layout must contain all three ids, or the assertions throw.
             */
            private val colorView: RoundedColorView = itemView.findViewById(R.id.calendar_color)!!
            private val nameView: TextView = itemView.findViewById(R.id.tv_calendar_name)!!
            private val checkView: ImageView = itemView.findViewById(R.id.iv_selected)!!

            fun getColorView(): RoundedColorView = colorView
            fun getNameView(): TextView = nameView
            fun setChecked(isChecked: Boolean) {
                // GONE also removes the space the check mark takes up, rather than just hiding it.
                checkView.visibility = if (isChecked) View.VISIBLE else View.GONE
            }
        }
    }
}
