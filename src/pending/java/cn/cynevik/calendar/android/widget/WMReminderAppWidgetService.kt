/*
 * Supplies the rows of a reminder list widget. Each factory fetches the current account's
 * reminders through AppRepository in onDataSetChanged and keeps at most the first ten. Each row
 * shows the reminder content and a colored day marker. It also carries a fill-in intent with
 * item_type and item_id extras, set through setOnClickFillInIntent, which the host merges into the
 * collection's pending-intent template. Row ids are the reminder ids and are declared stable.
 */
package cn.cynevik.calendar.android.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import cn.cynevik.calendar.android.R
import d5.AppRepository
import g5.RemindEntity
import jc.j_2
import cn.cynevik.calendar.android.core.Account

class WMReminderAppWidgetService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsService.RemoteViewsFactory {
        return ReminderRemoteViewsFactory(applicationContext, intent)
    }

    class ReminderRemoteViewsFactory(
        context: Context,
        intent: Intent
    ) :
        RemoteViewsService.RemoteViewsFactory {

        /**
         * Holds at most ten reminders. updateReminders rewrites it, and getCount, getViewAt and
         * getItemId read it.
         */
        private val reminders = mutableListOf<RemindEntity>()

        private val appContext = context
        /**
         * Taken from the service intent. It is INVALID_APPWIDGET_ID when the extra is missing.
         */
        private val appWidgetId = intent.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        )

        override fun onCreate() {
        }

        /**
         * Replaces the list with the first ten entries. With 15 reminders, indexes 0 to 9 are
         * kept. With 7, all are kept, and an empty input leaves the list empty.
         */
        private fun updateReminders(all: List<RemindEntity>) {
            reminders.clear()
            if (all.size > 10) {
                reminders.addAll(all.subList(0, 10))
            } else {
                reminders.addAll(all)
            }
        }

        private fun fetchReminders(): j_2<List<RemindEntity>> {
            val repository = AppRepository.repository()
            return repository.getReminders(Account.getUidInt())
        }

        /**
         * On success the list is replaced. On error the stack trace is printed and the previous
         * list stays in place.
         */
        override fun onDataSetChanged() {
            fetchReminders()
                .subscribe({ updateReminders(it) }, Throwable::printStackTrace)
        }

        override fun onDestroy() {
            reminders.clear()
        }

        override fun getCount(): Int {
            return reminders.size
        }

        /**
         * position must be below getCount. The mask text takes the reminder's color. A daysLeft of
         * 0 shows a fixed one-character label instead of daysText.
         */
        override fun getViewAt(position: Int): RemoteViews {
            val views = RemoteViews(
                appContext.packageName,
                R.layout.wm_item_reminders
            )
            val remindEntity = reminders[position]
            views.setTextViewText(com.haibin.calendarview.R.id.content, remindEntity.content)
            views.setTextColor(R.id.mask, remindEntity.color)
            if (remindEntity.daysLeft == 0) {
                views.setTextViewText(R.id.mask, "今")
            } else {
                views.setTextViewText(R.id.mask, remindEntity.daysText)
            }
            // The extras are merged into the collection's click template when the row is tapped.
            val bundle = Bundle()
            bundle.putInt("item_type", 4)
            bundle.putLong("item_id", remindEntity.id.toLong())
            val intent = Intent()
            intent.putExtras(bundle)
            views.setOnClickFillInIntent(R.id.item_layout, intent)
            return views
        }

        override fun getLoadingView(): RemoteViews? {
            return null
        }

        override fun getViewTypeCount(): Int {
            return 1
        }

        /**
         * Returns the reminder's own id. hasStableIds reports this as stable, so the host can
         * match rows across refreshes.
         */
        override fun getItemId(position: Int): Long {
            return reminders[position].id.toLong()
        }

        override fun hasStableIds(): Boolean {
            return true
        }
    }
}
