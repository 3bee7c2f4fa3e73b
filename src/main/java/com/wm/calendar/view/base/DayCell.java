/*
 * Declares no members; BaseCellView implements it to mark a day cell.
 */
package com.wm.calendar.view.base;

public interface DayCell {
}
