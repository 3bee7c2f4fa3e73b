/*
 * Passes a picker adapter's full data changes to its PickerDialogView, so the empty view is
 * refreshed.
 */
package cn.cynevik.calendar.android.widget.view

import androidx.recyclerview.widget.RecyclerView

internal class PickerDialogObserver : RecyclerView.AdapterDataObserver() {

    lateinit var pickerView: PickerDialogView

    override fun onChanged() {
        PickerDialogView.onAdapterChanged(pickerView)
    }
}
