/*
 * Shows a popup grid of the extra home tabs above the bottom bar, with an arrow under an anchor
 * point and a more-menu icon. initViews places the arrow, builds the grid from tabConfig,
 * selectedTab, tabBadges and highlightCalendar, and wires the clicks. Every close request goes
 * through dismissWithTab, which either runs a top-down clip and fade or removes the fragment at
 * once, then reports the chosen tab, or null, to tabSelectListener. The dismissing flag lets that
 * happen once per instance, and resumed decides whether an animation may run. The root's bottom
 * margin follows the navigation bar inset read from NavigationBarViewModel.
 */
package cn.cynevik.assistant.android.main.fragment

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.assistant.android.main.viewmodel.NavigationBarViewModel
import cn.cynevik.assistant.android.widget.ClipContentView
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.assistant.android.main.tab.HomeTabId as HomeTab
import cn.cynevik.assistant.android.main.tab.HomeTabState
import cn.cynevik.assistant.android.main.tab.HomeTabDisplay

class HomeMorePopupFragment : BaseFragment() {

    /**
     * 底部 Tab 选择回调
     */
    fun interface OnTabSelectListener {
        /**
         * @param tab 选中的 Tab，null 表示关闭 popup 不切换
         */
        fun onTabSelected(tab: HomeTab?)
    }

    /**
     * 更多菜单点击回调
     */
    interface OnMoreMenuListener {
        /**
         * Called with this fragment each time the more-menu icon is tapped; the popup stays open
         * unless the handler closes it.
         */
        fun onMoreMenuClick(fragment: HomeMorePopupFragment)
    }

    /**
     * Told the outcome of each removal, with null when the popup closed without a choice.
     */
    private var tabSelectListener: OnTabSelectListener? = null
    private var moreMenuListener: OnMoreMenuListener? = null

    private lateinit var rootLayout: ViewGroup
    private lateinit var contentContainer: View
    private lateinit var rvMoreItems: RecyclerView
    private lateinit var bottomArrow: ImageView
    private lateinit var clipContentView: ClipContentView
    private lateinit var ivMoreMenu: ImageView
    private lateinit var mNavigationBarViewModel: NavigationBarViewModel

    /**
     * Source of the grid items; while it is null, setupTabList sets no adapter, so the grid stays
     * empty.
     */
    private var tabConfig: HomeTabState? = null
    private var selectedTab: HomeTab? = null
    /**
     * Badge counts per tab; a missing entry or a null map means no red dot.
     */
    private var tabBadges: Map<HomeTab, Int>? = null
    /**
     * X position in pixels that the arrow centers on; any negative value, like the default -1,
     * leaves the arrow where the layout put it.
     */
    private var arrowAnchorX: Int = -1
    private val arrowWidth: Int =
        WMApplication.getInstance().resources.getDimensionPixelOffset(R.dimen.sidebar_tab_arrow_width)

    /**
     * Used instead of getFragmentManager() when set, to remove this popup.
     */
    private var fragmentManager: FragmentManager? = null
    /**
     * True only between onResume and onDestroyView; an animated close runs only while it holds,
     * otherwise the popup is removed at once.
     */
    private var resumed = false
    /**
     * Set on the first dismissWithTab and never cleared, so later taps, back presses or restores
     * cannot remove the fragment or notify the listener again.
     */
    private var dismissing = false
    private var highlightCalendar = false

