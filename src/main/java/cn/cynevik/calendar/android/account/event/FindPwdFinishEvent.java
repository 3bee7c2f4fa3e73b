package cn.cynevik.calendar.android.account.event;

/** Posted when the find-password flow ends; its earlier screens close. */
public class FindPwdFinishEvent {
}
