package cn.cynevik.calendar.android.schedule.adapter;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.schedule.display.ScheduleItem;
import cn.cynevik.calendar.android.util.DateUtils;

import java.util.Calendar;

/**
 * 具体日程显示
 */
public class ScheduleListAdapter extends com.a.a.a.a.a_2<ScheduleItem, com.a.a.a.a.c_2> {

    private int headTextColor = 0xFF4A4A4A;
    private int headBgColor;

    private int timeColor;
    private int titleColor;
    private int lineColor;
    private int itemBgColor;
    private long referenceTime;

    public ScheduleListAdapter() {
        super(null);
        b(0, R.layout.item_schedule_event_head);
        b(1, R.layout.item_schedule_event_item);
        // Today is fixed when the adapter is created. It does not roll over at midnight until
        // refreshReferenceTime() is called.
        referenceTime = System.currentTimeMillis();
    }

    @Override
    protected void a(com.a.a.a.a.c_2 helper, ScheduleItem item) {
        if (item.getItemType() == 0) {
            helper.a(R.id.title, item.getDateText());
            // The head for the reference day is drawn in fixed red. Other heads use the theme
            // color, which is grey until applyStyle runs.
            helper.d(R.id.title, isSameDay(item.getStartTime()) ? 0xFFFF5959 : headTextColor);
            helper.b(R.id.bg, headBgColor);
        } else {
            helper.a(R.id.time, item.getTimeText());
            helper.a(R.id.title, item.getTitle());
            // theme colors are only applied once a style has been set
            if (timeColor != 0) {
                helper.d(R.id.time, timeColor);
                helper.d(R.id.title, titleColor);
                helper.b(R.id.line, lineColor);
                helper.b(R.id.item_bg, itemBgColor);
            }
            // The divider line shows only when a next row exists and is also of type 1, so the
            // last item before a head or at the end has none.
            ScheduleItem nextItem = c(helper.getLayoutPosition() + 1);
            helper.a(R.id.line, nextItem != null && nextItem.getItemType() == 1);
            // Subscription items show an icon tinted with their calendar color, and local items
            // show a color dot. Items from a calendar that are not subscriptions show neither.
            helper.a(R.id.icon, item.isFromSubscription());
            helper.a(R.id.color, !item.isFromSubscription() && !item.isFromCalendar());
            if (item.isFromSubscription()) {
                helper.a(R.id.icon, item.getCalendarColor());
            } else {
                helper.b(R.id.color, item.getColorIndex());
            }
        }
    }

    private boolean isSameDay(long time) {
        return DateUtils.daysBetween(referenceTime, time) == 0;
    }

    /**
     * Returns the first row whose start time falls on the reference day. It returns 0 when the
     * list is empty or has no match, which looks the same as a match at index 0.
     */
    public int getTodayPosition() {
        if(e ==null || e.isEmpty()) {
            return 0;
        }
        int count = e.size();
        for (int index = 0; index < count; index++) {
            if (isSameDay(e.get(index).getStartTime())) {
                return index;
            }
        }
        return 0;
    }

    /**
     * The month is 1-based and compared against Calendar.MONTH + 1, so a start time in March
     * matches month = 3. The first row found wins, and 0 is also returned when nothing matches.
     */
    public int getPositionOfMonth(int year, int month) {
        if(e ==null || e.isEmpty()) {
            return 0;
        }
        int count = e.size();
        // Uses the device's default time zone and locale to split start times into year and month.
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < count; i++) {
            ScheduleItem scheduleItem = e.get(i);
            c.setTimeInMillis(scheduleItem.getStartTime());
            int y = c.get(Calendar.YEAR);
            int m = c.get(Calendar.MONTH)+1;
            if(y==year && m== month) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The item colors are used only when the time color is nonzero. A theme whose time color is 0
     * leaves all item colors at their layout defaults.
     */
    public void applyStyle(ThemeAttrs t, String bg) {
        this.headTextColor = t.getScheduleListDateTextColor();
        this.timeColor = t.getScheduleListTimeTextColor();
        this.titleColor = t.getScheduleListContentTextColor();
        this.lineColor = t.getScheduleListLineColor();
        this.itemBgColor = t.getScheduleListItemColor();
        this.headBgColor = t.getScheduleListHeadColor();
        notifyDataSetChanged();
    }

    public boolean hasNoData() {
        return e == null || e.isEmpty();
    }

    public void refreshReferenceTime() {
        referenceTime = System.currentTimeMillis();
    }
}
