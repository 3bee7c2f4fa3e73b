/*
 * Bottom-anchored, full-width dialog that offers six kinds of item to add. Each row click passes
 * its AddType to listener and does not dismiss the dialog itself, so closing it is left to the
 * listener, which receives the dialog. When currentType is non-null at creation time, the matching
 * indicator is made visible. If the dialog is recreated from saved state, it closes at once
 * instead of rebuilding its content.
 */
package cn.cynevik.assistant.android.main.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import cn.cynevik.assistant.android.R
import cn.cynevik.widget.dialog.CyneVikBaseDialog

class GlobalAddDialog(context: Context) : CyneVikBaseDialog(context) {

    /**
     * All view fields are assigned in bindViews during onCreate, and reading one before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var itemNote: View
    private lateinit var itemVoiceShorthand: View
    private lateinit var itemVoiceNote: View
    private lateinit var itemSchedule: View
    private lateinit var itemPlan: View
    private lateinit var itemReminder: View
    private lateinit var indicatorNote: View
    private lateinit var indicatorVoiceShorthand: View
    private lateinit var indicatorVoiceNote: View
    private lateinit var indicatorSchedule: View
    private lateinit var indicatorPlan: View
    private lateinit var indicatorReminder: View

    /**
     * Read at click time, so it can be set or replaced after the dialog is shown.
     */
    var listener: OnAddTypeListener? = null

    /**
     * Read only once in onCreate, so a later change does not update the indicators.
     */
    private var currentType: AddType? = null

    /**
     * CREATE_BY_VOICE has no row or indicator in this dialog and is never sent by its clicks.
     */
    enum class AddType {
        NOTE,
        VOICE_SHORTHAND,
        VOICE_NOTE,
        SCHEDULE,
        PLAN,
        REMINDER,
        CREATE_BY_VOICE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a restore the dialog closes without setting content, so no views are bound and no
        // clicks are wired.
        if (savedInstanceState != null) {
            dismiss()
            return
        }
        // The content view must be set before bindViews looks up ids, and bindViews must run
        // before setupIndicators and bindClicks, which use the bound fields.
        setContentView(R.layout.dialog_global_add)
        setupWindow()
        bindViews()
        val type = currentType
        if (type != null) {
            setupIndicators(type)
        }
        bindClicks()
    }

    private fun setupWindow() {
        setDecorPadding(0, 0, 0, 0)
        setDecorBackgroundColor(Color.TRANSPARENT)
        setWindowAnimation(R.style.DialogBottomMainStyle)
        setWindowGravity(Gravity.BOTTOM)
        setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun bindViews() {
        // Each lookup throws NullPointerException if the layout has no view with that id.
        itemNote = findViewById<View>(R.id.item_note)!!
        itemVoiceShorthand = findViewById<View>(R.id.item_voice_shorthand)!!
        itemVoiceNote = findViewById<View>(R.id.item_voice_note)!!
        itemSchedule = findViewById<View>(R.id.item_schedule)!!
        itemPlan = findViewById<View>(R.id.item_plan)!!
        itemReminder = findViewById<View>(R.id.item_reminder)!!
        indicatorNote = findViewById<View>(R.id.indicator_note)!!
        indicatorVoiceShorthand = findViewById<View>(R.id.indicator_voice_shorthand)!!
        indicatorVoiceNote = findViewById<View>(R.id.indicator_voice_note)!!
        indicatorSchedule = findViewById<View>(R.id.indicator_schedule)!!
        indicatorPlan = findViewById<View>(R.id.indicator_plan)!!
        indicatorReminder = findViewById<View>(R.id.indicator_reminder)!!
    }

    private fun setupIndicators(type: AddType) {
        // Only makes one indicator visible and never hides the others, so their hidden state has
        // to come from the layout. CREATE_BY_VOICE falls through to the empty branch.
        when (type) {
            AddType.NOTE -> indicatorNote.visibility = View.VISIBLE
            AddType.VOICE_SHORTHAND -> indicatorVoiceShorthand.visibility = View.VISIBLE
            AddType.VOICE_NOTE -> indicatorVoiceNote.visibility = View.VISIBLE
            AddType.SCHEDULE -> indicatorSchedule.visibility = View.VISIBLE
            AddType.PLAN -> indicatorPlan.visibility = View.VISIBLE
            AddType.REMINDER -> indicatorReminder.visibility = View.VISIBLE
            else -> { }
        }
    }

    private fun bindClicks() {
        // The lambda's this is the dialog, which is what the listener receives.
        itemNote.setOnClickListener {
            listener?.onAddTypeSelected(this, AddType.NOTE)
        }
        itemVoiceShorthand.setOnClickListener {
            listener?.onAddTypeSelected(this, AddType.VOICE_SHORTHAND)
        }
        itemVoiceNote.setOnClickListener {
            listener?.onAddTypeSelected(this, AddType.VOICE_NOTE)
        }
        itemSchedule.setOnClickListener {
            listener?.onAddTypeSelected(this, AddType.SCHEDULE)
        }
        itemPlan.setOnClickListener {
            listener?.onAddTypeSelected(this, AddType.PLAN)
        }
        itemReminder.setOnClickListener {
            listener?.onAddTypeSelected(this, AddType.REMINDER)
        }
    }

    interface OnAddTypeListener {
        fun onAddTypeSelected(dialog: GlobalAddDialog, type: AddType)
    }
}
