package cn.cynevik.calendar.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.cynevik.caldav.entity.CalEvent;
import cn.cynevik.caldav.entity.dao.CalEventDao;
import cn.cynevik.calendar.android.notice.entity.Notice;
import cn.cynevik.calendar.android.preference.PreferenceEntity;
import cn.cynevik.calendar.android.api.gson.SubscriptionMore;
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;
import cn.cynevik.calendar.android.subscription.util.SubscriptionNode;
import cn.cynevik.calendar.android.subscription.util.SubscriptionReminderCalculator;

import java.util.Calendar;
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

    // Subscriptions as the local data source stores and reads them, per account sid.
    private static SubscriptionItem subscribed(String sid, int itemId, String name) {
        SubscriptionMore.DataBean.TypeNodeBean bean = new SubscriptionMore.DataBean.TypeNodeBean();
        bean.setItem_id(itemId);
        bean.setItem_name(name);
        bean.setParent_id(7);
        bean.setParent_name("Sports");
        bean.setType_id(3);
        bean.setUpdated_at(1700000000);
        return new SubscriptionNode(name, null, null, 1, bean).toItem(sid);
    }

    @Test
    public void itemsAreKeptPerSidAndFoundByIdOrName() {
        SubscriptItemEntityDao dao = session.getSubscriptItemEntityDao();
        dao.insert(subscribed("sid-a", 1153, "Chinese almanac"));
        dao.insert(subscribed("sid-b", 1153, "Chinese almanac"));
        dao.insert(subscribed("sid-a", 101, "Premier League"));

        SubscriptionItem back = dao.queryBuilder().where(SubscriptItemEntityDao.Properties.Sid.eq("sid-a"),
                SubscriptItemEntityDao.Properties.ItemId.eq(1153)).unique();
        assertEquals("sid-a", back.getName());
        assertEquals("Chinese almanac", back.getCategory());
        assertEquals("Sports", back.getSubtitle());
        assertEquals(7, back.getCount());
        assertTrue(back.isFinished());
        assertEquals(1700000000L, back.getStartTime());
        // no icon given: the alias falls back to the item id, as before storing
        assertEquals("1153", back.getAlias());

        List<SubscriptionItem> found = dao.queryBuilder().where(SubscriptItemEntityDao.Properties.Sid.eq("sid-a"),
                SubscriptItemEntityDao.Properties.Name.like("%League%")).list();
        assertEquals(1, found.size());
        assertEquals(101, found.get(0).getCode());
        assertEquals(2, dao.queryBuilder().where(SubscriptItemEntityDao.Properties.Sid.eq("sid-a")).count());
    }

    @Test
    public void eventsKeepTheirReminderStateAndTimes() {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MAY, 4, 15, 30, 0);
        long seconds = c.getTimeInMillis() / 1000;
        SubscriptItemEventEntityDao dao = session.getSubscriptItemEventEntityDao();
        dao.insert(new SubscriptionEvent(null, "sid-a", 1148, seconds, "Final", null, 0L, 2));
        dao.insert(new SubscriptionEvent(null, "sid-a", 101, seconds - 86400, "Derby", "home", 0L, 0));

        List<SubscriptionEvent> events = dao.queryBuilder()
                .where(SubscriptItemEventEntityDao.Properties.Sid.eq("sid-a"),
                        SubscriptItemEventEntityDao.Properties.Time.ge(seconds - 86400))
                .orderAsc(SubscriptItemEventEntityDao.Properties.Time).list();
        assertEquals("Derby", events.get(0).getLocation());
        assertNull(SubscriptionReminderCalculator.computeReminderTimes(events.get(0)));

        SubscriptionEvent fin = events.get(1);
        assertTrue(fin.isAllDay());
        assertEquals("暂无备注", fin.getNoteOrDefault());
        // two reminders: 9:00 on the event's day
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.MILLISECOND, 0);
        assertEquals(Long.valueOf(c.getTimeInMillis()), SubscriptionReminderCalculator.computeReminderTimes(fin).get(0));
    }
}
