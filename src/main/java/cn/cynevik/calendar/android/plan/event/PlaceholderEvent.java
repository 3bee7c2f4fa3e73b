/*
 * Final class with no fields or methods; each instance carries no data.
 */
package cn.cynevik.calendar.android.plan.event;

public final class PlaceholderEvent {
}
