package cn.cynevik.assistant.android.main.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class NavigationBarViewModel : ViewModel() {

    private val bottomInset = MutableLiveData<Int>()

    init {
        bottomInset.value = 0
    }

    /**
     * Writes only when the inset changes, so observers are not notified again for the same value. A
     * null value is always overwritten.
     */
    fun setBottomInset(insetPx: Int) {
        if (bottomInset.value != null) {
            if (insetPx != bottomInset.value) {
                bottomInset.value = insetPx
            }
        } else {
            bottomInset.value = insetPx
        }
    }

    fun getBottomInsetLiveData(): LiveData<Int> = bottomInset

    fun getBottomInset():Int{
        // Falls back to 0, the value set in init.
        return bottomInset.value?:0
    }

    companion object {
        @JvmStatic
        fun obtain(owner: ViewModelStoreOwner): NavigationBarViewModel {
            return ViewModelProvider(owner).get(NavigationBarViewModel::class.java)
        }
    }
}
