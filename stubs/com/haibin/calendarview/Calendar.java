// Stand-in for haibin CalendarView (com.haibin:calendarview), which no registry serves. Only the
// members the app calls, and the drawing they hook into.
package com.haibin.calendarview;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** One day: year, month (1 to 12) and day of month. */
public class Calendar {
    private int year;
    private int month;
    private int day;
    private int schemeColor;
    private String scheme;
    private final List<Scheme> schemes = new ArrayList<>();

    public Calendar() {
    }

    Calendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /** The colour the day's scheme is drawn in (0 for none). */
    public int getSchemeColor() {
        return schemeColor;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    /** The scheme's text. */
    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    /** Adds one mark of the day: its type, colour and text. */
    public void addScheme(int type, int color, String scheme) {
        schemes.add(new Scheme(type, color, scheme));
    }

    public List<Scheme> getSchemes() {
        return schemes;
    }

    /** One mark of a day. */
    public static class Scheme {
        private final int type;
        private final int color;
        private final String scheme;

        public Scheme(int type, int color, String scheme) {
            this.type = type;
            this.color = color;
            this.scheme = scheme;
        }

        public int getType() {
            return type;
        }

        public int getSchemeColor() {
            return color;
        }

        public String getScheme() {
            return scheme;
        }
    }

    /** Local midnight at the start of this day. */
    public long getTimeInMillis() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    /** The key the scheme map uses for this day: yyyyMMdd. */
    String key() {
        return String.format(java.util.Locale.ENGLISH, "%04d%02d%02d", year, month, day);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && ((Calendar) o).year == year && ((Calendar) o).month == month
                && ((Calendar) o).day == day;
    }

    @Override
    public int hashCode() {
        return Objects.hash(year, month, day);
    }
}
