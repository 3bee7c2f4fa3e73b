/*
 * Builds the home screen schedule list, where each type 0 row is a date group showing the day and
 * month. Inside that row the adapter builds a nested list by hand. For each date title that the
 * data source maps to the row's date key, it inflates a date label, then one view per schedule
 * event for that title. The data source is read on every bind with no null check, so setDataSource
 * has to be called before rows are bound. Taps on event views go to the optional
 * OnScheduleClickListener. getTodayPosition finds the adapter index of today's row.
 */
package cn.cynevik.calendar.android.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cynevik.calendar.android.R;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.others.glide.ImageLoader;

import cn.cynevik.calendar.android.util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import cn.cynevik.calendar.android.schedule.display.ScheduleDataSource;
import cn.cynevik.calendar.android.schedule.display.ScheduleEvent;
import cn.cynevik.calendar.android.schedule.display.ScheduleListItem;

import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles;

public class HomeScheduleListAdapter extends BaseMultiItemQuickAdapter<ScheduleListItem, BaseViewHolder> {

    /**
     * Supplies two lookups: the date titles for each date key, and the events for each date title.
     */
    private ScheduleDataSource dataSource;
    private OnScheduleClickListener scheduleClickListener;
    private LayoutInflater inflater;
    // 日期文字的默认颜色
    private int defaultTextColor = 0;
    /**
     * Scratch calendar shared across binds; convert sets it from each row's time in milliseconds
     * before reading the month, so earlier state never leaks.
     */
    private Calendar calendar = Calendar.getInstance();

    public interface OnScheduleClickListener {
        void onScheduleClick(ScheduleEvent item);
    }

    public HomeScheduleListAdapter(Context context) {
        super(null);
        inflater = LayoutInflater.from(context);
        // Both item types use the same layout, but convert fills in only type 0 rows.
        addItemType(0, R.layout.item_schedule_home_list);
        addItemType(1, R.layout.item_schedule_home_list);
        lastRefreshTime = System.currentTimeMillis();
    }

    @Override
    protected void convert(BaseViewHolder holder, ScheduleListItem item) {
        if (item.getItemType() == 0) {
            holder.setText(R.id.day, item.getDayText());
            calendar.setTimeInMillis(item.getTimeMillis());
            // Calendar.MONTH is zero-based, with January as 0, and that index is what getMonthName
            // receives; the name is followed by a dot separator.
            holder.setText(R.id.month, DateUtils.getMonthName(calendar.get(Calendar.MONTH)) + " · ");
            LinearLayout llItems = holder.getView(R.id.ll_items);
            // Row views are recycled, so nested views left from an earlier bind must be removed
            // first; otherwise labels and events would pile up on each rebind.
            llItems.removeAllViews();
            List<String> dates = dataSource.getDateTitleMap().get(item.getDateKey());
            if (dates != null) {
                int dateSize = dates.size();
                for (int i = 0; i < dateSize; i++) {
                    String date = dates.get(i);
                    View dateView = inflater.inflate(R.layout.item_schedule_list_date, llItems, false);
                    TextView tvDate = dateView.findViewById(R.id.tv_date);
                    // The layout's own text color is captured once from the first label inflated,
                    // then reused so labels that are not highlighted get it back; 0 marks "not
                    // read yet".
                    if (defaultTextColor == 0) {
                        defaultTextColor = tvDate.getTextColors().getDefaultColor();
                    }
                    // Titles that contain the "today" text get a fixed highlight color, and all
                    // others get the captured default.
                    tvDate.setTextColor(date.contains("今天") ? -22753 : defaultTextColor);
                    tvDate.setText(date);
                    llItems.addView(dateView);
                    // The flag is true for every date except the last, so only the final group
                    // gets no bottom spacer. Example: with 3 dates, i = 0 and 1 pass true, and i =
                    // 2 passes false.
                    addItemsToLayout(date, llItems, i < dateSize - 1);
                }
            }
        }
    }

    /**
     * Appends a view for each event of item type 1 under the given date title and skips other
     * types. The entry at index size - 1 of the full list hides its divider and, when
     * shouldAddBottomSpace is true, shows the bottom spacer.
     */
    private void addItemsToLayout(String date, LinearLayout llItems, boolean shouldAddBottomSpace) {
        List<ScheduleEvent> items = dataSource.getSchedules(date);
        if (items != null && !items.isEmpty()) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                ScheduleEvent item = items.get(i);
                if (item.getItemType() != 1) {
                    continue;
                }
                View itemView = inflater.inflate(R.layout.item_schedule_list_schedule, llItems, false);
                TextView tvTime = itemView.findViewById(R.id.time);
                TextView tvTitle = itemView.findViewById(R.id.title);
                ImageView ivIndicator = itemView.findViewById(R.id.icon);
                View vLine = itemView.findViewById(R.id.color_line);
                tvTime.setText(item.getTimeText());
                tvTitle.setText(item.getTitle());
                // Exactly one of the icon and the color line is visible: the icon when the event
                // has its own icon or uses the theme icon, the line otherwise.
                ivIndicator.setVisibility(item.hasIcon() || item.useThemeIcon() ? View.VISIBLE : View.GONE);
                vLine.setVisibility(item.hasIcon() || item.useThemeIcon() ? View.GONE : View.VISIBLE);
                // The event's own icon takes precedence over the theme icon. The color line takes
                // the event color only when neither applies.
                if (item.hasIcon()) {
                    ImageLoader.loadIcon(ivIndicator, item.getIcon());
                } else if (item.useThemeIcon()) {
                    ivIndicator.setImageResource(ThemeStyles.getThemeIconRes(ivIndicator.getContext()));
                } else {
                    vLine.setBackgroundColor(item.getColor());
                }
                if (i == size - 1) {
                    itemView.findViewById(R.id.line).setVisibility(View.GONE);
                    if (shouldAddBottomSpace) {
                        itemView.findViewById(R.id.bottom_space).setVisibility(View.VISIBLE);
                    }
                }
                // The lambda captures this loop's event, so each view reports its own event.
                itemView.setOnClickListener(v -> onItemClick(item, v));
                llItems.addView(itemView);
            }
        }
    }

    private void onItemClick(ScheduleEvent item, View v) {
        if (scheduleClickListener != null) {
            scheduleClickListener.onScheduleClick(item);
        }
    }

    /**
     * Compares each row's date key with today's key from DateUtils.formatDateKey and returns the
     * first match. It returns 0 for an empty list and also when no row is today, so 0 does not
     * tell a match at the first row from no match.
     */
    public int getTodayPosition() {
        if (mData == null || mData.isEmpty()) {
            return 0;
        }
        int size = mData.size();
        String today = DateUtils.formatDateKey(new Date());
        for (int i = 0; i < size; i++) {
            if (today.equals(mData.get(i).getDateKey())) {
                return i;
            }
        }
        return 0;
    }

    private long lastRefreshTime;

    public void setOnScheduleClickListener(OnScheduleClickListener scheduleClickListener) {
        this.scheduleClickListener = scheduleClickListener;
    }

    public void setDataSource(ScheduleDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void refreshTime() {
        lastRefreshTime = System.currentTimeMillis();
    }

}
