/*
 * Tracks where each tab sits (on the home bar, in the more list or in the today list) and which
 * home tab is selected, keeping each piece in its own MutableLiveData for the screen to observe.
 * Every add, remove or set call edits these lists. Most of them then refresh the derived
 * "available" lists from the companion's tab catalogues, and some move the selection. Each one
 * ends with publishState, which folds everything into a single HomeTabState on stateLiveData. The
 * starting state comes from AppConfig in init, and a copy of it is kept so isStateChanged can tell
 * whether anything moved. save writes the current state back to AppConfig, and restoreState swaps
 * in AppConfig's default.
 */
package cn.cynevik.assistant.android.main.tab.manager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import cn.cynevik.calendar.android.util.AppConfig
import cn.cynevik.assistant.android.main.tab.HomeTabId as HomeTab
import cn.cynevik.assistant.android.main.tab.HomeTabState

class HomeTabManagerViewModel : ViewModel() {
    /**
     * Holds the combined snapshot. init sets it before any public call can run, which is what
     * getState's non-null assertion relies on.
     */
    private val stateLiveData: MutableLiveData<HomeTabState> = MutableLiveData()
    /**
     * addHomeTab, addMoreTab and addTodayTab each take the tab out of the other two lists before
     * adding it, so a tab added through them sits in only one list. Lists are edited in place and
     * then assigned back to the same LiveData, because setValue notifies observers even when the
     * instance is unchanged.
     */
    private val homeTabs: MutableLiveData<MutableList<HomeTab>> = MutableLiveData()
    private val moreTabs: MutableLiveData<MutableList<HomeTab>> = MutableLiveData()
    private val todayTabs: MutableLiveData<MutableList<HomeTab>> = MutableLiveData()
    /*
     * NOTE: 首页展示的页签
     */
    private val selectedTab: MutableLiveData<HomeTab> = MutableLiveData()
    /**
     * Mirrors HomeTabState.showDot. publishState treats a null value here as true.
     */
    private val todayDrawerEnabled: MutableLiveData<Boolean> = MutableLiveData()
    private val initialState: HomeTabState
    private val initialTodayDrawerEnabled: Boolean
    /**
     * Derived caches, refilled only by rebuildAvailableTabs. Each holds the entries of its
     * companion catalogue that sit in none of the three placement lists.
     */
    private val availableAllTabs: MutableList<HomeTab> = ArrayList()
    private val availableExtendedTabs: MutableList<HomeTab> = ArrayList()
    private val availableStandardTabs: MutableList<HomeTab> = ArrayList()
    private var saveRequested = false

    /**
     * NOTE: 当页签状态数值都有改变，重新计算可用的页签列表
     */
    private fun rebuildAvailableTabs() {
        // Each rebuild reads only the placement lists and never another cache, so the order of
        // these calls does not change the results.
        rebuildAvailableAllTabs()
        rebuildAvailableExtendedTabs()
        rebuildAvailableStandardTabs()
        rebuildSelectedHomeTabs()
    }

    /**
     * 全部页签中尚未放置的页签列表
     */
    private fun rebuildAvailableAllTabs() {
        availableAllTabs.clear()
        availableAllTabs.addAll(allTabs.filter { isUnplaced(it) })
    }

    /**
     * 扩展页签中尚未放置的页签列表
     */
    private fun rebuildAvailableExtendedTabs() {
        availableExtendedTabs.clear()
        availableExtendedTabs.addAll(extendedTabs.filter { isUnplaced(it) })
    }

    /**
     * 默认首页页签中已在首页的页签列表
     */
    private fun rebuildSelectedHomeTabs() {
        selectedHomeTabs.clear()
        // The result keeps the order of defaultHomeTabs, not the bar's order. For example, home
        // [SUBSCRIBE, PLAN, CALENDAR] gives [CALENDAR, SUBSCRIBE]. A null home list gives an empty
        // result.
        selectedHomeTabs.addAll(defaultHomeTabs.filter { homeTabs.value?.contains(it) == true })
    }

    /**
     * These fields must stay declared above the init block. Kotlin runs initializers in
     * declaration order, and init calls rebuildAvailableTabs, which needs both of them to exist
     * already.
     */
    private val selectedHomeTabs: MutableList<HomeTab> = ArrayList()
    private val defaultHomeTabs = listOf(HomeTab.CALENDAR, HomeTab.SCHEDULE, HomeTab.REMINDER, HomeTab.SUBSCRIBE)

