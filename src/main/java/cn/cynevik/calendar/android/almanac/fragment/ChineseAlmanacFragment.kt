/*
 * Shows a daily almanac page whose dates, zodiac images, hour list and text fields all come from
 * LiveData on ChineseAlmanacViewModel, while the fragment only passes day steps, date-picker
 * choices and incoming events back to that view model. Header views are bound in onViewCreated,
 * but the detail section sits in a ViewStub that is inflated on first expansion, and its views may
 * be bound and observed only after that, which moreContainerView and viewsBound track for each
 * view. Two express ad slots start on the configured primary platform and switch to the secondary
 * platform from their load callbacks. EventBus registration follows the view lifecycle:
 * secondary-entry events show or hide a back icon and can jump to a date, and time ticks refresh
 * the highlighted hour entry. Back presses are consumed while that icon is showing.
 */
package cn.cynevik.calendar.android.almanac.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider

import adplatform.AdPlatform

import cn.cynevik.assistant.android.main.viewmodel.NavigationBarViewModel
import cn.cynevik.assistant.android.widget.RoundCornerImageView
import cn.cynevik.assistant.android.widget.TabPageContainer
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.ad.express.ExpressAdLoader
import cn.cynevik.calendar.android.ad.view.AdContainer
import cn.cynevik.calendar.android.ad.view.ReviewAd
import cn.cynevik.calendar.android.almanac.viewmodel.ChineseAlmanacViewModel
import cn.cynevik.calendar.android.base.BaseFragment

import adconfig.AdManager

import cn.cynevik.calendar.android.event.SecondaryEntryEvent
import cn.cynevik.calendar.android.event.SecondaryEntryLauncher
import cn.cynevik.calendar.android.event.SecondaryExitEvent

import cn.cynevik.calendar.android.event.TimeTickEvent

import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.util.EventBusUtils

import cn.cynevik.calendar.android.core.ServiceLocator

import cn.cynevik.assistant.android.main.tab.HomeTabId

import cn.cynevik.calendar.android.util.TimeUtils

import org.greenrobot.eventbus.Subscribe

import cn.cynevik.calendar.android.more.settings.AppSettings

import com.bigkoo.pickerview.TimePickerView

import java.util.Calendar
import java.util.Date

import org.greenrobot.eventbus.ThreadMode

/**
 * 黄历页面
 */
class ChineseAlmanacFragment : BaseFragment(), TabPageContainer.Selectable {
    /**
     * Created with ViewModelProvider(this) in onCreate, so it belongs to the fragment rather than
     * to one view and its state outlives view re-creation.
     */
    private lateinit var mViewModel: ChineseAlmanacViewModel
    private lateinit var mNavigationBarViewModel: NavigationBarViewModel

    private lateinit var ivBack: ImageView
    private lateinit var scrollView: View
    /**
     * True while the page was opened through a secondary entry. It makes handleBackPressed consume
     * back presses, and handleBackIcon clears it first so its delayed exit runs once.
     */
    private var showBackIcon: Boolean = false

    private lateinit var ibBackToday: ImageButton
    private lateinit var tvYearMonthDay: TextView
    private lateinit var ibPreviousDay: ImageButton
    private lateinit var tvLunarDate: TextView
    private lateinit var ibNextDay: ImageButton
    private lateinit var tvChineseZodiacDate: TextView
    private lateinit var tvDayAuspicious: TextView
    private lateinit var tvDayInauspicious: TextView
    private lateinit var adHuangLiCard: AdContainer
    /**
     * Holds the most recently created loader for adHuangLiCard. loadHuangLiCardAd replaces it when
     * switching platforms.
     */
    private var huangLiCardLoader: ExpressAdLoader? = null
    private lateinit var ivAnimalBackground: RoundCornerImageView
    private lateinit var ivAnimalForeground: ImageView
    private lateinit var tvShowMore: TextView

    private lateinit var moreContainer: ViewStub
    /**
     * Null until the stub is inflated for the current view, and reset in onDestroyView.
     * showMoreContent uses it to tell the first expansion (inflate and bind) from later ones (just
     * show).
     */
    private var moreContainerView: View? = null

    private lateinit var adHuangLiBottom: AdContainer
    private var huangLiBottomLoader: ExpressAdLoader? = null

