package cn.cynevik.calendar.android.event;

/** Posted when the server rejects the stored login; the main screen offers to sign in again. */
public class LoginExpiredEvent {
}