    /**
     * 标准页签中尚未放置的页签列表
     */
    private fun rebuildAvailableStandardTabs() {
        availableStandardTabs.clear()
        availableStandardTabs.addAll(standardTabs.filter { isUnplaced(it) })
    }

    private fun isUnplaced(tab: HomeTab): Boolean {
        // A null list counts as not holding the tab, so while a list is unset no tab counts as
        // placed in it.
        return homeTabs.value?.contains(tab) != true && moreTabs.value?.contains(tab) != true && todayTabs.value?.contains(
            tab
        ) != true
    }

    /**
     * livedata 发送更新消息
     */
    private fun publishState() {
        // Null lists are published as empty and a null drawer flag as true. selectedTab is passed
        // through as is and may be null.
        stateLiveData.value = HomeTabState(
            homeTabs.value ?: listOf(),
            moreTabs.value ?: listOf(),
            todayTabs.value ?: listOf(),
            selectedTab.value,
            todayDrawerEnabled.value ?: true
        )
    }

    fun setHomeTabs(value: List<HomeTab>) {
        // Copies the input so later in-place edits never touch the caller's list.
        homeTabs.value = value.toMutableList()
        rebuildAvailableTabs()
        publishState()
    }

    fun getStateLiveData(): LiveData<HomeTabState> {
        return stateLiveData
    }

    fun getState(): HomeTabState {
        return stateLiveData.value!!
    }

    /**
     * 首页的页签
     */
    fun getHomeTabsLiveData(): LiveData<List<HomeTab>> {
        // Each call builds a new mapped LiveData, so an observer should keep the instance it gets
        // rather than calling this again.
        return Transformations.map(homeTabs) { list -> list }
    }

    fun getHomeTabs(): MutableList<HomeTab> {
        // When a list is set, this returns the backing list itself, so edits made through it
        // change homeTabs without notifying observers. removeFromHome edits it and then reassigns
        // it for that reason.
        return homeTabs.value ?: mutableListOf()
    }

    /**
     * 更多的页签
     */
    fun getMoreTabsLiveData(): LiveData<List<HomeTab>> {
        return Transformations.map(moreTabs) { list -> list }
    }

    fun getMoreTabs(): List<HomeTab> {
        return moreTabs.value ?: listOf()
    }

    fun setMoreTabs(value: List<HomeTab>) {
        moreTabs.value = value.toMutableList()
        publishState()
    }

    fun getSelectedHomeTabs(): List<HomeTab> {
        // Returns the cached list, which rebuildAvailableTabs clears and refills in place, so a
        // caller holding it sees its contents change.
        return selectedHomeTabs
    }

    fun getTodayDrawerEnabled(): LiveData<Boolean> {
        return todayDrawerEnabled
    }

    fun getTodayTabsLiveData(): LiveData<List<HomeTab>> {
        return Transformations.map(todayTabs) { list -> list }
    }

    fun selectHomeTab(tab: HomeTab?) {
        homeTabs.value?.let {
            // Ignores tabs that are not on the home bar and ignores reselecting the current tab. A
            // null tab is never contained, so it is ignored too.
            if (it.contains(tab) && tab != selectedTab.value) {
                selectedTab.value = tab
                publishState()
            }
        }
    }

    fun getSelectedTab(): LiveData<HomeTab> {
        return selectedTab
    }

    fun setTodayTabs(value: List<HomeTab>) {
        todayTabs.value = value.toMutableList()
        publishState()
    }

    fun getTodayTabs(): List<HomeTab> {
        val value = todayTabs.value ?: emptyList()
        return value
    }

    /**
     * 是否在首页页签中
     *
     * @param homeTabId 页签id
     * @return 是否包含在首页页签中
     */
    private fun isHomeTab(homeTabId: HomeTab): Boolean {
        return homeTabs.value?.contains(homeTabId) == true
    }

    /**
     * 从首页中把页签移走
     *
     * @param homeTabId 移走的页签id
     */
    private fun removeFromHome(homeTabId: HomeTab) {
        val list = getHomeTabs()
        list.remove(homeTabId)
        homeTabs.value = list
    }

    /**
     * 是否是固定的
     *
     * @param tabId 检查的首页页签
     * @return 是否是固定不可变更
     */
    private fun isFixed(tabId: HomeTab): Boolean {
        // Returns false for every tab, so both cannotRemoveWith helpers always see a fixed count
        // of zero.
        return false
    }

    /**
     * 是否可以移除
     *
     * @param homeTabId 移除的首页页签
     * @return 是否可以移除
     */
    fun isRemovable(homeTabId: HomeTab): Boolean {
        return false
    }

