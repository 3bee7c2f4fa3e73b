/*
 * Keeps the home tab list for the guide screen and writes it, with the chosen tab index, back to
 * AppConfig. The list is loaded into homeTabs once, in init. saveState builds a copy of the tab
 * state that was read when the model was created, using the current list, and stores it together
 * with currentTab. saveSingle puts that save inside a Single that emits true. obtain returns the
 * instance scoped to the given ViewModelStoreOwner.
 */
package cn.cynevik.assistant.android.guide.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import cn.cynevik.assistant.android.main.tab.HomeTabId as HomeTab
import io.reactivex.Single
import io.reactivex.SingleEmitter
import cn.cynevik.calendar.android.util.AppConfig

class GuideViewModel : ViewModel() {

    private val state = AppConfig.homeTabState()

    val homeTabs = MutableLiveData<List<HomeTab>>()
    /**
     * Recomputed each time homeTabs changes, but only while something observes it.
     */
    val multiTabHint: LiveData<Boolean> = Transformations.map(homeTabs, ::mapMultiTabHint)
    var currentTab = 0

    init {
        homeTabs.value = AppConfig.homeTabDisplay().homeTabs()
    }

    // The hint is currently never shown, whatever the tabs are.
    private fun mapMultiTabHint(homeTabs: List<HomeTab>?): Boolean {
        if (homeTabs == null) {
            return false
        }
        if (homeTabs.size <= 1) {
            return false
        }
        return false
    }

    private fun saveAndFinish(model: GuideViewModel, emitter: SingleEmitter<Boolean>) {
        model.saveState()
        emitter.onSuccess(true)
    }

    fun saveState() {
        val appConfig = AppConfig
        // Throws if homeTabs has been set to null after init.
        appConfig.saveHomeTabState(state.copy(homeTabs.value!!))
        appConfig.saveCurrentTab(currentTab)
    }

    fun saveSingle(): Single<Boolean> {
        // Nothing is saved until the Single is subscribed, and the save runs on the subscribing
        // thread.
        return Single.create {
            saveAndFinish(this, it)
        }
    }

    companion object {
        fun obtain(owner: ViewModelStoreOwner): GuideViewModel {
            return ViewModelProvider(owner)[GuideViewModel::class.java]
        }
    }


}
