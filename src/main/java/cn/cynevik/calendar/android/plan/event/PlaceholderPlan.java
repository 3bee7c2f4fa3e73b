/*
 * Declares a final class with no fields or methods, carrying no data.
 */
package cn.cynevik.calendar.android.plan.event;

public final class PlaceholderPlan {
}
