/*
 * An empty model class with no fields, methods or behavior.
 */
package cn.cynevik.calendar.android.more.active.model;

public class ActiveModel {}
