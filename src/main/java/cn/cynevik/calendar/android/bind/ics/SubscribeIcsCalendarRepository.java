package cn.cynevik.calendar.android.bind.ics;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import cn.cynevik.caldav.IcsReader;

import cn.cynevik.calendar.android.dao.SubscribeIcsCalendarDao;

/** Reads the stored ICS subscriptions. */
public class SubscribeIcsCalendarRepository {
    private final SubscribeIcsCalendarDao dao;

    public SubscribeIcsCalendarRepository(SubscribeIcsCalendarDao dao) {
        this.dao = dao;
    }

    /** The subscription of this URL, or null. */
    public SubscribeIcsCalendar findByUrl(String url) {
        List<SubscribeIcsCalendar> list = dao.queryBuilder()
                .where(SubscribeIcsCalendarDao.Properties.Url.eq(url)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** When the stored row of this calendar was last synced; 0 when it has none. */
    public long getLastSyncTime(SubscribeIcsCalendar calendar) {
        SubscribeIcsCalendar stored = findByUrl(calendar.getUrl());
        return stored == null ? 0L : stored.getLastSyncTime();
    }

    /** The events of the calendar's last download; empty when it has none or it no longer parses. */
    public List<SubscribeIcsCalendarEvent> loadEvents(SubscribeIcsCalendar calendar) {
        if (calendar.getFilePath() == null) return new ArrayList<>();
        try (Reader reader = new java.io.InputStreamReader(new java.io.FileInputStream(calendar.getFilePath()), java.nio.charset.StandardCharsets.UTF_8)) {
            return SubscribeIcsCalendarEvent.of(calendar.getUrl(), IcsReader.parse(reader));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
}
