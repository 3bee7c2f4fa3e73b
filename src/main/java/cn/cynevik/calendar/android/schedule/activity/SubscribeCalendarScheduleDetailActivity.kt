/*
 * Shows a single schedule in a detail fragment. start opens it only for schedules of source type 3
 * and puts the schedule in the "schedule" extra, which createFragment reads back. If that extra is
 * missing, the activity finishes rather than showing empty details.
 */
package cn.cynevik.calendar.android.schedule.activity

import android.content.Context
import android.content.Intent
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity
import cn.cynevik.calendar.android.schedule.fragment.SubscribeCalendarScheduleDetailFragment
import cn.cynevik.calendar.android.schedule.model.Schedule as ScheduleEntity

class SubscribeCalendarScheduleDetailActivity : BaseFragmentContainerActivity<SubscribeCalendarScheduleDetailFragment>() {
    override fun createFragment(intent: Intent?): SubscribeCalendarScheduleDetailFragment {
        val entity = intent?.getParcelableExtra<ScheduleEntity>("schedule")
        // The method must still return a fragment, so an empty one is built while finish() closes
        // the activity.
        return if (entity == null) {
            finish()
            SubscribeCalendarScheduleDetailFragment()
        } else {
            SubscribeCalendarScheduleDetailFragment.newInstance(entity)
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context, scheduleEntity: ScheduleEntity) {
            // Only schedules of source type 3 are shown here
            if (scheduleEntity.getSourceType() != 3) return
            val intent = Intent(context, SubscribeCalendarScheduleDetailActivity::class.java)
            intent.putExtra("schedule", scheduleEntity)
            context.startActivity(intent)
        }
    }
}
