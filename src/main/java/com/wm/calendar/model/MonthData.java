/*
 * Holds a month grid: the day items, a start offset, column and row counts and a full-week flag,
 * all set once in the constructor.
 */
package com.wm.calendar.model;

import java.util.ArrayList;

public class MonthData {
    private ArrayList<FestivalItem> days;
    private int startOffset;
    private int columnCount;
    private int rowCount;
    private boolean fullWeek;

    public MonthData(ArrayList<FestivalItem> days, int startOffset, int columnCount, int rowCount, boolean fullWeek) {
        this.days = days;
        this.startOffset = startOffset;
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        this.fullWeek = fullWeek;
    }

    public ArrayList<FestivalItem> getDays() {
        return days;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    /**
     * False both for a null list and for an empty one.
     */
    public boolean hasDays() {
        return days != null && !days.isEmpty();
    }
}
