/*
 * Keeps main-screen state in a ViewModel: a home tab configuration seeded from the AppConfig
 * default, a selected index, and a LiveData of the sidebar tab being shown. getHomeTab and
 * isHomeTabEnabled read pagerSetting on each call, so they reflect the last setPagerSetting.
 */
package cn.cynevik.assistant.android.main.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import cn.cynevik.assistant.android.main.tab.HomeTabId as HomeTab
import cn.cynevik.assistant.android.main.tab.HomeTabState
import cn.cynevik.calendar.android.util.AppConfig

class MainViewModel : ViewModel() {

    private var selectedIndex: Int = 0

    private val indexLiveData = MutableLiveData<Int>()

    private var pagerSetting: HomeTabState = AppConfig.defaultHomeTabState()

    private val tabLiveData = MutableLiveData<HomeTab>()

    fun getPagerSetting(): HomeTabState {
        return pagerSetting
    }

    fun getSelectedIndex(): Int {
        return selectedIndex
    }

    fun getHomeTab(): HomeTab {
        return pagerSetting.homeTab()
    }

    fun getTabLiveData(): MutableLiveData<HomeTab> {
        return tabLiveData
    }

    fun isHomeTabEnabled(): Boolean {
        return pagerSetting.isHomeTabEnabled()
    }

    fun isShownSidebarTab(homeTabId: HomeTab): Boolean {
        // False until tabLiveData holds a value; after that, true only when that value equals
        // homeTabId.
        return tabLiveData.value?.let {
            it == homeTabId
        } ?: false
    }

    companion object {
        @JvmStatic
        fun of(owner: ViewModelStoreOwner): MainViewModel {
            // ViewModelProvider caches one instance per owner, so callers passing the same owner
            // share this state.
            return ViewModelProvider(owner).get(MainViewModel::class.java)
        }
    }

    fun setPagerSetting(value: HomeTabState) {
        pagerSetting = value
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

}