    /**
     * 是否不能移进更多中
     *
     * @param tabId 检查的页签id
     * @return 是否不能加入更多
     */
    fun isTabLocked(tabId: HomeTab): Boolean {
        return false
    }

    /**
     * 首页中可以移除的页签个数
     *
     * @return 可以移除的个数
     */
    fun countRemovableHomeTabs(): Int {
        // isRemovable is false for every tab, so this count is always 0. That turns the
        // countRemovableHomeTabs() > 1 tests in getAvailableMoreTabs and getAvailableTodayTabs
        // into a plain check that the tab is off the home bar.
        return getHomeTabs().count { isRemovable(it) }
    }

    private fun getHomeTabCount() = (homeTabs?.value?.size ?: 0)

    fun isHomeTabsFull(): Boolean {
        // The limit of five equals the size of allTabs, so a full home bar holds every catalogue
        // tab.
        return getHomeTabCount() >= 5
    }

    /**
     * 把页签加入首页，并从更多和今天中移除
     *
     * @param tabId 首页页签
     * @return 是否加入
     */
    fun addHomeTab(tabId: HomeTab): Boolean {
        if (isHomeTabsFull()) {
            return false
        }
        // When homeTabs is set this is its own list, edited in place and assigned back below.
        val list = homeTabs?.value ?: mutableListOf()
        if (list.contains(tabId)) {
            return false
        } else {
            moreTabs?.value?.let {
                if (it.contains(tabId)) {
                    it.remove(tabId)
                    moreTabs.value = it
                }
            }
            todayTabs?.value?.let {
                if (it.contains(tabId)) {
                    it.remove(tabId)
                    todayTabs.value = it
                }
            }
            // Checked before the add. With home [PLAN], adding SCHEDULE finds no default tab
            // already there, so SCHEDULE becomes selected. With home [CALENDAR], adding SCHEDULE
            // leaves the selection alone.
            val hasNoDefaultTabs = list.none { t -> defaultHomeTabs.contains(t) }
            list.add(tabId)
            homeTabs.value = list

            // 首页原本没有默认页签时，选中新加入的默认页签
            if (hasNoDefaultTabs && defaultHomeTabs.contains(tabId)) {
                selectedTab.value = tabId
            }
            // Rebuilds only after all three lists have settled, so the available caches reflect
            // the tab having left more or today.
            rebuildAvailableTabs()
            publishState()
            return true
        }
    }

    /**
     * 从首页移除页签
     *
     * @param tabId 要移除的页签id
     * @return 是否已移除
     */
    fun removeHomeTab(tabId: HomeTab): Boolean {
        return if (cannotRemoveHomeTab(tabId)) {
            false
        } else {
            // removeFromHome edits the backing list, assigns it back, and then the caches and
            // selection are brought in line with it.
            removeFromHome(tabId)
            rebuildAvailableTabs()
            reselectIfOffHome()
            publishState()
            true
        }
    }

    /**
     * A selected tab that left the home bar gives way to the first default tab on it, else to its
     * first tab. Runs after rebuildAvailableTabs, which fills selectedHomeTabs.
     */
    private fun reselectIfOffHome() {
        if (selectedTab.value?.let { isHomeTab(it) } == false) {
            selectedTab.value = selectedHomeTabs.firstOrNull() ?: getHomeTabs().firstOrNull()
        }
    }

    /**
     * 页签是否不能从首页移除，不在首页中时也返回 true
     *
     * @param tabId 检测的标签页
     * @return true 表示不能移除
     */
    fun cannotRemoveHomeTab(tabId: HomeTab): Boolean {
        // Outcomes by bar size: a tab not on the bar, or a bar of one tab, cannot be removed; a
        // bar of more than three tabs can always lose one; two or three tabs go to a helper. Since
        // isFixed is false, both helpers allow removal. So home [CALENDAR, PLAN] lets PLAN go,
        // while home [CALENDAR] keeps CALENDAR.
        if (!isHomeTab(tabId)) return true
        if (getHomeTabCount() <= 1) {
            return true
        }
        if (getHomeTabCount() > 3) {
            return false
        }
        if (getHomeTabCount() == 3) {
            return cannotRemoveWithThreeTabs(tabId)
        }
        if (getHomeTabCount() == 2) {
            return cannotRemoveWithTwoTabs(tabId)
        }

        return true
    }

