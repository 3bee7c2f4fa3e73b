/*
 * Empty marker type for views that presenters hold and cast back.
 */
package cn.cynevik.calendar.android.base.response;

public interface View2 {
}
