package cn.cynevik.assistant.android.main.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class NavigationBarViewModel : ViewModel() {

    private val selectedTab = MutableLiveData<Int>()

    init {
        selectedTab.value = 0
    }

    /**
     * Writes only when the index changes, so observers are not notified again for the same tab. A
     * null value is always overwritten.
     */
    fun setSelectedTab(tabIndex: Int) {
        if (selectedTab.value != null) {
            if (tabIndex != selectedTab.value) {
                selectedTab.value = tabIndex
            }
        } else {
            selectedTab.value = tabIndex
        }
    }

    fun getSelectedTabLiveData(): LiveData<Int> = selectedTab

    fun getSelectedTab():Int{
        // Falls back to 0, the tab set in init.
        return selectedTab.value?:0
    }

    companion object {
        @JvmStatic
        fun obtain(owner: ViewModelStoreOwner): NavigationBarViewModel {
            return ViewModelProvider(owner).get(NavigationBarViewModel::class.java)
        }
    }
}
