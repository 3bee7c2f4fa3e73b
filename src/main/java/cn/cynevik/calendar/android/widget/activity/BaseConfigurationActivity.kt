/*
 * Base for widget configuration screens: on creation it tints the status bar, records a canceled
 * result carrying the widget id and registers for event bus delivery. Subclasses read the id
 * through getAppWidgetId and fill a backdrop through loadWallpaper. Leaving by the back key or
 * after a delete event for this widget goes through a dialog whose confirm button sets the
 * canceled result again and finishes. Teardown runs once, from onStop while finishing or from
 * onDestroy, whichever comes first.
 */
package cn.cynevik.calendar.android.widget.activity

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseActivity
import cn.cynevik.calendar.android.view.MCAlertDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.EventBusUtils
import io.reactivex.disposables.CompositeDisposable
import cn.cynevik.calendar.android.widget.event.AppWidgetDeleteEvent
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe
import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles

abstract class BaseConfigurationActivity : BaseActivity() {

    /**
     * Guard so releaseResources does its work only once, since both onStop (when finishing) and
     * onDestroy call it.
     */
    private var isDisposed: Boolean = false

    private var disposable: CompositeDisposable? = null;

    protected fun getAppWidgetId(): Int {
        // Falls back to INVALID_APPWIDGET_ID when there is no intent or the extra is absent.
        return intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
                ?: AppWidgetManager.INVALID_APPWIDGET_ID
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.setStatusBarColor(this, ThemeStyles.of(this, getCurrentTheme()).getTitleBarColor())
        // Report cancellation until the configuration is saved
        Intent().apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getAppWidgetId())
        }.also {
            // This canceled result stays in effect unless a subclass later calls setResult with
            // RESULT_OK, so leaving by any other path reports no configuration.
            setResult(RESULT_CANCELED, it)
        }
        // Paired with the unregister in releaseResources; onAppWidgetDeleteEvent only receives
        // events while registered.
        EventBusUtils.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseResources()
    }

    override fun onStop() {
        super.onStop()
        // Releasing here when finishing stops event delivery before onDestroy, which may come
        // later.
        if (isFinishing) {
            releaseResources()
        }
    }

    private fun releaseResources() {
        if (isDisposed) {
            return
        }
        isDisposed = true
        disposable?.dispose()

        EventBusUtils.unregister(this)
    }

    protected fun loadWallpaper(wallpaperImageView: ImageView) {
        // Memory and disk caches are both skipped, so every call decodes the image again; the
        // placeholder shows until it loads.
        Glide.with(this)
                .load("wallpaper")
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.drawable.ic_bg_wallpaper_placeholder)
                .into(wallpaperImageView)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppWidgetDeleteEvent(event: AppWidgetDeleteEvent) {
        // A zero id is ignored, as are events for other widgets, e.g. id 5 while configuring
        // widget 7.
        if (event.appWidgetId != 0 && event.appWidgetId == getAppWidgetId()) {
            // Not cancelable, so the only way out is the single button, which finishes the screen.
            MCAlertDialog.create(this).setSingleButton(true)
                    .setMessageText("桌面小组件已被移除！")
                    .setGravity(Gravity.CENTER)
                    .setNotCancelable()
                    .setPositiveTextColorRes(R.color.btn_txt_color_red)
                    .setPositiveButton("退出") { dialog, _ ->
                        dialog.dismiss()
                        val intent = Intent().apply { putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getAppWidgetId()) }
                        setResult(Activity.RESULT_CANCELED, intent)
                        finish()
                    }.show()
        }
    }

    /**
     * super is not called, so back alone never closes the screen; the negative button just
     * dismisses and keeps editing.
     */
    override fun onBackPressed() {
        MCAlertDialog.create(this)
                .setMessageText("要放弃编辑吗？")
                .setNegativeButton("取消", null)
                .setPositiveTextColorRes(R.color.btn_txt_color_green)
                .setPositiveButton("确定") { dialog, _ ->
                    dialog.dismiss()
                    val intent = Intent().apply { putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getAppWidgetId()) }
                    setResult(Activity.RESULT_CANCELED, intent)
                    finish()
                }.show()
    }

}
