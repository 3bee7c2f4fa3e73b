/*
 * Renders the small reminder card through the same pipeline as the regular card. loadData gathers
 * the setting, the reminder and an optional background bitmap into SmallWidgetState, and
 * updateWidget forwards it to pushWidgetUpdate. The small path uses the small* drawables, rounds
 * corners by 20dp instead of 16dp and caps the bitmap height for built-in themes. pushWidgetUpdate
 * binds the text, the card click and the background, then replaces the widget's views.
 */
package cn.cynevik.calendar.android.widget

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Size
import android.view.View
import android.widget.RemoteViews
import androidx.annotation.WorkerThread
import java.util.concurrent.ExecutionException
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.widget.activity.AppWidgetClickHandlerActivity
import cn.cynevik.calendar.android.widget.activity.WMReminderCardSmallConfigurationActivity
import cn.cynevik.calendar.android.reminder.presenter.ReminderLoader
import cn.cynevik.calendar.android.reminder.repository.AppRepository
import cn.cynevik.calendar.android.reminder.model.Reminder as RemindEntity
import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.util.ActivityUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import cn.cynevik.calendar.android.util.TimeUtils
import cn.cynevik.calendar.android.others.glide.GlideApp
import cn.cynevik.calendar.android.widget.theme.ThemeManager
import cn.cynevik.calendar.android.widget.setting.CardSmallSetting
import cn.cynevik.calendar.android.widget.theme.CardWidgetInfo
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class WMReminderCardSmallAppWidgetProvider :
    AppWidgetHelper<WMReminderCardSmallAppWidgetProvider.SmallWidgetState>() {

    /**
     * reminder is null when none is configured or the loader has not delivered one. bitmap is null
     * unless a bitmap theme rendered one.
     */
    class SmallWidgetState(
        val setting: CardSmallSetting,
        val reminder: RemindEntity?,
        val bitmap: Bitmap?
    )

    companion object {

        /**
         * Applies setting.textColor to the update icon, via a reflected setColorFilter, and to
         * each text view of the card.
         */
        private fun applyTheme(views: RemoteViews, setting: CardSmallSetting) {
            views.setInt(R.id.button_update, "setColorFilter", setting.textColor)
            views.setTextColor(R.id.tv_empty_date, setting.textColor)
            views.setTextColor(R.id.tv_title, setting.textColor)
            views.setTextColor(R.id.tv_days_title, setting.textColor)
            views.setTextColor(R.id.tv_days_text, setting.textColor)
            views.setTextColor(R.id.tv_date, setting.textColor)
            views.setTextColor(R.id.tv_empty, setting.textColor)
        }

        /**
         * The date is written as yyyy.M.d without zero padding, then a space and DateUtils'
         * relative-time text.
         */
        fun formatDate(millis: Long): String {
            val datePart = DateUtils.dateFormat("yyyy.M.d").format(millis)
            val relativePart = DateUtils.formatRelativeTime(millis, false, true)
            return "$datePart $relativePart"
        }

        /**
         * Must run off the main thread, because get() blocks until Glide finishes. A bitmap is
         * produced only for a bitmap theme, a valid widget id and a size with both sides non-zero.
         */
        @WorkerThread
        fun renderWidgetBitmap(
            context: Context,
            widgetId: Int,
            theme: CardWidgetInfo,
            backgroundUri: String
        ): Bitmap? {
            if (theme.isBitmapBackground && widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                val widgetSize = WidgetSizeUtils.getSize(context, widgetId)
                if (widgetSize.width != 0 && widgetSize.height != 0) {
                    return if (theme == CardWidgetInfo.customImageTheme()) {
                        loadBackground(context, backgroundUri, widgetSize)
                    } else {
                        // Only the path of the other themes caps the height at the item-size
                        // dimension. loadBackground uses the raw widget size.
                        val dimension = context.resources
                            .getDimensionPixelOffset(R.dimen.appwidget_widget_item_size)
                        // Worked example: with an item-size dimension of 200px, a 300x400 widget
                        // is submitted as 300x200. A 300x150 widget stays 300x150. The width is
                        // never capped.
                        val actualHeight = widgetSize.height.coerceAtMost(dimension)
                        GlideApp.with(context)
                            .asBitmap()
                            .load(theme.smallActiveBackground)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .transform(CenterCrop(), RoundedCorners(ActivityUtils.dp2px(20f)))
                            .placeholder(CardWidgetInfo.customImageTheme().defaultSmallImage)
                            .submit(widgetSize.width, actualHeight)
                            .get() as Bitmap
                    }
                }
                // Reached when the measured width or height is 0.
                return null
            }
            // Reached for non-bitmap themes or INVALID_APPWIDGET_ID.
            return null
        }

        /**
         * An empty or null uri loads the small default image. Only ExecutionException, which
         * Glide's get() uses to wrap a failed load, triggers the fallback. That fallback calls
         * this method with null, which ends in the default branch. Other exceptions, and a failed
         * default load, reach the caller.
         */
        private fun loadBackground(
            context: Context,
            backgroundUri: String?,
            widgetSize: Size
        ): Bitmap {
            return if (TextUtils.isEmpty(backgroundUri)) {
                GlideApp.with(context)
                    .asBitmap()
                    .load(CardWidgetInfo.customImageTheme().defaultSmallImage)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(CenterCrop(), RoundedCorners(ActivityUtils.dp2px(20f)))
                    .submit(widgetSize.width, widgetSize.height)
                    .get() as Bitmap
            } else {
                try {
                    GlideApp.with(context)
                        .asBitmap()
                        .load(backgroundUri)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(CenterCrop(), RoundedCorners(ActivityUtils.dp2px(20f)))
                        .placeholder(CardWidgetInfo.customImageTheme().defaultSmallImage)
                        .submit(widgetSize.width, widgetSize.height)
                        .get() as Bitmap
                } catch (e: ExecutionException) {
                    loadBackground(context, null, widgetSize)
                }
            }
        }

        /**
         * Same three cases as the regular card, using the small drawables. For example, a disabled
         * reminder with daysLeft 5 gets smallEmptyBackground, while daysLeft 0 gets
         * smallPastBackground.
         */
        private fun bindBackground(
            views: RemoteViews,
            setting: CardSmallSetting,
            reminder: RemindEntity?,
            bitmap: Bitmap?
        ) {
            val theme = ThemeManager.getInstance().getTheme(setting)
            if (theme.isBitmapBackground) {
                views.setImageViewBitmap(R.id.iv_background, bitmap)
            } else if (theme.hasStateBackgrounds) {
                val backgroundRes = when {
                    reminder == null -> theme.smallEmptyBackground
                    reminder.isEnabled -> theme.smallActiveBackground
                    reminder.daysLeft > 0 -> theme.smallEmptyBackground
                    else -> theme.smallPastBackground
                }
                views.setImageViewResource(R.id.iv_background, backgroundRes)
            } else {
                views.setImageViewResource(R.id.iv_background, theme.smallActiveBackground)
            }
        }

        /**
         * A null reminder sends the click to the small configuration activity. A loaded one goes
         * to the click handler with the source tag and reminder id. The request code is widgetId,
         * so each widget keeps its own PendingIntent.
         */
        private fun bindClickIntent(
            context: Context,
            views: RemoteViews,
            widgetId: Int,
            reminder: RemindEntity?
        ) {
            val clickIntent = if (reminder == null) {
                Intent(context, WMReminderCardSmallConfigurationActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                }
            } else {
                Intent(context, AppWidgetClickHandlerActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    putExtra("wm_from", "from_reminder_card")
                    putExtra("id", reminder.reminderId)
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                }
            }
            // The URI form carries the extras into the data, which filterEquals compares. Intents
            // with different extras therefore stay separate PendingIntents under
            // FLAG_UPDATE_CURRENT.
            clickIntent.data = Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME))
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
            views.setOnClickPendingIntent(
                R.id.button_action,
                PendingIntent.getActivity(context, widgetId, clickIntent, flags)
            )
        }

        /**
         * Shows the reminder layout with dayLabel, contentSuffix and the formatted display time.
         * The warning icon appears only for an enabled reminder on a theme without state
         * backgrounds.
         */
        private fun bindReminderContent(
            views: RemoteViews,
            reminder: RemindEntity,
            theme: CardWidgetInfo
        ) {
            views.setViewVisibility(R.id.tv_empty, View.GONE)
            views.setViewVisibility(R.id.reminder_layout, View.VISIBLE)
            views.setTextViewText(R.id.tv_title, reminder.dayLabel)
            views.setTextViewText(R.id.tv_days_title, reminder.contentSuffix)
            views.setTextViewText(R.id.tv_date, formatDate(reminder.displayTimeMs))
            views.setViewVisibility(
                R.id.ic_warning,
                if (theme.hasStateBackgrounds || !reminder.isEnabled) View.GONE else View.VISIBLE
            )
        }

        /**
         * Shows the empty text and writes the current time, formatted by DateUtils.formatMillis,
         * in tv_date.
         */
        private fun bindEmptyContent(views: RemoteViews) {
            views.setViewVisibility(R.id.tv_empty, View.VISIBLE)
            views.setViewVisibility(R.id.reminder_layout, View.GONE)
            views.setTextViewText(
                R.id.tv_date,
                DateUtils.formatMillis(System.currentTimeMillis(), false, false)
            )
        }

        /**
         * Builds fresh views in the large or regular small layout and sets the text, warning icon,
         * card click and background. It then replaces the widget's whole view through
         * updateAppWidget. Anything not set here falls back to the layout XML.
         */
        fun pushWidgetUpdate(
            context: Context,
            widgetId: Int,
            setting: CardSmallSetting,
            reminder: RemindEntity?,
            bitmap: Bitmap?,
            showButtons: Boolean
        ) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val theme = ThemeManager.getInstance().getTheme(setting)
            val views = RemoteViews(
                context.packageName,
                if (WidgetSizeUtils.isLarge(context, widgetId)) R.layout.wm_appwidget_reminder_card_large else R.layout.wm_appwidget_reminder_card
            )
            applyTheme(views, setting)
            if (reminder == null) {
                bindEmptyContent(views)
                // bindEmptyContent does not touch ic_warning, so it is hidden here.
                views.setViewVisibility(R.id.ic_warning, View.GONE)
            } else {
                bindReminderContent(views, reminder, theme)
            }
            bindClickIntent(context, views, widgetId, reminder)
            bindBackground(views, setting, reminder, bitmap)
            appWidgetManager.updateAppWidget(widgetId, views)
        }

        @JvmStatic
        fun update() {
            val instance = WMApplication.getApp()
            val intentUpdate = AppWidgetHelper.createUpdateIntent(
                instance, WMReminderCardSmallAppWidgetProvider::class.java
            )
            instance.sendBroadcast(intentUpdate)
        }
    }

    /**
     * The Disposable is discarded, hence the suppression. The reminder is kept only if the success
     * callback has run before the state is built. An error, or no emission by then, leaves it
     * null.
     */
    @SuppressLint("CheckResult")
    override fun loadData(widgetId: Int): SmallWidgetState {
        val setting: CardSmallSetting = ThemeManager.getInstance().getCardSetting(TimeUtils.getUserId().toLong(), widgetId)
        var remindEntity: RemindEntity? = null
        ReminderLoader(AppRepository.getInstance())
            .loadReminder(setting.remindId)
            .subscribe({ remindEntity = it }, { remindEntity = null })
        // The theme is resolved once here and passed to renderWidgetBitmap. bindBackground
        // resolves it again from the same setting.
        val theme = ThemeManager.getInstance().getTheme(setting)
        // May block while Glide loads, so loadData must run off the main thread.
        val bitmap = renderWidgetBitmap(
            WMApplication.getApp(), widgetId,
            theme, setting.backgroundUri
        )
        return SmallWidgetState(setting, remindEntity, bitmap)
    }

    override fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        widgetId: Int,
        state: SmallWidgetState,
        updateList: Boolean,
        showButtons: Boolean,
        options: Bundle?
    ) {
        pushWidgetUpdate(
            context,
            widgetId,
            state.setting,
            state.reminder,
            state.bitmap,
            showButtons
        )
    }

    /**
     * Removes this user's setting for the widget on the io scheduler, with no callbacks attached.
     */
    override fun deleteWidgetData(widgetId: Int) {
        ThemeManager.getInstance().deleteCardSetting(TimeUtils.getUserId().toLong(), widgetId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }
}
