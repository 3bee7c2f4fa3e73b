package cn.cynevik.calendar.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.cynevik.caldav.entity.CalEvent;
import cn.cynevik.caldav.entity.dao.CalEventDao;
import cn.cynevik.calendar.android.notice.entity.Notice;
import cn.cynevik.calendar.android.preference.PreferenceEntity;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's database as WMApplication opens it: DatabaseHelper on wm_cal.db, a session without identity scope. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private DatabaseHelper helper;
    private DaoSession session;

    @Before
    public void open() {
        helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), "wm_cal.db");
        session = new DaoMaster(helper.getWritableDatabase()).newSession(IdentityScopeType.None);
    }

    @After
    public void close() {
        helper.close();
    }

    @Test
    public void preferenceRowKeepsNullsDatesAndFlags() {
        PreferenceEntityDao dao = session.getPreferenceEntityDao();
        PreferenceEntity p = new PreferenceEntity(null, 7L, 3, "theme", null, true, 2L, false,
                null, new Date(86400000L), null, null, false, true);
        long id = dao.insert(p);
        assertEquals(Long.valueOf(id), p.getId());

        PreferenceEntity back = dao.queryBuilder().where(PreferenceEntityDao.Properties.Name.eq("theme")).unique();
        assertEquals(7L, back.getPreferenceId());
        assertNull(back.getValue());
        assertNull(back.getModifiedOn());
        assertEquals(86400000L, back.getCreatedOn().getTime());
        assertTrue(back.isJson());
        assertFalse(back.isModified());
        assertTrue(back.isDirty());

        back.setValue("{\"dark\":1}");
        dao.update(back);
        assertEquals("{\"dark\":1}", dao.load(id).getValue());
    }

    @Test
    public void caldavEventsAreFoundByCalendarAndNoticesBySidAndTime() {
        CalEventDao events = session.getCalEventDao();
        events.insert(event(1L, "a.ics", 100L));
        events.insert(event(2L, "b.ics", 200L));
        events.insert(event(1L, "c.ics", 300L));
        List<CalEvent> ofOne = events.queryBuilder().where(CalEventDao.Properties.CalendarId.eq(1L))
                .orderAsc(CalEventDao.Properties.DtStart).list();
        assertEquals(2, ofOne.size());
        assertEquals("c.ics", ofOne.get(1).getHref());

        NoticeEntityDao notices = session.getNoticeEntityDao();
        notices.insert(new Notice(null, "s1", 2, 15L, 1000L, 2015, false, 0L, 1L, 1L, 900L, true, 0L));
        notices.insert(new Notice(null, "s2", 2, 15L, 1000L, 2015, false, 0L, 1L, 1L, 900L, true, 0L));
        List<Notice> due = notices.queryBuilder().where(NoticeEntityDao.Properties.Sid.eq("s1"),
                NoticeEntityDao.Properties.HasShow.eq(0), NoticeEntityDao.Properties.NotifyTime.ge(1000L)).list();
        assertEquals(1, due.size());
        assertTrue(due.get(0).getRepeat());
        assertEquals(2015, due.get(0).getNotifyId());
    }

    private static CalEvent event(Long calendarId, String href, long start) {
        CalEvent e = new CalEvent();
        e.setAccountId(5L);
        e.setAccountName("me@example.org");
        e.setCalendarId(calendarId);
        e.setHref(href);
        e.setDtStart(start);
        return e;
    }
}
