/*
 * Supplies the rows of an app widget collection. On each data refresh, the factory queries three
 * sources on the call: undone plans whose notify time falls in the range, all-day schedules that
 * end after today, and events of enabled subscriptions that start after today. It wraps each
 * result in a WidgetItem adapter, and combineLatest merges the three lists into one sorted by
 * start time, then end time. getViewAt turns one item into a row with its title, time text, icon
 * and optional colour swatch. The row also gets a fill-in intent whose extras hold a type code (1
 * plan, 2 schedule, 3 subscription event) and the entity id, so a click can identify the item.
 */
package cn.cynevik.calendar.android.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent as SubsEvent
import cn.cynevik.calendar.android.calendar.event.SubscriptEventPair
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.dao.PlanEntityDao
import cn.cynevik.calendar.android.others.glide.ImageLoader
import cn.cynevik.calendar.android.subscription.data.SubscriptionRepository
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.DateUtils
import io.reactivex.Observable
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.util.TimeUtils
import cn.cynevik.calendar.android.schedule.model.Schedule as ScheduleEntity
import cn.cynevik.calendar.android.core.Account
import cn.cynevik.calendar.android.plan.store.DbPlanStore as CategoryRepository
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore as PlanRepository
import cn.cynevik.calendar.android.schedule.callback.ScheduleRepository
import cn.cynevik.calendar.android.plan.entity.Plan
import java.util.ArrayList
import java.util.Calendar

