package cn.cynevik.calendar.android.schedule.display;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import cn.cynevik.calendar.android.util.DateUtils;

/**
 * The home schedule list: one type 0 row per month (keyed by ScheduleListItem's dateKey), the day
 * titles of each month in time order, and the rows of each day title.
 */
public class ScheduleDataSource {

    private final List<ScheduleListItem> items = new ArrayList<>();
    private final Map<String, List<String>> dateTitleMap = new LinkedHashMap<>();
    private final Map<String, List<ScheduleEvent>> schedules = new HashMap<>();

    /**
     * rows: the type 1 rows (any order). Every month from fromMillis to toMillis gets its row even
     * when empty, and today always gets its day title.
     */
    public ScheduleDataSource(List<ScheduleListItem> rows, long todayMillis, long fromMillis, long toMillis) {
        List<ScheduleListItem> sorted = new ArrayList<>(rows);
        Collections.sort(sorted);
        TreeMap<Long, String> days = new TreeMap<>();
        days.put(startOfDay(todayMillis), new ScheduleListItem(todayMillis).getDateText());
        for (ScheduleListItem row : sorted) {
            days.put(startOfDay(row.getStartTime()), row.getDateText());
            List<ScheduleEvent> list = schedules.get(row.getDateText());
            if (list == null) {
                list = new ArrayList<>();
                schedules.put(row.getDateText(), list);
            }
            list.add(new ScheduleEvent(row));
        }
        TreeMap<Long, Long> months = new TreeMap<>();
        for (long month = startOfMonth(fromMillis); month <= toMillis; month = nextMonth(month)) {
            months.put(month, month);
        }
        java.util.Set<Long> titled = new java.util.HashSet<>();
        for (Map.Entry<Long, String> day : days.entrySet()) {
            long month = startOfMonth(day.getKey());
            // A month row takes the time of its first titled day.
            if (titled.add(month)) {
                months.put(month, day.getKey());
            }
        }
        for (long time : months.values()) {
            items.add(new ScheduleListItem(time));
        }
        for (Map.Entry<Long, String> day : days.entrySet()) {
            String key = DateUtils.formatDateKey(new Date(day.getKey()));
            List<String> titles = dateTitleMap.get(key);
            if (titles == null) {
                titles = new ArrayList<>();
                dateTitleMap.put(key, titles);
            }
            titles.add(day.getValue());
        }
    }

    public List<ScheduleListItem> getItems() {
        return items;
    }

    public Map<String, List<String>> getDateTitleMap() {
        return dateTitleMap;
    }

    /** The rows of a day title; null when the day has none. */
    public List<ScheduleEvent> getSchedules(String dateTitle) {
        return schedules.get(dateTitle);
    }

    private static long startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        DateUtils.setStartOfDay(c);
        return c.getTimeInMillis();
    }

    private static long startOfMonth(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.DAY_OF_MONTH, 1);
        DateUtils.setStartOfDay(c);
        return c.getTimeInMillis();
    }

    private static long nextMonth(long monthStart) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(monthStart);
        c.add(Calendar.MONTH, 1);
        return c.getTimeInMillis();
    }
}
