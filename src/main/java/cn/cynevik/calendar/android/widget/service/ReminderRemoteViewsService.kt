/*
 * Feeds reminder rows to a home-screen collection widget. When the host calls onDataSetChanged,
 * the factory loads reminders synchronously, keeps at most 50 in a plain BaseAdapter, and serves
 * count, rows and ids from that adapter. Each row shows a label, an unsigned day count and a
 * divider that is hidden on the last row. A row also carries a fill-in intent with the reminder
 * id, which is merged into the template intent the widget sets for clicks.
 */
package cn.cynevik.calendar.android.widget.service

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.reminder.presenter.ReminderLoader
import cn.cynevik.calendar.android.reminder.repository.AppRepository
import cn.cynevik.calendar.android.reminder.model.Reminder as RemindEntity

class ReminderRemoteViewsService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return ReminderRemoteViewsFactory(applicationContext)
    }

    private class ReminderRemoteViewsFactory(private val context: Context) : RemoteViewsFactory {
        private val adapter = RemindListAdapter()
        private val repository = ReminderLoader(AppRepository.getInstance())

        /**
         * Reminders falling today show a fixed label. Others show the offset without its sign, e.g.
         * -15 becomes "15".
         */
        private fun formatRemindValue(remind: RemindEntity) =
            if (remind.isToday()) "今" else Math.abs(remind.getDisplayDays()).toString() + ""

        /**
         * blockingFirst waits on the calling thread for the loader's first emission. With 80
         * reminders, only the first 50 in the loader's order are kept.
         */
        private fun loadRemindList(): List<RemindEntity> {
            val list = repository.loadReminders().blockingFirst()
            if (list.size > 50) {
                return list.subList(0, 50)
            } else {
                return list
            }
        }

        override fun onCreate() {
        }

        override fun onDataSetChanged() {
            // When the app widget service is not available, nothing is loaded and the adapter
            // keeps its previous list.
            if (context.getSystemService(Context.APPWIDGET_SERVICE) is AppWidgetManager) {
                val remindList: List<RemindEntity> = loadRemindList()
                adapter.setItems(remindList)
            }
        }

        override fun onDestroy() {
        }

        override fun getCount(): Int = adapter.count

        override fun getViewAt(position: Int): RemoteViews {
            // When the list has shrunk since the host read getCount, an empty row layout is
            // returned instead of throwing.
            val item = try {
                adapter.getItem(position)
            } catch (e: IndexOutOfBoundsException) {
                return RemoteViews(context.packageName, R.layout.view_reminder_remote_item)
            }
            val itemView = RemoteViews(context.packageName, R.layout.view_reminder_remote_item)
            itemView.setTextViewText(R.id.tv_title, item.dayLabel)
            itemView.setTextViewText(R.id.r_due_time, formatRemindValue(item))
            // With 3 rows, positions 0 and 1 show the divider and position 2 hides it.
            itemView.setViewVisibility(
                R.id.line,
                if (position == adapter.count - 1) View.GONE else View.VISIBLE
            )
            // Only the "id" extra is supplied here. The click itself takes effect through the
            // template pending intent set on the widget's list.
            val intent = Intent()
            val id = item.reminderId
            intent.putExtra("id", id)
            itemView.setOnClickFillInIntent(R.id.r_title_layout, intent)
            return itemView
        }


        override fun getLoadingView(): RemoteViews {
            return RemoteViews(context.packageName, R.layout.view_reminder_loading)
        }

        override fun getViewTypeCount(): Int {
            return adapter.viewTypeCount
        }

        /**
         * Ids are plain positions, so they change whenever the list reorders.
         */
        override fun getItemId(position: Int): Long {
            return adapter.getItemId(position)
        }

        override fun hasStableIds(): Boolean {
            return adapter.hasStableIds()
        }

    }

    private class RemindListAdapter(
        private var items: List<RemindEntity> = emptyList()
    ) : BaseAdapter() {

        /**
         * Only swaps the reference without notifying observers. onDataSetChanged runs before the
         * host asks for rows again.
         */
        fun setItems(remindList: List<RemindEntity>) {
            this.items = remindList
        }

        override fun getCount() = items.size

        override fun getItem(position: Int): RemindEntity {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            return null
        }
    }
}
