package cn.cynevik.calendar.android.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.api.gson.SubscriptionMore;
import cn.cynevik.calendar.android.dao.DaoMaster;
import cn.cynevik.calendar.android.dao.DaoSession;
import cn.cynevik.calendar.android.dao.DatabaseHelper;
import cn.cynevik.calendar.android.dao.SubscriptItemEntityDao;
import cn.cynevik.calendar.android.dao.SubscriptItemEventEntityDao;
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;
import cn.cynevik.calendar.android.subscription.util.SubscriptionNode;
import cn.cynevik.calendar.android.subscription.util.SubscriptionReminderCalculator;
import cn.cynevik.calendar.android.subscription.util.SubscriptionUtils;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Subscriptions as the local data source stores and reads them, per account sid. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionStoreTest {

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

    @Test
    public void unknownOrMalformedIdsGetTheDefaultIconAndColour() {
        for (String id : new String[]{null, "", "-5", "12a", "2147483648", "99999"}) {
            assertEquals(R.drawable.ic_subs_event_icon_default, SubscriptionUtils.getIconRes(id));
            assertEquals(0xFF29E19E, SubscriptionUtils.getColor(id));
        }
        assertEquals(R.drawable.fc_flm, SubscriptionUtils.getIconRes("1000"));
    }
}
