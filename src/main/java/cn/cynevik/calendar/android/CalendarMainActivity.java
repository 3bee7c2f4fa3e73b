/*
 * Runs the calendar's main screen: a ViewPager of pages from CalendarMainPagerAdapter, driven by a
 * TabLayout with custom tab views, plus a side drawer managed by DrawerController that only the
 * first two tabs enable. onCreate reads the theme, builds the pager and tabs, sets up the drawer,
 * and then registers for EventBus events. Those events switch tabs or open agenda screens, close
 * the drawer, refresh the today icon or restart the screen. Pages call back through the
 * implemented listener interfaces to slide the tab bar or reach the drawer. The calendar style and
 * lunar setting are cached at creation, and onResume recreates the activity when either has
 * changed or a text update event has arrived.
 */
package cn.cynevik.calendar.android;

import cn.cynevik.calendar.android.event.TabRouter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.cynevik.calendar.android.base.BaseActivity;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.calendar.fragment2.CalendarFragment;
import cn.cynevik.calendar.android.plan.view.PullSlideLayout;

import com.google.android.material.tabs.TabLayout;

import cn.cynevik.calendar.android.event.TodayChangeEvent;

import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.EventBusUtils;

import cn.cynevik.calendar.android.event.SwitchTabEvent;
import cn.cynevik.calendar.android.event.CloseDrawerEvent;
import cn.cynevik.calendar.android.calendar.activity.TodaySchedulesActivity;
import cn.cynevik.calendar.android.calendar.activity.WeekSchedulesActivity;

import org.greenrobot.eventbus.ThreadMode;

import cn.cynevik.calendar.android.util.AppConfig;

import cn.cynevik.calendar.android.event.RestoreBakEvent;

import org.greenrobot.eventbus.Subscribe;

import cn.cynevik.calendar.android.event.UpdateTextEvent;

import cn.cynevik.calendar.android.calendar.drawer.DrawerController;
import cn.cynevik.calendar.android.calendar.drawer.DrawerProvider;
import cn.cynevik.calendar.android.calendar.drawer.DrawerSlideListener;

import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles;

public class CalendarMainActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, CalendarFragment.DrawerOffsetListener, PullSlideLayout.SlideListener, BaseFragment.BaseFragmentListener, DrawerSlideListener, DrawerSlideListener.DrawerCallbacks {
    public static final String TAG = CalendarMainActivity.class.getName();

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private CalendarMainPagerAdapter pagerAdapter;
    private DrawerLayout drawerLayout;
    private View drawerView;
    private DrawerController drawerController;

