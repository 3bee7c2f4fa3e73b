/*
 * Cache of per-day MonthData2 entries keyed by a "year-month-day" string, holding either a
 * selected day range or a reference time. getInfo and keyAt build keys in the same unpadded form
 * with a 1-based month, such as 2024-3-5, so put needs keys in that form to find them later. The
 * range constructor leaves timeMillis at 0 and the time constructor leaves the range null, so
 * contains and containsRange need a range-built store.
 */
package com.wm.calendar.model;

import com.wm.calendar.util.Range;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;

public class CalendarStore {
    private Range<Integer> selectedRange;
    private long timeMillis;
    private HashMap<String, MonthData2> cache = new HashMap<>();
    /**
     * Shared by keyAt, which overwrites its time on each call.
     */
    private Calendar calendar = Calendar.getInstance();

    public CalendarStore(int startDay, int endDay) {
        this.selectedRange = new Range<>(startDay, endDay);
    }

    public CalendarStore(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public MonthData2 getInfo(int year, int month, int day) {
        String key = year + "-" + month + "-" + day;
        return cache.get(key);
    }

    /**
     * With entries, returns whichever value the HashMap iterates first, which follows neither
     * insertion order nor date. With none, returns a placeholder whose getStartMillis is
     * timeMillis and whose getFooter formats it as a date. Its other getters give null or false,
     * and addEntry discards its argument.
     */
    public MonthData2 getFirst() {
        Collection<MonthData2> monthDatas = cache.values();
        if (monthDatas.size() > 0 ) {
            return (MonthData2) monthDatas.toArray()[0];
        } else {
            return new MonthData2() {
                @Override
                public String getLocale() {
                    return null;
                }

                @Override
                public String getMonthTitle() {
                    return null;
                }

                @Override
                public boolean isExpanded() {
                    return false;
                }

                @Override
                public boolean isSelected() {
                    return false;
                }

                @Override
                public String getFooter() {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeMillis);
                    return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"  + calendar.get(Calendar.DAY_OF_MONTH);
                }

                @Override
                public long getStartMillis() {
                    return timeMillis;
                }

                @Override
                public String getSubtitle() {
                    return null;
                }

                @Override
                public ArrayList<EventData> getEvents() {
                    return null;
                }

                @Override
                public ArrayList<Reminder> getReminders() {
                    return null;
                }

                @Override
                public ArrayList<DayDetail> getDetails() {
                    return null;
                }

                @Override
                public void addEntry(NamedPair entry) {

                }
            };
        }
    }

    public MonthData2 getInfoAt(long startMillis) {
        return cache.get(keyAt(startMillis));
    }

    public void put(String key, MonthData2 monthData) {
        cache.put(key, monthData);
    }
    public boolean contains(int day) {
        return selectedRange.contains(day);
    }

    public Range<Integer> getRange() {
        return selectedRange;
    }

    /**
     * True when the stored range contains the given one or equals it.
     */
    public boolean containsRange(Range<Integer> range) {
        return this.selectedRange.containsRange(range) || this.selectedRange.equals(range);
    }


    /**
     * Uses the default time zone, so one instant can map to different keys in different zones.
     */
    public String keyAt(long startMillis) {
        calendar.setTimeInMillis(startMillis);
        return formatDate(calendar);
    }

    public String formatDate(Calendar calendar) {
        return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
    }

    public long getTimeMillis() {
        return timeMillis;
    }
}
