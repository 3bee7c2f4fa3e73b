/*
 * Shows the day's schedules as horizontally paged cards starting at the passed CalendarInfo's
 * date, with neighbouring cards overlapping and scaled by ScalePageTransformer. Theme colours are
 * read into a CalendarStyle and a button ColorStateList before super.onCreate and handed to
 * SchedulePagerAdapter along with two callbacks: one ends the postponed entry transition, the
 * other closes with the reverse transition. While created it listens on the event bus: a cache
 * update refreshes the pages, and a changed CalendarItem reloads that item's year through the
 * presenter, whose onRangeLoaded adds the schedules and refreshes. The day survives recreates
 * under the same "day_parcel" key start writes.
 */
package cn.cynevik.calendar.android.calendar.activity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.drawable.ContextExtensionsKt;
import cn.cynevik.calendar.android.drawable.ActivityViewFinder;
import cn.cynevik.calendar.android.calendar.adapter.SchedulePagerAdapter;
import cn.cynevik.calendar.android.calendar.adapter.ScalePageTransformer;
import cn.cynevik.calendar.android.calendar.contract.CalendarContract;
import cn.cynevik.calendar.android.calendar.contract.CalendarDataPresenter;
import cn.cynevik.calendar.android.calendar.model.CalendarConstants;
import cn.cynevik.calendar.android.calendar.model.CalendarItem;
import cn.cynevik.calendar.android.more.settings.AppSettings;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.StateDrawables;

import com.wm.calendar.model.CalendarDate;
import com.wm.calendar.model.CalendarInfo;
import com.wm.calendar.model.CalendarStore;
import com.wm.calendar.model.CalendarStyle;
import com.wm.calendar.util.CalendarHelper;