    /**
     * Calendar style and lunar flag as read in onCreate; onResume compares the current settings
     * with them to decide whether to restart.
     */
    private int cachedCalendarStyle = 0;
    private boolean cachedShowLunar;
    /**
     * Set by UpdateTextEvent and never cleared here; the restart it triggers builds a fresh
     * instance, where it starts false again.
     */
    private boolean textUpdated;

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_page);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerView = findViewById(R.id.drawer_view);

        // ext from the launching intent is handed to the adapter. A value of "month" also pushes
        // the tab bar down by the navbar height.
        String ext = getIntent().getStringExtra("ext");
        pagerAdapter = new CalendarMainPagerAdapter(this, getSupportFragmentManager(),
                ext,
                themeType);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to four pages on each side of the current one alive instead of destroying them
        // when the user moves away.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(0, false);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabRippleColor(null);
        // setupWithViewPager registers its own tab listener. Clearing it leaves onTabSelected here
        // as the only listener, which switches pages without animation and updates the drawer.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(this);
        // Must come after setupWithViewPager, which creates the tabs that receive the custom
        // views.
        setupTabViews();
        if ("month".equals(ext)) {
            tabLayout.setTranslationY(getResources().getDimensionPixelSize(R.dimen.navbar_height));
        }
    }

    /**
     * Needs drawerLayout and drawerView from initViews, so it runs after initViews in onCreate.
     * Every drawer call in this class goes through drawerController and is valid only once this
     * has run.
     */
    private void initDrawer() {
        drawerController = new DrawerController();
        drawerController.setup(drawerLayout, drawerView, getSupportFragmentManager(), this);
    }

    /**
     * Starts this screen on page tabIndex, which onCreate reads back from the index extra on a
     * fresh start. The finish flag travels as the int 1 or 0.
     */
    public static void launch(Context context, int tabIndex, boolean finishOnSwitchViewType) {
        Bundle extras = new Bundle();
        extras.putInt("index", tabIndex);
        extras.putInt("FINISH_ACTIVITY_ON_SWITCH_VIEW_TYPE", finishOnSwitchViewType ? 1 : 0);
        ActivityUtils.startActivity(context, CalendarMainActivity.class, extras);
    }

    /**
     * Tells the page fragment it was selected when it implements DrawerProvider; any other result,
     * null included, fails instanceof and is skipped.
     */
    private void notifyFragmentSelected(int fragmentIndex) {
        Fragment fragment = pagerAdapter.getCachedFragment(fragmentIndex);
        if (!(fragment instanceof DrawerProvider)) return;
        DrawerProvider provider = (DrawerProvider) fragment;
        provider.onPageSelected();
    }

    @Override
    public boolean isDrawerOpen() {
        return drawerController.isDrawerOpen();
    }

    /**
     * Recreates the screen from its own intent, so extras such as ext and index carry over.
     * overridePendingTransition around finish and start, plus NO_ANIMATION, keep the swap from
     * animating. The new instance reads the settings again, which resets the cached values and
     * textUpdated.
     */
    private void restartActivity() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        super.finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Replaces each tab's default view with the adapter's view for the same index; null tabs are
     * skipped.
     */
    private void setupTabViews() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) continue;
            View customView = pagerAdapter.getTabView(i);
            tab.setCustomView(customView);
        }
    }

    /**
     * Theme type 20 turns status bar dark mode off, 21 turns it on, and any other type leaves it
     * unchanged. pagerAdapter is null before initViews, so pages are skinned only once it exists.
     * Always returns true.
     */
    @Override
    public boolean applySkin(ThemeStyles style, String skinPackageName) {
        if (style.getThemeType() == 20) {
            ActivityUtils.setStatusBarDarkMode(this, false);
        } else if (style.getThemeType() == 21) {
            ActivityUtils.setStatusBarDarkMode(this, true);
        }
        if (pagerAdapter != null) {
            pagerAdapter.dispatchSkin(style, skinPackageName);
        }
        return true;
    }

    @Override
    public void addDrawerListener(@NonNull DrawerSlideListener.DrawerListener listener) {
        drawerController.addDrawerListener(listener);
    }

    @Override
    public void setFragmentFactory(@NonNull DrawerSlideListener.DrawerFragmentFactory factory) {
        drawerController.setFragmentFactory(factory);
    }

    public void openDrawer() {
        drawerController.openDrawer();
    }

    @Override
    public void closeDrawer() {
        drawerController.closeDrawer();
    }

    @Override
    public void setDrawerProvider(@NonNull DrawerProvider provider) {
        drawerController.setDrawerProvider(provider);
    }

    @Override
    public void onSlideTriggered() {
    }

    /**
     * Moves the tab bar down by the slide progress times its height. For example, 0.5 with a 120
     * px bar gives 60 px, and 1.0 moves it a full bar height.
     */
    @Override
    public void onSlideProgress(float slideProgress) {
        float newTranslation = slideProgress * tabLayout.getHeight();
        tabLayout.setTranslationY(newTranslation);
    }

    /**
     * Identity check: true only when provider is the very fragment cached for the selected tab.
     */
    @Override
    public boolean isCurrentDrawerProvider(@NonNull DrawerProvider provider) {
        return provider == pagerAdapter.getCachedFragment(tabLayout.getSelectedTabPosition());
    }

    /**
     * Uses the same scaling as onSlideProgress, applied to the fragment's vertical offset.
     */
    @Override
    public void onVerticalOffset(float offset) {
        float newTranslation = offset * tabLayout.getHeight();
        tabLayout.setTranslationY(newTranslation);
    }

    /**
     * Unlike the vertical offset, the horizontal one is applied as raw pixels with no scaling.
     */
    @Override
    public void onHorizontalOffset(float offset) {
        tabLayout.setTranslationX(offset);
    }

    @Override
    public void onScrollOffset(float offset) {
    }

    /**
     * Back goes first to the selected page's fragment, then closes an open drawer, and only then
     * leaves the screen the default way.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = pagerAdapter.getCachedFragment(tabLayout.getSelectedTabPosition());

        if (fragment instanceof BaseFragment) {
            boolean handled = ((BaseFragment) fragment).handleBackPressed();
            if (handled) return;
        }

        if (drawerController.isDrawerOpen()) {
            drawerController.closeDrawer();
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_calendar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.initStatusBar(this);
        // themeType must be read before initViews because the pager adapter receives it.
        themeType = new cn.cynevik.calendar.android.more.settings.AppSettings(this).getAppTheme();
        initViews();
        initDrawer();
        // Registered only after the views and drawer exist, because the event handlers use them.
        EventBusUtils.register(this);
        // The index extra chooses the page only on a fresh start; after a recreation the pager's
        // restored page is left alone.
        if (savedInstanceState == null) {
            int page = getIntent().getIntExtra("index", 0);
            viewPager.setCurrentItem(page, false);
        }
        // Snapshot compared in onResume.
        cachedCalendarStyle = AppConfig.INSTANCE.getCalendarStyle();
        cachedShowLunar = AppConfig.INSTANCE.isShowLunar();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the activity goes away, so events stop reaching a destroyed screen.
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    /**
     * Maps the new intent's ext to a tab index: missing or empty goes to 0, "month" to 3 and
     * "week" to 1, while anything else changes nothing. The intent is not stored with setIntent,
     * so getIntent and restartActivity keep the one the activity was started with.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String tabFlag = intent.getStringExtra("ext");
        if (TextUtils.isEmpty(tabFlag)) {
            TabRouter.switchTab(0);
            return;
        }
        if ("month".equals(tabFlag)) {
            TabRouter.switchTab(3);
            return;
        }
        if ("week".equals(tabFlag)) {
            TabRouter.switchTab(1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Restarts when a setting read here differs from the onCreate snapshot or text has been
     * updated. For example, a cached style of 0 and a current style of 1 rebuild the screen on
     * return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int calendarStyle = AppConfig.INSTANCE.getCalendarStyle();
        boolean showLunar = AppConfig.INSTANCE.isShowLunar();
        if (calendarStyle != cachedCalendarStyle || showLunar != cachedShowLunar || textUpdated) {
            restartActivity();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Shows what the drawer or a new intent asks for: a page of this screen by its index (0 the
     * calendar, 1 the schedule list ...), or the screen of view type 4 or 5.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveSwitchTabEvent(SwitchTabEvent event) {
        if (openViewType(this, event.getIndex(), 0)) return;
        // An index with no tab gives null and is ignored; selecting a tab runs onTabSelected.
        TabLayout.Tab tab = tabLayout.getTabAt(event.getIndex());
        if (tab != null) tab.select();
    }

    /**
     * Opens the screen of a drawer view type that is no page: 4 the weekly agenda, 5 the daily
     * agenda at today;
     * hostType tells that screen's drawer which host "month" goes back to (0 this screen, 1
     * MainActivity). False for any other view type.
     */
    public static boolean openViewType(Activity activity, int viewType, int hostType) {
        if (viewType == 4) {
            WeekSchedulesActivity.Companion.start(activity, true, hostType);
            return true;
        }
        if (viewType == 5) {
            TodaySchedulesActivity.start(activity, System.currentTimeMillis(), true, hostType);
            return true;
        }
        return false;
    }

    /** The drawers of this screen ask to be closed once a view type is picked. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseDrawerEvent(CloseDrawerEvent event) {
        // Only events whose target equals this class's tag close the drawer.
        if (CLOSE_DRAWER_EVENT_TAG.equals(event.getTarget())) drawerController.closeDrawer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTextEvent(UpdateTextEvent event) {
        textUpdated = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestoreBakEvent(RestoreBakEvent event) {
        // A backup restore rebuilds the whole screen through restartActivity.
        restartActivity();
    }

    /**
     * With theme 19 the status bar uses dark mode on every tab except the first. The drawer is
     * then enabled or disabled for the new position.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition(), false);
        if (themeType == 19) {
            ActivityUtils.setStatusBarDarkMode(this, tab.getPosition() != 0);
        }
        updateDrawerForTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (tab == null) return;
        int position = tab.getPosition();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTodayChangeEvent(TodayChangeEvent event) {
        // Lets the adapter update its today icon when the day changes.
        pagerAdapter.refreshTodayIcon();
    }

    // The drawer is only available on the first two tabs
    private void updateDrawerForTab(int position) {
        // Each of the two drawer tabs notifies the fragment at its own index; tabs 2 and up
        // disable the drawer.
        if (position == 0 || position == 1) {
            drawerController.enableDrawer();
            if (position == 0) {
                notifyFragmentSelected(0);
            } else {
                notifyFragmentSelected(1);
            }
        } else {
            drawerController.disableDrawer();
        }
    }

    // ---- Used by the calendar drawers ----

    /** The page name the drawers of this screen send with CloseDrawerEvent. */
    public static final String CLOSE_DRAWER_EVENT_TAG = TAG;

    /** The app theme's number (ThemeStyles' theme type), read in onCreate before the views are built. */
    private int themeType;

    /**
     * The drawer callbacks receive this activity as their host.
     */
    @NonNull
    @Override
    public android.app.Activity getHostActivity() {
        return this;
    }
}
