/*
 * Declares an empty public class with no fields or methods.
 */
package cn.cynevik.calendar.android.calendar.model;

public class CalendarStub {
}
