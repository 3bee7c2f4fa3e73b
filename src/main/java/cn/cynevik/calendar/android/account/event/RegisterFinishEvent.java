package cn.cynevik.calendar.android.account.event;

/** Posted when sign-up ends; the earlier sign-up screens close. */
public class RegisterFinishEvent {
}
