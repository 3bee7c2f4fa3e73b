/*
 * Holds the colour and sync frequency chosen while adding a subscribed calendar, each as a
 * MutableLiveData the screen can observe and write. They start at CalendarColorUtils.getColor(0)
 * and 1440, and the getters fall back to those same values when the LiveData holds null.
 */
package cn.cynevik.calendar.android.bind.viewmodel

import androidx.annotation.ColorInt
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.cynevik.calendar.android.util.CalendarColorUtils

class SubscribeCalendarAddViewModel : ViewModel() {

    private var colorData = MutableLiveData<Int>()
    private var syncFreqData = MutableLiveData<Int>()

    init {
        colorData.value = CalendarColorUtils.getColor(0)
        syncFreqData.value = 1440
    }

    fun getColorLiveData(): MutableLiveData<Int> = colorData

    @ColorInt
    fun getColor(): Int {
        return colorData.value ?: CalendarColorUtils.getColor(0)
    }

    fun getSyncFreqLiveData(): MutableLiveData<Int> = syncFreqData

    fun getSyncFreq(): Int {
        return syncFreqData.value ?: 1440
    }

    companion object
}
