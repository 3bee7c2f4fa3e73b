package cn.cynevik.calendar.android.bind.ics;

/** Reported when the downloaded file is no iCalendar data. */
public class UnsupportedFormatException extends Exception {
    public UnsupportedFormatException(String message) {
        super(message);
    }
}
