/*
 * Keeps a local copy of the CalDAV calendars of accounts. addAccount and sync check the account
 * and mark it busy in running, then run bind or syncAccount on a daemon worker and post every
 * callback through the main-thread Handler. bind finds the principal and calendar home with
 * PROPFIND. syncAccount pushes rows marked modified, then pulls the calendars and events whose
 * tags or ETags differ. Every request passes through execute, which adds Basic credentials and
 * registers the call so that cancelSync can abort it. Event bodies are kept as .ics files named by
 * the SHA-1 of their href, and each row points to its file through filePath.
 */
package cn.cynevik.caldav;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import cn.cynevik.caldav.entity.CalAccount;
import cn.cynevik.caldav.entity.CalCalendar;
import cn.cynevik.caldav.entity.CalEvent;
import cn.cynevik.caldav.entity.dao.CalAccountDao;
import cn.cynevik.caldav.entity.dao.CalCalendarDao;
import cn.cynevik.caldav.entity.dao.CalEventDao;
import cn.cynevik.calendar.android.dao.DaoMaster;
import cn.cynevik.calendar.android.dao.DaoSession;
import cn.cynevik.calendar.android.dao.DatabaseHelper;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.component.VEvent;
import okhttp3.Call;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's CalDAV client (RFC 4791 over WebDAV): binds an account (finds its principal and
 * calendar home), keeps the list of its calendars and two-way syncs their events into the
 * CalAccount / CalCalendar / CalEvent tables of its own database, named after the user it was built
 * for. Bind and sync run on a worker thread; their callbacks arrive on the main thread.
 */
public class CalDavClient {
    /** CalEvent.modifyAction of a local change not yet on the server. */
    public static final int MODIFY_ADD = 1;
    /**
     * Action stored with modified=true for a local edit of an event already on the server.
     * pushLocalChanges sends it as a PUT with If-Match when an ETag is known.
     */
    public static final int MODIFY_UPDATE = 2;
    /**
     * A local deletion. pushLocalChanges sends a DELETE, then removes the row and its file.
     */
    public static final int MODIFY_DELETE = 3;

    private static final String DAV = "DAV:";
    private static final String CALDAV = "urn:ietf:params:xml:ns:caldav";
    private static final MediaType XML = MediaType.get("application/xml; charset=utf-8");
    private static final MediaType ICS = MediaType.get("text/calendar; charset=utf-8");
    private static final String PROP_PRINCIPAL = "<d:propfind xmlns:d=\"DAV:\"><d:prop><d:current-user-principal/></d:prop></d:propfind>";
    private static final String PROP_HOME = "<d:propfind xmlns:d=\"DAV:\" xmlns:c=\"urn:ietf:params:xml:ns:caldav\"><d:prop><c:calendar-home-set/></d:prop></d:propfind>";
    /**
     * Depth-1 PROPFIND body for the calendar home. resourcetype tells calendars apart, and getctag
     * or sync-token serves as the change tag compared in refreshCalendars.
     */
    private static final String PROP_CALENDARS = "<d:propfind xmlns:d=\"DAV:\" xmlns:cs=\"http://calendarserver.org/ns/\" xmlns:ic=\"http://apple.com/ns/ical/\"><d:prop><d:resourcetype/><d:displayname/><cs:getctag/><d:sync-token/><ic:calendar-color/></d:prop></d:propfind>";
    /**
     * Asks only for type and ETag, so pullEvents can compare without downloading event bodies.
     */
    private static final String PROP_ETAGS = "<d:propfind xmlns:d=\"DAV:\"><d:prop><d:resourcetype/><d:getetag/></d:prop></d:propfind>";

    /** A bind's callbacks, in order: prepare, then start and success or failure, or rejected. */
    public interface BindCallback {
        void onBindPrepare(CalAccount account);

        void onBindStart(CalAccount account);

        /** length: how many calendars the account has; store: those calendars. */
        void onBindSuccess(CalAccount account, long length, ScheduleSyncStore store);

        void onBindFailed(CalAccount account, Exception e);

        /** The bind did not start: {@link RejectedException} or {@link ProcessingException}. */
        void onBindRejected(CalAccount account, Exception e);
    }

