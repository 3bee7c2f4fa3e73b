/*
 * Shows a paged view of years, each page holding the months of one year, and returns a picked date
 * to the screens that listen for it. The start year and the month-pick mode come from the launch
 * intent, or from saved state on a recreate, and onSaveInstanceState writes both back under the
 * same keys. A month pick (only in month mode) or a today tap on the current year posts a
 * DateSelectedEvent, and a SelectDayEvent when a select tag was passed, then finishes. The year
 * title follows the pager, the today button and a year-only picker. When a child screen returns,
 * onActivityReenter keeps its result so the exit shared-element callback can jump to that year and
 * map the transition to that month's cell.
 */
package cn.cynevik.calendar.android.calendar.activity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.drawable.ContextExtensionsKt;
import cn.cynevik.calendar.android.drawable.ActivityViewFinder;
import cn.cynevik.calendar.android.base.BaseActivity;
import cn.cynevik.calendar.android.calendar.adapter.YearPagerAdapter;
import cn.cynevik.calendar.android.calendar.model.DateSelectedEvent;
import cn.cynevik.calendar.android.calendar.view.MonthItemView;
import cn.cynevik.calendar.android.util.ActivityUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class CalendarYearPagerActivity extends BaseActivity {

  public static final Companion Companion = new Companion(null);

  /**
   * Two-argument callback given to YearPagerAdapter in month mode; invoke unboxes the year and
   * month numbers and hands them to onYearPicked.
   */
  final class YearPickListener extends Lambda implements Function2 {

    YearPickListener() {
      super(2);
    }

    @Override
    public Object invoke(Object year, Object month) {
      onYearPicked(((Number) year).intValue(), ((Number) month).intValue());
      return Unit.INSTANCE;
    }

    /**
     * A picked month becomes day 1 of that month, e.g. month 3 posts a date of 3/1 in the picked
     * year; both events go out before finish so listeners get them as this screen closes.
     */
    public final void onYearPicked(int year, int month) {
      ContextExtensionsKt.postEvent(new DateSelectedEvent(year, month, 1));
      postSelectDay(year, month, 1);
      finish();
    }
  }

  /**
   * Built in onCreate and used by every listener after it; its current year, not the year field,
   * is what a page change, changeYear and onSaveInstanceState work from.
   */
  private YearPagerAdapter yearAdapter;
  /**
   * Each view is found by id on first getValue and then cached, so the first getter call must come
   * after the layout is in place, which is from onCreate on.
   */
  private final Lazy tvTodayLazy = LazyKt.lazy(new ActivityViewFinder(
      this, R.id.tv_today));
  private final Lazy tvYearLazy = LazyKt.lazy(new ActivityViewFinder(
      this, R.id.tv_year));
  private final Lazy yearPagerLazy = LazyKt.lazy(new ActivityViewFinder(
      this, R.id.year_pager));
  private final Lazy topbarLazy = LazyKt.lazy(new ActivityViewFinder(
      this, R.id.topbar));
  /**
   * Gives the default year, and the year picker reuses it to turn the chosen Date into a year.
   */
  private final Calendar calendar = Calendar.getInstance();
  /**
   * Default only; onCreate replaces it from saved state or from the intent.
   */
  private int year = calendar.get(Calendar.YEAR);
  /**
   * True gives the adapter a YearPickListener so month cells report picks.
   */
  private boolean forMonth;
  /**
   * Result intent of a returning child screen, held only until the next onMapSharedElements reads
   * and clears it.
   */
  private Intent transitionIntent;

  public static final class Companion {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * These extra keys must stay the same as the ones onCreate reads from the intent and from
     * saved state.
     * Static: Kotlin callers read X.Companion as this nested class, not as the field.
     */
    public static void start(Context context, int currentYear, boolean forMonth) {
      Intent intent = new Intent(context, CalendarYearPagerActivity.class);
      intent.putExtra("calendar_year", currentYear);
      intent.putExtra("calendar_for_month", forMonth);
      context.startActivity(intent);
    }

    /** As start, for a screen that gets the picked day as a SelectDayEvent carrying its tag. */
    public static void start(Context context, int currentYear, boolean forMonth, String selectTag) {
      Intent intent = new Intent(context, CalendarYearPagerActivity.class);
      intent.putExtra("calendar_year", currentYear);
      intent.putExtra("calendar_for_month", forMonth);
      intent.putExtra("calendar_select_tag", selectTag);
      context.startActivity(intent);
    }
  }

  private final TextView getTvToday() {
    return (TextView) tvTodayLazy.getValue();
  }

  private final TextView getTvYear() {
    return (TextView) tvYearLazy.getValue();
  }

  private final ViewPager getYearPager() {
    return (ViewPager) yearPagerLazy.getValue();
  }

  private final FrameLayout getTopbar() {
    return (FrameLayout) topbarLazy.getValue();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The top bar is made as tall as the status bar plus 44 dp, so its content sits below the
    // status bar.
    FrameLayout topbar = getTopbar();
    ViewGroup.LayoutParams layoutParams = topbar.getLayoutParams();
    layoutParams.height = (int) (ActivityUtils.getStatusBarHeight(this) +
        ContextExtensionsKt.dpToPx(44));
    cn.cynevik.calendar.android.more.settings.theme.ThemeManager.get().attach((Activity) this).apply();
    // Saved state wins over the intent, so a recreate keeps the year last shown and not the launch
    // year; both paths fall back to the current year and to false.
    if (savedInstanceState != null) {
      year = savedInstanceState.getInt("calendar_year",
          calendar.get(Calendar.YEAR));
      forMonth = savedInstanceState.getBoolean("calendar_for_month", false);
    } else {
      forMonth = getIntent().getBooleanExtra("calendar_for_month", false);
      year = getIntent().getIntExtra("calendar_year",
          calendar.get(Calendar.YEAR));
    }
    if (forMonth) {
      yearAdapter = new YearPagerAdapter(this, year,
          new YearPickListener());
    } else {
      // No pick listener (the Kotlin default)
      yearAdapter = new YearPagerAdapter(this, year, null);
    }
    ViewPager yearPager = getYearPager();
    yearPager.setAdapter(yearAdapter);
    // The saved year is the adapter's; a page restored by the pager would count the offset twice.
    yearPager.setSaveEnabled(false);
    yearPager = getYearPager();
    // Start in the middle so the pager can scroll in both directions
    yearPager.setCurrentItem(0x3FFFFFFF);
    ViewPager viewPager = getYearPager();
    // The adapter keeps page views by position and tags each page with its year as an Integer; the
    // title is redrawn from that tag, a tag that is not an Integer gives a null year, and a
    // position with no view leaves the title as it was.
    viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(final int position) {
        ArrayMap<Integer, View> viewArrayMap = yearAdapter.getPageViews();
        View currentPageView = viewArrayMap.get(getYearPager().getCurrentItem());
        if (currentPageView != null) {
          Object tag = currentPageView.getTag();
          Integer pageYear = (Integer) (tag instanceof Integer ? tag : null);
          TextView tvYear = getTvYear();
          tvYear.setText(getString(R.string.calendar_year, String.valueOf(
              pageYear)));
        }
      }
    });
    TextView tvYear = getTvYear();
    // Title for the start year, set before any page-change callback runs.
    tvYear.setText(getString(R.string.calendar_year, String.valueOf(year)));
    TextView tvToday = getTvToday();
    tvToday.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        // A new Calendar so today is taken at the time of the tap.
        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        // The first tap while another year shows moves the adapter to the current year; a tap
        // while the current year shows picks today, with MONTH zero-based so +1 gives 1 to 12
        // (MONTH 0 becomes 1), in either mode.
        if (yearAdapter.getCurrentYear() == nowYear) {
          ContextExtensionsKt.postEvent(new DateSelectedEvent(nowYear, calendar.get(Calendar.MONTH) + 1, calendar.get
              (Calendar.DATE)));
          postSelectDay(nowYear, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
          finish();
        } else {
          yearAdapter.changeYear(Calendar.getInstance().get(Calendar.YEAR));
          TextView tvYear = getTvYear();
          tvYear.setText(getString(R.string.calendar_year, String.valueOf(
              Calendar.getInstance().get(Calendar.YEAR))));
        }
      }
    });
    tvYear = getTvYear();
    tvYear.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        // Year picker starts at now; the chosen Date goes through the shared calendar field, and
        // its year drives both changeYear and the title.
        showDatePicker(Calendar.getInstance(), new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {
          @Override
          public final void onTimeSelect(Date date, View v, boolean isShow) {
            calendar.setTimeInMillis(date.getTime());
            yearAdapter.changeYear(calendar.get(Calendar.YEAR));
            TextView tvYear = getTvYear();
            tvYear.setText(getString(R.string.calendar_year, String.valueOf(
                calendar.get(Calendar.YEAR))));
          }
        });
      }
    });
    // Runs when this screen is the target of a returning transition and redirects it to the month
    // cell the child screen reported.
    setExitSharedElementCallback(new SharedElementCallback() {
      @Override
      public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
        // The intent is cleared here, so the remap happens once per reenter; a missing extra reads
        // as 0, month 0 maps no cell, but changeYear still runs with that year.
        if (transitionIntent != null) {
          Intent intent = transitionIntent;
          int year = intent.getIntExtra("calendar_year", 0);
          int month = intent.getIntExtra("calendar_month", 0);
          Log.d("onMapSharedElements", "year = " + year + ", month = " + month);
          transitionIntent = null;
          YearPagerAdapter adapter = yearAdapter;
          if (adapter != null) {
            adapter.changeYear(year);
            TextView tvYear = getTvYear();
            tvYear.setText(getString(R.string.calendar_year, String.valueOf(year)));
            ArrayMap<Integer, View> viewArrayMap = adapter.getPageViews();
            View currentPageView = viewArrayMap.get(getYearPager().getCurrentItem());
            if (currentPageView != null) {
              MonthItemView monthItemView;
              // Months 1 to 12 pick the matching cell id on the current page; any other value
              // leaves the names and elements untouched.
              switch (month) {
                case 1:
                  monthItemView = (MonthItemView) currentPageView.findViewById(R.id.month1);
                  break;
                case 2:
                  monthItemView = (MonthItemView) currentPageView.findViewById(R.id.month2);
                  break;
                case 3:
                  monthItemView = (MonthItemView) currentPageView.findViewById(R.id.month3);
                  break;
                case 4:
                  monthItemView = (MonthItemView) currentPageView.findViewById(R.id.month4);
                  break;
                case 5:
                  monthItemView = (MonthItemView) currentPageView.findViewById(R.id.month5);
                  break;
                case 6:
                  monthItemView = (MonthItemView) currentPageView.findViewById(R.id.month6);
                  break;
                case 7:
                  monthItemView = (MonthItemView) currentPageView.findViewById(R.id.month7);
                  break;
                case 8:
                  monthItemView = (MonthItemView) currentPageView.findViewById(R.id.month8);
                  break;
                case 9:
                  monthItemView = (MonthItemView) currentPageView.findViewById(R.id.month9);
                  break;
                case 10:
                  monthItemView = (MonthItemView) currentPageView.findViewById(R.id.month10);
                  break;
                case 11:
                  monthItemView = (MonthItemView) currentPageView.findViewById(R.id.month11);
                  break;
                case 12:
                  monthItemView = (MonthItemView) currentPageView.findViewById(R.id.month12);
                  break;
                default:
                  monthItemView = null;
              }
              // Both collections are cleared and given the single transition name, so the
              // transition runs only between the returned month's cell and the child screen.
              if (monthItemView != null) {
                if (names != null) {
                  names.clear();
                  String transitionName = getString(R.string.calendar_month_year_transition);
                  names.add(transitionName);
                }
                if (sharedElements != null) {
                  sharedElements.clear();
                  String transitionName = getString(R.string.calendar_month_year_transition);
                  View putView = sharedElements.put(transitionName, monthItemView);
                }
              }
            }
          }
        }
        super.onMapSharedElements(names, sharedElements);
      }
    });
  }


  @Override
  protected int getLayoutId() {
    return R.layout.activity_calendar_year_pager_layout;
  }

  /**
   * Of the six picker columns only the first, the year, is enabled, which is why the callback
   * reads only the year; it shows as a non-cyclic dialog with cancel and ok texts from resources.
   */
  private final void showDatePicker(Calendar calendar, com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener listener) {
    new com.bigkoo.pickerview.TimePickerView.Builder(this, listener)
        .setDate(calendar)
        .setType(new boolean[]{true, false, false, false, false, false})
        .setCancelText(getString(R.string.cancel))
        .setSubmitText(getString(R.string.ok))
        .setTitleText("选择日期")
        .setTextColorOut(0xFFB2B2B2)
        .setTextColorCenter(0xFF4A4A4A)
        .isDialog(true)
        .isCyclic(false)
        .build()
        .show();
  }

  @Override
  public void onActivityReenter(int resultCode, Intent data) {
    super.onActivityReenter(resultCode, data);
    // Only an OK result is kept; any other result leaves transitionIntent as it was, and no remap
    // happens for it.
    if (resultCode == RESULT_OK) {
      transitionIntent = data;
    }
  }

  /** What onCreate reads back on a recreate: the adapter's year (the pager starts again in the middle) and the month-pick mode. */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("calendar_year", yearAdapter.getCurrentYear());
    outState.putBoolean("calendar_for_month", forMonth);
  }

  // ---- Used by the period calendar: the picked day goes to the screen that asked, by its tag ----

  /** Posts a SelectDayEvent when the screen was started with a select tag (start's 4-argument form). */
  private void postSelectDay(int year, int month, int day) {
    // Read from the launching intent on each call; without a tag (the 3-argument start) only the
    // DateSelectedEvent goes out.
    String selectTag = getIntent().getStringExtra("calendar_select_tag");
    if (selectTag != null) {
      cn.cynevik.calendar.android.event.SelectDayEvent.post(selectTag, year, month, day);
    }
  }
}
