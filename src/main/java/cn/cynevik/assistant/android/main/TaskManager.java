package cn.cynevik.assistant.android.main;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;

import java.util.function.Supplier;

import cn.cynevik.calendar.android.util.EventBusUtils;

/**
 * The background task the app runs while the phone's own calendars are shown: it watches the
 * system calendar provider and, whenever its events or calendars change, posts a fresh event from
 * the given factory on the event bus so calendar screens reload. start() and stop() may be called
 * repeatedly.
 */
public class TaskManager {

    private final Context context;
    private final Supplier<?> changeEventFactory;
    private final ContentObserver observer;
    private boolean running;

    public TaskManager(Context context, Supplier<?> changeEventFactory) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.changeEventFactory = changeEventFactory;
        this.observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                EventBusUtils.post(TaskManager.this.changeEventFactory.get());
            }
        };
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        context.getContentResolver().registerContentObserver(CalendarContract.CONTENT_URI, true, observer);
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
