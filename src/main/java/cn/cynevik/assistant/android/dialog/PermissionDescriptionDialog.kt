/*
 * Centered permission explanation dialog with a title, a message and a single confirm button,
 * which can't be dismissed by back press or outside touch. onCreate sets the layout, styles the
 * window, then binds views, fills the text and attaches the click listener. bindViews has to run
 * before fillContent and setupListeners, because those read the lateinit fields it assigns.
 */
package cn.cynevik.assistant.android.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import cn.cynevik.widget.dialog.CyneVikBaseDialog
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.util.ActivityUtils

class PermissionDescriptionDialog(context: Context,
                                  private val title: String,
                                  private val message: String,
                                  private val onConfirmListener: ConfirmListener) : CyneVikBaseDialog(context) {


    private lateinit var tvTitle: TextView
    private lateinit var tvMessage: TextView
    private lateinit var tvConfirm: TextView

    interface ConfirmListener {
        fun onConfirm()
    }

    private fun bindViews() {
        // The !! makes a view id missing from the layout fail right here, instead of surfacing
        // later as an uninitialized lateinit field.
        tvTitle = findViewById<TextView>(R.id.tv_title)!!
        tvMessage = findViewById<TextView>(R.id.tv_message)!!
        tvConfirm = findViewById<TextView>(R.id.tv_confirm)!!
    }

    private fun configureLayout() {
        setDecorBackgroundColor(Color.TRANSPARENT)
        setWindowGravity(Gravity.CENTER)
        setWindowWidth(WindowManager.LayoutParams.MATCH_PARENT)
        // Horizontal padding of 24 dp inside a full-width window leaves that margin on each side
        // of the content.
        setDecorPadding(ActivityUtils.dp(24F), 0, ActivityUtils.dp(24F), 0)
    }

    private fun fillContent() {
        tvTitle.text = title
        tvMessage.text = message
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // A non-null saved state means the dialog is being restored, so it dismisses at once and
        // skips all the content setup below.
        if (null != savedInstanceState) {
            dismiss()
            return
        }
        setContentView(R.layout.dialog_permission_description)
        configureLayout()
        bindViews()
        fillContent()
        setupListeners()
    }

    private fun setupListeners() {
        tvConfirm.setOnClickListener {
            // The dialog is dismissed before the listener runs, so the callback works with the
            // dialog already closing.
            dismiss()
            onConfirmListener.onConfirm()
        }
    }
}
