/*
 * Checks helper rules of the base layer against Robolectric's device zone and resources: how
 * DateUtils counts days and bounds a year, when DateUtils treats a timed or date-only item as
 * past, how LunarUtils counts days and names lunar months and days, and the limits Account takes
 * from a login. Each test builds its own inputs and calls static helpers or a fresh Account, so no
 * test depends on another's steps.
 */
package cn.cynevik.calendar.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.api.gson.LoginInfo;
import cn.cynevik.calendar.android.reminder.lunar.LunarUtils;
import cn.cynevik.calendar.android.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The base layer's own rules: day arithmetic, lunar texts, and the account's VIP and limit rules. */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {

    @Test
    public void dateUtilsCountDaysInTheDeviceZoneAndBoundTheYear() {
        // The last moment of a day and the first of the next, at the device zone's midnight.
        Calendar midnight = Calendar.getInstance();
        midnight.clear();
        // clear() zeroes every field first, so next is exactly 00:00:00.000 on 2 January 2024 in
        // the device zone, and next - 1 is 23:59:59.999 on 1 January.
        midnight.set(2024, Calendar.JANUARY, 2);
        long next = midnight.getTimeInMillis();
        assertTrue(DateUtils.isSameDay(next - 86_400_000L, next - 1));
        // The two instants are one millisecond apart yet count as a whole day, so daysBetween
        // compares calendar dates rather than elapsed time, and it is positive when the first
        // argument is the later one.
        assertEquals(1, DateUtils.daysBetween(next, next - 1));
        assertEquals(-1, DateUtils.daysBetween(next - 1, next));

        Calendar start = Calendar.getInstance();
        // With false the result is the year's first moment, pinned below to day 1 at hour 0.
        start.setTimeInMillis(DateUtils.getYearTimestamp(2024, false));
        assertEquals(2024, start.get(Calendar.YEAR));
        assertEquals(1, start.get(Calendar.DAY_OF_YEAR));
        assertEquals(0, start.get(Calendar.HOUR_OF_DAY));
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(DateUtils.getYearTimestamp(2024, true));
        // 2024 is a leap year, so with true the timestamp falls on day 366, at 23:59:59.
        assertEquals(366, end.get(Calendar.DAY_OF_YEAR));
        assertEquals(23, end.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, end.get(Calendar.SECOND));
    }

    @Test
    public void pastTimeKeepsADateOnlyItemOpenForTheRestOfToday() {
        long now = System.currentTimeMillis();
        long todayStart = DateUtils.getTodayStartSeconds() * 1000L;
        assertFalse(DateUtils.isPastTime(now + 60_000L, false));
        // With false, a time is past as soon as it is earlier than now, even by one millisecond.
        assertTrue(DateUtils.isPastTime(now - 1L, false));
        // During the first second of the day, todayStart + 1 s would still lie ahead, so the
        // date-only check would prove nothing and is skipped.
        if (now - todayStart > 1_000L) {
            // With true, a time earlier today that has already gone by is not past, so the item
            // stays open until the day ends.
            assertFalse(DateUtils.isPastTime(todayStart + 1_000L, true));
        }
        assertTrue(DateUtils.isPastTime(todayStart - 3_600_000L, true));
    }

    @Test
    public void lunarUtilsCountCalendarDaysAndNameLeapMonths() {
        Calendar a = Calendar.getInstance();
        // Calendar.getInstance keeps the current seconds and milliseconds, and only the hours 23
        // and 1 differ between a and b.
        a.set(2024, Calendar.MARCH, 10, 23, 0);
        Calendar b = (Calendar) a.clone();
        b.set(Calendar.HOUR_OF_DAY, 1);
        // b is 1:00 on 10 March, 22 hours before a, and still counts 0 because only the dates are
        // compared.
        assertEquals(0, LunarUtils.daysBetween(a.getTime(), b.getTime()));
        b.add(Calendar.DAY_OF_MONTH, 1);
        // The 11th at 1:00 is just 2 hours after a but counts 1; unlike DateUtils.daysBetween, the
        // result is positive when the second date is later.
        assertEquals(1, LunarUtils.daysBetween(a.getTime(), b.getTime()));
        b.add(Calendar.DAY_OF_MONTH, -3);
        assertEquals(-2, LunarUtils.daysBetween(a.getTime(), b.getTime()));

        Context context = RuntimeEnvironment.getApplication();
        String[] months = context.getResources().getStringArray(R.array.awe_calendar_lunar_month);
        String[] days = context.getResources().getStringArray(R.array.awe_calendar_lunar_day);
        // Month 4 is entry 4 of the month array, while day 1 below is entry 0 of the day array.
        assertEquals(months[4], LunarUtils.getLunarMonthText(context, 4, false));
        assertEquals(context.getString(R.string.awe_calendar_lunar_month_leap) + months[4],
                LunarUtils.getLunarMonthText(context, 4, true));
        assertEquals(days[0], LunarUtils.getLunarDayText(context, 1));
    }

    @Test
    public void accountTakesVipAndLimitsFromTheLoginAndFallsBackWithoutGroupAuth() {
        Account account = new Account();
        // These are the limits before any login: 10 reminder days, 5 subscriptions and 2 devices.
        assertEquals(10, account.getReminderDayLimit());
        assertEquals(5, account.getSubscriptionNumberLimit());
        assertEquals(2, account.getDeviceNumberLimit());

        LoginInfo.DataBean data = new LoginInfo.DataBean();
        data.setUser_id("u-100");
        data.setToken("t");
        // A flag value of 2 still makes isVip true below.
        data.setMcalendar_is_vip(2);
        // The expiry is given in seconds and read back in milliseconds: 1 700 000 000 × 1000.
        data.setMcalendar_vip_expiry(1_700_000_000L);
        data.setDevice_limit(1);
        LoginInfo.DataBean.GroupAuthBean auth = new LoginInfo.DataBean.GroupAuthBean();
        auth.setReminder_day_number_limit(30);
        auth.setSubscription_number_limit(50);
        auth.setDevice_number_limit(4);
        data.setMcalendar_group_auth(auth);
        LoginInfo login = new LoginInfo();
        login.setData(data);
        account.update(login);
        assertTrue(account.isVip());
        assertEquals(1_700_000_000_000L, account.getVipExpiry());
        // All three limits now come from the group auth instead of the defaults.
        assertEquals(30, account.getReminderDayLimit());
        assertEquals(50, account.getSubscriptionNumberLimit());
        assertEquals(4, account.getDeviceNumberLimit());
        assertTrue(account.isDeviceLimited());

        // A login with no data leaves the stored user id as it was.
        account.update(new LoginInfo());
        assertEquals("u-100", account.getUserId());
        // clear brings VIP back to false and the reminder-day limit back to its default.
        account.clear();
        assertFalse(account.isVip());
        assertEquals(10, account.getReminderDayLimit());
    }
}
