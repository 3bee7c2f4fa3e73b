package cn.cynevik.calendar.android.bind.ics;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.cynevik.caldav.IcsReader;
import cn.cynevik.caldav.NetworkException;
import cn.cynevik.calendar.android.dao.DaoSession;
import cn.cynevik.calendar.android.dao.SubscribeIcsCalendarDao;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Subscribes .ics calendars by URL (http, https or webcal): downloads the feed, checks it is
 * iCalendar data, keeps it in a file and its row in SUBSCRIBE_ICS_CALENDAR, and downloads it again
 * on sync (conditionally, with the feed's ETag). The work runs on a worker thread; listeners are
 * called on the main thread.
 */
public class IcsSubscribeHelper {

    /** A subscribe's callbacks: start, then complete or failed, then end; or rejected alone. */
    public interface SubscribeListener {
        default void onBindStart(SubscribeIcsCalendar calendar) {
        }

        default void onBindComplete(SubscribeIcsCalendar calendar) {
        }

        /** {@link UnsupportedFormatException}, {@link NetworkException} or another failure. */
        default void onBindFailed(SubscribeIcsCalendar calendar, Exception e) {
        }

        /** Did not start: {@link AlreadyBoundException} or {@link PendingException}. */
        default void onBindRejected(SubscribeIcsCalendar calendar, Exception e) {
        }

        default void onBindEnd(SubscribeIcsCalendar calendar) {
        }
    }

    /** A sync's callbacks: start, then complete or failed, then end; or rejected alone. */
    public interface IcsSyncListener {
        default void onSyncStart(SubscribeIcsCalendar calendar) {
        }

        default void onSyncComplete(SubscribeIcsCalendar calendar) {
        }

        default void onSyncFailed(SubscribeIcsCalendar calendar, Exception e) {
        }

        /** Did not start: {@link CalendarNotBoundException} or {@link PendingException}. */
        default void onSyncRejected(SubscribeIcsCalendar calendar, Exception e) {
        }

        default void onSyncEnd(SubscribeIcsCalendar calendar) {
        }
    }

    private final OkHttpClient http;
    private final SubscribeIcsCalendarDao dao;
    private final SubscribeIcsCalendarRepository repository;
    private final File dir;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ics-subscribe");
        t.setDaemon(true);
        return t;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The download in flight per URL; a URL is present while its subscribe or sync runs. */
    private final Map<String, Task> running = new ConcurrentHashMap<>();

    private static class Task {
        volatile Call call;
        volatile boolean canceled;
    }

    public IcsSubscribeHelper(OkHttpClient okHttpClient, DaoSession daoSession) {
        this.http = okHttpClient;
        this.dao = daoSession.getSubscribeIcsCalendarDao();
        this.repository = new SubscribeIcsCalendarRepository(dao);
        // The feeds are kept beside the app's files: <app>/files/subscribe_ics (the database lives in <app>/databases).
        String dbPath = daoSession.getDatabase().getRawDatabase() instanceof android.database.sqlite.SQLiteDatabase
                ? ((android.database.sqlite.SQLiteDatabase) daoSession.getDatabase().getRawDatabase()).getPath() : null;
        File dbDir = dbPath == null || dbPath.startsWith(":") ? null : new File(dbPath).getParentFile();
        this.dir = dbDir != null && dbDir.getParentFile() != null
                ? new File(dbDir.getParentFile(), "files/subscribe_ics")
                : new File(System.getProperty("java.io.tmpdir"), "subscribe_ics");
    }

    public void subscribe(SubscribeIcsCalendar calendar) {
        subscribe(calendar, null);
    }

    /** Downloads the feed and stores the subscription when it is iCalendar data. */
    public void subscribe(SubscribeIcsCalendar calendar, SubscribeListener listener) {
        Task task = new Task();
        Exception rejected = null;
        if (repository.findByUrl(calendar.getUrl()) != null) {
            rejected = new AlreadyBoundException(calendar.getUrl());
        } else if (running.putIfAbsent(calendar.getUrl(), task) != null) {
            rejected = new PendingException(calendar.getUrl());
        }
        if (rejected != null) {
            Exception e = rejected;
            post(() -> { if (listener != null) listener.onBindRejected(calendar, e); });
            return;
        }
        executor.execute(() -> {
            post(() -> { if (listener != null && !task.canceled) listener.onBindStart(calendar); });
            try {
                download(calendar, task, true);
                post(() -> { if (listener != null && !task.canceled) listener.onBindComplete(calendar); });
            } catch (Exception e) {
                post(() -> { if (listener != null && !task.canceled) listener.onBindFailed(calendar, e); });
            } finally {
                running.remove(calendar.getUrl(), task);
                post(() -> { if (listener != null && !task.canceled) listener.onBindEnd(calendar); });
            }
        });
    }

    /** Downloads the feed again (only when it changed) and stores it. */
    public void sync(SubscribeIcsCalendar calendar, IcsSyncListener listener) {
        Task task = new Task();
        SubscribeIcsCalendar stored = repository.findByUrl(calendar.getUrl());
        Exception rejected = null;
        if (stored == null) {
            rejected = new CalendarNotBoundException(calendar.getUrl());
        } else if (running.putIfAbsent(calendar.getUrl(), task) != null) {
            rejected = new PendingException(calendar.getUrl());
        }
        if (rejected != null) {
            Exception e = rejected;
            post(() -> { if (listener != null) listener.onSyncRejected(calendar, e); });
            return;
        }
        executor.execute(() -> {
            post(() -> { if (listener != null) listener.onSyncStart(calendar); });
            try {
                download(stored, task, false);
                post(() -> { if (listener != null) listener.onSyncComplete(calendar); });
            } catch (Exception e) {
                post(() -> { if (listener != null) listener.onSyncFailed(calendar, e); });
            } finally {
                running.remove(calendar.getUrl(), task);
                post(() -> { if (listener != null) listener.onSyncEnd(calendar); });
            }
        });
    }

    /** Stops the download in flight for this calendar's URL, if any. */
    public void cancel(SubscribeIcsCalendar calendar) {
        Task task = running.get(calendar.getUrl());
        if (task == null) return;
        task.canceled = true;
        Call call = task.call;
        if (call != null) call.cancel();
    }

    /** Stops a subscribe in flight (nothing is stored and its listener hears no more), then calls back on the main thread. */
    public void cancelSubscribe(SubscribeIcsCalendar calendar, Runnable callback) {
        cancel(calendar);
        post(callback);
    }

    /** Ends the subscription: stops its download, deletes its file and row. */
    public void removeCalendar(SubscribeIcsCalendar calendar) {
        cancel(calendar);
        SubscribeIcsCalendar stored = repository.findByUrl(calendar.getUrl());
        if (stored == null) return;
        if (stored.getFilePath() != null) new File(stored.getFilePath()).delete();
        dao.delete(stored);
    }

    /**
     * Blocking download into the calendar's file and row. A new subscription is inserted only
     * after the data parsed and only when not canceled; a sync answered 304 keeps the file.
     */
    void download(SubscribeIcsCalendar calendar, Task task, boolean insert) throws Exception {
        String url = calendar.getUrl();
        if (url.regionMatches(true, 0, "webcal://", 0, 9)) url = "https://" + url.substring(9);
        Request.Builder rb = new Request.Builder().url(url);
        if (!insert && calendar.getETag() != null && calendar.getFilePath() != null
                && new File(calendar.getFilePath()).isFile()) {
            rb.header("If-None-Match", calendar.getETag());
        }
        Call call = http.newCall(rb.build());
        task.call = call;
        if (task.canceled) call.cancel();
        String text;
        String eTag;
        try (Response r = call.execute()) {
            if (r.code() == 304) {
                calendar.setLastSyncTime(System.currentTimeMillis());
                dao.update(calendar);
                return;
            }
            if (!r.isSuccessful()) throw new NetworkException(r.code(), r.message());
            text = r.body() == null ? "" : r.body().string();
            eTag = r.header("ETag");
        } catch (IOException e) {
            throw new NetworkException(String.valueOf(e.getMessage()), e);
        }
        String name = parseName(text);
        if (task.canceled) throw new IOException("canceled");
        if (calendar.getId() == null && calendar.getCreateTime() == 0L) calendar.setCreateTime(System.currentTimeMillis());
        long now = System.currentTimeMillis();
        calendar.setName(name);
        calendar.setETag(eTag);
        calendar.setUpdateTime(now);
        calendar.setLastSyncTime(now);
        calendar.setFilePath(write(calendar.getFilePath(), text));
        if (insert) dao.insert(calendar);
        else dao.update(calendar);
    }

    /** The feed's X-WR-CALNAME (null when it has none); throws when the text is no iCalendar data. */
    static String parseName(String text) throws UnsupportedFormatException {
        try {
            net.fortuna.ical4j.model.Property name = IcsReader.parse(text).getProperty("X-WR-CALNAME");
            return name == null ? null : name.getValue();
        } catch (Exception e) {
            throw new UnsupportedFormatException(String.valueOf(e.getMessage()));
        }
    }

    /** Writes over the calendar's file, or into a new one. */
    private String write(String path, String text) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File file = path != null ? new File(path) : new File(dir, java.util.UUID.randomUUID() + ".ics");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file.getPath();
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
