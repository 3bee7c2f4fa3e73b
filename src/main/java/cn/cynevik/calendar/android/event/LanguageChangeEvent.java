package cn.cynevik.calendar.android.event;

/** Posted when the app language changed; the main screen restarts itself. */
public class LanguageChangeEvent {
}
