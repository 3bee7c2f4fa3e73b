/*
 * Shows a preview of one theme option in a dialog and, when the user confirms, broadcasts that
 * option over the event bus together with a caller-supplied tag. The option is held in a plain
 * field that newInstance sets, while the tag is stored in the arguments bundle; onCreateDialog
 * passes both into ThemePreviewDialog. The inner dialog inflates its layout through a context
 * carrying the option's style, sizes and centres its window, then binds views, renders the sample
 * card and wires the buttons, in that order. Confirm dismisses and posts a ThemeEvent; cancel only
 * dismisses.
 */
package cn.cynevik.calendar.android.calendar.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.reminder.view.ReminderDaysNumView
import cn.cynevik.widget.dialog.CyneVikBaseDialog
import cn.cynevik.calendar.android.others.glide.GlideApp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.more.settings.theme.ThemeItem as ThemeStyleOption
import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles
import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.EventBusUtils

class ThemePreviewDialogFragment : DialogFragment() {
    /**
     * Set only through setThemeItem and never written to the bundle, so a fragment re-created by
     * the system from its arguments has this as null.
     */
    private var themeItem: ThemeStyleOption? = null


    fun setThemeItem(themeItem: ThemeStyleOption?) {
        this.themeItem = themeItem
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no option there is nothing to preview, so the fragment dismisses itself at once.
        if (themeItem == null) {
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Builds the preview only when an option is present; otherwise the base DialogFragment
        // dialog is returned so the method still yields a Dialog.
        return themeItem?.let {
            ThemePreviewDialog(requireActivity(), getTagArgument(), it, requireContext())
        } ?: super.onCreateDialog(savedInstanceState)
    }

    /**
     * Reads the tag that newInstance stored; a missing bundle or key gives an empty string rather
     * than null.
     */
    private fun getTagArgument(): String {
        return arguments?.getString("tag", "") ?: ""
    }


    class ThemePreviewDialog(
        private val activity: Activity,
        private val tag: String,
        private val themeItem: ThemeStyleOption,
        context: Context,
    ) :
        CyneVikBaseDialog(context) {

        private lateinit var ivBackground: ImageView
        private lateinit var tvCancel: TextView
        private lateinit var tvConfirm: TextView
        private lateinit var cardFront: View
        private lateinit var daysNum: ReminderDaysNumView
        private lateinit var dayUnit: ImageView
        private lateinit var dateInfo: TextView
        /**
         * Carries the previewed theme, so that inflation and ThemeStyles lookups resolve theme
         * attributes against it rather than against the dialog's own context.
         */
        private lateinit var contextWrapper: ContextWrapper
        private val cornerRadius = ActivityUtils.dp(12f)
        /**
         * A fixed locale keeps the digits and separators of the sample date the same whatever the
         * device locale is.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val context: Context = this.context
            contextWrapper = ContextWrapper(context)
            // The theme must be applied before inflating, or the layout's theme attributes resolve
            // against the unthemed context.
            contextWrapper.setTheme(ThemeStyles.getThemeRes(themeItem.styleId))
            val themedView = LayoutInflater.from(contextWrapper)
                .inflate(R.layout.dialog_theme_preview, null, false)
            setContentView(themedView)

            setDecorBackgroundColor(Color.TRANSPARENT)
            // The window is full width and 536dp tall, and the 20dp left and right decor padding
            // below insets it from the screen edges.
            setWindowSize(
                WindowManager.LayoutParams.MATCH_PARENT,
                ActivityUtils.dp(536f)
            )
            setWindowGravity(Gravity.CENTER)
            val padding = ActivityUtils.dp(20f)
            setDecorPadding(padding, 0, padding, 0)

            // These must run in this order: renderTheme and setupClickListeners read the lateinit
            // views that bindViews assigns.
            bindViews()
            renderTheme()
            setupClickListeners()
        }

        private fun bindViews() {
            ivBackground = findViewById<ImageView>(R.id.iv_background)!!
            cardFront = findViewById<View>(R.id.card_front)!!
            daysNum = findViewById<ReminderDaysNumView>(R.id.days_num)!!
            dayUnit = findViewById<ImageView>(R.id.day_unit)!!
            dateInfo = findViewById<TextView>(R.id.date_info)!!
            tvCancel = findViewById<TextView>(R.id.tv_cancel)!!
            tvConfirm = findViewById<TextView>(R.id.tv_confirm)!!

        }

        @SuppressLint("SetTextI18n")
        private fun renderTheme() {
            val styles = ThemeStyles.of(contextWrapper, themeItem.styleId)

            val bgRes = styles.backgroundRes
            // Using the same resource as the placeholder shows the background at once while Glide
            // applies the centre crop and the 12dp rounded corners.
            GlideApp.with(context)
                .load(bgRes)
                .placeholder(bgRes)
                .transform(CenterCrop(), RoundedCorners(cornerRadius))
                .into(ivBackground)

            // A zero card colour clears the card background; any other value is drawn as a rounded
            // fill with radius 8.
            if (styles.cardColor != 0) {
                cardFront.background =
                    ResourceUtils.createRoundDrawable(styles.cardColor, 8f)
            } else {
                cardFront.setBackgroundResource(0)
            }

            daysNum.setFromDetail(true)
            // The sample number depends on daysNumType: type 0 shows 4 and any other type shows 5.
            daysNum.setNumber(
                1,
                if (styles.daysNumType == 0) 4 else 5
            )
            // dayUnitType 0 selects reminder_day_name_1; any other value selects
            // reminder_day_name_0.
            dayUnit.setImageResource(if (styles.dayUnitType == 0) R.drawable.reminder_day_name_1 else R.drawable.reminder_day_name_0)


            // 展示预览文案：取示例提醒日期 + 周几
            val sampleCal = Calendar.getInstance().apply {
                // The sample reminder date is tomorrow by the device clock, so the preview text
                // changes from day to day.
                add(Calendar.DATE, 1)
            }
            dateInfo.text = "提醒日：${formatDate(sampleCal)} ${formatWeekDesc(sampleCal)}"
        }

        private fun setupClickListeners() {
            tvCancel.setOnClickListener { dismiss() }
            // Dismisses first, then posts the selected option together with the tag taken from the
            // fragment arguments.
            tvConfirm.setOnClickListener {
                dismiss()
                ThemeEvent.post(tag, themeItem)
            }
        }

        private fun formatDate(cal: Calendar): String {
            return dateFormat.format(cal.timeInMillis)
        }

        private fun formatWeekDesc(cal: Calendar): String {
            return DateUtils.getWeekDesc(cal.timeInMillis, true)
        }
    }



    /**
     * Event payload on the bus; a subscriber can compare tag to tell which opener the choice
     * belongs to.
     */
    class ThemeEvent(val tag: String, val themeItem: ThemeStyleOption) {
        companion object {
            fun post(tag: String, themeItem: ThemeStyleOption) {
                EventBusUtils.post(ThemeEvent(tag, themeItem))
            }
        }
    }

    companion object {
        /**
         * The tag goes into the arguments bundle, while the option is only set on the instance.
         */
        fun newInstance(tag: String, themeItem: ThemeStyleOption): ThemePreviewDialogFragment {
            val fragment = ThemePreviewDialogFragment()
            val bundle = Bundle()
            bundle.putString("tag", tag)
            fragment.arguments = bundle
            fragment.setThemeItem(themeItem)
            return fragment
        }
    }
}