import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class DaySchedulesActivity extends AppCompatActivity implements CalendarContract.ViewContract {

  public static final Companion Companion = new Companion(null);

  private final Lazy dayPagerLazy = LazyKt.lazy(new ActivityViewFinder(
      this, R.id.viewPager));
  /**
   * From saved state or the intent; when null, onCreate builds no adapter and every refresh path
   * skips its work.
   */
  private CalendarInfo day;
  private SchedulePagerAdapter adapter;
  /**
   * Set by initTheme so onStart applies the theme once after creation, then cleared.
   */
  private boolean themeChanged;
  private ColorStateList buttonStateList;
  private CalendarStyle calendarTheme;
  /**
   * Reports back through onRangeLoaded and onDayLoaded on this activity.
   */
  private CalendarDataPresenter presenter = new CalendarDataPresenter(this);

  @Override
  public void onRangeLoaded(CalendarStore calendarStore) {
    // Schedules are added to the helper before refreshPages so the redrawn pages show the new
    // data.
    CalendarHelper.addSchedule(calendarStore);
    if (adapter != null) {
      adapter.refreshPages();
    }

  }

  /**
   * Day-level results change nothing here; only range loads refresh pages.
   */
  @Override
  public void onDayLoaded(CalendarStore calendarStore) {

  }

  public static final class Companion {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * Builds the scene transition from shareView. "day_parcel" must match the key onCreate reads.
     * Static: Kotlin callers read X.Companion as this nested class, not as the field.
     */
    public static void start(Activity activity, View shareView, String elementName, CalendarInfo day) {
      Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, shareView,
          elementName).toBundle();
      Intent intent = new Intent(activity, DaySchedulesActivity.class);
      intent.putExtra("day_parcel", (Parcelable) day);
      activity.startActivity(intent, bundle);
    }
  }

  /**
   * Given to the adapter as its close callback; it ends the screen with the reverse shared-element
   * transition.
   */
  final class FinishAction extends Lambda implements Function0 {

    FinishAction() {
      super(0);
    }

    @Override
    public Object invoke() {
      onFinish();
      return Unit.INSTANCE;
    }

    public final void onFinish() {
      finishAfterTransition();
    }
  }

  /**
   * Given to the adapter as its ready callback; it resumes the entry transition postponed in
   * onCreate.
   */
  final class StartAction extends Lambda implements Function0 {

    StartAction() {
      super(0);
    }

    @Override
    public Object invoke() {
      onStart();
      return Unit.INSTANCE;
    }

    public final void onStart() {
      startPostponedEnterTransition();
    }
  }

  /**
   * Builds a theme from the saved app theme and reads AppThemeAttrs by index; the accent falls
   * back to colorPrimary, other colours to 0 and flags to false, and the TypedArray is recycled
   * after the last read.
   */
  private final void initTheme() {
    int theme = new AppSettings(this).getAppTheme();
    Resources.Theme curTheme = getResources().newTheme();
    curTheme.applyStyle(ThemeAttrs.getThemeStyle(theme), false);
    TypedArray ta = curTheme.obtainStyledAttributes(R.styleable.AppThemeAttrs);
    int accentColor = ta.getColor(18,
        ContextExtensionsKt.getColor(R.color.colorPrimary));
    // The accent colour fills both states of the button colours.
    buttonStateList = StateDrawables.createColorStateList(accentColor, accentColor);
    CalendarStyle calendarTheme = new CalendarStyle();
    int offset = 0;
    calendarTheme.backgroundColor = ta.getColor(1, offset);
    calendarTheme.mainTextNormalColor = ta.getColor(31, offset);
    calendarTheme.secondTextNormalColor = ta.getColor(32, offset);
    calendarTheme.mainTextSelectColor = ta.getColor(77, offset);
    calendarTheme.secondTextSelectColor = ta.getColor(78, offset);
    calendarTheme.mainTextCurrentColor = ta.getColor(16, offset);
    calendarTheme.secondTextCurrentColor = ta.getColor(17, offset);
    calendarTheme.mainTextWeekendColor = ta.getColor(14, offset);
    calendarTheme.selectCellBgColor = ta.getColor(76, offset);
    calendarTheme.cardColor = ta.getColor(2, offset);
    calendarTheme.cardMainTextColor = ta.getColor(4, offset);
    calendarTheme.cardSecondTextColor = ta.getColor(5, offset);
    calendarTheme.lineColor = ta.getColor(3, offset);
    calendarTheme.backgroundIsTransparent = ta.getBoolean(9, false);
    calendarTheme.currentCellBgColor = ta.getColor(15, offset);
    calendarTheme.hasShadow = ta.getBoolean(19, false);
    calendarTheme.drawLogo = ta.getBoolean(79, false);
    this.calendarTheme = calendarTheme;
    ta.recycle();
    themeChanged = true;
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Must run before the adapter below is built, since buttonStateList and calendarTheme are
    // passed to it.
    initTheme();
    super.onCreate(savedInstanceState);
    ContextExtensionsKt.registerEventBus(this);
    setContentView(R.layout.activity_day_schedules_layout);
    cn.cynevik.calendar.android.more.settings.theme.ThemeManager.get().attach((Activity) this).apply();
    // The entry transition waits until the adapter calls StartAction.
    postponeEnterTransition();
    if (savedInstanceState != null) {
      day = (CalendarInfo) savedInstanceState.getParcelable("day_parcel");
    } else {
      Intent intent = getIntent();
      day = intent != null ? (CalendarInfo) intent.getParcelableExtra("day_parcel")
          : null;
    }
    CalendarInfo day = this.day;
    if (day != null) {
      Context context = this;
      CalendarDate date = day.getDate();
      ColorStateList colorStateList = buttonStateList;
      CalendarStyle theme = calendarTheme;
      Function0<Unit> onFinish = new FinishAction();
      Function0<Unit> onReady = new StartAction();
      adapter = new SchedulePagerAdapter(context, date, colorStateList, theme, onFinish,
          onReady);

      ViewPager dayPager = getDayPager();
      dayPager.setAdapter(adapter);
      dayPager = getDayPager();
      // Start in the middle so the pager can scroll in both directions
      dayPager.setCurrentItem(0x3fffffff);
      getDayPager().setPageTransformer(false, new ScalePageTransformer());
      dayPager = getDayPager();
      // Margin is minus 19% of screen width, e.g. a 1080 px wide screen gives -(1080 * 0.095) * 2
      // = -205.2, cast to -205 px.
      Resources resources = getResources();
      // Negative margin lets neighbouring pages overlap the current one
      dayPager.setPageMargin(
          (int) (-(resources.getDisplayMetrics().widthPixels * 0.095) * 2));
      dayPager = getDayPager();
      // Keeps five pages on each side laid out, so overlapping neighbours are ready when they
      // show.
      dayPager.setOffscreenPageLimit(5);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Runs once after onCreate because only initTheme sets the flag.
    if (this.themeChanged) {
      this.themeChanged = false;
      ThemeAttrs themeStyles = ThemeAttrs.from(this, new AppSettings(this).getAppTheme());
      applyThemeStyle(themeStyles, null);
    }
  }

  /**
   * Applies the grey-theme setting through ActivityUtils; the result is false on every call.
   */
  public final boolean applyThemeStyle(ThemeAttrs themeStyles, String s) {
    ActivityUtils.applyTheme(this, themeStyles.isGreyTheme());
    return false;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public final void onCacheUpdate(CalendarConstants event) {
    SchedulePagerAdapter pagerAdapter = adapter;
    if (pagerAdapter != null) {
      pagerAdapter.refreshPages();
    }
  }

  /**
   * Reloads only the year of the changed item. The result comes back through onRangeLoaded.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public final void onDataChange(CalendarItem event) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(event.getTimeMillis());
    int year = calendar.get(Calendar.YEAR);
    presenter.loadCalendarRange(year, year);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Same key onCreate reads first on a recreate.
    outState.putParcelable("day_parcel", (Parcelable) day);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs the registration in onCreate so no event reaches this activity after destroy.
    ContextExtensionsKt.unregisterEventBus(this);
  }

  private final ViewPager getDayPager() {
    return (ViewPager) dayPagerLazy.getValue();
  }
}
