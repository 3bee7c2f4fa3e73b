/*
 * Declares a final class with no members.
 */
package cn.cynevik.calendar.android.calendar.model;

public final class CalendarConstants {
}
