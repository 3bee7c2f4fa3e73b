package cn.cynevik.assistant.android.main.tab.manager

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import cn.cynevik.assistant.android.main.tab.HomeTabState
import cn.cynevik.calendar.android.util.AppConfig

/**
 * Lives as long as its ViewModelStoreOwner, so the snapshot survives configuration changes.
 */
class HomeTabSettingCheckViewModel : ViewModel() {

    // Snapshot of the settings when the view model is created, compared later to detect edits
    private val initialSettings: HomeTabState = AppConfig.getHomeTabState().copy()

    /**
     * True when the current state is not equal to the snapshot.
     */
    fun hasChanges(): Boolean = initialSettings != AppConfig.getHomeTabState()

    companion object {

        // Returns the same instance for the same owner.
        fun get(owner: ViewModelStoreOwner): HomeTabSettingCheckViewModel {
            return ViewModelProvider(owner).get(HomeTabSettingCheckViewModel::class.java)
        }
    }
}
