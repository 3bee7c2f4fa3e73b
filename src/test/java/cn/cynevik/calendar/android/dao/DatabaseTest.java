/*
 * Opens the app database through DatabaseHelper and a greenDAO session for each test, then checks
 * that subscription events written through the DAO come back with their fields and with the
 * reminder times SubscriptionReminderCalculator derives from them. open runs before each test and
 * close after it, so every test gets its own helper and session.
 */
package cn.cynevik.calendar.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.util.SubscriptionReminderCalculator;

import java.util.Calendar;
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
        // IdentityScopeType.None makes each query build new entity objects instead of returning
        // cached ones, so the assertions read what the database holds.
        session = new DaoMaster(helper.getWritableDatabase()).newSession(IdentityScopeType.None);
    }

    @After
    public void close() {
        helper.close();
    }

    @Test
    public void eventsKeepTheirReminderStateAndTimes() {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MAY, 4, 15, 30, 0);
        // Integer division drops the milliseconds left over from getInstance, so the time is
        // stored in whole seconds.
        long seconds = c.getTimeInMillis() / 1000;
        SubscriptItemEventEntityDao dao = session.getSubscriptItemEventEntityDao();
        dao.insert(new SubscriptionEvent(null, "sid-a", 1148, seconds, "Final", null, 0L, 2));
        dao.insert(new SubscriptionEvent(null, "sid-a", 101, seconds - 86400, "Derby", "home", 0L, 0));

        // Both rows match: the Derby sits exactly on the inclusive lower bound, one day earlier,
        // so ascending order puts it first.
        List<SubscriptionEvent> events = dao.queryBuilder()
                .where(SubscriptItemEventEntityDao.Properties.Sid.eq("sid-a"),
                        SubscriptItemEventEntityDao.Properties.Time.ge(seconds - 86400))
                .orderAsc(SubscriptItemEventEntityDao.Properties.Time).list();
        assertEquals("Derby", events.get(0).getLocation());
        // The Derby yields no reminder times at all, while the Final below yields a list.
        assertNull(SubscriptionReminderCalculator.computeReminderTimes(events.get(0)));

        SubscriptionEvent fin = events.get(1);
        assertTrue(fin.isAllDay());
        assertEquals("暂无备注", fin.getNoteOrDefault());
        // two reminders: 9:00 on the event's day
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        // The seconds were already zeroed by the set above, and the milliseconds kept from
        // getInstance are cleared here, so c lands at 9:00:00.000 on 4 May.
        c.set(Calendar.MILLISECOND, 0);
        assertEquals(Long.valueOf(c.getTimeInMillis()), SubscriptionReminderCalculator.computeReminderTimes(fin).get(0));
    }
}