    /** A sync's callbacks; each has an empty default. */
    public interface SyncListener {
        default void onSyncStart(CalAccount account) {
        }

        /** fromRemote: the server sent changes; timeStamp: when the sync ended. */
        default void onSyncComplete(CalAccount account, boolean fromRemote, long timeStamp, ScheduleSyncStore store) {
        }

        default void onSyncFailed(CalAccount account, Exception e) {
        }

        /** The sync did not start: {@link NotBoundException}, {@link SyncerNotFoundException}, {@link ProcessingException} or {@link RejectedException}. */
        default void onSyncRejected(CalAccount account, Exception e) {
        }

        /** Last call of every sync that started, after complete or failed. */
        default void onSyncFinished(CalAccount account) {
        }
    }

    public static class Builder {
        private final Context context;
        private final String name;
        private CaldavConfig config;

        /** name: the client's database and file folder, e.g. "caldav_cynevik_uid_42". */
        public Builder(Context context, String name) {
            // The application context is kept when there is one, so the client does not hold on to
            // an Activity.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.name = name;
        }

        public Builder setConfig(CaldavConfig config) {
            this.config = config;
            return this;
        }

        public CalDavClient build() {
            // A configured OkHttpClient is used as given. Without a config, or without a client in
            // it, a default one is created.
            OkHttpClient http = config != null && config.getOkHttpClient() != null
                    ? config.getOkHttpClient() : new OkHttpClient();
            return new CalDavClient(context, name, http);
        }
    }

    private final OkHttpClient http;
    private final DaoSession session;
    private final CalAccountManager accountManager;
    private final File eventDir;
    /**
     * Cached pool: each bind or sync gets a thread and idle threads are reused. Daemon threads do
     * not keep the process alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "caldav");
        t.setDaemon(true);
        return t;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** In-flight requests per account key; a key is present while a bind or sync runs. */
    private final Map<String, Set<Call>> running = new ConcurrentHashMap<>();

    CalDavClient(Context context, String name, OkHttpClient http) {
        this.http = http;
        // The database is opened writable at construction, on the calling thread.
        this.session = new DaoMaster(new DatabaseHelper(context, name).getWritableDatabase()).newSession();
        this.accountManager = new CalAccountManager(session.getCalAccountDao());
        // Event .ics files live under the app's files folder in name/events, one folder per
        // client, like its database.
        this.eventDir = new File(context.getFilesDir(), name + "/events");
    }

    public CalAccountManager accountManager() {
        return accountManager;
    }

    public CalEventDao getEventDao() {
        return session.getCalEventDao();
    }

    public CalCalendarDao getCalendarDao() {
        return session.getCalCalendarDao();
    }

    public void addAccount(CalAccount account) {
        addAccount(account, null);
    }

    /** Binds the account: checks the password against the server and stores it with its calendars. */
    public void addAccount(CalAccount account, BindCallback callback) {
        // Prepare is posted before any check, so the callback sees it even for a bind that is
        // rejected.
        post(() -> { if (callback != null) callback.onBindPrepare(account); });
        Exception rejected = null;
        // findAccount skips rows marked deleted, so only a live account with the same name and
        // server blocks the bind.
        if (accountManager.findAccount(account.getAccount(), account.getServer()) != null) {
            rejected = new RejectedException("account already bound");
        } else if (!begin(account)) {
            rejected = new ProcessingException("account busy");
        }
        if (rejected != null) {
            Exception e = rejected;
            post(() -> { if (callback != null) callback.onBindRejected(account, e); });
            return;
        }
        try {
            executor.execute(() -> {
                post(() -> { if (callback != null) callback.onBindStart(account); });
                try {
                    ScheduleSyncStore store = bind(account);
                    post(() -> { if (callback != null) callback.onBindSuccess(account, store.calendars.size(), store); });
                } catch (Exception e) {
                    post(() -> { if (callback != null) callback.onBindFailed(account, e); });
                } finally {
                    end(account);
                }
            });
        } catch (RejectedExecutionException e) {
            // The mark from begin is released here, because the task that would release it never
            // runs.
            end(account);
            post(() -> { if (callback != null) callback.onBindRejected(account, new RejectedException("worker refused")); });
        }
    }

