/*
 * Drives the app's subscription screens from a started MainActivity and checks the catalogue, the
 * stored subscriptions and where subscribed events show up: the events page, the calendar's day
 * list, the schedule page's detail dialog and the search results. A test reaches an item with
 * catalogue and category, taps its button with subscribe, and then calls runJobs so that the work
 * the app enqueued is handled by CalendarJobService before any event text is awaited. The Jobs
 * shadow keeps the enqueued intents in a static list, and clearJobs empties that list before every
 * test. The view helpers find, row, textView and texts search fragment and view trees by type or
 * by shown text, and WidgetTest reuses texts.
 */
package cn.cynevik.calendar.android.subscription;

import static cn.cynevik.assistant.android.main.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.cynevik.assistant.android.main.AppStart;
import cn.cynevik.assistant.android.main.MainActivity;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.assistant.android.main.tab.HomeTabId;
import cn.cynevik.calendar.android.CalendarMainActivity;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.calendar.adapter.YearPagerAdapter;
import cn.cynevik.calendar.android.calendar.fragment2.CalendarTabTest;
import cn.cynevik.calendar.android.calendar.service.CalendarJobService;
import cn.cynevik.calendar.android.schedule.adapter.ScheduleListAdapter;
import cn.cynevik.calendar.android.schedule.display.ScheduleItem;
import cn.cynevik.calendar.android.schedule.fragment.ScheduleFragment;
import cn.cynevik.calendar.android.subscription.fragment.MoreSubscriptionFragment;
import cn.cynevik.calendar.android.subscription.fragment.SubscriptEventsFragment;
import cn.cynevik.calendar.android.subscription.fragment.SubscriptionPagerFragment;
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;

import com.wm.calendar.model.CalendarDate;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;