    private lateinit var tvHuangDiEra: TextView
    private lateinit var tvYearChineseZodiac: TextView
    private lateinit var tvMonthChineseZodiac: TextView
    private lateinit var tvDayChineseZodiac: TextView

    private lateinit var reviewAd: ReviewAd

    private lateinit var tvTimeLuck1: TextView
    private lateinit var tvTimeLuck2: TextView
    private lateinit var tvTimeLuck3: TextView
    private lateinit var tvTimeLuck4: TextView
    private lateinit var tvTimeLuck5: TextView
    private lateinit var tvTimeLuck6: TextView
    private lateinit var tvTimeLuck7: TextView
    private lateinit var tvTimeLuck8: TextView
    private lateinit var tvTimeLuck9: TextView
    private lateinit var tvTimeLuck10: TextView
    private lateinit var tvTimeLuck11: TextView
    private lateinit var tvTimeLuck12: TextView

    private lateinit var tvGuiShen: TextView
    private lateinit var tvXiShen: TextView
    private lateinit var tvDayTai: TextView
    private lateinit var tvFuShen: TextView

    private lateinit var tvTaiSui: TextView
    private lateinit var tvCaiShen: TextView
    private lateinit var tvTianShen: TextView
    private lateinit var tvChongSha: TextView

    private lateinit var tvXingXiu: TextView
    private lateinit var tvXiongSha: TextView
    private lateinit var tvZhiXing: TextView
    private lateinit var tvJiShen: TextView

    private lateinit var tvPengZu: TextView
    private lateinit var tvClose: TextView

    /**
     * Starts as a placeholder until bindViews copies the layout's own colour from tvTimeLuck1.
     * Every entry other than the highlighted one is reset to this colour.
     */
    private var colorNormal: Int = Color.parseColor("#4A4A4A")
    /**
     * Colour for the highlighted entry when its text starts with 吉. Any other highlighted entry
     * gets colorInauspicious.
     */
    private var colorAuspicious: Int = Color.parseColor("#1E82D2")
    private var colorInauspicious: Int = Color.parseColor("#FF5959")

