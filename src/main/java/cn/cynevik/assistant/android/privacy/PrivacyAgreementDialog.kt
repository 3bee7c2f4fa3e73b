/*
 * Shows a full-width modal dialog with the user agreement and privacy policy texts, which carry
 * clickable link spans, plus agree and disagree buttons. The constructor shapes the window.
 * onCreate inflates the layout, binds the views and builds the span texts. Either button dismisses
 * the dialog before notifying the stored AgreementCallback. showForLifecycle is the entry point:
 * it ties the callback to an owner's lifecycle and clears it, dismissing the dialog, when the
 * owner is destroyed.
 */
package cn.cynevik.assistant.android.privacy

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.util.ActivityUtils

class PrivacyAgreementDialog(context: Context) : AppCompatDialog(context) {

    interface AgreementCallback {

        fun onAgree()

        fun onDisagree()

    }

    /**
     * Set only by showForLifecycle and cleared when the owner is destroyed, so the button handlers
     * call it null-safely.
     */
    private var callback: AgreementCallback? = null

    private lateinit var tvPrivacyDes: TextView
    private lateinit var tvChildPrivacyDes: TextView

    private lateinit var tvAgree: TextView
    private lateinit var tvDisagree: TextView


    init {
        window?.let {
            // Runs in the constructor, before onCreate calls setContentView, because window
            // features must be requested before content is added.
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
            it.decorView.setPadding(0, 0, 0, 0)
            it.decorView.setBackgroundColor(Color.TRANSPARENT)
            val lp = it.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = lp
        }
    }

    /**
     * Must follow setContentView in onCreate; the !! fails fast if the layout lacks any of these
     * ids.
     */
    private fun bindViews() {
        tvPrivacyDes = findViewById<TextView>(R.id.tv_privacy_des)!!
        tvChildPrivacyDes = findViewById<TextView>(R.id.tv_child_privacy_des)!!
        tvAgree = findViewById<TextView>(R.id.tv_agree_btn)!!
        tvDisagree = findViewById<TextView>(R.id.tv_disagree_btn)!!
    }

    @SuppressLint("SetTextI18n")
    private fun setupText() {
        // the link spans cover fixed character ranges of the text resources
        val spannableStringBuilder =
            SpannableStringBuilder(context.resources.getString(R.string.privacy_dialog_des_splicing))
        // Span ends are exclusive, and setSpan throws IndexOutOfBoundsException if an end goes
        // past the text length, so the indices must match the string resource in every
        // translation.
        val linkSpanPre = LinkSpan("https://app.example/terms/calendar/agreement.html")
        linkSpanPre.setColor(ActivityUtils.getLinkColor())
        spannableStringBuilder.setSpan(
            linkSpanPre,
            19,
            25,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val linkSpan = LinkSpan("https://www.app.example/terms/calendar/privacy.html")
        linkSpan.setColor(ActivityUtils.getLinkColor())
        spannableStringBuilder.setSpan(
            linkSpan,
            26,
            32,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvPrivacyDes.text = spannableStringBuilder
        // Without LinkMovementMethod the spans are drawn, but taps on them are not passed to the
        // links.
        tvPrivacyDes.movementMethod = LinkMovementMethod.getInstance()

        val childSpannableStringBuilder =
            SpannableStringBuilder(context.resources.getString(R.string.privacy_dialog_des_child_splicing))
        val childLinkSpan = LinkSpan("https://www.app.example/terms/calendar/privacy.html#d10")
        childLinkSpan.setColor(ActivityUtils.getLinkColor())
        childSpannableStringBuilder.setSpan(
            childLinkSpan,
            29,
            55,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvChildPrivacyDes.text = childSpannableStringBuilder
        tvChildPrivacyDes.movementMethod = LinkMovementMethod.getInstance()

        tvAgree.setOnClickListener(this::onAgreeClick)
        tvDisagree.setOnClickListener(this::onDisagreeClick)
    }

    /**
     * Dismissing first closes the dialog even if the callback starts another screen or throws.
     */
    private fun onAgreeClick(view: View) {
        dismiss()
        this.callback?.onAgree()
    }

    private fun onDisagreeClick(view: View) {
        dismiss()
        this.callback?.onDisagree()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy_agreement_layout)
        // Back presses and outside taps are ignored, so only the two buttons or the owner's
        // destruction close the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        this.bindViews()
        this.setupText()
    }

    fun showForLifecycle(owner: LifecycleOwner, callback: AgreementCallback) {
        // An owner that is already destroyed gets no dialog, and its callback is never stored.
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        this.callback = callback
        owner.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroyed() {
                this@PrivacyAgreementDialog.callback = null
                dismiss()
            }
        })
        // The first show triggers onCreate, which builds the views and texts.
        show()
    }

}