/** The subscription tab from MainActivity: the catalogue, subscribing, the events page and search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SubscriptionHomeTest.Jobs.class)
public class SubscriptionHomeTest {
    /**
     * Through this rule the tests reach MainActivity with toMain and pick up each newly opened
     * screen with next.
     */
    @Rule
    public final AppStart app = new AppStart();

    @Before
    public void clearJobs() {
        // Jobs.work is static, so it outlives a test; emptying it here stops one test's leftover
        // work from being run by the next test's runJobs.
        Jobs.work.clear();
    }

    @Test
    public void homeShowsTheCatalogue() throws Exception {
        // texts joins every visible text under the list, one per line, so each name below is
        // matched as a substring of that joined text.
        String catalogue = texts(catalogue(app.toMain()));
        for (String name : new String[] {"节日", "节假日", "体育", "体育赛事", "黄历"}) {
            // The message is the whole joined text, so a failure shows what the list did hold.
            assertTrue(catalogue, catalogue.contains(name));
        }
    }

    @Test
    public void subscribingTwoItemsShowsTheirEvents() throws Exception {
        MainActivity main = app.toMain();
        // Waiting for 国际纪念日 rather than for 节假日 means the category screen has its rows before
        // subscribe looks for a button.
        Activity category = category(main, "节假日", "国际纪念日");
        subscribe(category, "中国传统节日");
        subscribe(category, "国际纪念日");
        // Exactly two stored items shows that each tap stored one; a missing or a duplicate insert
        // would change the count.
        assertEquals(2, WMApplication.getInstance().getDaoSession().getSubscriptItemEntityDao().count());
        // row climbs from the TextView reading exactly 中国传统节日 up to its RecyclerView child, so
        // 取消订阅 is looked for in that row only and not in the other subscribed row.
        String row = texts(row(category.getWindow().getDecorView(), "中国传统节日"));
        assertTrue(row, row.contains("取消订阅"));

        // The events only appear after the enqueued work has been handled, and runJobs handles it
        // on this thread before the wait begins.
        runJobs();
        // find also searches child fragment managers, so the events fragment is found wherever it
        // is nested.
        View events = find(main, SubscriptEventsFragment.class).getView();
        // texts is recomputed on every poll, so the wait ends once both names are drawn, whichever
        // subscription loaded first.
        waitFor(() -> texts(events).contains("春节") && texts(events).contains("地球日"));
    }

    @Test
    public void aSubscribedEventOnTheShownDayReadsItsStartTime() throws Exception {
        MainActivity main = app.toMain();
        subscribe(category(main, "节假日", "国际纪念日"), "国际纪念日");
        runJobs();
        // the next 地球日: 22 April in China time (the server's data), on the device's own day of it
        Calendar china = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        // Setting six fields leaves MILLISECOND as it was, so the instant is midnight China time
        // plus less than a second.
        china.set(china.get(Calendar.YEAR), Calendar.APRIL, 22, 0, 0, 0);
        // Once this year's date has passed, the target moves a year on; on 1 May, for example, it
        // becomes 22 April of the next year.
        if (china.before(Calendar.getInstance())) china.add(Calendar.YEAR, 1);
        Calendar local = Calendar.getInstance();
        // thisYear is read before local is moved, so the year difference below is 0 when the next
        // 地球日 falls this year and 1 when it falls next year.
        int thisYear = local.get(Calendar.YEAR);
        // In a zone behind China this instant is still 21 April locally, which is why the day that
        // gets tapped comes from local and not from the fixed 22.
        local.setTimeInMillis(china.getTimeInMillis());
        AppStart.tapTab(main, HomeTabId.CALENDAR);
        main.findViewById(R.id.tv_date).performClick();
        ViewPager years = ((Activity) app.next()).findViewById(R.id.year_pager);
        // The pager is moved on from its current page by that year difference.
        years.setCurrentItem(years.getCurrentItem() + local.get(Calendar.YEAR) - thisYear);
        // Idling runs the main-thread work queued by the page change before the page's view is
        // looked up.
        ShadowLooper.idleMainLooper();
        ((YearPagerAdapter) years.getAdapter()).getPageViews().get(years.getCurrentItem()).findViewById(R.id.month4).performClick();
        app.returnTo(main);
        // Tapping the local day of the China-time instant puts the event on the day list shown
        // below.
        CalendarTabTest.tapDay(main, new CalendarDate(local.get(Calendar.YEAR), 4, local.get(Calendar.DAY_OF_MONTH)));
        View list = CalendarTabTest.currentList(main);
        waitFor(() -> texts(list).contains("地球日"));
        String time = ((TextView) list.findViewById(R.id.tv_book_time)).getText().toString();
        // Only the form is checked, two-digit hour and minute followed by 开始, because the hour
        // shown depends on the device's zone.
        assertTrue(time, time.matches("\\d\\d:\\d\\d 开始"));
    }

    @Test
    public void aSearchHitOffersToSubscribeAndSubscribes() throws Exception {
        MainActivity main = app.toMain();
        // Subscribing first gives the search one hit that must already read 取消订阅.
        subscribe(category(main, "体育赛事", "马拉松赛程"), "马拉松赛程");

        find(main, SubscriptionPagerFragment.class).getView().findViewById(R.id.iv_search).performClick();
        FragmentActivity search = app.next();
        EditText input = search.findViewById(R.id.et_input);
        View list = search.findViewById(R.id.recycler_view);
        input.setText("马拉松");
        // This plays the keyboard's search key on the input, as a user would press it after
        // typing.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> texts(list).contains("马拉松赛程"));
        assertTrue(texts(row(list, "马拉松赛程")).contains("取消订阅"));

        // The single character 日 also matches 国际纪念日, which is not subscribed yet.
        input.setText("日");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> texts(list).contains("国际纪念日"));
        View hit = row(list, "国际纪念日");
        // An unsubscribed hit labels btn_subs 订阅; a subscribed one reads 取消订阅, as asserted above.
        assertEquals("订阅", ((TextView) hit.findViewById(R.id.btn_subs)).getText().toString());
        hit.findViewById(R.id.btn_subs).performClick();
        // The row is looked up again on every poll because the list may rebind and replace the row
        // view.
        waitFor(() -> texts(row(list, "国际纪念日")).contains("取消订阅"));
        List<SubscriptionItem> stored = WMApplication.getInstance().getDaoSession().getSubscriptItemEntityDao().loadAll();
        // Two stored items: 马拉松赛程 from the catalogue and 国际纪念日 from the search.
        assertEquals(2, stored.size());
        // get(1) counts on loadAll returning the search subscription after the earlier one, since
        // it was stored second.
        assertEquals(102, stored.get(1).getCode());
        assertEquals("国际纪念日", stored.get(1).getCategory());
    }

    @Test
    public void aSubscribedEventTappedOnTheScheduleListTurnsOnItsOwnReminder() throws Exception {
        eventFromScheduleList(app.toMain()).findViewById(R.id.remind_switch).performClick();
        // Comparing the whole list demands that 地球日 alone has its reminder on and no other stored
        // event of that subscription.
        waitFor(() -> remindedEvents().equals(List.of("地球日")));
    }

    @Test
    public void aSubscribedEventTappedOnTheScheduleListShowsItsNameAndDay() throws Exception {
        Dialog detail = eventFromScheduleList(app.toMain());
        assertEquals("地球日", ((TextView) detail.findViewById(R.id.event)).getText().toString());
        // 22 April, 00:00 China time (the server's data), in the device's time
        Calendar china = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        // The year only builds an instant to format month, day and time; the pattern accepts any
        // 20xx year.
        china.set(2027, Calendar.APRIL, 22, 0, 0, 0);
        String time = ((TextView) detail.findViewById(R.id.time)).getText().toString();
        // SimpleDateFormat formats in the default zone, so on a device in UTC the expected tail is
        // 4月21日 16:00, midnight China time being 16:00 UTC of the day before.
        assertTrue(time, time.matches("20\\d\\d年" + new SimpleDateFormat("M月d日 HH:mm").format(china.getTime())));
    }

    /** 国际纪念日 subscribed, the calendar host's schedule page: scrolled to its first 地球日 row, that row's detail dialog. */
    private Dialog eventFromScheduleList(MainActivity main) throws Exception {
        subscribe(category(main, "节假日", "国际纪念日"), "国际纪念日");
        runJobs();
        // The work has already been run, so the schedule page can load the stored events.
        CalendarMainActivity.launch(main, 1, true);
        CalendarMainActivity host = app.next();
        // find searches nested fragments, so the schedule list is found inside the host wherever
        // it sits.
        RecyclerView list = find(host, ScheduleFragment.class).getView().findViewById(R.id.recycler_view);
        // The list scrolls itself to today 150 ms after each load, so the scroll is made until the row stays in view.
        waitFor(() -> {
            // Math.max keeps the position at 0 while earthDay still returns -1 because nothing has
            // loaded yet.
            list.scrollToPosition(Math.max(earthDay(list), 0));
            // Idling runs the scroll and the layout, so the row's views exist before texts reads
            // them.
            ShadowLooper.idleMainLooper();
            return texts(list).contains("地球日");
        });
        row(list, "地球日").performClick();
        // Idling lets the dialog fragment opened by the click be added before it is looked up by
        // its tag.
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("event_detail")).requireDialog();
    }

    /** The position of the schedule list's first 地球日 row; -1 while it has none. */
    private static int earthDay(RecyclerView list) {
        // The adapter's data is searched rather than the views, because off-screen rows have no
        // views.
        List<ScheduleItem> items = ((ScheduleListAdapter) list.getAdapter()).getData();
        for (int i = 0; i < items.size(); i++) {
            // Only items of type 1 count; an item of any other type is skipped even if its title
            // is 地球日.
            if (items.get(i).getItemType() == 1 && "地球日".equals(items.get(i).getTitle())) return i;
        }
        return -1;
    }

    /** The names of the stored subscription events whose reminder is on. */
    private static List<String> remindedEvents() {
        List<String> names = new ArrayList<>();
        // The stored events are read directly, so the check does not depend on what any screen
        // shows.
        for (SubscriptionEvent event : WMApplication.getInstance().getDaoSession().getSubscriptItemEventEntityDao().loadAll()) {
            // Each name is read with getLocation; an empty result means that no event has its
            // reminder on.
            if (event.hasReminder()) names.add(event.getLocation());
        }
        return names;
    }

    /** The subscription tab, then the pager's third page (更多订阅): the catalogue list. */
    private static View catalogue(MainActivity main) throws Exception {
        AppStart.tapTab(main, HomeTabId.SUBSCRIBE);
        // The indicator's first child holds the page titles, and its third child is clicked to
        // switch pages.
        ViewGroup strip = find(main, SubscriptionPagerFragment.class).getView().findViewById(R.id.indicator);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(2).performClick();
        View list = find(main, MoreSubscriptionFragment.class).getView().findViewById(R.id.recycler_view);
        // Waiting for 体育赛事 makes sure the catalogue has loaded before callers look for rows in it.
        waitFor(() -> texts(list).contains("体育赛事"));
        return list;
    }

    /** Taps a parent of the catalogue: its category screen, once it lists the item. */
    private Activity category(MainActivity main, String parent, String item) throws Exception {
        // Each call goes through catalogue again, which taps the subscription tab and page once
        // more before the parent is clicked.
        row(catalogue(main), parent).performClick();
        Activity category = app.next();
        waitFor(() -> texts(category.getWindow().getDecorView()).contains(item));
        return category;
    }

    private static void subscribe(Activity category, String name) throws Exception {
        View row = row(category.getWindow().getDecorView(), name);
        // The row is found once, and its btn_subs is clicked.
        row.findViewById(R.id.btn_subs).performClick();
        // The same row view is polled until it reads 取消订阅, so the caller goes on only once the
        // subscription shows on screen.
        waitFor(() -> texts(row).contains("取消订阅"));
    }

    /** Runs the work the app enqueued for CalendarJobService, as the system would. */
    private static void runJobs() throws Exception {
        // onHandleWork is an instance method, so one created service handles all the queued work.
        CalendarJobService service = Robolectric.buildService(CalendarJobService.class).create().get();
        // The method is not public, so it is reached by reflection, and setAccessible allows the
        // call.
        Method handle = CalendarJobService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        while (!Jobs.work.isEmpty()) handle.invoke(service, Jobs.work.remove(0));
    }

    /** Keeps the work items that Robolectric's JobScheduler drops, so a test can run them. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * The list is static because Robolectric creates the shadow instance itself, so the tests
         * reach the list through the class.
         */
        static final List<Intent> work = new ArrayList<>();

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            // The intent is kept before the call to super, so the shadow's own bookkeeping and
            // return value stay as they are.
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        T found = find(activity.getSupportFragmentManager(), type);
        // An AssertionError naming the missing type fails the test at once instead of passing null
        // on.
        if (found == null) throw new AssertionError("no " + type.getSimpleName());
        return found;
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // The search is depth first: each fragment is tried, then its children, before the next
        // sibling, and the first match in that order wins.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** The list row (a direct child of the RecyclerView) showing the text. */
    public static View row(View root, String text) {
        // textView returns the first TextView, in child order, whose whole text equals the given
        // text.
        View hit = textView(root, text);
        while (hit != null && !(hit.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) hit = (View) hit.getParent();
        // The message lists every visible text under root, so a failure shows what was there
        // instead.
        if (hit == null) throw new AssertionError("no row " + text + " in " + texts(root));
        return hit;
    }

    public static View textView(View v, String text) {
        // This is exact equality, unlike texts(...).contains, so a label that merely contains the
        // text does not match.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = textView(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** Every shown text under the view, one a line. */
    public static String texts(View v) {
        StringBuilder out = new StringBuilder();
        // Only this view's own visibility is checked, and children are still visited, so a visible
        // TextView inside a hidden parent is included.
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

}