    public void sync(CalAccount account) {
        sync(account, null);
    }

    /** Pushes the account's local changes, then pulls its calendars and changed events. */
    public void sync(CalAccount account, SyncListener listener) {
        Exception rejected = null;
        // The stored row is used rather than the caller's object, so the checks and the sync see
        // the database state. Callbacks still receive the caller's object.
        CalAccount stored = account.getId() == null ? null : session.getCalAccountDao().load(account.getId());
        if (stored == null || stored.isDeleted() || !stored.isBounded()) {
            rejected = new NotBoundException("account not bound");
        } else if (stored.getCalendarHome() == null) {
            rejected = new SyncerNotFoundException("no calendar home");
        } else if (!begin(stored)) {
            rejected = new ProcessingException("account busy");
        }
        if (rejected != null) {
            Exception e = rejected;
            post(() -> { if (listener != null) listener.onSyncRejected(account, e); });
            return;
        }
        try {
            executor.execute(() -> {
                post(() -> { if (listener != null) listener.onSyncStart(account); });
                try {
                    ScheduleSyncStore store = syncAccount(stored);
                    long now = System.currentTimeMillis();
                    post(() -> { if (listener != null) listener.onSyncComplete(account, store.hasRemoteChanges(), now, store); });
                } catch (Exception e) {
                    post(() -> { if (listener != null) listener.onSyncFailed(account, e); });
                } finally {
                    // end runs before onSyncFinished is posted, so a new sync of the account
                    // started from that callback is not rejected as busy.
                    end(stored);
                    post(() -> { if (listener != null) listener.onSyncFinished(account); });
                }
            });
        } catch (RejectedExecutionException e) {
            end(stored);
            post(() -> { if (listener != null) listener.onSyncRejected(account, new RejectedException("worker refused")); });
        }
    }

    /** Stops the account's bind or sync in flight (its requests fail, the run reports failure). */
    public void cancelSync(CalAccount account) {
        // Only the calls registered by execute under this key are cancelled. Each cancelled
        // execute then throws, and the run ends through its failure path.
        Set<Call> calls = running.get(key(account));
        if (calls == null) return;
        for (Call call : calls) call.cancel();
    }

