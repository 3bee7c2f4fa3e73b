package cn.cynevik.assistant.android.main.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.cynevik.assistant.android.R
import cn.cynevik.widget.dialog.CyneVikBaseDialog
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.others.glide.GlideApp
import q9.i_2
import q9.z

class SharePromotionDialog : CyneVikBaseDialog {

    private val showNoShowAgain: Boolean
    private val callback: Callback

    constructor(context: Context, showNoShowAgain: Boolean, callback: Callback) : super(context, false, null) {
        this.showNoShowAgain = showNoShowAgain
        this.callback = callback
    }

    private lateinit var ivBackground: ImageView
    private lateinit var tvContent: TextView
    private lateinit var tvPositive: TextView
    private lateinit var tvNegative: TextView
    private lateinit var tvNoShowAgain: TextView

    enum class Choice {
        JOIN,
        NOT_JOIN,
        NO_SHOW_AGAIN
    }

    interface Callback {
        fun onChoice(choice: Choice)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When given saved state the dialog closes instead of rebuilding, so the callback only
        // ever sees a freshly shown dialog.
        if (savedInstanceState != null) {
            dismiss()
            return
        }
        setContentView(R.layout.dialog_share_promotion)
        setupWindow()
        bindViews()
        loadBackground()
        setContent()
        bindClicks()
    }

    private fun setupWindow() {
        setDecorPadding(0, 0, 0, 0)
        setDecorBackgroundColor(Color.TRANSPARENT)
        setWindowGravity(Gravity.CENTER)
        setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun bindViews() {
        ivBackground = findViewById<ImageView>(R.id.iv_background)!!
        tvContent = findViewById<TextView>(R.id.tv_content)!!
        tvPositive = findViewById<TextView>(R.id.tv_positive)!!
        tvNegative = findViewById<TextView>(R.id.tv_negative)!!
        tvNoShowAgain = findViewById<TextView>(R.id.tv_no_show_again)!!
        // NO_SHOW_AGAIN can only be chosen when showNoShowAgain is true. Otherwise its button is
        // removed from the layout.
        tvNoShowAgain.visibility = if (showNoShowAgain) View.VISIBLE else View.GONE
    }

    private fun loadBackground() {
        GlideApp.with(context)
            .load(R.drawable.share_promtion_bg)
            .m1(i_2(), z(ActivityUtils.dp(12f)))
            .into(ivBackground)
    }

    private fun setContent() {
        val text = context.getString(R.string.shard_promotion_content)
        val spannable = SpannableString(text)
        // The offsets are fixed character positions in the string resource. 23 to 25 colours two
        // characters and 35 to 38 colours three. Changing or translating the string means updating
        // them, and text shorter than 38 characters makes setSpan throw.
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#EAB300")),
            23, 25,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#EAB300")),
            35, 38,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        tvContent.text = spannable
    }

    /**
     * Each button dismisses before reporting, so the callback runs with the dialog already closed
     * and gets exactly one Choice per tap.
     */
    private fun bindClicks() {
        tvPositive.setOnClickListener {
            dismiss()
            callback.onChoice(Choice.JOIN)
        }
        tvNegative.setOnClickListener {
            dismiss()
            callback.onChoice(Choice.NOT_JOIN)
        }
        tvNoShowAgain.setOnClickListener {
            dismiss()
            callback.onChoice(Choice.NO_SHOW_AGAIN)
        }
    }
}