    /**
     * Set once the detail-section views are bound. bindTimeLuckList checks it because ticks and
     * list updates can arrive before the stub is inflated, when the lateinit text views would
     * throw UninitializedPropertyAccessException.
     */
    private var viewsBound = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_chinese_almanac
    }

    /**
     * Binds the views that exist only after the stub has been inflated. It must run before
     * observeViewModel, whose observers write to these lateinit fields.
     */
    private fun bindViews() {
        tvHuangDiEra = findViewByIdNoNull(R.id.tv_huang_di_era)
        tvYearChineseZodiac = findViewByIdNoNull(R.id.tv_year_chinese_zodiac)
        tvMonthChineseZodiac = findViewByIdNoNull(R.id.tv_month_chinese_zodiac)
        tvDayChineseZodiac = findViewByIdNoNull(R.id.tv_day_chinese_zodiac)

        tvTimeLuck1 = findViewByIdNoNull(R.id.tv_time_luck_1)
        tvTimeLuck2 = findViewByIdNoNull(R.id.tv_time_luck_2)
        tvTimeLuck3 = findViewByIdNoNull(R.id.tv_time_luck_3)
        tvTimeLuck4 = findViewByIdNoNull(R.id.tv_time_luck_4)
        tvTimeLuck5 = findViewByIdNoNull(R.id.tv_time_luck_5)
        tvTimeLuck6 = findViewByIdNoNull(R.id.tv_time_luck_6)
        tvTimeLuck7 = findViewByIdNoNull(R.id.tv_time_luck_7)
        tvTimeLuck8 = findViewByIdNoNull(R.id.tv_time_luck_8)
        tvTimeLuck9 = findViewByIdNoNull(R.id.tv_time_luck_9)
        tvTimeLuck10 = findViewByIdNoNull(R.id.tv_time_luck_10)
        tvTimeLuck11 = findViewByIdNoNull(R.id.tv_time_luck_11)
        tvTimeLuck12 = findViewByIdNoNull(R.id.tv_time_luck_12)

        tvGuiShen = findViewByIdNoNull(R.id.tv_gui_shen)
        tvXiShen = findViewByIdNoNull(R.id.tv_xi_shen)
        tvDayTai = findViewByIdNoNull(R.id.tv_day_tai)
        tvFuShen = findViewByIdNoNull(R.id.tv_fu_shen)

        tvTaiSui = findViewByIdNoNull(R.id.tv_tai_sui)
        tvCaiShen = findViewByIdNoNull(R.id.tv_cai_shen)
        tvTianShen = findViewByIdNoNull(R.id.tv_tian_shen)
        tvChongSha = findViewByIdNoNull(R.id.tv_chong_sha)

        tvXingXiu = findViewByIdNoNull(R.id.tv_xing_xiu)
        tvXiongSha = findViewByIdNoNull(R.id.tv_xiong_sha)
        tvZhiXing = findViewByIdNoNull(R.id.tv_zhi_xing)
        tvJiShen = findViewByIdNoNull(R.id.tv_ji_shen)

        tvPengZu = findViewByIdNoNull(R.id.tv_peng_zu)
        tvClose = findViewByIdNoNull(R.id.tv_close)

        // Read right after inflation, before any highlight has been applied, so it captures the
        // colour set in the layout rather than a highlight colour.
        colorNormal = tvTimeLuck1.currentTextColor

        viewsBound = true
    }

    /**
     * Binds the header views, which are always in the layout. Ads and listeners are set up only
     * after every header view is assigned.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivBack = findViewByIdNoNull(R.id.iv_back)
        scrollView = findViewByIdNoNull(R.id.scroll_view)
        ibBackToday = findViewByIdNoNull(R.id.ib_back_today)
        tvYearMonthDay = findViewByIdNoNull(R.id.tv_year_month_day)
        ibPreviousDay = findViewByIdNoNull(R.id.ib_previous_day)
        tvLunarDate = findViewByIdNoNull(R.id.tv_lunar_date)
        ibNextDay = findViewByIdNoNull(R.id.ib_next_day)
        tvChineseZodiacDate = findViewByIdNoNull(R.id.tv_chinese_zodiac_date)
        tvDayAuspicious = findViewByIdNoNull(R.id.tv_day_auspicious)
        tvDayInauspicious = findViewByIdNoNull(R.id.tv_day_inauspicious)
        adHuangLiCard = findViewByIdNoNull(R.id.ad_huang_li_card)
        ivAnimalBackground = findViewByIdNoNull(R.id.iv_animal_background)
        ivAnimalForeground = findViewByIdNoNull(R.id.iv_animal_foreground)
        tvShowMore = findViewByIdNoNull(R.id.tv_show_more)
        moreContainer = findViewByIdNoNull(R.id.more_container)
        adHuangLiBottom = findViewByIdNoNull(R.id.ad_huang_li_bottom)
        reviewAd = findViewByIdNoNull(R.id.review_ad)

        // Must follow the bindings above because it may expand the detail section at once, which
        // touches tvShowMore and the stub.
        initAds()

        hideReviewAdForVip()

        bindClickListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The detail section belongs to the destroyed view; a re-created view inflates its own stub.
        moreContainerView = null
        // Stops bindTimeLuckList from writing to the old view's text views until the new view's
        // stub is inflated and bound again.
        viewsBound = false
    }

    /**
     * Creates one loader per ad slot on the primary platform and attaches each to its container.
     * Each loader's callback switches that slot to the secondary platform.
     */
    private fun initAds() {
        val settings = AppSettings(requireContext())
        // The same flag expands the detail section right away and is passed to every loader,
        // including the secondary-platform ones, as its show flag.
        val hasMore = TimeUtils.shouldShowMore() || settings.isShowMoreAlmanac()
        if (hasMore) {
            showMoreContent()
        }
        val adConfig = AdManager.getInstance().config
        val mainPlat = adConfig.primary
        val secondary = adConfig.secondary
        val loader = ExpressAdLoader.create(mainPlat, ExpressAdLoader.AdPosition.HUANG_LI_CARD, requireActivity(), hasMore)
        // Falls back to the secondary platform
        loader.setLoadCallback {
            // The callback can fire after the fragment has left its activity. Returning early
            // keeps requireActivity in the fallback from throwing IllegalStateException.
            if (isDetached || !isAdded) return@setLoadCallback
            loadHuangLiCardAd(secondary, hasMore)
        }
        huangLiCardLoader = loader
        val bottomLoader = ExpressAdLoader.create(mainPlat, ExpressAdLoader.AdPosition.HUANG_LI_BOTTOM, requireActivity(), hasMore)
        bottomLoader.setLoadCallback {
            if (isDetached || !isAdded) return@setLoadCallback
            loadHuangLiBottomAd(secondary, hasMore)
        }
        huangLiBottomLoader = bottomLoader
        // Attached only after both callbacks are set, so each container gets a loader that is
        // already wired for the switch.
        huangLiCardLoader!!.attachContainer(adHuangLiCard)
        huangLiBottomLoader!!.attachContainer(adHuangLiBottom)
    }

    /**
     * Builds a loader for the given platform, makes it the current one, attaches it to the same
     * card container, and then asks the container to load. The new loader gets no load callback,
     * so this slot does not switch platforms again.
     */
    private fun loadHuangLiCardAd(platform: AdPlatform, showAd: Boolean) {
        val loader = ExpressAdLoader.create(platform, ExpressAdLoader.AdPosition.HUANG_LI_CARD, requireActivity(), showAd)
        huangLiCardLoader = loader
        huangLiCardLoader!!.attachContainer(adHuangLiCard)
        adHuangLiCard.loadAd()
    }

    /**
     * Same steps as loadHuangLiCardAd, applied to the bottom slot and its container.
     */
    private fun loadHuangLiBottomAd(platform: AdPlatform, showAd: Boolean) {
        val loader = ExpressAdLoader.create(platform, ExpressAdLoader.AdPosition.HUANG_LI_BOTTOM, requireActivity(), showAd)
        huangLiBottomLoader = loader
        huangLiBottomLoader!!.attachContainer(adHuangLiBottom)
        adHuangLiBottom.loadAd()
    }

    /**
     * Only hides the review ad. For non-VIP users the visibility set in the layout is left
     * unchanged.
     */
    private fun hideReviewAdForVip() {
        val adManager = ServiceLocator.get(AdManager::class.java)
        if (adManager.isVip()) {
            reviewAd.visibility = View.GONE
        }
    }

    /**
     * Connects every detail-section LiveData to its text view. The caller must have run bindViews,
     * and the owner should be the current view's lifecycle owner so the observers end with that
     * view.
     */
    private fun observeViewModel(owner: LifecycleOwner) {
        mViewModel.emperorYear.observe(owner) { text ->
            tvHuangDiEra.text = text
        }
        mViewModel.yearGanZhi.observe(owner) { text ->
            tvYearChineseZodiac.text = text
        }
        mViewModel.monthGanZhi.observe(owner) { text ->
            tvMonthChineseZodiac.text = text
        }
        mViewModel.dayGanZhi.observe(owner) { text ->
            tvDayChineseZodiac.text = text
        }
        // The hour list is not set directly. It goes through bindTimeLuckList, which also applies
        // the highlight and skips updates until the views are bound.
        mViewModel.hourGanZhiList.observe(owner) { list ->
            bindTimeLuckList(list)
        }
        mViewModel.nobleDirections.observe(owner) { text ->
            tvGuiShen.text = text
        }
        mViewModel.xiShen.observe(owner) { text ->
            tvXiShen.text = text
        }
        mViewModel.fuShen.observe(owner) { text ->
            tvFuShen.text = text
        }
        mViewModel.caiShen.observe(owner) { text ->
            tvCaiShen.text = text
        }
        mViewModel.dayTai.observe(owner) { text ->
            tvDayTai.text = text
        }
        mViewModel.taiSui.observe(owner) { text ->
            tvTaiSui.text = text
        }
        mViewModel.tianShen.observe(owner) { text ->
            tvTianShen.text = text
        }
        mViewModel.chongSha.observe(owner) { text ->
            tvChongSha.text = text
        }
        mViewModel.xingXiu.observe(owner) { text ->
            tvXingXiu.text = text
        }
        mViewModel.dayXiongSha.observe(owner) { text ->
            tvXiongSha.text = text
        }
        mViewModel.zhiXing.observe(owner) { text ->
            tvZhiXing.text = text
        }
        mViewModel.dayJiShen.observe(owner) { text ->
            tvJiShen.text = text
        }
        mViewModel.pengZu.observe(owner) { text ->
            tvPengZu.text = text
        }
    }

    /**
     * Connects the header views, the navigation-bar inset and the EventBus registration to one
     * view lifecycle owner. It runs for each new view.
     */
    private fun observeNavigationAndLifecycle(owner: LifecycleOwner) {
        // If this lifecycle is already at or past CREATED when the observer is added, the registry
        // replays onCreate at once. That registers the fragment with EventBus, and onDestroy
        // unregisters it when this view goes away.
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                EventBusUtils.register(this@ChineseAlmanacFragment)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                EventBusUtils.unregister(this@ChineseAlmanacFragment)
            }
        })

        // The navigation bar's bottom inset becomes the scroll view's bottom margin, so the
        // content stays clear of the bar.
        mNavigationBarViewModel.getBottomInsetLiveData().observe(owner) { bottomSpace ->
            val layoutParams = scrollView.layoutParams
            // Only margin-capable layout params can carry the inset. With any other params the
            // inset is ignored.
            val p = if (layoutParams is ViewGroup.MarginLayoutParams) layoutParams else null
            p?.apply {
                bottomMargin = bottomSpace
                // Reassigning the params, rather than only mutating them, makes the view request a
                // new layout with the margin.
                scrollView.layoutParams = this
            }
        }

        // The back-to-today button is shown only when the selected date is not today.
        mViewModel.selectedTime.observe(owner) { time ->
            ibBackToday.visibility = if (DateUtils.isToday(time)) View.GONE else View.VISIBLE
        }
        mViewModel.solarDate.observe(owner) { text ->
            tvYearMonthDay.text = text
        }
        mViewModel.lunarDate.observe(owner) { text ->
            tvLunarDate.text = text
        }
        mViewModel.lunarDetail.observe(owner) { text ->
            tvChineseZodiacDate.text = text
        }
        mViewModel.dayYi.observe(owner) { text ->
            tvDayAuspicious.text = text
        }
        mViewModel.dayJi.observe(owner) { text ->
            tvDayInauspicious.text = text
        }
        // The zodiac string chooses both animal images. Unknown values fall back to the rat
        // drawables.
        mViewModel.zodiac.observe(owner) { text ->
            setAnimalImages(text)
        }
    }

    /**
     * The back icon takes the same animated path as a back press. Day stepping and back-to-today
     * only change the view model, and the observers refresh the views.
     */
    private fun bindClickListeners() {
        ivBack.setOnClickListener {
            handleBackIcon(true)
        }
        tvYearMonthDay.setOnClickListener {
            showDatePicker()
        }
        tvShowMore.setOnClickListener {
            showMoreContent()
        }
        ibPreviousDay.setOnClickListener { mViewModel.previousDay() }
        ibNextDay.setOnClickListener { mViewModel.nextDay() }
        ibBackToday.setOnClickListener { mViewModel.setToday() }
    }

    /**
     * Expands the detail section. The first call for a view inflates the stub, binds its views,
     * observes its data and wires the close button, while later calls only make the inflated view
     * visible again.
     */
    private fun showMoreContent() {
        tvShowMore.visibility = View.GONE
        val moreView = moreContainerView
        if (moreView == null) {
            // A ViewStub can be inflated only once, because inflate throws after the stub has left
            // its parent. That is why the inflated view is kept and only re-shown afterwards.
            moreContainerView = moreContainer.inflate()
            bindViews()
            // Uses the view's lifecycle owner, so these observers stop with the view that holds
            // the inflated section.
            observeViewModel(viewLifecycleOwner)
            bindCloseButton()
        } else {
            moreView.visibility = View.VISIBLE
        }
    }

    /**
     * The close button collapses the detail section and brings back the show-more link.
     */
    private fun bindCloseButton() {
        tvClose.setOnClickListener {
            val moreView = moreContainerView
            // The section is hidden, not removed, so its views and observers stay bound and
            // reopening it only flips visibility.
            moreView?.visibility = View.GONE
            tvShowMore.visibility = View.VISIBLE
        }
    }

    /**
     * Opens a date-only picker dialog positioned on the view model's selected time. Confirming
     * sends the chosen date to the view model as epoch milliseconds.
     */
    private fun showDatePicker() {
        TimePickerView
            .Builder(activity) { date: Date?, _, _ ->
                mViewModel.selectDate(date!!.time)
            }
            .setContentSize(12)
            .setDate(Calendar.getInstance().apply { timeInMillis = mViewModel.getSelectedTimeMillis() })
            .isCyclic(false)
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .isCenterLabel(false)
            .setCancelText(getString(R.string.wechat_remind_cancel))
            .setSubmitText(getString(R.string.wechat_remind_retry))
            .setTitleText("选择日期")
            .setCancelColor(0xFFB2B2B2.toInt())
            .setSubmitColor(0xFF4A4A4A.toInt())
            .isDialog(true)
            .build()
            .show()
    }

    /**
     * Selecting this tab triggers nothing extra here.
     */
    override fun onSelected() {
    }

    /**
     * While the back icon is showing, a back press runs the same animated exit as tapping the icon
     * and is reported as handled. Otherwise the base class decides.
     */
    override fun handleBackPressed(): Boolean {
        if (showBackIcon) {
            handleBackIcon(true)
            return true
        }
        return super.handleBackPressed()
    }

    /**
     * Creates the fragment-scoped and activity-level view models once, then rebuilds the
     * view-bound observers for each new view lifecycle owner.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = ViewModelProvider(this)[ChineseAlmanacViewModel::class.java]
        mNavigationBarViewModel = getActivityViewModel(NavigationBarViewModel::class.java)
        // Called with every new view lifecycle owner, so observers tied to a destroyed view are
        // replaced when the view is re-created.
        viewLifecycleOwnerLiveData.observe(this) {
            observeNavigationAndLifecycle(it)
            // Because onDestroyView clears the field, it is non-null here only if the section was
            // already inflated for the current view.
            if (moreContainerView != null) {
                observeViewModel(it)
            }
            it.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onCreate(owner: LifecycleOwner) {
                    EventBusUtils.register(this@ChineseAlmanacFragment)
                }

                override fun onDestroy(owner: LifecycleOwner) {
                    EventBusUtils.unregister(this@ChineseAlmanacFragment)
                }
            })
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeSecondaryEntryModeExitEvent(event: SecondaryExitEvent) {
        // Leaving secondary-entry mode hides the back icon without switching tabs. The hide still
        // waits the same 500 ms as the animated path.
        handleBackIcon(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSecondaryEntryModeEvent(event: SecondaryEntryEvent) {
        // Compares the tab id by reference. Entries for any other tab are ignored.
        if (event.tab === HomeTabId.HUANG_LI) {
            setBackIconVisible(true)
            event.bundle?.apply {
                // A bundle without a "date" key falls back to the current time, so the page opens
                // on today. A null bundle leaves the selected date unchanged.
                val time = getLong("date", System.currentTimeMillis())
                mViewModel.selectDate(time)
            }
        }
    }

    /**
     * Uses EventBus's default thread mode, so it runs on the posting thread. The STARTED check
     * skips refreshing while the fragment is not started, and bindTimeLuckList still returns early
     * if the detail views are unbound.
     */
    @Subscribe
    fun onTimeTickEvent(event: TimeTickEvent) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            // Re-applies the current list so the highlight follows the view model's shichen index
            // as time passes, without waiting for a new list value.
            bindTimeLuckList(mViewModel.hourGanZhiList.value)
        }
    }

    /**
     * Does nothing unless the icon is showing. It clears the flag at once so repeated taps or back
     * presses do nothing more. With animate true, the tab switches to CALENDAR after 200 ms and
     * the icon hides 300 ms later (500 ms in total); with animate false, only the hide runs at 500
     * ms.
     */
    private fun handleBackIcon(animate: Boolean) {
        if (!showBackIcon) return
        showBackIcon = false
        ivBack.postDelayed({
            if (animate) {
                SecondaryEntryLauncher.switchTo(HomeTabId.CALENDAR, false)
            }
            ivBack.postDelayed({
                setBackIconVisible(false)
            }, 300)
        }, 200)
    }

    /**
     * Writes each entry into its text view, stacking the characters one per line, and highlights
     * only the entry at the view model's shichen index. A null list, unbound views or a list whose
     * size differs from twelve leave the views untouched.
     */
    private fun bindTimeLuckList(list: List<String>?) {
        if (!viewsBound) {
            return
        }
        if (list == null) {
            return
        }
        val textViews: Array<TextView> = arrayOf<TextView>(
            tvTimeLuck1,
            tvTimeLuck2,
            tvTimeLuck3,
            tvTimeLuck4,
            tvTimeLuck5,
            tvTimeLuck6,
            tvTimeLuck7,
            tvTimeLuck8,
            tvTimeLuck9,
            tvTimeLuck10,
            tvTimeLuck11,
            tvTimeLuck12
        )
        // The twelve entries map one-to-one onto the twelve text views by position, so any other
        // size is skipped to avoid indexing past either array.
        if (list.size != 12) return
        val shichenIndex = mViewModel.getShichenIndex()
        for ((index, tv) in textViews.withIndex()) {
            // Each entry must be non-empty, since first() throws on an empty array. For example,
            // "吉子" is shown as 吉 above 子 and, at the shichen index, is drawn bold in
            // colorAuspicious.
            val chars = list[index].toCharArray()
            val isJi = chars.first() == '吉'
            tv.text = chars.joinToString("\n")
            // Resetting every other entry removes the bold and colour from an entry that was
            // highlighted before the index moved.
            if (index != shichenIndex) {
                tv.setTypeface(null, Typeface.NORMAL)
                tv.setTextColor(colorNormal)
            } else {
                // Passing the current typeface keeps its family and only adds the bold style.
                tv.setTypeface(tv.getTypeface(), Typeface.BOLD)
                tv.setTextColor(if (isJi) colorAuspicious else colorInauspicious)
            }
        }
    }

    /**
     * Keeps the flag and the icon's visibility in step; both handleBackIcon and the
     * secondary-entry handler go through it.
     */
    private fun setBackIconVisible(visible: Boolean) {
        showBackIcon = visible
        ivBack.visibility = if (showBackIcon) View.VISIBLE else View.GONE
    }

    /**
     * Sets the foreground animal and the matching background picture. The background gets its
     * corner radius, taken from a dimension resource, before the image is assigned.
     */
    private fun setAnimalImages(zodiac: String) {
        ivAnimalForeground.setImageResource(getAnimalForegroundRes(zodiac))
        val cornerRadius = resources.getDimensionPixelOffset(R.dimen.almanac_animal_corner_radius)
        // Only the second of the four radius arguments is nonzero.
        ivAnimalBackground.setRadii(0, cornerRadius, 0, 0)
        ivAnimalBackground.setImageResource(getAnimalBackgroundRes(zodiac))
    }

    /**
     * Maps each of the twelve zodiac characters to its foreground drawable. Any other string,
     * including an empty one, falls back to the rat drawable.
     */
    @DrawableRes
    private fun getAnimalForegroundRes(zodiac: String): Int {
        return when (zodiac) {
            "鼠" -> R.drawable.ic_almanac_animal_rat
            "牛" -> R.drawable.ic_almanac_animal_ox
            "虎" -> R.drawable.ic_almanac_animal_tiger
            "兔" -> R.drawable.ic_almanac_animal_rabbit
            "龙" -> R.drawable.ic_almanac_animal_dragon
            "蛇" -> R.drawable.ic_almanac_animal_snake
            "马" -> R.drawable.ic_almanac_animal_horse
            "羊" -> R.drawable.ic_almanac_animal_goat
            "猴" -> R.drawable.ic_almanac_animal_monkey
            "鸡" -> R.drawable.ic_almanac_animal_rooster
            "狗" -> R.drawable.ic_almanac_animal_dog
            "猪" -> R.drawable.ic_almanac_animal_pig
            else -> R.drawable.ic_almanac_animal_rat
        }
    }

    /**
     * Uses the same twelve keys and the same rat fallback as getAnimalForegroundRes, so foreground
     * and background always come from the same animal.
     */
    @DrawableRes
    private fun getAnimalBackgroundRes(zodiac: String): Int {
        return when (zodiac) {
            "鼠" -> R.drawable.bg_almanac_animal_rat
            "牛" -> R.drawable.bg_almanac_animal_ox
            "虎" -> R.drawable.bg_almanac_animal_tiger
            "兔" -> R.drawable.bg_almanac_animal_rabbit
            "龙" -> R.drawable.bg_almanac_animal_dragon
            "蛇" -> R.drawable.bg_almanac_animal_snake
            "马" -> R.drawable.bg_almanac_animal_horse
            "羊" -> R.drawable.bg_almanac_animal_goat
            "猴" -> R.drawable.bg_almanac_animal_monkey
            "鸡" -> R.drawable.bg_almanac_animal_rooster
            "狗" -> R.drawable.bg_almanac_animal_dog
            "猪" -> R.drawable.bg_almanac_animal_pig
            else -> R.drawable.bg_almanac_animal_rat
        }
    }
}