    /**
     * 首页有三个页签时的判断：没有固定页签、要移除的是固定页签或只有一个固定页签时返回 false
     *
     * @param tabId 要移除的页签
     * @return true 表示不能移除
     */
    private fun cannotRemoveWithThreeTabs(tabId: HomeTab): Boolean {
        val fixedCount = homeTabs?.value?.count { isFixed(it) } ?: 0
        if (fixedCount == 0) return false
        if (isFixed(tabId)) return false
        if (fixedCount == 1) return false
        return true
    }

    /**
     * 首页有两个页签时的判断：没有固定页签时返回 false，否则要移除的不是固定页签时返回 true
     *
     * @param tabId 要移除的页签
     * @return true 表示不能移除
     */
    private fun cannotRemoveWithTwoTabs(tabId: HomeTab): Boolean {
        val fixedCount = homeTabs?.value?.count { isFixed(it) } ?: 0
        if (fixedCount == 0) return false
        return !isFixed(tabId)
    }

    /**
     * 增加到更多页签中
     *
     * @param tabId 加入的页签
     * @return 是否加入
     */
    fun addMoreTab(tabId: HomeTab): Boolean {
        // isTabLocked rejects no tab, so any tab, PLAN included, can enter the more list.
        if (isTabLocked(tabId)) {
            return false
        }
        var list = moreTabs.value ?: mutableListOf()
        if (list.contains(tabId)) {
            return false
        } else {
            homeTabs.value?.let {
                if (it.contains(tabId)) {
                    it.remove(tabId)
                    homeTabs.value = it
                }
            }

            todayTabs.value?.let {
                if (it.contains(tabId)) {
                    it.remove(tabId)
                    todayTabs.value = it
                }
            }
            list.add(tabId)
            moreTabs.value = list

            // The tab may have been taken off the home bar while selected, so the selection is
            // fixed after the caches are rebuilt.
            rebuildAvailableTabs()
            reselectIfOffHome()
            publishState()
            return true
        }
    }

    fun removeMoreTab(tabId: HomeTab) {
        // Does nothing while moreTabs is null. Removing a tab that is not in the list still
        // reassigns, rebuilds and publishes.
        moreTabs.value?.let {
            it.remove(tabId)
            moreTabs.value = it
            rebuildAvailableTabs()
            publishState()
        }
    }

    fun isOutsideStandardTabs(tabId: HomeTab): Boolean {
        // standardTabs is the full catalogue minus PLAN, so PLAN is the only catalogue tab this
        // reports as outside.
        return !standardTabs.contains(tabId)
    }

    fun addTodayTab(tabId: HomeTab): Boolean {
        // Only standard tabs may enter the today list, so PLAN is refused here.
        if (isOutsideStandardTabs(tabId)) {
            return false
        }
        var list = todayTabs.value ?: mutableListOf()
        if (list.contains(tabId)) {
            return false
        }
        homeTabs.value?.let {
            if (it.contains(tabId)) {
                it.remove(tabId)
                homeTabs.value = it
            }
        }

        moreTabs.value?.let {
            if (it.contains(tabId)) {
                it.remove(tabId)
                moreTabs.value = it
            }
        }
        list.add(tabId)
        todayTabs.value = list
        rebuildAvailableTabs()
        reselectIfOffHome()
        publishState()
        return true
    }

    fun removeTodayTab(tabId: HomeTab) {
        // Does nothing while todayTabs is null. Otherwise it rebuilds and publishes even if the
        // tab was absent.
        todayTabs.value?.let {
            it.remove(tabId)
            todayTabs.value = it
            rebuildAvailableTabs()
            publishState()
        }
    }

    /**
     * 不在首页中的页签
     *
     * @return 不在首页中的页签
     */
    fun getUnselectedTabs(): List<HomeTab> {
        val value = homeTabs.value ?: emptyList()
        // Builds a fresh list in allTabs order, so callers may change it freely.
        val list = allTabs.filter { !value.contains(it) }.toMutableList()
        return list
    }

    fun getAvailableMoreTabs(): List<HomeTab> {
        val value = moreTabs.value ?: emptyList()
        // A tab qualifies when it is not already in more. Given the zero removable count, it must
        // also be off the home bar.
        return extendedTabs.filter { !value.contains(it) && (countRemovableHomeTabs() > 1 || homeTabs?.value?.contains(it) != true) }
    }

    fun getTabLocation(homeTabId: HomeTab): TabLocation {
        // Checks home, then more, then today, so a tab found in several lists reports the first
        // match.
        return if (homeTabs?.value?.contains(homeTabId) == true) {
            TabLocation.HOME
        } else if (moreTabs?.value?.contains(homeTabId) == true) {
            TabLocation.MORE
        } else if (todayTabs?.value?.contains(homeTabId) == true) {
            TabLocation.TODAY
        } else {
            TabLocation.NONE
        }
    }

