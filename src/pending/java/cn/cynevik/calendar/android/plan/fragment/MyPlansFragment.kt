/*
 * Shows the plans of one category as tabbed pages and runs the title bar that drives them.
 * newInstance packs the category id, title, editable flag and icon type into arguments, which
 * onActivityCreated reads back before it wires up the title bar, tabs and pager. Bar buttons and
 * the more-menu pass their actions to whichever SingleTypePlanFragment page is current, found
 * through FragmentPagerUtils. They also switch the bar between its normal look and a selection
 * look, which shows the operate strip and hides the tabs. themeColor follows theme changes and
 * tints the popup, and event handlers close or retitle the screen when the category changes.
 */
package cn.cynevik.calendar.android.plan.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.plan.activity.DailyPlanActivity
import cn.cynevik.calendar.android.plan.activity.PlanAddActivity
import cn.cynevik.calendar.android.plan.activity.PlanEditCategoryActivity
import cn.cynevik.calendar.android.plan.adapter.PlanTypePagerAdapter
import cn.cynevik.calendar.android.plan.component.PopupMenu
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import pager.FragmentPagerUtils
import cn.cynevik.calendar.android.util.EventBusUtils
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.util.ViewUtils
import cn.cynevik.calendar.android.util.TimeUtils
import org.greenrobot.eventbus.ThreadMode
import rf.m
import cn.cynevik.calendar.android.plan.entity.CategoryType
import cn.cynevik.calendar.android.plan.entity.PlanCategory
import cn.cynevik.calendar.android.plan.event.PlanCategoryDeleteEvent
import cn.cynevik.calendar.android.plan.event.PlanCategoryUpdateEvent
import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles

class MyPlansFragment : BaseFragment(), TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {

    companion object {
        /**
         * The argument keys written here must match the ones read back in onActivityCreated; a key
         * spelled differently there silently falls back to its default.
         */
        fun newInstance(categoryId: Long, cateTitle: String, editable: Boolean, iconType: Int): MyPlansFragment {
            return MyPlansFragment().apply {
                arguments = Bundle().apply {
                    putLong("cate_id", categoryId)
                    putString("cate_title", cateTitle)
                    putBoolean("cate_editable", editable)
                    putInt("cate_icon_type", iconType)
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_my_plans

    /**
     * Each bar view is looked up once, on first access, from the fragment's root view, so none may
     * be touched before the view exists; the first access is in updateTitleBar during
     * onActivityCreated.
     */
    private val backButton: ImageButton by lazy {
        view!!.findViewById(R.id.btn_back)
    }
    private val rightTextView: TextView by lazy {
        view!!.findViewById(R.id.tv_right)
    }
    private val leftTextView: TextView by lazy {
        view!!.findViewById(R.id.tv_left)
    }
    private val rightImageView: ImageView by lazy {
        view!!.findViewById(R.id.module_btn_right)
    }

    private val sortButton: TextView by lazy {
        view!!.findViewById(R.id.btn_sort)
    }

    private val copyButton: TextView by lazy {
        view!!.findViewById(R.id.btn_copy)
    }

    private val deleteButton: TextView by lazy {
        view!!.findViewById(R.id.btn_delete)
    }

    private val selectAllButton: TextView by lazy {
        view!!.findViewById(R.id.btn_select_all)
    }

    private val operateView: View by lazy {
        view!!.findViewById(R.id.in_operate)
    }

    private val tabLayout: TabLayout by lazy {
        view!!.findViewById(R.id.tabs)
    }

    private val viewPager: ViewPager by lazy {
        view!!.findViewById(R.id.view_pager)
    }

    private var categoryId = 0L

    private var categoryEditable = false

    /**
     * Overwritten in onActivityCreated, where Bundle.getInt yields 0 for an absent key, so this
     * initial value is only visible before that call.
     */
    private var categoryIconType = -110

    /**
     * Background colour for the more-menu popup; onThemeChanged replaces it with the theme's
     * primary colour, or this same resource colour when no theme is given.
     */
    private var themeColor: Int = ResourceUtils.getColor(R.color.nb_date_picker_list_etoday_color)


    /**
     * Sets the normal look and binds every bar and operate-strip click; it reads categoryId, so it
     * must run after the arguments are loaded.
     */
    private fun updateTitleBar() {
        ViewUtils.show(backButton)
        ViewUtils.hide(leftTextView)

        // The default category gets the text button on the right, while every other category gets
        // the more icon that opens the popup.
        if (categoryId != CategoryType.defaultCategoryId) {
            rightImageView.setImageResource(R.mipmap.ic_more_dark)
            ViewUtils.show(rightImageView)
            ViewUtils.hide(rightTextView)
        } else {
            ViewUtils.show(rightTextView)
            ViewUtils.hide(rightImageView)
        }
        rightTextView.text = ResourceUtils.getString(R.string.edit)
        leftTextView.text = ResourceUtils.getString(R.string.finish)
        rightTextView.setOnClickListener { v -> onSelectToggleClick(v) }
        rightImageView.setOnClickListener { v -> onMoreClick(v) }
        leftTextView.setOnClickListener { v -> onEditClick(v) }
        sortButton.setOnClickListener { v -> onSortClick(v) }
        copyButton.setOnClickListener { v -> onCopyClick(v) }
        deleteButton.setOnClickListener { v -> onDeleteClick(v) }
        selectAllButton.setOnClickListener { v -> onSelectAllClick(v) }
    }

    /**
     * This and the next three handlers act only on the current page; when there is no page, or it
     * is not a SingleTypePlanFragment, the click does nothing.
     */
    private fun onSortClick(view: View) {
        FragmentPagerUtils.currentFragment(viewPager)?.run {
            (this as? SingleTypePlanFragment)?.applyFilterOne()
        }
    }

    private fun onCopyClick(view: View) {
        FragmentPagerUtils.currentFragment(viewPager)?.run {
            (this as? SingleTypePlanFragment)?.applyFilterTwo()
        }
    }

    private fun onDeleteClick(view: View) {
        FragmentPagerUtils.currentFragment(viewPager)?.run {
            (this as? SingleTypePlanFragment)?.delete()
        }
    }

    private fun onSelectAllClick(view: View) {
        FragmentPagerUtils.currentFragment(viewPager)?.run {
            (this as? SingleTypePlanFragment)?.applyFilterAll()
        }
    }

    private fun onSelectToggleClick(view: View) {
        // The mode is read from the label text, so any code that changes this text also changes
        // which branch runs on the next tap.
        if (rightTextView.text == ResourceUtils.getString(R.string.edit)) {
            rightTextView.text = ResourceUtils.getString(R.string.cancel_select)
            ViewUtils.hide(backButton)
            ViewUtils.show(leftTextView)
            ViewUtils.show(operateView)
            ViewUtils.hide(tabLayout)
        } else {
            selectMode = false
            // Leaving selection restores the right side to match updateTitleBar: the more icon for
            // non-default categories, the edit label for the default one.
            if (categoryId != CategoryType.defaultCategoryId) {
                ViewUtils.hide(rightTextView)
                ViewUtils.show(rightImageView)
            } else {
                rightTextView.text = ResourceUtils.getString(R.string.edit)
            }
            ViewUtils.show(backButton)
            ViewUtils.hide(leftTextView)
            ViewUtils.hide(operateView)
            ViewUtils.show(tabLayout)
        }

        // Runs in both branches, so the current page gets exitEditMode on entering selection as
        // well as on leaving it.
        FragmentPagerUtils.currentFragment(viewPager)?.run {
            (this as? SingleTypePlanFragment)?.exitEditMode()
        }
    }

    private var selectMode = false

    private fun onMoreClick(view: View) {
        val popupMenu = PopupMenu(requireActivity())
        popupMenu.setBackgroundColor(themeColor)
        // The all-categories id uses its own action array; every other id starts from the full
        // category array and drops entries from it.
        val items = if (categoryId != CategoryType.allCategoryId) {
            val items = ResourceUtils.getStringArray(R.array.plan_category_more_actions).toMutableList()
            when (categoryId) {
                CategoryType.defaultCategoryId -> {
                    items.remove(ResourceUtils.getStringArray(R.array.plan_category_more_actions)[0])
                }
                CategoryType.allCategoryId -> {
                    items.remove(ResourceUtils.getStringArray(R.array.plan_category_more_actions)[0])
                }
            }
            // Index 3 is the edit-category entry handled by case 3 below, so non-editable
            // categories never reach that case.
            if (!categoryEditable) {
                items.remove(ResourceUtils.getStringArray(R.array.plan_category_more_actions)[3])
            }

            items
        } else {
            ResourceUtils.getStringArray(R.array.plan_all_category_more_actions).toMutableList()
        }
        popupMenu.setItems(items)
        popupMenu.setOnItemSelected { position: Int, value: String ->
            when (if (categoryId == CategoryType.defaultCategoryId) position + 1 else position) {
                // Prefills a new plan with this category's id, icon type and current title; the
                // all-categories view skips it.
                0 -> {
                    if (categoryId != CategoryType.allCategoryId) {
                        val category = PlanCategory().apply {
                            this.categoryId = this@MyPlansFragment.categoryId
                            iconType = categoryIconType
                            title = titleBarTitleTv?.text.toString()
                            createTime = TimeUtils.now()
                        }
                        PlanAddActivity.Launcher.start(requireActivity(), category)
                    }
                }
                1 -> {
                    if (categoryId != CategoryType.allCategoryId) {
                        val cacheType = EventBusUtils.describe(this)
                        DailyPlanActivity.Launcher.start(requireActivity(), categoryId, cacheType)
                    }
                }
                2 -> {
                    // The selection look set here also hides the more icon and shows the text
                    // button, so the user can cancel from the text button.
                    if (!selectMode) {
                        rightTextView.text = ResourceUtils.getString(R.string.cancel_select)

                        ViewUtils.show(rightTextView)
                        ViewUtils.hide(backButton)
                        ViewUtils.show(leftTextView)
                        ViewUtils.hide(rightImageView)
                        ViewUtils.show(operateView)
                        ViewUtils.hide(tabLayout)
                    } else {
                        ViewUtils.hide(rightTextView)
                        ViewUtils.show(backButton)
                        ViewUtils.hide(leftTextView)
                        ViewUtils.show(rightImageView)
                        ViewUtils.hide(operateView)
                        ViewUtils.show(tabLayout)
                    }
                    // The flag flips after the view change, so the next choice of this entry takes
                    // the other branch.
                    selectMode = !selectMode
                    FragmentPagerUtils.currentFragment(viewPager)?.run {
                        (this as? SingleTypePlanFragment)?.exitEditMode()
                    }
                }
                3 -> {
                    PlanEditCategoryActivity.Launcher.start(requireActivity(), categoryId)
                }
            }
        }
        // Pulls the popup 75dp to the left and 4dp down from the more icon, converted to pixels.
        popupMenu.showAsDropDown(rightImageView, -ResourceUtils.dp2px(75).toInt(), ResourceUtils.dp2px(4).toInt(), Gravity.START or Gravity.END)
    }

    /**
     * Bound to the left text button, which shows the finish label during selection; it asks the
     * current page to refresh its list.
     */
    private fun onEditClick(view: View) {
        FragmentPagerUtils.currentFragment(viewPager)?.run {
            (this as? SingleTypePlanFragment)?.refreshList()
        }
    }

    /**
     * Uses the title captured when the activity was created, not the title as updated later by
     * onPlanCategoryUpdate.
     */
    private fun onFabClick(s: String) {
        val category = PlanCategory().apply {
            this.categoryId = this@MyPlansFragment.categoryId
            this.iconType = categoryIconType
            this.title = s
            createTime = TimeUtils.now()
        }
        PlanAddActivity.Launcher.start(requireActivity(), category)
    }

    /**
     * Restores the normal bar without changing selectMode or the visibility of the more icon.
     */
    fun resetTitleBar() {
        rightTextView.text = ResourceUtils.getString(R.string.edit)
        ViewUtils.show(backButton)
        ViewUtils.hide(leftTextView)
        ViewUtils.hide(operateView)
        ViewUtils.show(tabLayout)
    }

    override fun onThemeChanged(themeStyles: ThemeStyles?, transitionThemeName: String?): Boolean {
        themeColor = themeStyles?.primaryColor ?: ResourceUtils.getColor(R.color.nb_date_picker_list_etoday_color)
        return super.onThemeChanged(themeStyles, transitionThemeName)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ResourceUtils.register(this)
        // The arguments are read before updateTitleBar and the pager adapter, because both depend
        // on categoryId.
        categoryId = arguments?.getLong("cate_id") ?: 0L
        categoryIconType = arguments?.getInt("cate_icon_type") ?: 0
        categoryEditable = arguments?.getBoolean("cate_editable") ?: false
        val cateTitle = arguments?.getString("cate_title") ?: ResourceUtils.getString(R.string.plan_my_title)
        setTitle(cateTitle)
        updateTitleBar()
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.addOnTabSelectedListener(this)
        // Keeps up to five pages on each side of the current one alive, so swiping back does not
        // rebuild them.
        viewPager.offscreenPageLimit = 5
        // The adapter gets the category id, so every page lists plans of this category.
        val pagerAdapter = PlanTypePagerAdapter(requireFragmentManager(), categoryId)
        viewPager.adapter = pagerAdapter
        // Swiping to another page drops the selection look, so the operate strip never acts on a
        // page that did not enter selection.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                rightTextView.text = ResourceUtils.getString(R.string.edit)
                ViewUtils.show(backButton)
                ViewUtils.hide(leftTextView)
                ViewUtils.hide(operateView)
                ViewUtils.show(tabLayout)
            }
        })

        view?.let { root ->
            val fab: FloatingActionButton = root.findViewById(R.id.fab)
            // The button stays hidden, but its click is still bound and would start a new plan if
            // another part of the code showed it.
            ViewUtils.hide(fab)
            fab.setOnClickListener { v -> onFabClick(cateTitle) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the ResourceUtils.register call made in onActivityCreated.
        ResourceUtils.unregister(this)
    }

    /**
     * The tab callbacks are left empty; page switches are handled by the pager listener instead.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @m(threadMode = ThreadMode.MAIN)
    fun onPlanCategoryDelete(event: PlanCategoryDeleteEvent) {
        // When the category shown here no longer exists, the hosting activity closes.
        if (event.categoryId == categoryId) activity?.finish()
    }

    @m(threadMode = ThreadMode.MAIN)
    fun onPlanCategoryUpdate(event: PlanCategoryUpdateEvent) {
        // Takes the title from any update event without comparing the event's category to
        // categoryId.
        setTitle(event.category.title)
    }

}
