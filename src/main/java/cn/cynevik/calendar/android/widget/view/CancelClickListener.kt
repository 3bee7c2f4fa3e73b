package cn.cynevik.calendar.android.widget.view

import android.app.Activity
import android.app.Dialog

/**
 * The picker's cancel button: closes the picker screen or dialog that shows it.
 */
class CancelClickListener private constructor(private val close: () -> Unit) :
    PickerDialogView.OnCancelClickListener {

    constructor(activity: Activity) : this({ activity.finish() })

    constructor(dialog: Dialog) : this({ dialog.dismiss() })

    override fun onCancelClick() = close()
}
