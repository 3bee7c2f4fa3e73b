/*
 * Event with no fields; subscribers react to its type alone.
 */
package cn.cynevik.calendar.android.account.event;

public class LogoutEvent {
}