class WMAppWidgetService : RemoteViewsService() {
    /**
     * A new factory is made for each request, and it reads the widget id from that request's
     * intent.
     */
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return WidgetItemFactory(applicationContext, intent)
    }

    class WidgetItemFactory(private val context: Context, data: Intent) : RemoteViewsFactory {
        private var appWidgetId: Int = 0

        private var items: MutableList<WidgetItem> = mutableListOf()

        /**
         * The list is cleared and refilled in place, so the same list instance keeps backing
         * getCount and getViewAt.
         */
        private fun replaceItems(items: List<WidgetItem>) {
            this.items.clear()
            this.items.addAll(items)
        }

        private fun loadItems(currentTimestamp: Long): Observable<List<WidgetItem>> {
            // The first element of the returned range is used as the query start and the second as
            // the query end.
            val range = DateUtils.getTimeRange(currentTimestamp)
            val startTime = range[0]
            val endTime = range[1]

            val dayEnd = Calendar.getInstance()
            DateUtils.setDayEnd(dayEnd)
            // Schedules must end after the end of today and subscription events must start after
            // it to be shown.
            val dayEndTime = dayEnd.timeInMillis
            // combineLatest emits only after all three sources have emitted at least once. Each
            // later emission from any source merges again with the latest lists of the other two.
            return Observable.combineLatest(queryPlans(startTime, endTime, dayEndTime), querySchedules(startTime, endTime, dayEndTime), querySubscriptions(startTime, endTime, dayEndTime)) { plans, schedules, subscriptions -> mergeSources(plans, schedules, subscriptions) }
        }

        private fun mergeSources(plans: List<WidgetItem>, schedules: List<WidgetItem>, subscriptions: List<WidgetItem>): List<WidgetItem> {
            val list = ArrayList<WidgetItem>()
            list.addAll(plans)
            list.addAll(schedules)
            list.addAll(subscriptions)
            // Plans and subscription events report an end time of 0. So a plan at 09:00 sorts
            // before a schedule running 09:00–10:00 that starts at the same moment.
            list.sortWith(compareBy(WidgetItem::startTime, WidgetItem::endTime))
            return list
        }

        private fun queryPlans(startTime: Long, endTime: Long, dayEndTime: Long): Observable<List<WidgetItem>> {
            // The plan filter keeps notify times from startTime to endTime, both ends included,
            // and only plans whose done flag is false.
            return PlanRepository(CategoryRepository()).queryPlans(PlanEntityDao.Properties.NotifyTime.ge(startTime), PlanEntityDao.Properties.NotifyTime.le(endTime), PlanEntityDao.Properties.Done.eq(false)).map { list ->
                val widgetItems = ArrayList<WidgetItem>(list.size)
                for (plan in list) {
                    widgetItems.add(object : WidgetItem {
                        override fun startTime(): Long {
                            return plan.getAlarmTime()
                        }

                        override fun color(): Int {
                            // A plan colour of 0 falls back to the main blue colour. Any other
                            // value uses the colour resource given by the level colour.
                            return if (plan.getColor() == 0) {
                                context.resources.getColor(R.color.main_blue_color)
                            } else {
                                context.resources.getColor(plan.getLevelColor())
                            }
                        }

                        override fun title(): String {
                            return plan.getContent()
                        }

                        override fun endTime(): Long {
                            // An end time of 0 makes getViewAt show a single start time instead of
                            // a range.
                            return 0
                        }

                        override fun isAllDay(): Boolean {
                            // In this adapter, a plan counts as all-day exactly when its repeat
                            // interval is 0.
                            return plan.getRepeatInterval() == 0
                        }

                        override fun iconName(): String {
                            // An empty icon name makes getViewAt use iconRes() for the row icon.
                            return ""
                        }

                        override fun realEntity(): Any {
                            return plan
                        }

                        override fun iconRes(): Int {
                            return R.drawable.app_icon_reminder
                        }
                    })
                }
                widgetItems
            }
        }

        private fun querySchedules(startTime: Long, endTime: Long, dayEndTime: Long): Observable<List<WidgetItem>> {
            val scheduleRepository = ScheduleRepository()
            // The repository takes seconds, so the millisecond bounds are divided by 1000 and the
            // remainder is cut off; for example 90_500 ms becomes 90 s. After the query, only
            // all-day schedules whose alarm end is later than dayEndTime are kept.
            return Observable.fromCallable { scheduleRepository.querySchedulesInRange(Account.getCurrentSid(), startTime / 1000, endTime / 1000, false, true) }.map { list ->
                list.asSequence()
                    .filter { it.isAllDay() && it.getAlarmEndTime() > dayEndTime }
                    .map {
                        object : WidgetItem {
                            override fun startTime(): Long {
                                return it.getAlarmStartTime()
                            }

                            override fun color(): Int {
                                return it.getColor()
                            }

                            override fun title(): String {
                                return it.getContent()
                            }

                            override fun endTime(): Long {
                                return it.getAlarmEndTime()
                            }

                            override fun isAllDay(): Boolean {
                                return it.isAllDay()
                            }

                            override fun iconName(): String {
                                return ""
                            }

                            override fun realEntity(): Any {
                                return it
                            }

                            override fun iconRes(): Int {
                                return R.drawable.app_icon_schedule
                            }
                        }
                    }.toList()
            }
        }

        private fun querySubscriptions(startTime: Long, endTime: Long, dayEndTime: Long): Observable<List<WidgetItem>> {
            val subscriptionRepository = SubscriptionRepository()
            return Observable.fromCallable {
                val list = ArrayList<SubscriptEventPair>()
                // The query bounds are in seconds, as in querySchedules. Each event is paired with
                // the item found by the event's type. The lookup may give a null item.
                val result = subscriptionRepository.queryDetail(Account.getCurrentSid(), startTime / 1000, endTime / 1000)
                result.prepare()
                if (result.hasEvents()) {
                    for (event in result.getEvents()) {
                        list.add(SubscriptEventPair(event, result.getItemById(event.getType())))
                    }
                }
                list
            }
                .map { list ->
                    list.asSequence()
                        .filter { it.item?.isEnabled == true && it.startTime > dayEndTime }
                        .map {
                            // Pairs are kept only when their item is non-null and enabled, because
                            // a null item makes the safe call yield null, which is not equal to
                            // true. The event must also start after dayEndTime.
                            object : WidgetItem {
                                override fun startTime(): Long {
                                    return it.startTime
                                }

                                override fun color(): Int {
                                    return it.color
                                }

                                override fun title(): String {
                                    return it.title
                                }

                                override fun endTime(): Long {
                                    // With an end time of 0, the row shows only the start time,
                                    // plus the delayed label if the event is delayed.
                                    return 0
                                }

                                override fun isAllDay(): Boolean {
                                    return it.isAllDay
                                }

                                override fun iconName(): String {
                                    return it.iconName
                                }

                                override fun realEntity(): Any {
                                    return it
                                }

                                override fun iconRes(): Int {
                                    // A resource of 0 is used only when the subscription gives no
                                    // icon name. Otherwise the icon comes from ImageLoader.
                                    return 0
                                }
                            }
                        }.toList()
                }
        }

        override fun onCreate() {

        }

        override fun onDataSetChanged() {
            // The chain has no scheduler of its own, so it runs on the threads its sources use. On
            // an error, the trace is printed and the previous items stay in place.
            loadItems(System.currentTimeMillis()).subscribe({ items -> replaceItems(items) }, { error: Throwable -> error.printStackTrace() })
        }

        override fun onDestroy() {
            items.clear()
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getViewAt(position: Int): RemoteViews {
            val remoteView = RemoteViews(context.packageName, R.layout.layout_widget_item)
            val item = items[position]
            remoteView.setTextViewText(R.id.text, item.title())
            // The branch order matters. All-day wins over everything else, then a positive end
            // time gives a start~end range. A delayed subscription event gets its start time plus
            // a fixed suffix, and anything else shows its start time alone.
            val timeStr = when {
                item.isAllDay() -> ResourceUtils.getString(R.string.app_all_day)
                item.endTime() > 0 ->
                    "${ResourceUtils.formatTime(item.startTime(), "HH:mm")}~${ResourceUtils.formatTime(item.endTime(), "HH:mm")}"
                item.realEntity() is SubscriptEventPair && (item.realEntity() as SubscriptEventPair).isDelayed -> {
                    ResourceUtils.formatTime(item.startTime(), "HH:mm") + " 延期"
                }
                else -> {
                    ResourceUtils.formatTime(item.startTime(), "HH:mm")
                }
            }
            remoteView.setTextViewText(R.id.time, timeStr)
            if (item.iconName().isNullOrEmpty()) {
                remoteView.setImageViewResource(R.id.icon, item.iconRes())
            } else {
                remoteView.setImageViewResource(R.id.icon, ImageLoader.getIconRes(item.iconName()))
            }
            // A colour of 0 means no swatch is set. Any other colour is drawn into a 28 dp square
            // ARGB_8888 bitmap for the swatch view.
            if (item.color() != 0) {
                val loadSize = ActivityUtils.dpToPx(28f)
                val drawable = ResourceUtils.getColorDrawable(item.color())
                val bitmap = Bitmap.createBitmap(loadSize, loadSize, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, loadSize, loadSize)
                drawable.draw(canvas)
                remoteView.setImageViewBitmap(R.id.subscript_color, bitmap)
            }
            val extras = Bundle()
            // The type code tells the click handler which entity kind the id belongs to. A plan id
            // is widened to Long, and a subscription row takes its id from the wrapped
            // subscription event.
            when (val itemData = item.realEntity()) {
                is Plan -> {
                    extras.putInt("item_type", 1)
                    extras.putLong("item_id", itemData.id.toLong())
                }
                is ScheduleEntity -> {
                    extras.putInt("item_type", 2)
                    extras.putLong("item_id", itemData.id)
                }
                is SubscriptEventPair -> {
                    extras.putInt("item_type", 3)
                    extras.putLong("item_id", (itemData.realEventEntity as SubsEvent).id)
                }
            }
            val fillIntent = Intent()
            fillIntent.putExtras(extras)
            // A fill-in intent only takes effect when it is merged with a PendingIntent template
            // set on the collection view.
            remoteView.setOnClickFillInIntent(R.id.widget_item, fillIntent)
            return remoteView
        }

        override fun getLoadingView(): RemoteViews? {
            // Returning null lets the widget host use its default loading view.
            return null
        }

        override fun getViewTypeCount(): Int {
            return 1
        }

        override fun getItemId(position: Int): Long {
            // The id is taken from the hash code of the WidgetItem object at this position.
            return items.get(position).hashCode().toLong()
        }

        override fun hasStableIds(): Boolean {
            return true
        }

        init {
            // When the intent has no widget id extra, the stored id is
            // AppWidgetManager.INVALID_APPWIDGET_ID.
            this.appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        }
    }
}
