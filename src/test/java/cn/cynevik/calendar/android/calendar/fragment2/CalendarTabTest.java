/*
 * Robolectric tests that drive MainActivity's calendar tab and the screens it opens, the way a
 * finger would: taps, swipes and clicks on views, then reading back TextView texts and the
 * calendar's model objects. Coordinates are worked out from the month CalendarView's window
 * position and sizes, so a screen must be shown and laid out before swipe or tapDay runs. The page
 * on screen in any ViewPager is found as the child whose left edge equals the pager's scrollX.
 * Loading happens asynchronously, so results are polled with AppStart.waitFor or short
 * sleep-and-idle loops. Screens are reached through the AppStart rule, and each test shares only
 * the `today` field and whatever schedules it adds itself.
 */
package cn.cynevik.calendar.android.calendar.fragment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.cynevik.assistant.android.main.AppStart;
import cn.cynevik.assistant.android.main.MainActivity;
import cn.cynevik.assistant.android.main.tab.HomeTabId;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.calendar.activity.CalendarMonthPagerActivity;
import cn.cynevik.calendar.android.calendar.activity.CalendarYearPagerActivity;
import cn.cynevik.calendar.android.calendar.activity.DaySchedulesActivity;
import cn.cynevik.calendar.android.calendar.activity.TodaySchedulesActivity;
import cn.cynevik.calendar.android.calendar.activity.WeekSchedulesActivity;
import cn.cynevik.calendar.android.calendar.adapter.BookInfoAdapter;
import cn.cynevik.calendar.android.calendar.adapter.WeekPagerAdapter;
import cn.cynevik.calendar.android.calendar.adapter.YearPagerAdapter;
import cn.cynevik.calendar.android.calendar.adapter2.SubscriptionCalendarItem;
import cn.cynevik.calendar.android.calendar.event.CalendarEvent;
import cn.cynevik.calendar.android.calendar.view.TodaySchedulesTimeView;
import cn.cynevik.calendar.android.calendar.viewmodel.TodaySchedulesViewModel;
import cn.cynevik.calendar.android.schedule.activity.ScheduleDetailActivity;
import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;

import com.wm.calendar.component.CalendarPagerAdapter;
import com.wm.calendar.component.CalendarViewPager;
import com.wm.calendar.model.CalendarDate;
import com.wm.calendar.model.CalendarInfo;
import com.wm.calendar.model.DayCell;
import com.wm.calendar.model.DayDetail;
import com.wm.calendar.model.WeekRow;
import com.wm.calendar.util.LunarCalendar;
import com.wm.calendar.view.CalendarView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