    override fun getLayoutId(): Int = R.layout.fragment_home_more_popup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mNavigationBarViewModel = NavigationBarViewModel.obtain(requireActivity())
        // The owner is null once the view is destroyed, so an inset observer is attached only for
        // a live view and ends with it.
        viewLifecycleOwnerLiveData.observe(this) { owner: LifecycleOwner? ->
            owner?.let { observeBottomInset(it) }
        }
    }

    override fun initViews() {
        rootLayout = findViewByIdNoNull(R.id.root_layout) as ViewGroup
        contentContainer = findViewByIdNoNull(R.id.content_container)
        rvMoreItems = findViewByIdNoNull(R.id.rv_more_items) as RecyclerView
        bottomArrow = findViewByIdNoNull(R.id.bottom_arrow) as ImageView
        clipContentView = findViewByIdNoNull(R.id.clip_content_view) as ClipContentView
        ivMoreMenu = findViewByIdNoNull(R.id.iv_more_menu) as ImageView
        // These steps use the views found above, so they must run after the lookups.
        updateArrowPosition()
        setupTabList()
        setupClickListeners()
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        resumed = false
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // A non-null state means the popup is being recreated, for example after a configuration
        // change; it is then closed at once with no tab instead of being shown again.
        if (savedInstanceState != null) {
            dismissWithTab(null)
        }
    }

    /**
     * 设置点击事件
     */
    private fun setupClickListeners() {
        // 点击遮罩关闭
        rootLayout.setOnClickListener {
            // Only this tap on the dim area asks for the animated close; item taps and back
            // presses close without animation.
            dismissWithTab(null, true)
        }

        // 点击更多菜单图标
        ivMoreMenu.setOnClickListener {
            moreMenuListener?.onMoreMenuClick(this)
        }
    }

    /**
     * 关闭 Fragment 并返回选中的 Tab
     *
     * @param tab 选中的 Tab，null 表示不切换
     */
    private fun dismissWithTab(tab: HomeTab?, animate: Boolean = false) {
        if (dismissing) return
        dismissing = true
        // An animated request on a paused or view-less fragment falls back to immediate removal.
        if (resumed && animate) {
            startClipAnimation(tab)
        } else {
            removeFragment(tab)
        }
    }

    /**
     * 自上而下收起内容区域，结束后移除 Fragment
     */
    private fun startClipAnimation(tab: HomeTab?) {
        clipContentView.stopAnimation()
        // One rectangle is reused for every frame; only its top edge moves from 0 down to the full
        // height, so the content disappears from the top.
        val clipRect = Rect(0, 0, clipContentView.width, clipContentView.height)
        val animator = ValueAnimator.ofInt(0, clipContentView.height)
        animator.duration = clipContentView.duration.toLong()
        animator.interpolator = AccelerateInterpolator()
        animator.addUpdateListener {
            val top = it.animatedValue as Int
            clipRect.top = top
            clipContentView.clipBounds = clipRect
            // Alpha falls linearly with the clipped amount: with a height of 400 and top at 100,
            // alpha is 1 - 100/400 = 0.75, reaching 0 at the end.
            rootLayout.alpha = 1.0f - top * 1.0f / clipContentView.height
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // The fragment is removed and the listener told only once the clip has finished or
                // been cancelled.
                removeFragment(tab)
            }

            override fun onAnimationCancel(animation: Animator) {
                removeFragment(tab)
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animator.start()
    }

    private fun removeFragment(tab: HomeTab?, animate: Boolean = false) {
        (fragmentManager ?: getFragmentManager())?.let { fm ->
            val transition = fm.beginTransaction()
            // Callers in this class use the default false, so removal slides only when that
            // argument is passed.
            if (animate) {
                transition.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
            }
            // commit() schedules the removal; the listener below is called straight away, before
            // the transaction runs, and also when no manager was found.
            transition.remove(this)
                .commit()
        }
        // 通知监听器
        tabSelectListener?.onTabSelected(tab)
    }

    /**
     * 关闭 Fragment
     */
    override fun handleBackPressed(): Boolean {
        // Back closes without animation and returns true so the press is consumed here.
        dismissWithTab(null)
        return true
    }

    // ==================== Arrow ====================
    private fun updateArrowPosition() {
        if (arrowAnchorX < 0) return
        // 获取 LayoutParams 并更新 leftMargin
        val layoutParams = bottomArrow.layoutParams as ViewGroup.MarginLayoutParams
        // Centers the arrow on the anchor: an anchor at 300 px with a 24 px wide arrow gives a
        // left margin of 288.
        layoutParams.leftMargin = arrowAnchorX - arrowWidth / 2
        bottomArrow.layoutParams = layoutParams
    }

    private fun setupTabList() {
        val config = tabConfig ?: return
        // Four columns, so a fifth more-tab wraps onto a second row.
        rvMoreItems.layoutManager = GridLayoutManager(context, 4)
        // An item click closes the popup immediately and hands the clicked tab to
        // tabSelectListener.
        rvMoreItems.adapter = TabItemAdapter(config.moreTabs, selectedTab, tabBadges, highlightCalendar) { item ->
            dismissWithTab(item)
        }
    }

    private fun observeBottomInset(owner: LifecycleOwner) {
        mNavigationBarViewModel.getBottomInsetLiveData().observe(owner) { bottomHeight ->
            val params = rootLayout.layoutParams as ViewGroup.MarginLayoutParams
            val arrowHeight = resources.getDimensionPixelOffset(R.dimen.arrow_height)
            // Keeps the root above both the arrow and the system bar: an arrow height of 12 with a
            // 48 px inset gives a bottom margin of 60.
            params.bottomMargin = arrowHeight + bottomHeight
            rootLayout.layoutParams = params
        }
    }



    /**
     * Tab 列表适配器
     */
    private class TabItemAdapter(
        private val tabItems: List<HomeTab>,
        private val selectedTab: HomeTab?,
        private val badges: Map<HomeTab, Int>?,
        private val highlightCalendar: Boolean,
        private val itemClickListener: (HomeTab) -> Unit
    ) : RecyclerView.Adapter<TabItemAdapter.ViewHolder>() {

        /**
         * Applied to the calendar icon only when highlightCalendar is set and calendar is not the
         * selected tab.
         */
        private var unselectedTint: ColorStateList =
            ColorStateList.valueOf(Color.parseColor("#C2C2C2"))

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            // requireViewById throws if item_more_tab lacks any of these ids.
            val icon: ImageView = itemView.requireViewById(R.id.iv_icon)
            val title: TextView = itemView.requireViewById(R.id.tv_title)
            val redDot: TextView = itemView.requireViewById(R.id.tv_red_dot)

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_more_tab, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = tabItems[position]
            val badgeCount = badges?.get(item) ?: 0

            holder.icon.setImageResource(getIconRes(item))
            holder.title.text = getLabel(item)
            val isSelected = item == selectedTab
            holder.icon.isSelected = isSelected
            // Every other case sets the tint to null, so a recycled holder does not keep the
            // calendar tint.
            if (item == HomeTab.CALENDAR && highlightCalendar && !isSelected) {
                holder.icon.imageTintList = unselectedTint
            } else {
                holder.icon.imageTintList = null
            }

            // Only the icon is clickable, not the title or the rest of the cell.
            holder.icon.setOnClickListener {
                itemClickListener(item)
            }

            // 更新角标
            if (badgeCount > 0) {
                holder.redDot.visibility = View.VISIBLE
                // Counts 1 to 98 show as the number; 99 and above show "99+", so 99 itself already
                // appears as "99+".
                val displayCount = if (badgeCount < 99) badgeCount.toString() else "99+"
                holder.redDot.text = displayCount
            } else {
                holder.redDot.visibility = View.GONE
            }
        }

        override fun getItemCount(): Int = tabItems.size

        @DrawableRes
        private fun getIconRes(tab: HomeTab): Int {
            // Tabs without a case get resource 0, so their icon shows no image.
            return when (tab) {
                HomeTab.PLAN -> R.drawable.ic_home_backlog
                HomeTab.CALENDAR -> HomeTabDisplay.getCalendarIconRes()
                HomeTab.SCHEDULE -> R.drawable.ic_home_schedule
                HomeTab.REMINDER -> R.drawable.ic_global_plan
                HomeTab.SUBSCRIBE -> R.drawable.ic_home_subscribe
                else -> 0
            }
        }

        /**
         * Labels are fixed strings rather than resources; unlisted tabs get the fallback text.
         */
        private fun getLabel(tab: HomeTab): String = when (tab) {
            HomeTab.PLAN -> "待办"
            HomeTab.CALENDAR -> "日历"
            HomeTab.SCHEDULE -> "日程"
            HomeTab.REMINDER -> "提醒日"
            HomeTab.SUBSCRIBE -> "订阅"
            else -> "未知"
        }
    }
}
