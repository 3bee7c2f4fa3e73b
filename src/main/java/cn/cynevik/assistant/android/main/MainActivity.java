/*
 * Runs the home screen: a tab bar over paged tab fragments, a sidebar drawer that lists the home
 * tab and the sidebar tabs, and a plan drawer run by DrawerController. onCreate binds views and
 * view models, builds the tab bar and drawers, wires insets and observers, and routes a fresh
 * launch intent. Tab requests from intents, shortcuts and events go through navigateToTab. It
 * tries an existing tab bar entry first, then a sidebar tab, then a standalone activity. The view
 * model's tab LiveData holds the sidebar tab currently swapped into the bar, or null, and lock
 * modes, highlights and reselect handling all read it. Lifecycle callbacks start the data
 * synchronizer, the ad loading, the share promotion and the statistics reporting, and
 * releaseResources stops them once.
 */
package cn.cynevik.assistant.android.main;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adconfig.AdManager;

import adloader.AdLauncher;
import adloader.AdListener;
import adloader.FallbackAdLauncher;

import adplatform.AdPlatform;

import cn.cynevik.calendar.android.event.BackupRedDotClearEvent;

import cn.cynevik.assistant.android.main.adapter.HomeTodayDrawerAdapter;
import cn.cynevik.assistant.android.main.dialog.SharePromotionDialog;
import cn.cynevik.assistant.android.main.fragment.SidebarGuideFragment;
import cn.cynevik.assistant.android.main.viewmodel.MainViewModel;
import cn.cynevik.assistant.android.main.viewmodel.NavigationBarViewModel;
import cn.cynevik.assistant.android.widget.TabPageContainer;
import cn.cynevik.assistant.android.widget.TabView;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.ad.SplashActivity;
import cn.cynevik.calendar.android.ad.banner.CSJBannerAdLoader;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.bind.sync.CalendarDataSynchronizer;
import cn.cynevik.calendar.android.calendar.fragment2.CalendarFragment;
import cn.cynevik.calendar.android.more.settings.activity.BackupDirActivity;
import cn.cynevik.calendar.android.more.settings.activity.CalendarSettingsActivity;
import cn.cynevik.calendar.android.more.settings.activity.ThemeSettingActivity;
import cn.cynevik.calendar.android.plan.activity.TodoMainActivity;
import cn.cynevik.calendar.android.plan.fragment.PlanFragmentV2;
import cn.cynevik.calendar.android.plan.view.PullSlideLayout;
import cn.cynevik.calendar.android.reminder.activity.ReminderActivity;
import cn.cynevik.calendar.android.schedule.activity.ScheduleActivity;
import cn.cynevik.calendar.android.subscription.activity.SubscriptionPagerActivity;
import cn.cynevik.calendar.android.worker.DeviceStatisticsWorker;
import cn.cynevik.calendar.android.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.umeng.commonsdk.UMConfigure;

import cn.cynevik.calendar.android.util.AppConfig;

import cn.cynevik.calendar.android.event.TodayChangeEvent;

import cn.cynevik.assistant.android.main.tab.HomeTabDisplay;

import cn.cynevik.calendar.android.calendar.drawer.DrawerController;
import cn.cynevik.calendar.android.calendar.drawer.DrawerProvider;
import cn.cynevik.calendar.android.calendar.drawer.DrawerSlideListener;

import org.greenrobot.eventbus.Subscribe;

import cn.cynevik.calendar.android.event.SecondaryEntry;
import cn.cynevik.calendar.android.event.SecondaryEntryEvent;
import cn.cynevik.calendar.android.event.SecondaryExitEvent;
import cn.cynevik.calendar.android.event.SecondaryReset;
import cn.cynevik.calendar.android.event.SharePromotionEvent;
import cn.cynevik.calendar.android.event.SidebarGuideCloseEvent;

import cn.cynevik.assistant.android.main.tab.HomeTabId;
import cn.cynevik.assistant.android.main.tab.HomeTabState;
import cn.cynevik.assistant.android.main.tab.PageFactory;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import cn.cynevik.calendar.android.util.TimeUtils;

import org.greenrobot.eventbus.ThreadMode;

import cn.cynevik.calendar.android.util.NotificationPermissionHelper;


import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import cn.cynevik.calendar.android.others.wechat.WechatShareHelper;

import cn.cynevik.calendar.android.core.ServiceLocator;
import cn.cynevik.calendar.android.util.ViewHelper;

import cn.cynevik.assistant.android.main.tab.DefaultTodayController;
import cn.cynevik.assistant.android.main.tab.SimpleTodayController;
import cn.cynevik.assistant.android.main.tab.TabController;

import cn.cynevik.calendar.android.event.TabHideEvent;
import cn.cynevik.calendar.android.event.SwitchTabEvent;
import cn.cynevik.calendar.android.event.CloseDrawerEvent;
import cn.cynevik.calendar.android.CalendarMainActivity;

import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles;

import cn.cynevik.calendar.android.util.DateUtils;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.RefreshCallback;
import cn.cynevik.calendar.android.util.ToastUtils;

/**
 * Implements the calendar, pull-slide, fragment and drawer callback interfaces so those components
 * can call back into this activity; most drawer callbacks are forwarded to drawerController.
 */
