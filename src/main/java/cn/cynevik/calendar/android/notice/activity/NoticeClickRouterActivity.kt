package cn.cynevik.calendar.android.notice.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.cynevik.calendar.android.more.settings.activity.WelcomeActivity
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.more.settings.AppSettings

/**
 * 通知点击跳转路由
 */
class NoticeClickRouterActivity : Activity() {
    private val views: MutableMap<Int, View> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val appSettings = AppSettings(this)
        // Until welcome is done, the notification is dropped: this task closes, the welcome screen
        // opens, and the intent is never handled.
        if (!appSettings.isWelcomeDone) {
            finishAndRemoveTask()
            ActivityUtils.openActivity(this, WelcomeActivity::class.java)
            return
        }

        val intent = this.intent
        if (intent != null) {
            handleIntent(intent)
        }
        // Finishes on every path, so this router never stays on screen.
        finish()
    }

    private fun handleIntent(intent: Intent) {
    }

    companion object
}