    /** Unbinds the account on this device: its events, calendars and record go; the server keeps them. */
    public void deleteAccount(CalAccount account) {
        cancelSync(account);
        CalAccount stored = accountManager.findAccount(account.getAccount(), account.getServer());
        if (stored == null) return;
        // Files are deleted while the rows still give their paths, because the bulk deletes below
        // do not touch files.
        for (CalEvent event : session.getCalEventDao().queryBuilder()
                .where(CalEventDao.Properties.AccountId.eq(stored.getId())).list()) {
            deleteEventFile(event);
        }
        session.getCalEventDao().queryBuilder().where(CalEventDao.Properties.AccountId.eq(stored.getId()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        session.getCalCalendarDao().queryBuilder().where(CalCalendarDao.Properties.AccountId.eq(stored.getId()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        // The account row goes last, after the rows that refer to it by accountId.
        session.getCalAccountDao().delete(stored);
    }

    /**
     * Deletes the event on its server now (blocking: call it off the main thread). The local row is
     * the caller's. False when the account is gone or the server refused.
     */
    public boolean deleteRemoteEvent(CalEvent event) {
        CalAccount account = event.getAccountId() == null ? null : session.getCalAccountDao().load(event.getAccountId());
        // Without an href the event was never on the server, so there is nothing to delete.
        if (account == null || event.getHref() == null) return false;
        try {
            Request.Builder rb = new Request.Builder().url(resolve(account.getServer(), event.getHref())).delete();
            // With an ETag, the server deletes only if its copy is unchanged. A 412 answer then
            // makes the result false.
            if (event.getETag() != null) rb.header("If-Match", event.getETag());
            try (Response r = execute(account, rb)) {
                // A 404 counts as success: the resource is already gone.
                return r.isSuccessful() || r.code() == 404;
            }
        } catch (Exception e) {
            return false;
        } finally {
            // The local file is deleted whatever the outcome, including when false is returned.
            deleteEventFile(event);
        }
    }

    // ---- bind and sync, run on the worker ----

    /** Finds the account's principal and calendar home, stores the account bound and its calendars. */
    ScheduleSyncStore bind(CalAccount account) throws Exception {
        // Depth-0 PROPFIND on the server URL comes first. A 404 there yields an empty list, so
        // findHref returns null.
        String principal = findHref(propfind(account, account.getServer(), 0, PROP_PRINCIPAL), "current-user-principal");
        if (principal == null) {
            principal = findHref(propfind(account, resolve(account.getServer(), "/.well-known/caldav"), 0, PROP_PRINCIPAL),
                    "current-user-principal");
        }
        if (principal == null) throw new SyncerNotFoundException("no principal");
        // A relative principal href such as /principals/u/ becomes absolute against the server
        // URL.
        principal = resolve(account.getServer(), principal);
        String home = findHref(propfind(account, principal, 0, PROP_HOME), "calendar-home-set");
        if (home == null) throw new SyncerNotFoundException("no calendar home");
        account.setPrincipal(principal);
        // The home href is resolved against the principal URL it came from.
        account.setCalendarHome(resolve(principal, home));
        account.setBounded(true);
        account.setDeleted(false);
        // The row is written before refreshCalendars because the calendars need the account's id
        // for their accountId.
        session.getCalAccountDao().insertOrReplace(account);
        ScheduleSyncStore store = new ScheduleSyncStore();
        refreshCalendars(account, store);
        return store;
    }

    ScheduleSyncStore syncAccount(CalAccount account) throws Exception {
        ScheduleSyncStore store = new ScheduleSyncStore();
        // Local changes go first, so modified rows reach the server before the pull replaces rows
        // with the server's copy.
        pushLocalChanges(account, store);
        List<CalCalendar> changed = refreshCalendars(account, store);
        // Only calendars whose tag changed, or whose events were never loaded, are pulled.
        for (int i = 0; i < changed.size(); i++) {
            try {
                pullEvents(account, changed.get(i), store);
            } catch (Exception e) {
                // On failure, the failing calendar and those not yet pulled are reloaded from the
                // database. This drops the new tag set in memory, so the next sync pulls them
                // again.
                for (CalCalendar c : changed.subList(i, changed.size())) session.getCalCalendarDao().refresh(c);
                throw e;
            }
        }
        // lastSyncTime is written only after every pull has succeeded.
        account.setLastSyncTime(System.currentTimeMillis());
        session.getCalAccountDao().update(account);
        return store;
    }

    /** Stores the calendars on the server, drops the gone ones; returns those whose events changed. */
    private List<CalCalendar> refreshCalendars(CalAccount account, ScheduleSyncStore store) throws Exception {
        CalCalendarDao dao = session.getCalCalendarDao();
        Map<String, CalCalendar> local = new HashMap<>();
        for (CalCalendar c : dao.queryBuilder().where(CalCalendarDao.Properties.AccountId.eq(account.getId())).list()) {
            // Keyed by absolute href. Matched entries are removed below, so whatever is left
            // afterwards are the calendars gone from the server.
            local.put(c.getHref(), c);
        }
        List<CalCalendar> changed = new ArrayList<>();
        int order = 0;
        // Depth 1 lists the home itself and its children. Anything whose resourcetype lacks
        // caldav:calendar is skipped, the home included.
        for (DavResponse r : propfind(account, account.getCalendarHome(), 1, PROP_CALENDARS)) {
            Element type = r.props.get("resourcetype");
            if (type == null || type.getElementsByTagNameNS(CALDAV, "calendar").getLength() == 0) continue;
            String href = resolve(account.getCalendarHome(), r.href);
            // An existing row keeps its id and its eventLoaded flag. A new row starts as not
            // loaded.
            CalCalendar c = local.remove(href);
            if (c == null) {
                c = new CalCalendar();
                c.setAccountId(account.getId());
                c.setHref(href);
            }
            c.setAccountName(account.getAccount());
            String name = r.text("displayname");
            // An empty or missing display name falls back to the last path segment. For example,
            // .../calendars/u/work/ gives work.
            c.setDisplayName(name == null || name.isEmpty() ? lastSegment(href) : name);
            c.setColor(r.text("calendar-color"));
            // order follows each calendar's position among the calendars in the server's response.
            c.setOrder(order++);
            // getctag is preferred. For servers that send none, the sync-token serves as the tag.
            String tag = r.text("getctag") != null ? r.text("getctag") : r.text("sync-token");
            // Example: a stored tag of 41 and a server tag of 42 mark the calendar changed. A
            // missing tag always marks it changed, since there is nothing to compare.
            if (!c.isEventLoaded() || tag == null || !tag.equals(c.getCTag())) changed.add(c);
            c.setSyncToken(r.text("sync-token"));
            // This write keeps the row's previous tag, which is null for a new calendar.
            dao.insertOrReplace(c);
            // The tag is kept apart until the calendar's events are pulled, so a failed pull retries.
            c.setCTag(tag);
            store.calendars.add(c);
        }
        // Each calendar left in local was missing from the response. Its events and their files
        // are removed and reported as deleted, then the calendar row is removed.
        for (CalCalendar gone : local.values()) {
            for (CalEvent e : eventsOf(gone)) {
                deleteEventFile(e);
                session.getCalEventDao().delete(e);
                store.deletedEvents.add(e);
            }
            dao.delete(gone);
        }
        return changed;
    }

    /** Brings the calendar's events in line with the server by comparing ETags. */
    private void pullEvents(CalAccount account, CalCalendar calendar, ScheduleSyncStore store) throws Exception {
        Map<String, String> remote = new HashMap<>();
        // The depth-1 PROPFIND returns the calendar collection too. Collections are skipped so
        // that only event resources remain.
        for (DavResponse r : propfind(account, calendar.getHref(), 1, PROP_ETAGS)) {
            Element type = r.props.get("resourcetype");
            if (type != null && type.getElementsByTagNameNS(DAV, "collection").getLength() > 0) continue;
            // The ETag may be null when the server sent none.
            remote.put(resolve(calendar.getHref(), r.href), r.text("getetag"));
        }
        Map<String, CalEvent> local = new HashMap<>();
        for (CalEvent e : eventsOf(calendar)) local.put(e.getHref(), e);
        List<String> fetch = new ArrayList<>();
        for (Map.Entry<String, String> entry : remote.entrySet()) {
            CalEvent e = local.get(entry.getKey());
            // An event is fetched when it has no local row, when the server gave no ETag, or when
            // the ETags differ. For example, local "a1" against server "a2" is fetched, while
            // equal ETags are not.
            if (e == null || entry.getValue() == null || !entry.getValue().equals(e.getETag())) fetch.add(entry.getKey());
        }
        // Local rows whose href the server no longer lists are removed together with their files.
        for (CalEvent e : local.values()) {
            if (!remote.containsKey(e.getHref())) {
                deleteEventFile(e);
                session.getCalEventDao().delete(e);
                store.deletedEvents.add(e);
            }
        }
        // Multiget runs in batches of 50 hrefs. For example, 120 hrefs give REPORTs of 50, 50 and
        // 20.
        for (int i = 0; i < fetch.size(); i += 50) {
            StringBuilder body = new StringBuilder("<c:calendar-multiget xmlns:d=\"DAV:\" xmlns:c=\"urn:ietf:params:xml:ns:caldav\">"
                    + "<d:prop><d:getetag/><c:calendar-data/></d:prop>");
            for (String href : fetch.subList(i, Math.min(fetch.size(), i + 50))) {
                // The href is sent in path form, URL-encoded and then escaped for the XML body.
                body.append("<d:href>").append(escape(HttpUrl.get(href).encodedPath())).append("</d:href>");
            }
            body.append("</c:calendar-multiget>");
            for (DavResponse r : dav(account, "REPORT", calendar.getHref(), 1, body.toString())) {
                String data = r.text("calendar-data");
                // Responses without calendar-data are skipped. This includes those whose data came
                // only in a non-200 propstat, which parseMultistatus drops.
                if (data == null) continue;
                String href = resolve(calendar.getHref(), r.href);
                CalEvent e = local.get(href);
                // Reusing the local row keeps its id, so insertOrReplace updates it instead of
                // adding a copy.
                if (e == null) e = new CalEvent();
                e.setAccountId(account.getId());
                e.setAccountName(account.getAccount());
                e.setCalendarId(calendar.getId());
                e.setHref(href);
                e.setETag(r.text("getetag"));
                // A resource without a usable VEVENT is skipped: no file and no row are written
                // for it.
                if (!fillEvent(e, data)) continue;
                e.setFilePath(writeEventFile(href, data));
                // Server data replaces any local edit state on the row.
                e.setModified(false);
                e.setModifyAction(0);
                session.getCalEventDao().insertOrReplace(e);
                store.savedEvents.add(e);
            }
        }
        // Marking the calendar loaded and updating it also writes the tag set in refreshCalendars.
        // So a calendar counts as done only after all its batches succeed.
        calendar.setEventLoaded(true);
        session.getCalCalendarDao().update(calendar);
    }

    /** Sends the account's events marked modified: added and updated ones by PUT, deleted ones by DELETE. */
    private void pushLocalChanges(CalAccount account, ScheduleSyncStore store) throws Exception {
        CalEventDao dao = session.getCalEventDao();
        // Every row of the account marked modified. A failing request throws and leaves the
        // remaining rows for the next sync.
        for (CalEvent e : dao.queryBuilder().where(CalEventDao.Properties.AccountId.eq(account.getId()),
                CalEventDao.Properties.Modified.eq(true)).list()) {
            CalCalendar calendar = session.getCalCalendarDao().load(e.getCalendarId());
            // Events whose calendar row is gone are left as they are.
            if (calendar == null) continue;
            if (e.getModifyAction() == MODIFY_DELETE) {
                if (e.getHref() != null) {
                    // The stored href is already absolute, so it is used as the URL directly.
                    Request.Builder rb = new Request.Builder().url(e.getHref()).delete();
                    if (e.getETag() != null) rb.header("If-Match", e.getETag());
                    try (Response r = execute(account, rb)) {
                        // 404 (already gone) and 412 (changed on the server) both let the local
                        // deletion finish. Any other failure stops the push.
                        if (!r.isSuccessful() && r.code() != 404 && r.code() != 412) throw new NetworkException(r.code(), r.message());
                    }
                }
                deleteEventFile(e);
                dao.delete(e);
                store.pushedEvents.add(e);
                continue;
            }
            // The body comes from the event's .ics file. Without a readable file the event stays
            // modified and is tried again at a later sync.
            String data = e.getFilePath() == null ? null : readFile(new File(e.getFilePath()));
            if (data == null) continue;
            // A new event gets a random name under its calendar: the calendar URL plus a random
            // UUID and .ics.
            if (e.getHref() == null) e.setHref(resolve(calendar.getHref(), UUID.randomUUID() + ".ics"));
            Request.Builder rb = new Request.Builder().url(e.getHref()).put(RequestBody.create(ICS, data));
            // If-None-Match * makes the server refuse the PUT with 412 when a resource already
            // exists at that href.
            if (e.getModifyAction() == MODIFY_ADD) rb.header("If-None-Match", "*");
            else if (e.getETag() != null) rb.header("If-Match", e.getETag());
            try (Response r = execute(account, rb)) {
                // 412: someone changed it on the server first; the server's copy wins at the pull.
                if (!r.isSuccessful() && r.code() != 412) throw new NetworkException(r.code(), r.message());
                // A null ETag, after a 412 or when the server sends no ETag header, never matches
                // at the next pull, so the server's copy is fetched then.
                e.setETag(r.isSuccessful() ? r.header("ETag") : null);
            }
            e.setModified(false);
            e.setModifyAction(0);
            dao.update(e);
            store.pushedEvents.add(e);
        }
    }

    /** Reads the master VEVENT of the resource into the row; false when the data has none. */
    static boolean fillEvent(CalEvent e, String data) {
        try {
            Calendar ics = IcsReader.parse(data);
            VEvent master = null;
            for (VEvent v : IcsReader.events(ics)) {
                // Takes the first VEVENT, replaced by the first one without a RECURRENCE-ID. For
                // example, [override, master] picks master, and a list of only overrides picks the
                // first.
                if (master == null || v.getRecurrenceId() == null) master = v;
                if (v.getRecurrenceId() == null) break;
            }
            if (master == null) return false;
            e.setSummary(IcsReader.text(master, "SUMMARY"));
            e.setDescription(IcsReader.text(master, "DESCRIPTION"));
            e.setLocation(IcsReader.text(master, "LOCATION"));
            e.setDtStart(IcsReader.startMillis(master));
            e.setDtEnd(IcsReader.endMillis(master));
            e.setAllDay(IcsReader.isAllDay(master));
            e.setTimezone(IcsReader.timeZone(master));
            e.setRrule(IcsReader.text(master, "RRULE"));
            e.setLastModified(IcsReader.lastModified(master));
            return true;
        } catch (Exception ex) {
            // Any parse or read failure is treated the same as having no VEVENT.
            return false;
        }
    }

    // ---- HTTP and XML ----

    private List<DavResponse> propfind(CalAccount account, String url, int depth, String body) throws Exception {
        return dav(account, "PROPFIND", url, depth, body);
    }

    private List<DavResponse> dav(CalAccount account, String method, String url, int depth, String body) throws Exception {
        Request.Builder rb = new Request.Builder().url(url).header("Depth", String.valueOf(depth))
                .method(method, RequestBody.create(XML, body));
        String xml;
        try (Response r = execute(account, rb)) {
            // A 404 is read as an empty result rather than an error, so callers see the properties
            // as absent.
            if (r.code() == 404) return new ArrayList<>();
            if (!r.isSuccessful()) throw new NetworkException(r.code(), r.message());
            // The body is read before the response closes; parsing happens afterwards.
            xml = r.body() == null ? "" : r.body().string();
        }
        return parseMultistatus(xml);
    }

    private Response execute(CalAccount account, Request.Builder rb) throws Exception {
        // Basic credentials from the account, encoded as UTF-8, go on every request.
        Request request = rb.header("Authorization",
                Credentials.basic(account.getAccount(), account.getPassword(), StandardCharsets.UTF_8)).build();
        Call call = http.newCall(request);
        Set<Call> calls = running.get(key(account));
        // When no run is marked for the account, the call is not registered and cancelSync cannot
        // reach it.
        if (calls != null) calls.add(call);
        try {
            Response r = call.execute();
            // 401 and 403 become AuthException after the response is closed, so callers never
            // receive a refused response.
            if (r.code() == 401 || r.code() == 403) {
                r.close();
                throw new AuthException("HTTP " + r.code());
            }
            return r;
        } catch (IOException e) {
            // A cancelled call reports its message as canceled, which is how cancelSync shows up
            // in the failure callbacks.
            throw new NetworkException(call.isCanceled() ? "canceled" : String.valueOf(e.getMessage()), e);
        } finally {
            // The call is unregistered however execute ends.
            if (calls != null) calls.remove(call);
        }
    }

    /** One response of a 207 multistatus: its href and the properties that came with status 200. */
    static class DavResponse {
        String href;
        /**
         * Keyed by local name only, with the namespace dropped. A repeated name keeps the last
         * element.
         */
        final Map<String, Element> props = new HashMap<>();

        String text(String name) {
            Element e = props.get(name);
            if (e == null) return null;
            String t = e.getTextContent();
            // Text is trimmed, and an absent property gives null.
            return t == null ? null : t.trim();
        }
    }

    static List<DavResponse> parseMultistatus(String xml) throws Exception {
        List<DavResponse> list = new ArrayList<>();
        // An empty or blank body gives no responses.
        if (xml.trim().isEmpty()) return list;
        int doctype = xml.indexOf("<!DOCTYPE");
        int cdata = xml.indexOf("<![CDATA[");
        // A DOCTYPE that comes before the first CDATA section, or appears with no CDATA at all, is
        // refused with an IOException before parsing.
        if (doctype >= 0 && (cdata < 0 || doctype < cdata)) throw new IOException("doctype not allowed");
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required for the getElementsByTagNameNS lookups below.
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        NodeList responses = doc.getElementsByTagNameNS(DAV, "response");
        for (int i = 0; i < responses.getLength(); i++) {
            Element response = (Element) responses.item(i);
            DavResponse r = new DavResponse();
            Element href = child(response, "href");
            r.href = href == null ? null : href.getTextContent().trim();
            // Searches all descendants for propstat elements, not only direct children.
            NodeList stats = response.getElementsByTagNameNS(DAV, "propstat");
            for (int j = 0; j < stats.getLength(); j++) {
                Element stat = (Element) stats.item(j);
                Element status = child(stat, "status");
                // A propstat whose status lacks " 200", such as HTTP/1.1 404 Not Found, is
                // dropped. One without a status element is kept.
                if (status != null && !status.getTextContent().contains(" 200")) continue;
                Element prop = child(stat, "prop");
                if (prop == null) continue;
                for (Node n = prop.getFirstChild(); n != null; n = n.getNextSibling()) {
                    // Only element children of prop are stored; text and whitespace nodes are
                    // skipped.
                    if (n instanceof Element) r.props.put(n.getLocalName(), (Element) n);
                }
            }
            list.add(r);
        }
        return list;
    }

    /**
     * Returns the direct child in the DAV: namespace with this local name, or null.
     */
    private static Element child(Element parent, String davName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && DAV.equals(n.getNamespaceURI()) && davName.equals(n.getLocalName())) return (Element) n;
        }
        return null;
    }

    /** The href inside the named property of the first response (e.g. current-user-principal). */
    private static String findHref(List<DavResponse> responses, String prop) {
        for (DavResponse r : responses) {
            Element e = r.props.get(prop);
            if (e == null) continue;
            NodeList hrefs = e.getElementsByTagNameNS(DAV, "href");
            // The first href inside the property wins. A response without the property, or without
            // an href in it, is passed over.
            if (hrefs.getLength() > 0) return hrefs.item(0).getTextContent().trim();
        }
        return null;
    }

    private static String resolve(String base, String href) {
        HttpUrl url = HttpUrl.get(base).resolve(href);
        return url == null ? href : url.toString();
    }

    private static String lastSegment(String href) {
        // For a URL ending in /, the path segments end with an empty one. For example,
        // .../cal/work/ gives cal, work and an empty segment, so the loop returns work.
        List<String> segments = HttpUrl.get(href).pathSegments();
        for (int i = segments.size() - 1; i >= 0; i--) {
            if (!segments.get(i).isEmpty()) return segments.get(i);
        }
        return href;
    }

    private static String escape(String s) {
        // & is replaced first, so the entities added for < and > are not escaped a second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- local store ----

    private List<CalEvent> eventsOf(CalCalendar calendar) {
        return session.getCalEventDao().queryBuilder()
                .where(CalEventDao.Properties.CalendarId.eq(calendar.getId())).list();
    }

    private String writeEventFile(String href, String data) throws IOException {
        if (!eventDir.isDirectory() && !eventDir.mkdirs()) throw new IOException("cannot create " + eventDir);
        // Named by the SHA-1 of the href, so a later pull of the same href overwrites the same
        // file.
        File file = new File(eventDir, sha1(href) + ".ics");
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        }
        return file.getPath();
    }

    private static String readFile(File file) {
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Any read failure, a missing file included, gives null.
            return null;
        }
    }

    private static void deleteEventFile(CalEvent e) {
        // The result of delete is ignored, so a missing file is not an error.
        if (e.getFilePath() != null) new File(e.getFilePath()).delete();
    }

    private static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                // Two lowercase hex digits per byte: the 20-byte digest gives a 40-character name.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide SHA-1, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    // ---- bookkeeping ----

    private static String key(CalAccount account) {
        // The same name and server give the same key for any CalAccount object, so the caller's
        // copy and the stored row share one busy mark.
        return account.getAccount() + "@" + account.getServer();
    }

    /** Marks the account busy; false when a bind or sync of it already runs. */
    private boolean begin(CalAccount account) {
        // putIfAbsent checks and marks in one atomic step. The set is concurrent because the
        // worker adds and removes calls while cancelSync iterates over it.
        return running.putIfAbsent(key(account), java.util.Collections.newSetFromMap(new ConcurrentHashMap<>())) == null;
    }

    private void end(CalAccount account) {
        // Drops the mark and its call set. A running execute keeps its own reference to the set
        // for the call it registered.
        running.remove(key(account));
    }

    private void post(Runnable r) {
        // Callbacks run on the main thread in the order they were posted.
        mainHandler.post(r);
    }
}
