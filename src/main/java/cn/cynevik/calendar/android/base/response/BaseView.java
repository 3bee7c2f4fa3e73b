package cn.cynevik.calendar.android.base.response;

/**
 * The screen side of a presenter; the contract views extend it.
 */
public interface BaseView extends View2 {
}
