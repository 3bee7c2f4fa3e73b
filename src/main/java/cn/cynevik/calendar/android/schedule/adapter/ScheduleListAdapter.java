/*
 * Renders the main schedule list of day heads (type 0) and schedule rows (type 1). A head's title
 * turns red when its start time falls on the day of referenceTime. applyStyle copies six theme
 * colors into fields and rebinds every item, and convert reads them on each bind. getTodayPosition
 * and getPositionOfMonth scan the data in order for a scroll target and fall back to 0.
 */
package cn.cynevik.calendar.android.schedule.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.schedule.display.ScheduleItem;
import cn.cynevik.calendar.android.util.DateUtils;

import java.util.Calendar;

/**
 * 具体日程显示
 */
public class ScheduleListAdapter extends BaseMultiItemQuickAdapter<ScheduleItem, BaseViewHolder> {

    private int headTextColor = 0xFF4A4A4A;
    /**
     * Stays 0 until applyStyle runs, so heads are bound with a fully transparent background before
     * a theme arrives.
     */
    private int headBgColor;

    private int timeColor;
    private int titleColor;
    private int lineColor;
    private int itemBgColor;
    /**
     * Defines "today" for isSameDay. Only the constructor and refreshReferenceTime set it, so a
     * list kept alive past midnight keeps marking the earlier day.
     */
    private long referenceTime;

    public ScheduleListAdapter() {
        super(null);
        addItemType(0, R.layout.item_schedule_event_head);
        addItemType(1, R.layout.item_schedule_event_item);
        referenceTime = System.currentTimeMillis();
    }

    @Override
    protected void convert(BaseViewHolder helper, ScheduleItem item) {
        if (item.getItemType() == 0) {
            helper.setText(R.id.title, item.getDateText());
            helper.setTextColor(R.id.title, isSameDay(item.getStartTime()) ? 0xFFFF5959 : headTextColor);
            helper.setBackgroundColor(R.id.bg, headBgColor);
        } else {
            helper.setText(R.id.time, item.getTimeText());
            helper.setText(R.id.title, item.getTitle());
            // theme colors are only applied once a style has been set
            if (timeColor != 0) {
                // Only timeColor is tested, so a theme whose time color is 0 also leaves the other
                // three colors unapplied.
                helper.setTextColor(R.id.time, timeColor);
                helper.setTextColor(R.id.title, titleColor);
                helper.setBackgroundColor(R.id.line, lineColor);
                helper.setBackgroundColor(R.id.item_bg, itemBgColor);
            }
            ScheduleItem nextItem = getItem(helper.getLayoutPosition() + 1);
            // The divider shows only when another row (type 1) follows; a following head or the
            // list end hides it.
            helper.setGone(R.id.line, nextItem != null && nextItem.getItemType() == 1);
            // A subscription row shows its calendar icon and no swatch. A calendar row shows
            // neither, and any other row shows only the color swatch.
            helper.setGone(R.id.icon, item.isFromSubscription());
            helper.setGone(R.id.color, !item.isFromSubscription() && !item.isFromCalendar());
            if (item.isFromSubscription()) {
                helper.setImageResource(R.id.icon, item.getCalendarIconRes());
            } else {
                helper.setBackgroundColor(R.id.color, item.getColor());
            }
        }
    }

    private boolean isSameDay(long time) {
        return DateUtils.daysBetween(referenceTime, time) == 0;
    }

    /**
     * Returns the index of the first item, head or row, dated on the reference day. It returns 0
     * both for an empty list and when nothing matches, so 0 alone does not prove a match.
     */
    public int getTodayPosition() {
        if(mData ==null || mData.isEmpty()) {
            return 0;
        }
        int count = mData.size();
        for (int index = 0; index < count; index++) {
            if (isSameDay(mData.get(index).getStartTime())) {
                return index;
            }
        }
        return 0;
    }

    public int getPositionOfMonth(int year, int month) {
        if(mData ==null || mData.isEmpty()) {
            return 0;
        }
        int count = mData.size();
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < count; i++) {
            ScheduleItem scheduleItem = mData.get(i);
            c.setTimeInMillis(scheduleItem.getStartTime());
            int y = c.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, hence the +1. So month is 1-based: passing 3 finds the
            // first item starting in March of that year, in the default time zone.
            int m = c.get(Calendar.MONTH)+1;
            if(y==year && m== month) {
                return i;
            }
        }
        return 0;
    }

    public void applyStyle(ThemeAttrs t, String action) {
        this.headTextColor = t.getScheduleListDateTextColor();
        this.timeColor = t.getScheduleListTimeTextColor();
        this.titleColor = t.getScheduleListContentTextColor();
        this.lineColor = t.getScheduleListLineColor();
        this.itemBgColor = t.getScheduleListItemColor();
        this.headBgColor = t.getScheduleListHeadColor();
        notifyDataSetChanged();
    }

    public boolean hasNoData() {
        return mData == null || mData.isEmpty();
    }

    /**
     * This does not notify the adapter itself, so the red head for today moves only on the next
     * bind.
     */
    public void refreshReferenceTime() {
        referenceTime = System.currentTimeMillis();
    }
}
