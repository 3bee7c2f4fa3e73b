/*
 * Routes a notification tap to the right screen, then closes itself. onCreate checks the welcome
 * flow first and, if it is unfinished, opens the welcome screen instead. Otherwise handleIntent
 * reads the intent's "module", "id" and "date" extras to choose the destination.
 */
package cn.cynevik.calendar.android.notice.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.cynevik.calendar.android.more.settings.activity.WelcomeActivity
import cn.cynevik.calendar.android.plan.activity.PlanDetailActivity2
import cn.cynevik.calendar.android.reminder.activity.ReminderDetailActivity
import cn.cynevik.calendar.android.schedule.activity.ScheduleDetailActivity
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
        // Because this check runs before any extras are read, the tapped notice's target is lost
        // while welcome is undone.
        if (!appSettings.isWelcomeDone) {
            finishAndRemoveTask()
            ActivityUtils.openActivity(this, WelcomeActivity::class.java)
            return
        }

        val intent = this.intent
        if (intent != null) {
            handleIntent(intent)
        }
        // This runs whether or not an intent exists, so the router leaves no screen of its own.
        finish()
    }

    /**
     * The notice's module (1 schedule, 2 reminder, 3 subscription event, 4 to-do) and event id
     * open that item's own detail screen, at the notice's event time ("date", ms); a notice of no
     * item (the day's summary) opens the main screen.
     */
    private fun handleIntent(intent: Intent) {
        // Missing extras read as 0, so a module of 0 takes the else branch.
        val id = intent.getLongExtra("id", 0L)
        val date = intent.getLongExtra("date", 0L)
        when (intent.getIntExtra("module", 0)) {
            1 -> ScheduleDetailActivity.start(this, id, date)
            2 -> ReminderDetailActivity.start(this, id)
            // The main screen receives this action bundle instead of a detail screen being started
            // directly.
            3 -> ActivityUtils.startMain(this, Bundle().apply {
                putString("wm_action", "show_sub_detail")
                putLong("id", id)
                putLong("date", date)
            })
            4 -> PlanDetailActivity2.start(this, id)
            else -> ActivityUtils.startMain(this, null)
        }
    }

    companion object
}
