/*
 * Builds the RemoteViews for a reminder card widget in a regular or large layout. loadData reads
 * the CardSmallSetting stored for the current user and this widget, asks ReminderLoader for the
 * chosen reminder and, for bitmap themes, renders a rounded background through Glide. updateWidget
 * hands that state to pushWidgetUpdate, which tints the text, fills either the reminder view or
 * the empty view, binds the card click, the background and the edit-mode buttons, then pushes the
 * views to AppWidgetManager. update sends this provider's update broadcast, and deleteWidgetData
 * removes the stored setting for a widget.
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
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.widget.activity.AppWidgetClickHandlerActivity
import cn.cynevik.calendar.android.widget.activity.WMReminderCardConfigurationActivity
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

/**
 * loadData gathers setting, reminder and background bitmap for one widget; updateWidget renders
 * that state.
 */
open class WMReminderCardAppWidgetProvider :
    AppWidgetHelper<WMReminderCardAppWidgetProvider.CardWidgetState>() {

    /**
     * Snapshot passed from loadData to updateWidget; reminder is null when none is configured or
     * loading failed, bitmap is null unless the theme uses a bitmap background.
     */
    class CardWidgetState(
        val setting: CardSmallSetting,
        val reminder: RemindEntity?,
        val bitmap: Bitmap?
    )

    /**
     * The rendering steps live in the companion, so pushWidgetUpdate and renderWidgetBitmap can be
     * called without a provider instance.
     */
    companion object {

        /**
         * The update button is tinted through a reflected setColorFilter call. The text views take
         * setting.textColor directly, so text and icon share one color on any background.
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
         * The date is written as yyyy.M.d, with no zero padding on month or day. A single space
         * then separates it from DateUtils' relative-time text.
         */
        fun formatDate(millis: Long): String {
            return "${DateUtils.dateFormat("yyyy.M.d").format(millis)} ${
                DateUtils.formatRelativeTime(millis, false, true)
            }"
        }

        /**
         * There are three cases. Bitmap themes show the bitmap produced in loadData. State themes
         * choose a drawable from the reminder's state. Any other theme shows activeBackground.
         */
        private fun bindBackground(
            views: RemoteViews,
            setting: CardSmallSetting,
            reminder: RemindEntity?,
            bitmap: Bitmap?
        ) {
            // The theme is resolved again from the setting. It matches the theme that loadData
            // used to decide whether a bitmap was rendered.
            val theme = ThemeManager.getInstance().getTheme(setting)
            if (theme.isBitmapBackground) {
                views.setImageViewBitmap(R.id.iv_background, bitmap)
            } else if (theme.hasStateBackgrounds) {
                // Worked cases: with no reminder the empty drawable is used. An enabled reminder
                // gets the active drawable whatever its daysLeft. A disabled reminder with
                // daysLeft 3 gets the empty drawable. A disabled reminder with daysLeft 0 or -2
                // gets the past drawable.
                val res = when {
                    reminder == null -> theme.emptyBackground
                    reminder.isEnabled -> theme.activeBackground
                    reminder.daysLeft > 0 -> theme.emptyBackground
                    else -> theme.pastBackground
                }
                views.setImageViewResource(R.id.iv_background, res)
            } else {
                views.setImageViewResource(R.id.iv_background, theme.activeBackground)
            }
        }

        /**
         * With no reminder, the card click opens the configuration activity for this widget.
         * Otherwise it opens the click handler with the source tag and reminder id.
         * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-Activity context, and
         * CLEAR_TASK replaces any existing task.
         */
        private fun bindClickIntent(
            context: Context,
            views: RemoteViews,
            widgetId: Int,
            reminder: RemindEntity?
        ) {
            val clickIntent: Intent
            if (reminder == null) {
                clickIntent = Intent(context, WMReminderCardConfigurationActivity::class.java)
                clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            } else {
                clickIntent = Intent(context, AppWidgetClickHandlerActivity::class.java)
                clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                clickIntent.putExtra("wm_from", "from_reminder_card")
                clickIntent.putExtra("id", reminder.reminderId)
                clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            }
            // Intent.filterEquals ignores extras but compares data. Storing the intent's own URI
            // form, extras included, as its data keeps intents with different extras from matching
            // the same PendingIntent. If they matched, FLAG_UPDATE_CURRENT would rewrite that
            // PendingIntent's extras.
            clickIntent.data = Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME))
            // The request code is widgetId, so each widget instance keeps its own PendingIntent.
            val clickPendingIntent = PendingIntent.getActivity(
                context, widgetId, clickIntent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT
                }
            )
            views.setOnClickPendingIntent(R.id.button_action, clickPendingIntent)
        }

        /**
         * Swaps the empty text for the reminder layout and fills the title, the suffix and the
         * formatted display time.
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
            // ic_warning is visible only when the theme has no state backgrounds and the reminder
            // is enabled. With a state theme it is always hidden. A plain theme with a disabled
            // reminder also hides it.
            views.setViewVisibility(
                R.id.ic_warning,
                if (theme.hasStateBackgrounds || !reminder.isEnabled) View.GONE else View.VISIBLE
            )
        }

        /**
         * When no reminder is loaded, this shows tv_empty, hides the reminder layout and puts the
         * current time, formatted by DateUtils.formatMillis, in tv_date.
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
         * When the buttons are collapsed, only button_update is wired, to an edit-mode broadcast
         * built with true. bindButtonIntents wires button_layout to the same call with false.
         */
        private fun bindUpdateIntent(context: Context, widgetId: Int, views: RemoteViews) {
            val intent = AppWidgetHelper.createEditModeIntent(
                context, WMReminderCardAppWidgetProvider::class.java, widgetId, true
            )
            intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))
            val updatePendingIntent = PendingIntent.getBroadcast(
                context, widgetId, intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT
                }
            )
            views.setOnClickPendingIntent(R.id.button_update, updatePendingIntent)
        }

        /**
         * All three targets use widgetId as the request code. The hide and refresh intents are
         * both broadcasts under that code, so only their distinct data URIs keep them as separate
         * PendingIntents.
         */
        private fun bindButtonIntents(context: Context, widgetId: Int, views: RemoteViews) {
            // The flags are computed once and shared by all three PendingIntents.
            val pendingFlags: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
            val hideButtonsIntent =
                AppWidgetHelper.createEditModeIntent(
                    context,
                    WMReminderCardAppWidgetProvider::class.java,
                    widgetId,
                    false
                )
            hideButtonsIntent.data = Uri.parse(hideButtonsIntent.toUri(Intent.URI_INTENT_SCHEME))
            views.setOnClickPendingIntent(
                R.id.button_layout,
                PendingIntent.getBroadcast(context, widgetId, hideButtonsIntent, pendingFlags)
            )
            val refreshIntent =
                AppWidgetHelper.createWidgetUpdateIntent(
                    context,
                    WMReminderCardAppWidgetProvider::class.java,
                    widgetId
                )
            refreshIntent.data = Uri.parse(refreshIntent.toUri(Intent.URI_INTENT_SCHEME))
            views.setOnClickPendingIntent(
                R.id.button_refresh,
                PendingIntent.getBroadcast(context, widgetId, refreshIntent, pendingFlags)
            )
            // The config button opens the configuration activity for this widget. It is built like
            // the card click used when no reminder is set.
            val configIntent = Intent(context, WMReminderCardConfigurationActivity::class.java)
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            configIntent.data = Uri.parse(configIntent.toUri(Intent.URI_INTENT_SCHEME))
            views.setOnClickPendingIntent(
                R.id.button_config,
                PendingIntent.getActivity(context, widgetId, configIntent, pendingFlags)
            )
        }

        /**
         * Must run off the main thread, because get() blocks until Glide has decoded the image.
         * Returns null for non-bitmap themes, for INVALID_APPWIDGET_ID, or when either side of the
         * measured size is 0, so no bitmap is requested for those cases.
         */
        @WorkerThread
        fun renderWidgetBitmap(
            context: Context,
            widgetId: Int,
            theme: CardWidgetInfo,
            backgroundUri: String
        ): Bitmap? {
            if (!theme.isBitmapBackground || widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                return null
            }
            // The size comes from WidgetSizeUtils. A zero width or height leaves nothing to submit
            // to Glide, so the method returns null.
            val widgetSize = WidgetSizeUtils.getSize(context, widgetId)
            if (widgetSize.width == 0 || widgetSize.height == 0) {
                return null
            }
            // The custom image theme draws the user's background; any other theme draws its own
            // activeBackground. Both skip the memory cache and round corners by 16dp.
            return if (theme == CardWidgetInfo.customImageTheme()) {
                loadBackground(context, backgroundUri, widgetSize)
            } else {
                GlideApp.with(context)
                    .asBitmap()
                    .load(theme.activeBackground)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(CenterCrop(), RoundedCorners(ActivityUtils.dp2px(16f)))
                    .placeholder(CardWidgetInfo.customImageTheme().defaultImage)
                    .submit(widgetSize.width, widgetSize.height)
                    .get() as Bitmap
            }
        }

        /**
         * Loads the user's image, falling back to the theme's default image. An empty or null uri
         * goes straight to the default image. If loading the uri throws any Exception, the method
         * calls itself with null, which takes the default branch, so the recursion stops after one
         * step. A failure of the default load is thrown to the caller.
         */
        private fun loadBackground(
            context: Context, backgroundUri: String?, widgetSize: Size
        ): Bitmap {
            return if (TextUtils.isEmpty(backgroundUri)) {
                GlideApp.with(context)
                    .asBitmap()
                    .load(CardWidgetInfo.customImageTheme().defaultImage)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(CenterCrop(), RoundedCorners(ActivityUtils.dp2px(16f)))
                    .submit(widgetSize.width, widgetSize.height)
                    .get() as Bitmap
            } else {
                try {
                    GlideApp.with(context)
                        .asBitmap()
                        .load(backgroundUri)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(CenterCrop(), RoundedCorners(ActivityUtils.dp2px(16f)))
                        .placeholder(CardWidgetInfo.customImageTheme().defaultImage)
                        .submit(widgetSize.width, widgetSize.height)
                        .get() as Bitmap
                } catch (e: Exception) {
                    loadBackground(context, null, widgetSize)
                }
            }
        }

        /**
         * Each call builds a fresh RemoteViews and updateAppWidget replaces the widget's whole
         * view with it. Every text, visibility, intent and background must therefore be set here
         * each time. Anything left out falls back to the layout's XML. WidgetSizeUtils.isLarge
         * picks the large or regular layout for this widget.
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
                if (WidgetSizeUtils.isLarge(context, widgetId)) R.layout.wm_widget_reminder_card_large else R.layout.wm_widget_reminder_card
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
            // With buttons shown, button_layout gets its own hide, refresh and config intents.
            // Otherwise only button_update is wired.
            if (showButtons) {
                views.setViewVisibility(R.id.button_layout, View.VISIBLE)
                bindButtonIntents(context, widgetId, views)
            } else {
                views.setViewVisibility(R.id.button_layout, View.GONE)
                bindUpdateIntent(context, widgetId, views)
            }
            appWidgetManager.updateAppWidget(widgetId, views)
        }

        @JvmStatic
        fun update() {
            val instance = WMApplication.getApp()
            val intentUpdate = AppWidgetHelper.createUpdateIntent(
                instance, WMReminderCardAppWidgetProvider::class.java
            )
            instance.sendBroadcast(intentUpdate)
        }
    }

    /**
     * CheckResult is suppressed because the Disposable from subscribe is discarded. remindEntity
     * is read right after subscribe, so the state holds a reminder only if the success callback
     * has already run. An error or a late emission leaves it null. That renders the empty view and
     * makes the card click open configuration.
     */
    @SuppressLint("CheckResult")
    override fun loadData(widgetId: Int): CardWidgetState {
        // Settings are keyed by the current user id, widened to Long, together with widgetId.
        val setting = ThemeManager.getInstance().getCardSetting(TimeUtils.getUserId().toLong(), widgetId)
        var remindEntity: RemindEntity? = null
        ReminderLoader(AppRepository.getInstance())
            .loadReminder(setting.remindId)
            .subscribe({
                remindEntity = it
            }, {
                remindEntity = null
            })
        // May block while Glide loads, so loadData must run off the main thread.
        val bitmap = renderWidgetBitmap(
            WMApplication.getApp(), widgetId,
            ThemeManager.getInstance().getTheme(setting), setting.backgroundUri
        )
        return CardWidgetState(setting, remindEntity, bitmap)
    }

    /**
     * updateList and options are not used; rendering depends only on the loaded state and showButtons.
     */
    override fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        widgetId: Int,
        state: CardWidgetState,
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
     * The stored setting for this user and widget is deleted on the io scheduler. The result is
     * observed on the main thread with no callbacks attached.
     */
    override fun deleteWidgetData(widgetId: Int) {
        ThemeManager.getInstance().deleteCardSetting(TimeUtils.getUserId().toLong(), widgetId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }
}