    fun getAvailableTodayTabs(): List<HomeTab> {
        val value = todayTabs.value ?: emptyList()
        // Same rule as getAvailableMoreTabs, but drawn from standardTabs, so PLAN is never offered
        // for today.
        val list = standardTabs.filter { !value.contains(it) && (countRemovableHomeTabs() > 1 || homeTabs?.value?.contains(it) != true) }
        return list
    }

    fun isStateChanged(): Boolean {
        // A null state counts as unchanged. Otherwise the current state is compared by equals
        // against the copy taken in init.
        return (stateLiveData.value ?: return false) != initialState
    }

    fun isTodayDrawerEnabledChanged(): Boolean {
        return (todayDrawerEnabled.value ?: return false) != initialTodayDrawerEnabled
    }

    fun save() {
        saveRequested = true
        // Nothing is written while no state has been published.
        val currentState = stateLiveData.value ?: return
        // A state equal to the stored one is not written back. Every change is saved at once, so
        // the stored state, not the one the screen opened with, is what a change is measured by.
        if (currentState == AppConfig.getHomeTabState()) return
        AppConfig.saveState(currentState)
    }

    fun setTodayDrawerEnabled(value: Boolean) {
        // Returning early on an equal value avoids publishing a state that did not change.
        if (value == todayDrawerEnabled.value) return
        todayDrawerEnabled.value = value
        publishState()
    }

    fun restoreState() {
        // Nothing is written to AppConfig here. The restored default is stored only when save runs
        // afterwards.
        val defaultState = AppConfig.loadDefaultState()
        // The state is set directly rather than via publishState, so it matches the default state
        // exactly.
        stateLiveData.value = defaultState
        homeTabs.value = defaultState.homeTabs.toMutableList()
        moreTabs.value = defaultState.moreTabs.toMutableList()
        todayTabs.value = defaultState.todayTabs.toMutableList()
        selectedTab.value = defaultState.selectedTab
        // The default's showDot becomes the drawer flag, the same way init reads it.
        todayDrawerEnabled.value = defaultState.showDot
        rebuildAvailableTabs()
    }

    init {
        // Each list is copied into a mutable list so the add and remove methods can edit it in
        // place without touching the loaded state's lists.
        val state = AppConfig.loadInitialState()
        stateLiveData.value = state
        homeTabs.value = state.homeTabs.toMutableList()
        moreTabs.value = state.moreTabs.toMutableList()
        todayTabs.value = state.todayTabs.toMutableList()
        selectedTab.value = state.selectedTab
        todayDrawerEnabled.value = state.showDot
        // This snapshot is what isStateChanged compares against. restoreState never
        // updates it, so a restored state is still measured against the state loaded at
        // construction.
        initialState = state.copy()
        initialTodayDrawerEnabled = state.showDot
        rebuildAvailableTabs()
    }

    enum class TabLocation constructor(private val label: String) {
        /**
         * The label is the display name of the place a tab sits in. NONE is what getTabLocation
         * returns for a tab in none of the three lists.
         */
        NONE("none"), HOME("底部导航栏"), MORE("更多导航栏"), TODAY("日历左侧导航栏");

        fun getLabel(): String {
            return label
        }
    }

    companion object {
        /**
         * allTabs and extendedTabs hold the same five tabs, and standardTabs holds those five
         * minus PLAN.
         */
        private val allTabs = listOf(HomeTab.PLAN, HomeTab.CALENDAR, HomeTab.SCHEDULE, HomeTab.REMINDER, HomeTab.SUBSCRIBE)
        private val extendedTabs = listOf(HomeTab.PLAN, HomeTab.CALENDAR, HomeTab.SCHEDULE, HomeTab.REMINDER, HomeTab.SUBSCRIBE)
        private val standardTabs = listOf(HomeTab.CALENDAR, HomeTab.SCHEDULE, HomeTab.REMINDER, HomeTab.SUBSCRIBE)
        fun getAllTabs() = allTabs
        fun getExtendedTabs() = extendedTabs
        fun getStandardTabs() = standardTabs

        fun obtain(owner: ViewModelStoreOwner): HomeTabManagerViewModel {
            // ViewModelProvider returns the instance already stored for this owner and creates one
            // only on the first request, so every caller with the same owner shares one manager.
            val viewModelProvider = ViewModelProvider(owner)
            return viewModelProvider.get(HomeTabManagerViewModel::class.java)
        }
    }
}