public class MainActivity extends BaseMainActivity implements
        CalendarFragment.CalendarFragmentListener, PullSlideLayout.SlideListener, BaseFragment.BaseFragmentListener,
        DrawerSlideListener, DrawerSlideListener.DrawerCallbacks, PlanFragmentV2.BottomBarHost, RefreshCallback.Listener {

    /**
     * Handed out through getMaskContainer and shifted sideways by setSidebarOffset while the
     * sidebar is being dragged.
     */
    private FrameLayout maskContainer;
    private TabPageContainer tabPageContainer;
    private TabView tabView;
    private ViewGroup contentContainer;

    /**
     * Holds the latest vertical slide of contentContainer; cancelAnimator cancels and clears it
     * only while it is running.
     */
    private ObjectAnimator contentAnimator;
    /**
     * Pending delayed banner load from loadSplashAd; disposed in releaseResources so the delay
     * cannot fire after teardown.
     */
    @Nullable
    private Disposable splashDisposable;
    private MainViewModel viewModel;
    private NavigationBarViewModel navigationViewModel;
    private AdManager adManager;
    private CardView bannerCard;
    private CSJBannerAdLoader bannerLoader;

    private DrawerLayout drawerLayout;
    private TabController tabController;
    private DrawerController drawerController;
    private HomeTodayDrawerAdapter todayAdapter;
    private RecyclerView todayRecycler;
    private View topBar;
    private View planDrawer;
    private View sidebarDrawer;
    private View backupRedDot;
    private ImageView tabIcon;
    private View themeButton;
    private View settingsButton;
    /**
     * DrawerLayout's own scrim color, read once in setupDrawer before any slide changes it, so
     * onDrawerClosed can put it back.
     */
    private int scrimColor;
    /**
     * Time of the last day-change check; reportRetention compares the calendar day of this value
     * with the current time.
     */
    private long lastRetentionTime;
    /**
     * elapsedRealtime of the last accepted SecondaryEntry event; later events within 200 ms are
     * dropped.
     */
    private long lastClickTime;
    /**
     * Limits the delayed banner load to the first onResume of this instance.
     */
    private boolean isFirstResume = true;
    /**
     * Set while a drawer fragment factory is parked because the sidebar was open; pendingCallback
     * holds that factory until the sidebar closes.
     */
    private boolean hasPendingCallback;
    private DrawerSlideListener.DrawerFragmentFactory pendingCallback;
    /**
     * Makes releaseResources run once, whether it is first reached from onStop while finishing or
     * from onDestroy.
     */
    private boolean isDestroyed = false;
    /**
     * True from the first sidebar slide event until the sidebar closes; setSidebarOffset uses it
     * to choose the mask container or the content container.
     */
    private boolean drawerDragging;
    private FrameLayout sidebarGuideContainer;

    public static boolean isFirstLaunch = true;
    /**
     * Static, so it outlives this activity instance; onTabSelected sets it on programmatic
     * selections of tabs other than the calendar, and showSidebarGuide requires it.
     */
    private static boolean pendingSidebarGuide = false;

    /**
     * Counts main tabs only, not sidebar tabs; before onCreate has set viewModel it falls back to
     * the stored tab state from AppConfig.
     */
    public int getTabCount() {
        return viewModel == null ? AppConfig.instance.getHomeTabState().getMainTabs().size()
                : viewModel.getPagerSetting().getMainTabs().size();
    }

    /**
     * Binds the view fields from the layout; the setup steps that onCreate runs after
     * super.onCreate read these fields.
     */
    @Override
    protected void initPages() {
        drawerLayout = findViewById(R.id.drawer);
        tabPageContainer = findViewById(R.id.tabContainer);
        tabView = findViewById(R.id.tabBar);
        contentContainer = findViewById(R.id.contentPane);
        topBar = findViewById(R.id.toolbar);
        planDrawer = findViewById(R.id.plan_drawer);
        sidebarDrawer = findViewById(R.id.sidebar);
        backupRedDot = findViewById(R.id.backupRedDot);
        tabIcon = findViewById(R.id.tab_icon);
        maskContainer = findViewById(R.id.maskContainer);
        todayRecycler = findViewById(R.id.recycler);
        themeButton = findViewById(R.id.themeButton);
        settingsButton = findViewById(R.id.settingsButton);
        sidebarGuideContainer = findViewById(R.id.sidebarGuideContainer);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSkipIntentHandling(true);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        lastRetentionTime = System.currentTimeMillis();
        adManager = AdManager.getInstance();
        if (userSettings != null && userSettings.isFirstOpen()) {
            userSettings.setFirstOpen(false);
        }
        // viewModel must exist before the setup calls below, which all read its pager setting;
        // that setting is seeded from the stored AppConfig tab state.
        viewModel = MainViewModel.of(this);
        viewModel.setPagerSetting(AppConfig.instance.getHomeTabState());
        navigationViewModel = NavigationBarViewModel.obtain(this);
        bannerCard = findViewById(R.id.banner_card);
        // Order matters: setupTabBar creates tabController, which setDrawerState and the red-dot
        // helpers use, and setDrawerState needs the tab bar filled.
        setupTodayDrawer();
        setupTabs();
        setupTabBar();
        setupInsets(drawerLayout.getRootView());
        setupDrawer();
        initDrawerController();
        updateSidebarVisibility();
        observeViewModels();
        // With the sidebar enabled this unlocks it and highlights the home tab if the default tab
        // is selected; with it disabled this closes and locks the sidebar and clears that
        // highlight.
        setDrawerState(viewModel.isHomeTabEnabled());
        // The launch intent is routed only on a fresh start; after a recreation the tab bar starts
        // from viewModel.getSelectedIndex() instead.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
        checkShowSharePromotionView();
        userSettings.recordLaunch();
        onSetupComplete();
        // showSplashAd acts only when an interstitial is due, while checkShowSharePromotionView
        // and loadSplashAd skip in that case, so a launch gets either the interstitial or the
        // promotion and banner path.
        showSplashAd();
        initOaid();
    }

    private void setupTabs() {
        // The container creates pages through PageFactory and is then linked to the tab bar, so
        // selecting a tab selects its page.
        tabPageContainer.init(getSupportFragmentManager(), new PageFactory());
        tabPageContainer.setTabs(buildTabList());
        tabPageContainer.bindTabView(tabView);
    }

    /**
     * Main tabs come first in stored order, then sidebar tabs only when the home tab is enabled.
     * For example, main [CALENDAR, MORE] with sidebar [SCHEDULE] gives three tabs when enabled and
     * two when not.
     */
    private List<TabView.Tab> buildTabList() {
        List<TabView.Tab> tabs = new ArrayList<>();
        HomeTabState tabState = viewModel.getPagerSetting();
        for (HomeTabId tab : tabState.getMainTabs()) {
            tabs.add(HomeTabDisplay.createTab(tab));
        }
        if (viewModel.isHomeTabEnabled()) {
            for (HomeTabId tab : tabState.getSidebarTabs()) {
                tabs.add(HomeTabDisplay.createTab(tab));
            }
        }
        return tabs;
    }

    @Override
    protected void onDestroy() {
        // releaseResources may already have run from onStop; its isDestroyed guard makes this
        // second call return at once.
        super.onDestroy();
        releaseResources();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent means later reads of getIntent, such as
        // getSelectedIndexTab(true), see the new extras.
        setIntent(intent);
        // -1 marks a missing extra; a request for the already selected tab or for an id HomeTabId
        // does not know is ignored.
        int targetTabId = intent.getIntExtra("selected_tab_id", -1);
        if (targetTabId == -1) return;
        TabView.Tab selectedTab = tabView.getSelectedTab();
        if (selectedTab != null && targetTabId == selectedTab.getId()) return;
        HomeTabId homeTab = HomeTabId.fromId(targetTabId);
        if (homeTab == null) return;
        // The navigation counts as not from the user, and the perform_feedback extra is passed as
        // the animate argument.
        navigateToTabWithFeedback(
                homeTab,
                false,
                intent.getBooleanExtra("perform_feedback", false)
        );
    }

    private void onSetupComplete() {}

    private void setupTabBar() {
        tabView.addOnTabSelectedListener(this::onTabSelected);
        // tabController is created before setTabs because setTabs receives it, and before the
        // red-dot check, which goes through it.
        tabController = createTodayController();
        // buildTabs(true) lets the launch intent's selected_tab_id decide the selected tab; the
        // index comes from the view model.
        tabView.setTabs(buildTabs(true), viewModel.getSelectedIndex(), tabController);
        tabView.setOnTabClickListener(this::onTabReselected);
        updateTabBarVisibility();
        // The red dot is placed on the MORE tab; this runs after setTabs because showBackupRedDot
        // looks the tab up in the bar.
        if (BackupDirActivity.needsBackupDirSetup(this)) {
            showBackupRedDot();
        }
    }

    private void setupTodayDrawer() {
        // The drawer list is the home tab followed by the sidebar tabs, or empty when the home tab
        // is disabled.
        todayAdapter = new HomeTodayDrawerAdapter(getDrawerItems());
        todayRecycler.setAdapter(todayAdapter);
        todayRecycler.setLayoutManager(new LinearLayoutManager(this));
        todayAdapter.setListener(this::onDrawerItemSelected);
    }

    private void setupInsets(View root) {
        // Insets are applied both on each insets dispatch and on system UI visibility changes, so
        // the bottom inset follows the navigation bar in both cases.
        ViewCompat.setOnApplyWindowInsetsListener(root, (view, insets) -> MainActivity.this.onApplyInsets(root, view, insets));
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> onSystemUiVisibilityChanged(root, visibility));
    }

    private void onSystemUiVisibilityChanged(View root, int visibility) {
        updateBottomInset(root);
    }

    private WindowInsetsCompat onApplyInsets(View root, View view, WindowInsetsCompat insets) {
        int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        // The banner card sits below the status bar: its top margin is the status bar height plus
        // ActivityUtils.dp(8f).
        ViewHelper.setTopMargin(bannerCard, statusBarHeight + ActivityUtils.dp(8f));
        updateBottomInset(root);
        // The insets are returned unchanged, so child views still receive them.
        return insets;
    }

    private void updateBottomInset(View root) {
        // getRootWindowInsets is null while the view is not attached, in which case no inset is
        // published.
        WindowInsetsCompat rootInsets = ViewCompat.getRootWindowInsets(root);
        if (rootInsets == null) return;
        Insets navBarInsets = rootInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
        // The value flows through navigationViewModel's LiveData to onBottomInsetChanged.
        navigationViewModel.setBottomInset(navBarInsets.bottom);
    }

    private void initDrawerController() {
        drawerController = new DrawerController();
        // The controller drives the plan drawer; this activity is passed as its callback host.
        drawerController.init(drawerLayout, planDrawer, getSupportFragmentManager(), this);
    }

    private void setupDrawer() {
        // Read before the listener is added, so the value saved is the one from before any slide
        // turned the scrim transparent.
        scrimColor = getScrimColor(drawerLayout);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // Only the sidebar is handled here; plan drawer slides are left to
                // drawerController.
                if (drawerView == sidebarDrawer) {
                    drawerDragging = true;
                    // In themes that are not dark the scrim is cleared while the sidebar moves,
                    // and onDrawerClosed puts scrimColor back.
                    if (!ThemeStyles.isDarkTheme(getCurrentTheme())) {
                        drawerLayout.setScrimColor(Color.TRANSPARENT);
                    }
                    // The shift is the drawer width times the slide fraction: a 300 px sidebar at
                    // 0.5 moves the mask container by 150 px, since drawerDragging is now true.
                    MainActivity.this.setSidebarOffset(sidebarDrawer.getWidth() * slideOffset);
                }
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                if (drawerView == sidebarDrawer) {
                    drawerDragging = false;
                    drawerLayout.setScrimColor(scrimColor);
                    // The sidebar is closed at this point, so any factory parked by
                    // setFragmentFactory can now be applied.
                    clearPendingCallback();
                }
            }
        });
        themeButton.setOnClickListener(this::onThemeSettingsClick);
        settingsButton.setOnClickListener(this::onSettingsClick);
    }

    // reads DrawerLayout's private scrim color so it can be restored after the drawer closes
    private int getScrimColor(DrawerLayout drawerLayout) {
        try {
            // The field is looked up by name; if it is missing or unreadable, the catch returns
            // the same fallback color as a null value.
            Field field = DrawerLayout.class.getDeclaredField("mScrimColor");
            field.setAccessible(true);
            Integer color = (Integer) field.get(drawerLayout);
            return color == null ? 0x99000000 : color;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            return 0x99000000;
        }
    }

    private void observeViewModels() {
        // Sidebar tab changes update the drawer list; bottom inset changes are applied to the top
        // bar and red dot.
        viewModel.getTabLiveData().observe(this, this::onCurrentTabChanged);
        navigationViewModel.getBottomInsetLiveData().observe(this, this::onBottomInsetChanged);
    }

    private void checkShowSharePromotionView() {
        // The promotion is skipped when an interstitial is due and shown only while the
        // application's logged-in flag is set.
        if (adManager.shouldShowInterstitial(this)) return;
        if (!WMApplication.getInstance().isLoggedIn()) return;
        // The flag is cleared before the dialog is shown, so each login produces one promotion at
        // most.
        WMApplication.getInstance().setLoggedIn(false);
        new SharePromotionDialog(this, true, this::onSharePromotionAction)
                .showBoundTo(this);
    }

    /**
     * JOIN records the choice, starts sharing and posts the event; NO_SHOW_AGAIN records the
     * opt-out and posts the event; any other choice changes nothing.
     */
    private void onSharePromotionAction(SharePromotionDialog.Choice choice) {
        PromotionStore store = ServiceLocator.get(PromotionStore.class);
        switch (choice) {
            case JOIN:
                store.setJoined(true);
                shareApp();
                SharePromotionEvent.post();
                break;
            case NO_SHOW_AGAIN:
                store.setNoShowAgain(true);
                SharePromotionEvent.post();
                break;
        }
    }

    /**
     * Nothing happens without a home tab. A null value means no sidebar tab is swapped in, so the
     * drawer list marks the home tab; otherwise it marks the swapped tab. Each handled change also
     * posts SecondaryExitEvent.
     */
    private void onCurrentTabChanged(@Nullable HomeTabId current) {
        HomeTabId fallback = viewModel.getHomeTab();
        if (fallback == null) return;
        SecondaryExitEvent.post();
        if (current == null) {
            todayAdapter.selectTabSilently(fallback);
        } else {
            todayAdapter.selectTabSilently(current);
        }
    }

    private void onBottomInsetChanged(Integer bottomInset) {
        // The same bottom inset value is passed to ViewHelper.setBadge for both the top bar and
        // the backup red dot.
        ViewHelper.setBadge(topBar, bottomInset);
        ViewHelper.setBadge(backupRedDot, bottomInset);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The synchronizer is started on every resume and stopped in releaseResources unless the
        // activity is restarting.
        CalendarDataSynchronizer.INSTANCE.start();
        if (isFirstResume) {
            isFirstResume = false;
            loadSplashAd();
        }
        // Checked on every resume, so a day change that happened while the screen was in the
        // background still posts a TodayChangeEvent.
        reportRetention();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The plan drawer controller is resumed on every start, before the pending-agreement
        // splash check.
        drawerController.resume();
        checkSplashOnStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When finishing, resources are released here instead of waiting for onDestroy;
        // isDestroyed prevents a second release.
        if (isFinishing()) {
            releaseResources();
        }
    }

    private void loadSplashAd() {
        // No banner while an interstitial is due or when banners are disabled.
        if (adManager.shouldShowInterstitial(this)) return;
        if (!adManager.isBannerEnabled()) return;
        // The loader is created once and reused by later calls.
        if (bannerLoader == null) {
            initBannerAd();
        }
        // The load starts three seconds later on the main thread; the disposable is kept so
        // releaseResources can cancel a delay still pending.
        splashDisposable = Observable.just(0)
                .delay(3L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> bannerLoader.loadBanner());
    }

    private void checkSplashOnStart() {
        // Runs only while the agreement-pending flag is set, and clears it first, so the splash
        // activity is launched at most once per flag.
        if (!WMApplication.getInstance().isAgreementPending()) return;
        WMApplication.getInstance().clearAgreementPending();
        if (TimeUtils.isAdFree()) return;
        if (adManager.isSplashEnabled()) {
            SplashActivity.launch(this, true, true);
        }
    }

    private void switchToVisibleTab(@NonNull HomeTabId targetTab, boolean animate) {
        // Called after showSecondaryTab succeeds; if the tab is not yet selected in the bar it
        // goes through navigateToTab again with no extras.
        if (!tabView.isSelectedTabId(targetTab.getId())) {
            navigateToTab(targetTab, false, animate, null);
        }
    }

    @Override
    public boolean applySkin(ThemeStyles currentTheme, String pendingNightMode) {
        // The icon is updated first; the status bar follows the selected tab, or updateSystemUi
        // receives null when there is no tab bar or no selection yet. Each path returns true.
        super.applySkin(currentTheme, pendingNightMode);
        setTabIcon(currentTheme.getIconIndex());
        TabView tabView = this.tabView;
        if (tabView == null) {
            updateSystemUi(null);
            return true;
        }
        TabView.Tab selectedTab = tabView.getSelectedTab();
        if (selectedTab == null) {
            updateSystemUi(null);
            return true;
        }
        updateSystemUi(HomeTabId.fromId(selectedTab.getId()));
        return true;
    }

    @Override
    protected boolean handleBackPressed() {
        // Back is offered in order to a BaseFragment shown over android.R.id.content, the open
        // sidebar, the open plan drawer, and the selected tab page; false means none of them took
        // it.
        Fragment topFragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (topFragment instanceof BaseFragment && ((BaseFragment) topFragment).handleBackPressed()) {
            return true;
        }
        if (drawerLayout.isDrawerOpen(sidebarDrawer)) {
            drawerLayout.closeDrawer(sidebarDrawer);
            return true;
        }
        if (drawerLayout.isDrawerOpen(planDrawer)) {
            drawerLayout.closeDrawer(planDrawer);
            return true;
        }
        TabView.Tab selectedTab = tabView.getSelectedTab();
        if (selectedTab == null) return false;
        Fragment selectedFragment = tabPageContainer.getSelectedTabPage();
        return selectedFragment instanceof BaseFragment && ((BaseFragment) selectedFragment).handleBackPressed();
    }

    public void animateContentIn() {
        // Starting from the current translation lets a partly pulled content pane slide back to
        // rest over 300 ms.
        contentAnimator = ObjectAnimator.ofFloat(contentContainer, "translationY", contentContainer.getTranslationY(), 0);
        contentAnimator.setDuration(300);
        contentAnimator.setInterpolator(new DecelerateInterpolator());
        contentAnimator.start();
    }

    public void animateContentOut() {
        // Any running slide is cancelled so two animators do not fight over translationY; the
        // content then moves down by its full height.
        cancelAnimator();
        contentAnimator = ObjectAnimator.ofFloat(contentContainer, "translationY", contentContainer.getTranslationY(), contentContainer.getHeight());
        contentAnimator.setDuration(300);
        contentAnimator.setInterpolator(new DecelerateInterpolator());
        contentAnimator.start();
    }

    @Override
    public void onMaskAlphaChanged(float alpha) {
        tabView.setMaskAlpha(alpha);
    }

    private void cancelAnimator() {
        // A finished animator stays referenced; only a running one is cancelled and cleared.
        if (contentAnimator != null && contentAnimator.isRunning()) {
            contentAnimator.cancel();
            contentAnimator = null;
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTodayChangeEvent(TodayChangeEvent event) {
        // On a day change the calendar tab is redrawn and the whole drawer list is rebound.
        refreshCalendarTab();
        todayAdapter.notifyDataSetChanged();
    }

    private void refreshCalendarTab() {
        TabView.Tab calendarTab = tabView.findTabById(HomeTabId.CALENDAR.getId());
        // Nothing to redraw when the calendar tab is not in the bar.
        if (calendarTab == null) return;
        tabView.refreshTab(calendarTab);
    }

    /**
     * select the tab, or remain current tab
     *
     * @param homeTab the main tab or sidebar tab, <strong>NOT</strong> the sub view pager tab
     * @param animate should animate
     * @param extras  pass params to fragment or activity
     * @return true if the target tab already existed
     */
    private boolean selectExistingTab(
            HomeTabId homeTab,
            boolean fromUser,
            boolean animate,
            @Nullable Bundle extras
    ) {
        HomeTabState tabState = viewModel.getPagerSetting();
        // Only main tabs and sidebar tabs currently shown in the bar count; anything else falls
        // through to the sidebar path in navigateToTab.
        if (tabState.isMainTab(homeTab) || viewModel.isShownSidebarTab(homeTab)) {
            TabView.Tab targetTab = tabView.findTabById(homeTab.getId());
            if (targetTab == null) return false;
            TabView.Tab selectedTab = tabView.getSelectedTab();
            // The bar is changed only when another tab is selected, but a user request still posts
            // SecondaryEntryEvent with the extras when the tab is already selected.
            if (selectedTab == null || selectedTab.getId() != homeTab.getId()) {
                tabView.selectTab(targetTab, animate);
            }
            if (fromUser) {
                SecondaryEntryEvent.postWithBundle(homeTab, extras);
            }
            return true;
        }
        return false;
    }

    private void clearBackupRedDot() {
        // The backup red dot lives on the MORE tab; nothing happens when that tab is absent.
        TabView.Tab tab = tabView.findTabById(HomeTabId.MORE.getId());
        if (tab == null) return;
        tabController.hideRedDot(tab);
    }

    private void closeSettingsDrawer() {
        drawerLayout.closeDrawer(sidebarDrawer);
    }

    private void updateTabBarVisibility() {
        // A bar with one tab or none is hidden; two or more tabs show it.
        if (tabView.getCount() <= 1) {
            tabView.setVisibility(View.GONE);
        } else {
            tabView.setVisibility(View.VISIBLE);
        }
    }

    private void onSettingsClick(View view) {
        ActivityUtils.startActivity(this, CalendarSettingsActivity.class);
        // The settings screen starts at once and the sidebar closes 300 ms later instead of in the
        // same frame.
        settingsButton.postDelayed(this::closeSettingsDrawer, 300);
    }

    private void closeThemeDrawer() {
        drawerLayout.closeDrawer(sidebarDrawer);
    }

    private void onThemeSettingsClick(View view) {
        ActivityUtils.startActivity(this, ThemeSettingActivity.class);
        // The sidebar close is delayed by 300 ms after the theme screen starts, as for settings.
        themeButton.postDelayed(this::closeThemeDrawer, 300);
    }

    private void onTabSelected(int position, TabView.Tab selected, TabView.Tab fallback, boolean fromUser, boolean animate) {
        // The stored index is what setTabs starts from when the tab bar is built again.
        viewModel.setSelectedIndex(position);
        updateSystemUi(HomeTabId.fromId(selected.getId()));
        // Highlights are settled before the page is told it was selected.
        handleTabSelection(selected, fallback);
        updateTabFragment(selected);
        // A programmatic selection leaves any secondary entry by posting SecondaryExitEvent.
        if (!fromUser) {
            SecondaryExitEvent.post();
        }
        if (animate) {
            vibrateOnTabSwitch(selected);
        }
        // The sidebar can be swiped open only while the entry tab is selected; see
        // shouldLockDrawer.
        if (shouldLockDrawer(selected)) {
            lockSidebarClosed();
        } else {
            unlockSidebar();
        }
        if (fromUser) {
            handleSameTabReselect(selected);
        }
        // Trace: a programmatic selection of MORE sets pendingSidebarGuide, and a later
        // programmatic selection of CALENDAR then shows the guide if the user settings allow it.
        if (!fromUser) {
            if (selected.getId() == HomeTabId.CALENDAR.getId()) {
                showSidebarGuide();
            } else {
                pendingSidebarGuide = true;
            }
        }
        // The notification permission request is tied to selecting MORE on API 33 and above.
        if (selected.getId() == HomeTabId.MORE.getId() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationPermissionHelper.requestPermission(this);
        }
        // Programmatic returns to the calendar reset its secondary state.
        if (!fromUser && selected.getId() == HomeTabId.CALENDAR.getId()) {
            SecondaryReset.reset();
        }
        if (selected.getId() == HomeTabId.HUANG_LI.getId()) {
            showHuangLiAd();
        }
    }

    /**
     * @param selected tab selected
     * @return true when the sidebar drawer should be locked for the selected tab
     */
    private boolean shouldLockDrawer(TabView.Tab selected) {
        // Trace with home tab CALENDAR and nothing swapped in: selecting CALENDAR gives false
        // (unlocked) and selecting MORE gives true. With SCHEDULE swapped in, only SCHEDULE
        // unlocks. A disabled sidebar or a missing home tab always locks.
        if (!viewModel.isHomeTabEnabled()) return true;
        HomeTabId currentTab = this.getCurrentTab();
        if (currentTab == null) return true;
        HomeTabId secondaryTab = viewModel.getTabLiveData().getValue();
        if (secondaryTab == null) {
            return selected.getId() != currentTab.getId();
        } else {
            return selected.getId() != secondaryTab.getId();
        }
    }

    private void unlockSidebar() {
        // Returns early when the sidebar is disabled, so callers cannot unlock a sidebar that
        // setDrawerState locked.
        if (!viewModel.isHomeTabEnabled()) return;
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, sidebarDrawer);
    }

    private void lockSidebarClosed() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, sidebarDrawer);
    }

    private void unlockPlanDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, planDrawer);
    }

    private void lockPlanDrawerClosed() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, planDrawer);
    }

    private void onTabReselected(TabView.Tab selected, int position, View targetView) {
        // Clicks on the tab bar get the same click effect and vibration as animated tab switches.
        vibrateOnTabSwitch(selected);
    }

    /**
     * When the user selects the entry tab (the home tab with nothing swapped in, or the swapped-in
     * sidebar tab), the sidebar opens.
     */
    private void handleSameTabReselect(TabView.Tab selected) {
        if (!viewModel.isHomeTabEnabled()) return;
        HomeTabId currentTab = getCurrentTab();
        HomeTabId secondaryTab = viewModel.getTabLiveData().getValue();
        if (currentTab == null) return;
        if (secondaryTab == null && selected.getId() == currentTab.getId()) {
            openSidebar();
            return;
        }
        if (secondaryTab == null) return;
        if (selected.getId() == secondaryTab.getId()) {
            openSidebar();
        }
    }

    private void openSidebar() {
        drawerLayout.openDrawer(sidebarDrawer);
    }

    private void vibrateOnTabSwitch(TabView.Tab tab) {
        // The click effect always plays; vibration runs for 40 ms only when the setting is on and
        // the device has a vibrator.
        tabController.playClickEffect(tab);
        if (userSettings.isVibrateEnabled()) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(40L);
            }
        }
    }

    private void handleTabSelection(TabView.Tab selectedTab, @Nullable TabView.Tab previousTab) {
        if (viewModel.isHomeTabEnabled()) {
            HomeTabId currentTab = getCurrentTab();
            HomeTabId secondaryTab = viewModel.getTabLiveData().getValue();
            // shouldRestore is true when the selected tab is the entry tab: the home tab when
            // nothing is swapped in, else the swapped sidebar tab.
            boolean shouldRestore = currentTab != null && (secondaryTab == null
                    ? selectedTab.getId() == currentTab.getId()
                    : selectedTab.getId() == secondaryTab.getId());
            if (shouldRestore) {
                // restore highlight
                tabController.showHighlight(selectedTab);
            } else if (previousTab == null) {
                // With no previous tab, a selected home tab keeps its highlight.
                if (currentTab != null && selectedTab.getId() == currentTab.getId()) return;
                // rollback
                tabController.clearHighlight(selectedTab);
            } else {
                // rollback to previous tab
                tabController.clearHighlight(previousTab);
            }
        } else {
            // With the sidebar disabled, no tab keeps the entry highlight.
            tabController.clearHighlight(selectedTab);
        }
    }

    private void setDrawerState(boolean enable) {
        // The enabled path unlocks the sidebar and restores the home tab highlight; the disabled
        // path closes and locks the sidebar, then clears it.
        if (enable) {
            setSidebarLocked(false);
            openDefaultDrawerTab();
        } else {
            drawerLayout.closeDrawer(sidebarDrawer);
            setSidebarLocked(true);
            updateSelectedTabState(false);
        }
    }

    /**
     * Unlike unlockSidebar, this unlocks without checking whether the sidebar is enabled.
     */
    private void setSidebarLocked(boolean locked) {
        if (locked) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, sidebarDrawer);
            return;
        }
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, sidebarDrawer);
    }

    /**
     * puts the sidebar entry tab back into the tab bar
     */
    private void restoreSelectedTab(boolean animate) {
        HomeTabId mainTab = viewModel.getHomeTab();
        HomeTabId sideTab = viewModel.getTabLiveData().getValue();
        // There is nothing to restore unless a home tab exists and a sidebar tab is swapped in.
        if (mainTab == null || sideTab == null) return;
        TabView.Tab mainTabView = tabView.findTabById(mainTab.getId());
        // If the home tab is still found in the bar it was never replaced, so the bar is left as
        // is.
        if (mainTabView != null) return;
        // Cleared before rebuilding because buildTabs reads the LiveData to decide which sidebar
        // tab fills the entry slot.
        viewModel.getTabLiveData().setValue(null);
        tabView.replaceTabs(buildTabsWithoutSelection(), animate);
    }

    private List<TabView.Tab> buildTabs(boolean fromInit) {
        // Only the initial build lets the intent pick the selection; rebuilds select the home tab.
        HomeTabId selection = getSelectedIndexTab(fromInit);
        HomeTabState tabState = viewModel.getPagerSetting();
        viewModel.setPagerSetting(tabState);
        return HomeTabDisplay
                .build(tabState, selection, viewModel.getTabLiveData().getValue());
    }

    private List<TabView.Tab> buildTabsWithoutSelection() {
        return buildTabs(false);
    }

    @Override
    protected void showTab(HomeTabId homeTab, boolean fromUser, boolean animate) {
        // Every tab request from the base class goes through the same navigation path.
        navigateToTabWithFeedback(homeTab, fromUser, animate);
    }

    /** A shortcut's index is the id of the page it opens (HomeTabId); unknown ids open nothing. */
    @Override
    protected void openIndex(int index, boolean fromUser) {
        HomeTabId homeTab = HomeTabId.fromId(index);
        if (homeTab != null) {
            showTab(homeTab, fromUser, false);
        }
    }

    /** A changed tab placement is shown by building this screen again from the stored state. */
    @Override
    protected void applyTheme(HomeTabState homeTabState) {
        applyThemeRecreate();
    }

    @Override
    protected void selectTab(int position, boolean animate) {
    }

    private boolean showSecondaryTab(
            @NonNull HomeTabId homeTab,
            boolean fromUser,
            boolean animate
    ) {
        // Returns false when the sidebar is disabled or the tab is neither the home tab nor a
        // sidebar tab.
        if (!viewModel.isHomeTabEnabled()) return false;
        HomeTabState tabState = viewModel.getPagerSetting();
        if (!isTabAvailable(tabState, homeTab)) return false;

        boolean success = false;
        HomeTabId current = viewModel.getHomeTab();
        HomeTabId currentSidebar = viewModel.getTabLiveData().getValue();
        HomeTabId selectedSidebar = viewModel.getTabLiveData().getValue();
        // Trace with home CALENDAR and SCHEDULE swapped in: asking for CALENDAR restores the bar
        // and returns true; asking for SCHEDULE returns false; asking for REMINDER passes the
        // change to the drawer list.
        if (homeTab == current && currentSidebar != null) {
            restoreSelectedTab(animate);
            success = true;
        } else {
            // With nothing swapped in, a request for the home tab also reaches this branch and is
            // passed to todayAdapter.selectTab.
            if (selectedSidebar != homeTab) {
                todayAdapter.selectTab(homeTab, animate);
                success = true;
            }
        }
        if (success && fromUser) {
            // Only a successful user request posts SecondaryEntryEvent.
            SecondaryEntryEvent.post(homeTab);
        }
        return success;
    }

    private boolean isTabAvailable(HomeTabState tabState, HomeTabId homeTab) {
        // A tab is reachable from the sidebar if it is the home tab or one of the stored sidebar
        // tabs.
        return homeTab == viewModel.getHomeTab() || tabState.isSidebarTab(homeTab);
    }

    private HomeTabId getSelectedIndexTab(boolean fromInit) {
        // Trace: an intent with a valid selected_tab_id yields that tab on the initial build; -1,
        // an unknown id or any rebuild yields the home tab.
        if (!fromInit) return viewModel.getHomeTab();
        Intent intent = getIntent();
        int tabId = intent.getIntExtra("selected_tab_id", -1);
        if (tabId == -1) return viewModel.getHomeTab();
        HomeTabId tab = HomeTabId.fromId(tabId);
        if (tab == null) return viewModel.getHomeTab();
        return tab;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectHomeDrawerItemEvent(SecondaryEntry event) {
        // elapsedRealtime is monotonic, so the 200 ms debounce is not upset by wall-clock changes;
        // the event's notify flag is passed as fromUser.
        if (SystemClock.elapsedRealtime() - lastClickTime > 200L) {
            lastClickTime = SystemClock.elapsedRealtime();
            navigateToTab(event.getTab(), event.isNotify(), event.isAnimate(), event.getBundle());
        }
    }

    private void navigateToTabWithFeedback(@NonNull HomeTabId homeTab, boolean fromUser, boolean animate) {
        // No extras are passed on this path.
        navigateToTab(homeTab, fromUser, animate, null);
    }

    private void navigateToTab(
            @NonNull HomeTabId homeTab,
            boolean fromUser,
            boolean animate,
            @Nullable Bundle extras
    ) {
        // Resolution order: a tab already in the tab bar, then a sidebar tab, then a standalone
        // activity. openTabActivity handles only SCHEDULE, REMINDER, SUBSCRIBE and PLAN, so any other
        // tab that fails both checks does nothing.
        Objects.requireNonNull(homeTab);
        // A tab already in the bar ends the search; a successful sidebar switch is followed by
        // selecting that tab in the bar.
        if (selectExistingTab(homeTab, fromUser, animate, extras)) return;
        if (showSecondaryTab(homeTab, fromUser, animate)) {
            switchToVisibleTab(homeTab, animate);
            return;
        }
        // The last resort is a standalone activity.
        openTabActivity(homeTab);
    }

    private void switchSidebarTab(@NonNull HomeTabId newTab, boolean animate) {
        HomeTabId current = viewModel.getHomeTab();
        HomeTabId secondary = viewModel.getTabLiveData().getValue();
        // Trace with home CALENDAR and SCHEDULE swapped in: picking CALENDAR restores the bar,
        // picking SCHEDULE does nothing, picking REMINDER swaps it in and rebuilds the bar.
        if (current == null) return;
        if (newTab == current) {
            restoreSelectedTab(animate);
            return;
        }
        if (newTab == secondary) return;
        // The LiveData is set before the rebuild because buildTabs reads it for the swapped slot.
        viewModel.getTabLiveData().setValue(newTab);
        tabView.replaceTabs(buildTabsWithoutSelection(), animate);
    }


    private void showInterstitialAd(AdListener listener) {
        // build channel check
        if ("yingyb".equals("huawei")) return;
        // Each call alternates between the two AdPlatform values by storing the other one for the
        // next call; one branch uses FallbackAdLauncher, which is given showBannerAd as a second
        // attempt.
        if (adManager.getPlatform() == AdPlatform.BAIDU) {
            new FallbackAdLauncher().show(this, "BAIDU_INTERSTITIAL_AD_ID", listener, () -> showBannerAd(listener));
            adManager.setPlatform(AdPlatform.CSJ);
        } else {
            new AdLauncher().show(this, "CSJ_INTERSTITIAL_AD_ID", listener);
            adManager.setPlatform(AdPlatform.BAIDU);
        }
    }

    private void reportRetention() {
        // Trace: last check 23:50 on one day, resume at 00:10 the next day, so the time is updated
        // and TodayChangeEvent is posted; onTodayChangeEvent then refreshes this screen.
        if (DateUtils.isSameDay(lastRetentionTime, System.currentTimeMillis())) {
            return;
        }
        lastRetentionTime = System.currentTimeMillis();
        EventBusUtils.post(new TodayChangeEvent(lastRetentionTime));
    }

    @DrawableRes
    private int getTabIcon(int iconIndex) {
        // Index 15 and any index not listed fall back to the default icon.
        return switch (iconIndex) {
            case 0 -> R.drawable.main_tab_theme_icon_0;
            case 1 -> R.drawable.main_tab_theme_icon_1;
            case 2 -> R.drawable.main_tab_theme_icon_2;
            case 3 -> R.drawable.main_tab_theme_icon_3;
            case 4 -> R.drawable.main_tab_theme_icon_4;
            case 5 -> R.drawable.main_tab_theme_icon_5;
            case 6 -> R.drawable.main_tab_theme_icon_6;
            case 7 -> R.drawable.main_tab_theme_icon_7;
            case 8 -> R.drawable.main_tab_theme_icon_8;
            case 9 -> R.drawable.main_tab_theme_icon_9;
            case 10 -> R.drawable.main_tab_theme_icon_10;
            case 11 -> R.drawable.main_tab_theme_icon_11;
            case 12 -> R.drawable.main_tab_theme_icon_12;
            case 13 -> R.drawable.main_tab_theme_icon_13;
            case 14 -> R.drawable.main_tab_theme_icon_14;
            case 16 -> R.drawable.main_tab_theme_icon_16;
            case 17 -> R.drawable.main_tab_theme_icon_17;
            default -> R.drawable.main_tab_theme_icon_default;
        };
    }

    private void showBannerAd(AdListener listener) {
        // Used as the fallback from showInterstitialAd; it shows through AdLauncher with the same
        // listener.
        new AdLauncher().show(this, "CSJ_INTERSTITIAL_AD_ID", listener);
    }

    private void releaseResources() {
        // Runs once per instance; the second call from onStop or onDestroy returns here.
        if (isDestroyed) return;
        isDestroyed = true;
        if (splashDisposable != null) {
            splashDisposable.dispose();
            splashDisposable = null;
        }
        // The synchronizer keeps running when the activity is only restarting.
        if (!restarting) {
            CalendarDataSynchronizer.INSTANCE.stop();
        }
        cancelAnimator();
    }

    private List<HomeTabId> getDrawerItems() {
        HomeTabState tabState = viewModel.getPagerSetting();
        if (!viewModel.isHomeTabEnabled()) return Collections.emptyList();
        // The home tab comes first, then the sidebar tabs; the list is empty when the home tab is
        // disabled.
        List<HomeTabId> tabs = new ArrayList<>(tabState.getSidebarTabs().size() + 1);
        tabs.add(viewModel.getHomeTab());
        tabs.addAll(tabState.getSidebarTabs());
        return tabs;
    }

    private void onDrawerItemSelected(HomeTabId homeTab, boolean fromUser, boolean animate) {
        // The sidebar closes for every drawer pick.
        if (drawerLayout.isDrawerOpen(sidebarDrawer)) {
            drawerLayout.closeDrawer(sidebarDrawer);
        }
        // Picks reported as from the user stop after closing the drawer; only the five listed tabs
        // switch the bar, and any other tab is ignored.
        if (fromUser) return;
        switch (homeTab) {
            case SCHEDULE:
                switchSidebarTab(HomeTabId.SCHEDULE, animate);
                break;
            case REMINDER:
                switchSidebarTab(HomeTabId.REMINDER, animate);
                break;
            case SUBSCRIBE:
                switchSidebarTab(HomeTabId.SUBSCRIBE, animate);
                break;
            case CALENDAR:
                switchSidebarTab(HomeTabId.CALENDAR, animate);
                break;
            case PHYSIOLOGY_CALENDAR:
                switchSidebarTab(HomeTabId.PHYSIOLOGY_CALENDAR, animate);
                break;
        }
    }

    /**
     * Applies the factory parked by setFragmentFactory, then clears it. Runs only from the
     * sidebar's onDrawerClosed, so it does nothing while no factory is parked.
     */
    private void clearPendingCallback() {
        if (hasPendingCallback) {
            drawerController.setFragmentFactory(pendingCallback);
            hasPendingCallback = false;
            pendingCallback = null;
        }
    }

    private void updateSelectedTabState(boolean selected) {
        // The home tab, not the selected one, is the tab whose highlight is set or cleared.
        HomeTabId currentTab = getCurrentTab();
        if (currentTab == null) return;
        TabView.Tab previousTab = tabView.findTabById(currentTab.getId());
        if (previousTab == null) return;
        if (selected) {
            tabController.showHighlight(previousTab);
        } else {
            tabController.clearHighlight(previousTab);
        }
    }

    @Nullable
    private HomeTabId getCurrentTab() {
        // This is the home tab from the view model; the intent is not consulted.
        return getSelectedIndexTab(false);
    }

    private void openDefaultDrawerTab() {
        HomeTabId defaultTab = viewModel.getPagerSetting().getDefaultTab();
        if (defaultTab == null) return;
        // The home tab is highlighted only when the default tab is the one currently selected.
        if (!tabView.isSelectedTabId(defaultTab.getId())) return;
        updateSelectedTabState(true);
    }

    @NonNull
    private TabController createTodayController() {
        TabController controller;
        // Theme value 20 gets SimpleTodayController; every other theme gets
        // DefaultTodayController.
        if (getCurrentTheme() == 20) {
            controller = new SimpleTodayController();
        } else {
            controller = new DefaultTodayController();
        }
        List<HomeTabId> selected = new ArrayList<>();
        // The controller lists the home tab and sidebar tabs only when the sidebar is enabled.
        if (viewModel.isHomeTabEnabled()) {
            selected.add(viewModel.getHomeTab());
            selected.addAll(viewModel.getPagerSetting().getSidebarTabs());
        }
        controller.setItems(selected);
        return controller;
    }

    @Override
    @NonNull
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public void setFragmentFactory(@NonNull DrawerSlideListener.DrawerFragmentFactory factory) {
        // While the sidebar is open the factory is parked, and a later call replaces an earlier
        // parked one; otherwise it is applied at once and any parked state is dropped.
        if (drawerLayout.isDrawerOpen(sidebarDrawer)) {
            hasPendingCallback = true;
            pendingCallback = factory;
        } else {
            hasPendingCallback = false;
            drawerController.setFragmentFactory(factory);
        }
    }

    @Override
    public void refreshDrawer() {
        drawerController.refresh();
    }

    @Override
    public void addDrawerListener(@NonNull DrawerSlideListener.DrawerListener observer) {
        drawerController.addObserver(observer);
    }

    @Override
    public boolean isDrawerOpen() {
        // Reports the plan drawer's state through drawerController, not the sidebar's.
        return drawerController.isOpened();
    }

    @Override
    @NonNull
    public FrameLayout getMaskContainer() {
        return maskContainer;
    }

    @Override
    public void closeDrawer() {
        drawerController.close();
    }

    /**
     * 是否已选择 fragment
     */
    @Override
    public boolean isCurrentDrawerProvider(@NonNull DrawerProvider provider) {
        TabView.Tab selectedTab = tabView.getSelectedTab();
        if (selectedTab == null) return false;
        // Compares by identity with the page shown for the selected tab.
        Object item = tabPageContainer.getPageForTab(selectedTab);
        return item == provider;
    }

    @Override
    public void setDrawerProvider(@NonNull DrawerProvider provider) {
        drawerController.setDrawerProvider(provider);
    }

    /** The calendar page's drawer picked a view type: 0 the month (the calendar tab), 4 and 5 the agenda screens. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveSwitchTabEvent(SwitchTabEvent event) {
        // Ignored unless the plan drawer is open; index 0 stays in this activity, while other
        // indexes open CalendarMainActivity.
        if (!drawerController.isOpened()) return;
        if (event.getIndex() == 0) {
            navigateToTabWithFeedback(HomeTabId.CALENDAR, false, false);
        } else {
            CalendarMainActivity.openViewType(this, event.getIndex(), 1);
        }
    }

    /** The calendar page's drawer asks to be closed once a view type is picked. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseDrawerEvent(CloseDrawerEvent event) {
        // Only close requests tagged for the calendar page's drawer are acted on.
        if (CalendarMainActivity.CLOSE_DRAWER_EVENT_TAG.equals(event.getTarget())) drawerController.close();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabHideEvent(TabHideEvent event) {
        throw null;
    }

    @Override
    public void onSlideProgress(float progress) {
        // The offset is a fraction of the content height: progress 0.25 on a 2000 px pane moves it
        // down 500 px.
        float offset = contentContainer.getHeight() * progress;
        contentContainer.setTranslationY(offset);
    }

    @Override
    public void setSidebarOffset(float offset) {
        // During a sidebar drag the mask container moves; otherwise the content container does.
        if (drawerDragging) {
            maskContainer.setTranslationX(offset);
        } else {
            contentContainer.setTranslationX(offset);
        }
    }

    @Override
    public void onSlideTriggered() {

    }

    @Override
    public void onPullSlide(float progress) {
        float offset = contentContainer.getHeight() * progress;
        // Same height scaling as onSlideProgress.
        contentContainer.setTranslationY(offset);
        // While the content is pulled down at all, the sidebar is locked closed. It unlocks at
        // zero, and unlockSidebar still respects a disabled sidebar.
        if (progress > 0) {
            lockSidebarClosed();
        } else {
            unlockSidebar();
        }
    }

    private void reportActiveStatistics(String oaid) {
        // A null oaid reports nothing; a first activation reports APP_ACTIVE only, and later
        // launches report APP_RETENTION while retention is pending on the second day.
        if (oaid == null) return;
        if (userSettings.isFirstActive()) {
            DeviceStatisticsWorker.enqueue(this, "APP_ACTIVE", oaid);
            return;
        }
        if (userSettings.isRetentionPending() && userSettings.isSecondDay()) {
            DeviceStatisticsWorker.enqueue(this, "APP_RETENTION", oaid);
        }
    }

    public void shareApp() {
        // Without a network connection the user gets a toast and nothing is shared.
        if (!ActivityUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, R.string.main_network_unavailable);
            return;
        }
        // The transaction string is built from the current time, and the callback is registered
        // before sharing so the response can be matched to this request.
        String transaction = System.currentTimeMillis() + "theme_share";
        WXEntryActivity.addCallback(baseResp -> onShareResponse(transaction, baseResp));
        WechatShareHelper.shareWebpage(this, "https://app.example/mcalendar/share/app.html", getString(R.string.main_share_app_title)
                , "", R.mipmap.ic_share_thumb, transaction, false);
    }


    /**
     * Static so the callback holds no reference to this activity; a share counts only when the
     * type is 2, the transaction matches and errCode is 0.
     */
    private static void onShareResponse(String transaction, BaseResp baseResp) {
        if (baseResp.getType() == 2
                && transaction.equals(baseResp.transaction)
                && baseResp.errCode == 0) {
            ServiceLocator.get(PromotionStore.class).markShared();
        }
    }

    private void initBannerAd() {
        // The ad-free state is read once when the loader is created; recordAdShown runs when the
        // loader reports a shown ad.
        bannerLoader = new CSJBannerAdLoader("CSJ_BANNER_AD_ID", this
                , bannerCard, TimeUtils.isAdFree(), this::recordAdShown);
    }

    private void recordAdShown() {
        // The time is stored on adManager for its later interstitial decisions.
        adManager.setLastShownTime(System.currentTimeMillis());
    }

    private void showHuangLiAd() {
        // Ad-free users and a disabled setting skip the ad; otherwise adManager::onAdSuccess is
        // the listener.
        if (TimeUtils.isAdFree()) return;
        if (!adManager.isHuangLiAdEnabled()) return;
        showInterstitialAd(adManager::onAdSuccess);
    }

    private void showSplashAd() {
        // Acts only when an interstitial is due, the opposite of the checks in loadSplashAd and
        // checkShowSharePromotionView; adManager::onAdFailed is the listener.
        if (TimeUtils.isAdFree()) return;
        if (!adManager.shouldShowInterstitial(this)) return;
        showInterstitialAd(adManager::onAdFailed);
    }

    private void initOaid() {
        // The id arrives asynchronously and is handed to reportActiveStatistics.
        UMConfigure.getOaid(this, this::reportActiveStatistics);
    }

    private void showBackupRedDot() {
        // Nothing happens when the MORE tab is absent from the bar.
        TabView.Tab tab = tabView.findTabById(HomeTabId.MORE.getId());
        if (tab == null) return;
        tabController.showRedDot(tab);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearBackupRedDotEvent(BackupRedDotClearEvent event) {
        clearBackupRedDot();
    }

    private void updateTabFragment(TabView.Tab selectedTab) {
        // The plan drawer is usable only when the selected page implements DrawerProvider; that
        // page also gets onPageSelected. Other pages and a missing page lock the drawer closed.
        Object item = tabPageContainer.getPageForTab(selectedTab);
        if (item == null) {
            lockPlanDrawerClosed();
            return;
        }
        if (item instanceof DrawerProvider) {
            DrawerProvider provider = (DrawerProvider) item;
            provider.onPageSelected();
            unlockPlanDrawer();
            return;
        }
        lockPlanDrawerClosed();
    }

    private void updateSystemUi(@Nullable HomeTabId homeTab) {
        // Null leaves the status bar as is. MORE with theme 2 always gets false, themes 9 and 13
        // force true on CALENDAR, REMINDER and PLAN, and other cases use the current theme's own
        // setting.
        if (homeTab == null) return;
        int theme = getCurrentTheme();
        if (homeTab == HomeTabId.MORE && theme == 2) {
            ActivityUtils.setLightStatusBar(this, false);
            return;
        }
        if ((theme == 9 || theme == 13)
                && (homeTab == HomeTabId.CALENDAR || homeTab == HomeTabId.REMINDER || homeTab == HomeTabId.PLAN)) {
            ActivityUtils.setLightStatusBar(this, true);
        } else {
            ActivityUtils.setLightStatusBar(this, ThemeStyles.of(this, getCurrentTheme()).isLightStatusBar());
        }
    }

    private void setTabIcon(int iconIndex) {
        tabIcon.setImageResource(getTabIcon(iconIndex));
    }

    private void openTabActivity(HomeTabId homeTab) {
        // Only SCHEDULE, REMINDER, SUBSCRIBE and PLAN have standalone screens; other tabs do
        // nothing here.
        switch (homeTab) {
            case SCHEDULE -> ActivityUtils.startActivity(this, ScheduleActivity.class);
            case REMINDER -> ActivityUtils.startActivity(this, ReminderActivity.class);
            case SUBSCRIBE -> ActivityUtils.startActivity(this, SubscriptionPagerActivity.class);
            case PLAN -> ActivityUtils.startActivity(this, TodoMainActivity.class);
            default -> {
            }
        }
    }

    private void showSidebarGuide() {
        // The guide needs the pending flag, the user setting and an empty container; replace adds
        // it only once.
        if (!pendingSidebarGuide) return;
        if (!userSettings.shouldShowSidebarGuide()) return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment existingFragment = fragmentManager.findFragmentById(R.id.sidebarGuideContainer);
        if (existingFragment != null) return;
        fragmentManager.beginTransaction().replace(R.id.sidebarGuideContainer, new SidebarGuideFragment()).commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseSidebarGuideEvent(SidebarGuideCloseEvent event) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment existingFragment = fragmentManager.findFragmentById(R.id.sidebarGuideContainer);
        // Only a SidebarGuideFragment is removed, so other content in the container is left alone.
        if (existingFragment instanceof SidebarGuideFragment) {
            fragmentManager.beginTransaction().remove(existingFragment).commit();
        }
    }

    private void updateSidebarVisibility() {
        // The guide container's visibility is decided from the user settings once, during
        // onCreate.
        if (userSettings.shouldShowSidebarGuide()) {
            sidebarGuideContainer.setVisibility(View.VISIBLE);
        } else {
            sidebarGuideContainer.setVisibility(View.GONE);
        }
    }
}