/** The calendar tab of MainActivity and the screens it opens, on schedules added through its own add button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CalendarTabTest {
    /**
     * Every test moves between screens through this rule: app.next() hands back the activity that
     * a click just started, and toMain, returnTo and open are used to reach or return to a screen.
     */
    @Rule
    public final AppStart app = new AppStart();

    /**
     * JUnit builds a new instance for each test, so each test reads its own snapshot of the
     * current date through this field's year, month and day.
     */
    private final CalendarDate today = new CalendarDate();

    @Test
    public void tabShowsTheMonthWithLunarLabelsAndTheSelectedDaysCards() throws Exception {
        // The schedules exist only in this test; the checks below expect exactly Dentist and Gym
        // on today's card.
        MainActivity main = addTwoSchedules();
        CalendarInfo cell = cellOf(monthView(main), today);
        // "\\D+" needs at least one character and no digit anywhere, so an empty label fails, and
        // so does a label written as a plain day number.
        assertTrue(cell.getLabel(), cell.getLabel().matches("\\D+"));
        // The month is concatenated as an int, so March reads "3月" with no leading zero.
        assertEquals(today.year + "年" + today.month + "月", text(main, R.id.tv_date));

        // The list pager keeps neighbouring pages as children too; currentList returns only the
        // one whose left edge equals the scroll position.
        RecyclerView list = currentList(main);
        assertEquals(today.month + "月" + today.day + "日", text(list, R.id.tv_date));
        RecyclerView schedules = list.findViewById(R.id.schedule_recycler);
        // Rows are filled in asynchronously, so this polls until the texts are exactly these two,
        // in this order.
        AppStart.waitFor(() -> texts(schedules, R.id.tv_schedule_info).equals(List.of("Dentist", "Gym")));
        // The first row's time must be one space-free word, then a start and end time such as
        // "09:00 - 10:00".
        assertTrue(texts(schedules, R.id.tv_schedule_time).get(0).matches("\\S+ \\d\\d:\\d\\d - \\d\\d:\\d\\d"));
    }

    @Test
    public void titleOpensTheYearPagerWhoseMonthMovesTheCalendarAfterARotationInTheNextYearAndTodayComesBack() throws Exception {
        MainActivity main = app.toMain();
        // Clicking the title starts the year pager; the intent is only recorded, so the next line
        // has to build the activity itself.
        main.findViewById(R.id.tv_date).performClick();
        // The activity is built through a controller rather than app.next() so that it can be
        // recreated below; visible() gives its window a size for the swipe.
        ActivityController<CalendarYearPagerActivity> shown = Robolectric.buildActivity(CalendarYearPagerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible();
        View root = shown.get().getWindow().getDecorView();
        // A drag from 90% to 10% of the width pages forward, to next year.
        swipe(shown.get(), root.getWidth() * 0.9f, root.getWidth() * 0.1f, root.getHeight() / 2f);
        // Recreating stands in for a rotation: the assertion after it checks the new instance
        // still shows next year.
        ActivityController<CalendarYearPagerActivity> rotated = shown.recreate();
        CalendarYearPagerActivity year = rotated.get();
        assertEquals((today.year + 1) + "年", text(year, R.id.tv_year));
        ViewPager years = year.findViewById(R.id.year_pager);
        ((YearPagerAdapter) years.getAdapter()).getPageViews().get(years.getCurrentItem()).findViewById(R.id.month2).performClick();
        // Runs the work the click posted, after which the year pager must be finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(year.isFinishing());
        rotated.pause().stop().destroy();
        // Picking a month returns to MainActivity rather than starting another screen, so nothing
        // further is queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The main calendar has moved to February of next year, the page picked after the
        // rotation.
        assertEquals((today.year + 1) + "年2月", text(main, R.id.tv_date));

        // The today button must bring back both the title and a cell for today's date.
        main.findViewById(R.id.tv_today).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(today.year + "年" + today.month + "月", text(main, R.id.tv_date));
        assertNotNull(cellOf(monthView(main), today));
    }

    /** The year pager marks a month's lunar first under that day, not under the day before it. */
    @Test
    public void yearPagerMarksTheLunarFirstUnderItsOwnDay() throws Exception {
        MainActivity main = app.toMain();
        main.findViewById(R.id.tv_date).performClick();
        ViewPager years = app.<CalendarYearPagerActivity>next().findViewById(R.id.year_pager);
        // July is used unless this is July, then August, so the drawn month is never the current
        // one.
        int month = today.month == 7 ? 8 : 7;
        View page = ((YearPagerAdapter) years.getAdapter()).getPageViews().get(years.getCurrentItem());
        List<String> marked = new ArrayList<>();
        // This Canvas records, for each circle drawn, the text drawn just before it; it relies on
        // a day's number being drawn ahead of its circle.
        page.findViewById(month == 7 ? R.id.month7 : R.id.month8).draw(new Canvas() {
            private String day;

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Only the latest text is kept; each new one replaces the last.
                day = text;
            }

            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                // Each circle adds the day whose number came before it; a circle before any text
                // would add null.
                marked.add(day);
            }
        });
        // Exactly one circle in the whole month.
        assertEquals(1, marked.size());
        // The circled day's number is parsed and converted; element 2 of the lunar result must be
        // 1. A non-numeric text would make parseInt throw.
        assertEquals(1, LunarCalendar.solarToLunar(today.year, month, Integer.parseInt(marked.get(0)))[2]);
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp")
    public void dayCardFollowsTheTappedDaysAfterTheMonthsAreSwiped() throws Exception {
        // The narrower screen set on this test changes the month's geometry from the class
        // default.
        MainActivity main = app.toMain();
        CalendarView month = monthView(main);
        int[] at = new int[2];
        month.getLocationInWindow(at);
        // The swipes run across the middle of the month's initial content height, which is inside
        // the month grid.
        float y = at[1] + month.getCalendarContentInitHeight() / 2f, width = month.getWidth();
        // One swipe forward then three back: from month M to M+1, then to M-2.
        swipe(main, width * 0.9f, width * 0.1f, y);
        for (int i = 0; i < 3; i++) swipe(main, width * 0.1f, width * 0.9f, y);
        // Day 10 exists in every month, so modifyDay(10) is always a valid date.
        CalendarDate early = today.addMonths(-2).modifyDay(10);
        assertEquals(early.year + "年" + early.month + "月", text(main, R.id.tv_date));

        tapDay(main, early);
        cardShows(main, early);
        main.findViewById(R.id.tv_today).performClick();
        cardShows(main, today);
        // Uses the 20th, or the 21st when today is the 20th, so the tap always changes the
        // selected day.
        CalendarDate later = today.modifyDay(today.day == 20 ? 21 : 20);
        tapDay(main, later);
        cardShows(main, later);
        // getGlobalVisibleRect is true when any part of the add button is still on screen after
        // the taps.
        assertTrue(main.findViewById(R.id.add_schedule).getGlobalVisibleRect(new Rect()));
    }

    /** A tap a few px below the top line of the month's last row picks that row's day, not the one a week before. */
    @Test
    public void tapAtTheTopOfTheLastRowPicksItsDay() throws Exception {
        MainActivity main = app.toMain();
        CalendarView month = monthView(main);
        WeekRow[] weeks = month.getWeeks();
        int[] at = new int[2];
        month.getLocationInWindow(at);
        // width/14 is the centre of the first column (half of width/7). y is 2 px below the last
        // row's top: with 6 rows of 100 px, 5 × 100 + 2 = 502 px below the month's top.
        float x = at[0] + month.getWidth() / 14f, y = at[1] + month.getCalendarCellHeight() * (weeks.length - 1) + 2;
        long now = SystemClock.uptimeMillis();
        View root = main.getWindow().getDecorView();
        // A down and an up at the same point 50 ms apart make a tap.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The expected day is the first one in the last row.
        cardShows(main, weeks[weeks.length - 1].days[0].getDate());
    }

    /** A month swiped away no longer moves the day list when its height animation runs on. */
    @Test
    public void aMonthSwipedAwayNoLongerMovesTheDayList() throws Exception {
        MainActivity main = app.toMain();
        CalendarView month = monthView(main);
        int[] at = new int[2];
        month.getLocationInWindow(at);
        // After this swipe the variable `month` still refers to the month view that was swiped
        // away.
        swipe(main, month.getWidth() * 0.9f, month.getWidth() * 0.1f, at[1] + month.getCalendarContentInitHeight() / 2f);
        View list = main.findViewById(R.id.list_pager);
        // The list's offset once the swipe has settled is the value it must keep.
        float shown = list.getTranslationY();
        // the expand animation a release starts, still running after the swipe
        Method animateTo = CalendarView.class.getDeclaredMethod("animateTo", int.class, float.class);
        animateTo.setAccessible(true);
        // Its arguments are the view's final height and 0f.
        animateTo.invoke(month, (int) month.getFinalHeight(), 0f);
        // Advancing 400 ms lets the animation's frames run.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // A zero delta: any movement of the list fails.
        assertEquals(shown, list.getTranslationY(), 0f);
    }

    /** On a month's last day, a subscribed event at 07:30 on the next month's first reads as tomorrow's. */
    @Test
    public void aSubscribedEventOnTheNextMonthsFirstReadsAsTomorrowsOnTheMonthsLastDay() throws Exception {
        MainActivity main = app.toMain();
        Calendar first = Calendar.getInstance();
        // May 1, 07:30:00, this year; Calendar.MAY is the month constant, not the number 5.
        first.set(today.year, Calendar.MAY, 1, 7, 30, 0);
        SubscriptionItem item = new SubscriptionItem();
        item.setAlias("201");
        // The start time is passed in seconds, hence the division by 1000.
        SubscriptionEvent event = new SubscriptionEvent(1L, "城市马拉松", 201, first.getTimeInMillis() / 1000, "城市马拉松", "", 0, 0);
        BookInfoAdapter adapter = new BookInfoAdapter(main, 30, null, List.<DayDetail>of(new SubscriptionCalendarItem(event, item)));
        // The holder is created and bound directly, so no RecyclerView or layout is needed to read
        // its time text.
        BookInfoAdapter.BookViewHolder holder = adapter.createBookViewHolder(new FrameLayout(main), 0);
        adapter.bindBook(holder, 0);
        String time = holder.getTimeView().getText().toString();
        // "明天" means tomorrow, which is the prefix the time text must start with.
        assertTrue(time, time.startsWith("明天"));
    }

    @Test
    public void octoberPickedInTheYearPagerShowsTheNationalDayOnTheFirstsCard() throws Exception {
        // toOctober has already waited for the holiday data to reach the month.
        MainActivity main = toOctober();
        CalendarDate nationalDay = new CalendarDate(today.year, 10, 1);
        // "休" is the mark the 10/1 cell must carry.
        assertEquals("休", cellOf(monthView(main), nationalDay).getMark().text);
        // Tapping 10/2 first means that tapping 10/1 next is a change the card has to follow.
        tapDay(main, nationalDay.modifyDay(2));
        cardShows(main, nationalDay.modifyDay(2));
        tapDay(main, nationalDay);
        cardShows(main, nationalDay);
        String line = text(currentList(main), R.id.tv_festival_info);
        // The line must read a week number, a space and 国庆节, e.g. "第40周 国庆节".
        assertTrue(line, line.matches("第\\d+周 国庆节"));
    }

    @Test
    public void dayScreensNationalDayPageNamesTheServersFestival() throws Exception {
        // Index 1 is the middle page of the three, the one on screen.
        String line = text(nationalDayPages().get(1), R.id.tv_festival_info);
        assertTrue(line, line.matches("第\\d+周 国庆节"));
    }

    @Test
    public void dayScreensHolidayPagesReadTheirOwnDates() throws Exception {
        List<String> dates = new ArrayList<>();
        for (View page : nationalDayPages()) dates.add(text(page, R.id.tv_date));
        // The three pages, left to right, must each show their own date.
        assertEquals(List.of("9月30日", "10月1日", "10月2日"), dates);
    }

    @Test
    public void almanacTabShowsEachTappedDaysOwnAlmanac() throws Exception {
        MainActivity main = app.toMain();
        // Switches to the almanac tab.
        AppStart.tapTab(main, HomeTabId.HUANG_LI);
        List<String> days = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            // Each click moves one day forward; the looper is idled so the page is redrawn before
            // it is read.
            main.findViewById(R.id.ib_next_day).performClick();
            ShadowLooper.idleMainLooper();
            CalendarDate day = today.modifyDay(today.day + i);
            assertEquals(day.year + "年" + day.month + "月" + day.day + "日", text(main, R.id.tv_year_month_day));
            // Joins the lunar date with the day's 宜 and 忌 texts so two days can be compared in one
            // string.
            days.add(text(main, R.id.tv_lunar_date) + " 宜 " + text(main, R.id.tv_day_auspicious) + " 忌 " + text(main, R.id.tv_day_inauspicious));
        }
        // The first day's text needs a lunar date without spaces and non-blank 宜 and 忌 parts.
        assertTrue(days.toString(), days.get(0).matches("\\S+ 宜 \\S.* 忌 \\S.*"));
        // Two consecutive days must not read the same.
        assertFalse(days.toString(), days.get(0).equals(days.get(1)));
    }

    @Test
    public void almanacTabKeepsItsScrollViewJustAboveTheNavigationBarWhenTheBarChangesHeight() throws Exception {
        MainActivity main = app.toMain();
        AppStart.tapTab(main, HomeTabId.HUANG_LI);
        View decor = main.getWindow().getDecorView();
        // Robolectric's simulated system bars: the user switches from three-button navigation to gestures,
        // and the system resizes the window with each bar's insets
        Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
        Class<?> behavior = Class.forName("org.robolectric.shadows.SystemUi$NavigationBarBehavior");
        Object ui = ReflectionHelpers.callStaticMethod(systemUi, "systemUiForDefaultDisplay");
        List<Integer> bottoms = new ArrayList<>();
        try {
            // Three-button navigation first, then gestures, reading the bar's bottom inset after
            // each.
            for (String mode : List.of("THREE_BUTTON_NAVIGATION", "GESTURAL_NAVIGATION")) {
                ReflectionHelpers.callInstanceMethod(ui, "setNavigationBarBehavior",
                        ReflectionHelpers.ClassParameter.from(behavior, ReflectionHelpers.getStaticField(systemUi, mode)));
                ((ShadowViewRootImpl) Shadow.extract(decor.getViewRootImpl())).callDispatchResized();
                // 100 ms of idling lets the inset change be applied before it is read.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                bottoms.add(ViewCompat.getRootWindowInsets(decor).getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
            }
        } finally {
            // In finally, so no navigation bar is set back even when a step in the loop throws.
            ReflectionHelpers.callInstanceMethod(ui, "setNavigationBarBehavior",
                    ReflectionHelpers.ClassParameter.from(behavior, ReflectionHelpers.getStaticField(systemUi, "NO_NAVIGATION_BAR")));
        }
        // The gesture bar must be thinner than the three-button bar and still above zero.
        assertTrue(bottoms.toString(), bottoms.get(0) > bottoms.get(1) && bottoms.get(1) > 0);
        View scroll = main.findViewById(R.id.scroll_view);
        // The scroll view's bottom margin must match the latest, gesture-bar inset exactly.
        assertEquals((int) bottoms.get(1), ((ViewGroup.MarginLayoutParams) scroll.getLayoutParams()).bottomMargin);
    }

    @Test
    public void weekButtonAndATwiceTappedDayOpenTheWeekAndDayScreensWithTheSchedules() throws Exception {
        MainActivity main = addTwoSchedules();
        // the month's cell shows both first, as a user sees them before tapping the week button
        AppStart.waitFor(() -> cellOf(monthView(main), today).getItems().stream().map(DayCell::getLabel)
                .collect(java.util.stream.Collectors.toList()).containsAll(List.of("Dentist", "Gym")));
        // The week button opens the week screen.
        main.findViewById(R.id.weekBtn).performClick();
        WeekSchedulesActivity week = app.next();
        ViewPager weeks = week.findViewById(R.id.schedule_viewPager);
        List<String> labels = new ArrayList<>();
        // Each poll draws the screen first, then re-collects today's labels from the current week
        // page.
        AppStart.waitFor(() -> {
            draw(week);
            labels.clear();
            // The week row is taken from the adapter's view at the pager's current item.
            WeekRow row = ((WeekPagerAdapter) weeks.getAdapter()).getWeekViews().get(weeks.getCurrentItem()).getWeek();
            for (CalendarInfo day : row.days) {
                if (day.getDate().isSameDate(today)) for (DayCell item : day.getItems()) labels.add(item.getLabel());
            }
            return labels.containsAll(List.of("Dentist", "Gym"));
        });

        // Two taps on today's cell; the second opens the day screen.
        tapDay(main, today);
        tapDay(main, today);
        DaySchedulesActivity day = app.next();
        ViewPager days = day.findViewById(R.id.viewPager);
        // Starts from the first child and replaces it with the page whose left edge equals the
        // scroll position.
        View card = days.getChildAt(0);
        for (int i = 0; i < days.getChildCount(); i++) {
            if (days.getChildAt(i).getLeft() == days.getScrollX()) card = days.getChildAt(i);
        }
        assertEquals(today.month + "月" + today.day + "日", text(card, R.id.tv_date));
        RecyclerView cardSchedules = card.findViewById(R.id.schedule_recycler);
        // The card's rows load asynchronously and must end up exactly Dentist, Gym.
        AppStart.waitFor(() -> texts(cardSchedules, R.id.tv_schedule_info).equals(List.of("Dentist", "Gym")));
    }

    @Test
    public void drawerOffersTheViewTypesAndTheWeeklyOneOpensTheWeekScreen() throws Exception {
        MainActivity main = app.toMain();
        DrawerLayout drawers = main.findViewById(R.id.drawer);
        View drawer = main.findViewById(R.id.plan_drawer);
        View root = main.getWindow().getDecorView();
        // The drag starts at the last pixel column and ends at a quarter of the width, pulling the
        // drawer in from the right edge.
        swipe(main, root.getWidth() - 1, root.getWidth() / 4f, root.getHeight() / 2f);
        assertTrue(drawers.isDrawerOpen(drawer));

        RecyclerView rows = drawer.findViewById(R.id.rv_list);
        List<String> types = texts(rows, R.id.titleView);
        // The three view types, exactly and in this order.
        assertEquals(List.of("月历视图", "每日安排", "每周安排"), types);
        // Clicks each row titled 每周安排; rows without a title view are skipped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.titleView);
            if (title != null && title.getText().toString().equals("每周安排")) rows.getChildAt(i).performClick();
        }
        Activity week = app.next();
        assertEquals(WeekSchedulesActivity.class, week.getClass());
        // Defaults to -1 when the extra is missing, so a missing extra fails.
        assertEquals(1, week.getIntent().getIntExtra("DRAWER_HOST_TYPE", -1));
    }

    @Test
    public void drawersDailyAgendaShowsTodaysSchedulesThatOpenTheirDetail() throws Exception {
        MainActivity main = addTwoSchedules();
        View root = main.getWindow().getDecorView();
        swipe(main, root.getWidth() - 1, root.getWidth() / 4f, root.getHeight() / 2f);
        RecyclerView rows = main.findViewById(R.id.plan_drawer).findViewById(R.id.rv_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.titleView);
            if (title != null && title.getText().toString().equals("每日安排")) rows.getChildAt(i).performClick();
        }
        TodaySchedulesActivity agenda = app.next();
        // The test reads events from the screen's view model rather than from its views.
        TodaySchedulesViewModel model = TodaySchedulesViewModel.Companion.obtainViewModel(agenda);
        List<CalendarEvent> events = new ArrayList<>();
        // Polls up to 200 × 25 ms, about 5 s, until two events are loaded.
        for (int i = 0; i < 200 && events.size() < 2; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            events = model.getSchedulesLiveData().getValue().getEvents(System.currentTimeMillis());
        }
        List<String> titles = new ArrayList<>();
        for (CalendarEvent event : events) titles.add(event.getTitle());
        assertEquals(List.of("Dentist", "Gym"), titles);

        // The screen is drawn before the event rects are read below.
        draw(agenda);
        ViewPager days = agenda.findViewById(R.id.content_viewpager);
        // Set to the time line of the page whose left edge equals the scroll position.
        TodaySchedulesTimeView hours = null;
        for (int i = 0; i < days.getChildCount(); i++) {
            if (days.getChildAt(i).getLeft() == days.getScrollX()) hours = days.getChildAt(i).findViewById(R.id.timeLineContentView);
        }
        // Index 1 is Gym, by the order asserted above.
        CalendarEvent gym = events.get(1);
        long now = SystemClock.uptimeMillis();
        // The event is sent to the time line view itself, so the rect centre is used in that
        // view's own coordinates.
        hours.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, gym.getRect().centerX(), gym.getRect().centerY(), 0));
        hours.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, gym.getRect().centerX(), gym.getRect().centerY(), 0));
        Activity detail = app.next();
        assertEquals(ScheduleDetailActivity.class, detail.getClass());
    }

    @Test
    public void monthPagerShowsTheMonthItIsOpenedOn() {
        // This test starts from the login screen rather than from MainActivity.
        app.toAccountLogin();
        // The month pager is opened directly with year and month extras; its title must show
        // exactly that month.
        Activity month = app.open(new android.content.Intent(RuntimeEnvironment.getApplication(), CalendarMonthPagerActivity.class)
                .putExtra("calendar_year", 2026).putExtra("calendar_month", 3));
        assertEquals("2026年3月", text(month, R.id.tv_date));
        // The screen must stay open on those extras rather than finish.
        assertFalse(month.isFinishing());
    }

    /** Launcher to the calendar tab; an untitled schedule is refused, then Dentist and Gym are added on today. */
    private MainActivity addTwoSchedules() throws InterruptedException {
        MainActivity main = app.toMain();
        // The empty title comes first and must be refused; the other two are saved.
        for (String title : new String[] {"", "Dentist", "Gym"}) {
            main.findViewById(R.id.add_schedule).performClick();
            // The add screen started by the click.
            Activity add = app.next();
            ((EditText) add.findViewById(R.id.et_title)).setText(title);
            add.findViewById(R.id.tv_right).performClick();
            // Polls up to 40 × 25 ms, about 1 s, for the add screen to finish after the save
            // button.
            for (int i = 0; i < 40 && !add.isFinishing(); i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }
            // For the empty title, the screen stays open and shows this toast.
            if (title.isEmpty()) {
                assertFalse(add.isFinishing());
                assertEquals("请输入日程标题", ShadowToast.getTextOfLatestToast());
            }
        }
        // Goes back to MainActivity once the adds are done, so callers get it on screen.
        app.returnTo(main);
        return main;
    }

    /** Launcher to the calendar tab, October of this year picked in the year pager; waits until the server's holiday marks 10/1 (休). */
    private MainActivity toOctober() throws InterruptedException {
        MainActivity main = app.toMain();
        main.findViewById(R.id.tv_date).performClick();
        CalendarYearPagerActivity year = app.next();
        ViewPager years = year.findViewById(R.id.year_pager);
        ((YearPagerAdapter) years.getAdapter()).getPageViews().get(years.getCurrentItem()).findViewById(R.id.month10).performClick();
        // cellOf is called on every poll, since the month view and its cells may change while the
        // data loads.
        AppStart.waitFor(() -> cellOf(monthView(main), new CalendarDate(today.year, 10, 1)).getMark() != null);
        return main;
    }

    /** The day screen opened by tapping 10/1 twice: the page on screen and those either side of it (9/30, 10/1, 10/2). */
    private List<View> nationalDayPages() throws InterruptedException {
        MainActivity main = toOctober();
        // Two taps on 10/1, as in the week-and-day test, open the day screen.
        tapDay(main, new CalendarDate(today.year, 10, 1));
        tapDay(main, new CalendarDate(today.year, 10, 1));
        ViewPager days = app.<DaySchedulesActivity>next().findViewById(R.id.viewPager);
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < days.getChildCount(); i++) pages.add(days.getChildAt(i));
        // Children are in no set order, so they are sorted by left edge to match their position on
        // screen.
        pages.sort((a, b) -> Integer.compare(a.getLeft(), b.getLeft()));
        int shown = 0;
        while (pages.get(shown).getLeft() != days.getScrollX()) shown++;
        // Returns the shown page and one on each side; subList throws if the shown page has no
        // neighbour on either side.
        return pages.subList(shown - 1, shown + 2);
    }

    /**
     * The month view held by the adapter for the pager's current item.
     */
    private static CalendarView monthView(MainActivity main) {
        CalendarViewPager pager = main.findViewById(R.id.calendar_viewpager);
        return ((CalendarPagerAdapter) pager.getAdapter()).getCalendarView(pager.getCurrentItem());
    }

    /**
     * Searches every row; returns null when the date is not in this month's grid.
     */
    private static CalendarInfo cellOf(CalendarView month, CalendarDate date) {
        for (WeekRow row : month.getWeeks()) {
            for (CalendarInfo day : row.days) if (day.getDate().isSameDate(date)) return day;
        }
        return null;
    }

    /**
     * Public, so it can be used outside this class; it fails with an AssertionError when no child
     * sits at the scroll position.
     */
    public static RecyclerView currentList(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.list_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return (RecyclerView) pager.getChildAt(i);
        }
        throw new AssertionError("no list page on screen");
    }

    /** Waits until the day card on screen is that date's. */
    private static void cardShows(MainActivity main, CalendarDate date) throws InterruptedException {
        // The card date has no leading zeros, e.g. "10月1日".
        String expected = date.month + "月" + date.day + "日";
        AppStart.waitFor(() -> expected.equals(text(currentList(main), R.id.tv_date)));
    }

    /** Taps the month's cell of that date where a finger would. */
    public static void tapDay(MainActivity main, CalendarDate date) {
        CalendarView month = monthView(main);
        WeekRow[] weeks = month.getWeeks();
        int[] at = new int[2];
        month.getLocationInWindow(at);
        for (int r = 0; r < weeks.length; r++) {
            for (int c = 0; c < 7; c++) {
                if (!weeks[r].days[c].getDate().isSameDate(date)) continue;
                // Column centre: with a width of 700 px, column 2 is at (2 + 0.5) × 100 = 250 px
                // from the left.
                float x = at[0] + month.getWidth() / 7f * (c + 0.5f);
                // Row centre from the initial content height split evenly: 600 px over 6 rows puts
                // row 1 at 1.5 × 100 = 150 px.
                float y = at[1] + month.getCalendarContentInitHeight() / (float) weeks.length * (r + 0.5f);
                long now = SystemClock.uptimeMillis();
                View root = main.getWindow().getDecorView();
                root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                // After each tap, 300 ms of idling let the selection and any posted work run.
                ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            }
        }
    }

    /** Drags a finger across the screen at height y from x0 to x1, then lets the views settle frame by frame. */
    private static void swipe(Activity activity, float x0, float x1, float y) {
        View root = activity.getWindow().getDecorView();
        long start = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x0, y, 0));
        // Ten moves 16 ms apart, each a tenth further: a 700 px drag advances 70 px per move.
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.dispatchTouchEvent(MotionEvent.obtain(start, start + 16 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
        }
        // The finger lifts at 180 ms, at the end point.
        root.dispatchTouchEvent(MotionEvent.obtain(start, start + 180, MotionEvent.ACTION_UP, x1, y, 0));
        // Forty 16 ms frames, about 640 ms, each drawn, let paging and animations finish.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            draw(activity);
        }
    }

    private static void draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws if the root has zero width or height, so the activity must
        // already be laid out.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if it
        // is not found.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        // Same lookup, scoped to a view's own subtree.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The texts of that view in each row of a list, in order. */
    private static List<String> texts(ViewGroup list, int id) {
        // Fails at once when the list itself was not found.
        assertNotNull(list);
        List<String> result = new ArrayList<>();
        // Only attached children are visited, so rows scrolled out of a RecyclerView are not read;
        // rows lacking the view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null) result.add(view.getText().toString());
        }
        return result;
    }
}
