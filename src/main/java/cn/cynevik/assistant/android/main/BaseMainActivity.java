/*
 * Shared main-screen activity that subclasses complete with their pages, tab selection, index
 * opening and back handling. onCreate reads the stored theme, starts background work and the data
 * synchronizer, routes the launch intent, refreshes all home widgets, asks for a version check and
 * only then registers on the event bus. Bus events then drive three paths: widget refreshes, a
 * background recount of due plans handed to selectTab, or a rebuild of the screen after language,
 * text size, backup restore or theme changes. The restarting flag, set by the rebuild paths, tells
 * onDestroy to leave the synchronizer running.
 */
package cn.cynevik.assistant.android.main;

import cn.cynevik.calendar.android.account.contract.AboutContract;
import cn.cynevik.calendar.android.account.contract.AboutPresenter;

import cn.cynevik.calendar.android.event.LoginExpiredEvent;
import cn.cynevik.calendar.android.account.event.LogoutEvent;
import cn.cynevik.calendar.android.event.RefreshDataEvent;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.cynevik.calendar.android.event.LanguageChangeEvent;
import cn.cynevik.calendar.android.event.ThemeChangeEvent;
import cn.cynevik.calendar.android.event.ThemeChangedEvent;

import cn.cynevik.calendar.android.event.RestoreBakEvent;

import butterknife.BindView;

import cn.cynevik.calendar.android.util.CalendarColorUtils;

import cn.cynevik.assistant.android.more.UpdateVersionDialogFragment;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.api.gson.AppVersionInfo;
import cn.cynevik.calendar.android.base.BaseActivity;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.calendar.service.CalendarWorkerHelper;
import cn.cynevik.calendar.android.dao.PlanEntityDao;
import cn.cynevik.calendar.android.dao.SubscriptItemEntityDao;
import cn.cynevik.calendar.android.notice.NotificationJobService;
import cn.cynevik.calendar.android.plan.activity.PlanDetailActivity2;
import cn.cynevik.calendar.android.reminder.activity.ReminderDetailActivity;
import cn.cynevik.calendar.android.schedule.activity.ScheduleDetailActivity;
import cn.cynevik.calendar.android.subscription.fragment.SubsEventDetailDialogFragment;
import cn.cynevik.calendar.android.widget.WMCalendarAppWidgetProvider;
import cn.cynevik.calendar.android.widget.WMCalendarSchAppWidgetProvider;
import cn.cynevik.calendar.android.widget.WMReminder2AppWidgetProvider;
import cn.cynevik.calendar.android.widget.WMReminderCardAppWidgetProvider;
import cn.cynevik.calendar.android.widget.WMReminderCardSmallAppWidgetProvider;
import cn.cynevik.calendar.android.widget.WMTodoAppWidgetProvider;
import cn.cynevik.calendar.android.widget.WMTodoGrade4AppWidgetProvider;

import com.airbnb.lottie.LottieAnimationView;

import cn.cynevik.calendar.android.util.AppConfig;

import cn.cynevik.calendar.android.event.DataChangeEvent;

import cn.cynevik.assistant.android.main.tab.HomeTabId;
import cn.cynevik.assistant.android.main.tab.HomeTabState;

import io.reactivex.disposables.Disposable;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import cn.cynevik.calendar.android.util.NotificationPermissionHelper;

import org.greenrobot.eventbus.ThreadMode;

import cn.cynevik.calendar.android.plan.entity.CategoryType;

import cn.cynevik.calendar.android.plan.event.PlanChangeEvent;

import org.greenrobot.eventbus.Subscribe;

import cn.cynevik.calendar.android.more.settings.AppSettings;
import cn.cynevik.calendar.android.more.settings.model.SettingsDefaults;

import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;

import cn.cynevik.calendar.android.bind.sync.CalendarDataSynchronizer;

import cn.cynevik.calendar.android.util.TimeUtils;

import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.EventBusUtils;

import cn.cynevik.calendar.android.widget.WidgetIntentHandler;

public abstract class BaseMainActivity extends BaseActivity implements AboutContract.MainView {

    /**
     * Assigned by BaseMainActivity_ViewBinding and set back to null by its unbind.
     */
    @BindView(R.id.cl_sync_pop_view)
    View clSyncPopView;
    @BindView(R.id.lav_sync_loading)
    LottieAnimationView syncLoadingView;
    @BindView(R.id.tv_sync_pop_progress)
    TextView syncPopProgressView;

    /**
     * Holds the dialog subscription from handleSubDetailIntent, so it can be disposed when the
     * activity stops while finishing or is destroyed.
     */
    @Nullable
    private Disposable eventSubscription;
    /**
     * True when the activity was started with show_sync set to true. Logout clears it, and while
     * it is true isSyncing reports a sync in progress.
     */
    private boolean showSync;
    protected AppSettings userSettings;
    /** The stored theme colour and dark mode this activity was built with. */
    protected int themeColor;
    protected boolean darkMode;
    /**
     * Read only in onCreate: when it is true there, the launch intent is not routed. Intents
     * arriving through onNewIntent are routed regardless.
     */
    private boolean skipIntentHandling = false;
    /**
     * Set just before finish by restartActivity and relaunchApp, so onDestroy keeps the
     * synchronizer running for the replacement screen.
     */
    protected boolean restarting = false;

    private AboutPresenter mainPresenter;
    /** This build's version code, sent with the version check and compared with its answer. */
    private static final int VERSION_CODE = 71;

    protected abstract void initPages();

    /**
     * Besides tab clicks, this also receives the due-plan count from onPlansLoaded, with fromClick
     * false.
     */
    protected abstract void selectTab(int tabIndex, boolean fromClick);

    protected abstract void openIndex(int index, boolean fromClick);

    /**
     * Does nothing here. Shortcut and widget intents call it to switch tabs, so a subclass must
     * override it for those to have an effect.
     */
    protected void showTab(HomeTabId tab, boolean fromUser, boolean animate) {

    }

    /**
     * Returns true when the subclass consumed Back, which ends onBackPressed there.
     */
    protected abstract boolean handleBackPressed();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings are created first because the theme fields, onResume and shouldAutoSync all
        // read them.
        userSettings = new AppSettings(this);
        themeColor = userSettings.getThemeColor();
        darkMode = userSettings.isDarkMode();
        ActivityUtils.initSystemBar(this);
        initPages();
        NotificationJobService.scheduleJob(this);
        CalendarDataSynchronizer.INSTANCE.start();
        CalendarColorUtils.applyColor(themeColor);
        // Posting notifications became a runtime permission in Android 13, so older versions skip
        // the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationPermissionHelper.requestPermission(this);
        }
        // Runs only on a fresh start, so a rotation or restore does not dispatch work types 3 and
        // 5 again.
        if (savedInstanceState == null) {
            CalendarWorkerHelper.dispatchWork(this, 3, TimeUtils.getUserId());
            CalendarWorkerHelper.dispatchWork(this, 5, TimeUtils.getUserId());
        }
        mainPresenter = new AboutPresenter(this);
        // Without the extra, showSync keeps its false default.
        if (getIntent().hasExtra("show_sync")) {
            showSync = getIntent().getBooleanExtra("show_sync", false);
        }
        // On restore the intent was already handled once; routing it again would repeat a shortcut
        // or reopen a detail screen.
        if (savedInstanceState == null && !skipIntentHandling) {
            handleIntent(getIntent());
        }
        updateAllWidgets();
        // The answer arrives in onVersionChecked or onError.
        mainPresenter.checkVersion("2.2.6", VERSION_CODE);
        // Registration comes last, so event handlers never see a half-initialised activity.
        // Unregistering happens in onPause while finishing, and otherwise in onDestroy.
        EventBusUtils.register(this);
    }

    /**
     * Refreshes all seven home-screen widget providers. It is used on create, on RefreshDataEvent
     * and on logout.
     */
    private void updateAllWidgets() {
        WMTodoAppWidgetProvider.update();
        WMCalendarAppWidgetProvider.update();
        WMCalendarSchAppWidgetProvider.update();
        WMReminder2AppWidgetProvider.update();
        WMReminderCardAppWidgetProvider.update();
        WMReminderCardSmallAppWidgetProvider.update();
        WMTodoGrade4AppWidgetProvider.update();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChangeEvent(DataChangeEvent event) {
        WMApplication application = WMApplication.getInstance();
        switch (event.getType()) {
            case 1:
                WMCalendarSchAppWidgetProvider.update();
                break;
            case 2:
                WMReminder2AppWidgetProvider.update();
                WMReminderCardAppWidgetProvider.update();
                WMReminderCardSmallAppWidgetProvider.update();
                break;
            case 4:
                reloadPlans();
                WMTodoAppWidgetProvider.refreshList(application);
                WMTodoGrade4AppWidgetProvider.sendUpdateForAllGrades(application);
                break;
        }
    }

    /**
     * The time is fixed once on the calling thread, and the count runs on the io scheduler. The
     * result is delivered on the main thread to onPlansLoaded; a failure is only printed.
     */
    protected void reloadPlans() {
        final long now = System.currentTimeMillis();
        Single.fromCallable(() -> countDuePlans(now))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPlansLoaded, Throwable::printStackTrace);
    }

    private boolean isSyncing() {
        return showSync || userSettings.isAutoSyncing();
    }

    /**
     * True for a logged-in user with no sync running and more than 60,000 ms since the last check.
     * With the last check 45,000 ms ago it is false; with 61,000 ms ago it is true.
     */
    private boolean shouldAutoSync(long now) {
        return TimeUtils.isLoggedIn()
                && !isSyncing()
                && now - userSettings.getLastCheckTime() > 60 * 1000;
    }

    private void onPlansLoaded(Long count) throws Exception {
        // The Long is turned into an int through its text, e.g. 3L becomes "3" and then 3. That
        // number is passed as the tabIndex argument.
        selectTab(Integer.parseInt(count + ""), false);
    }

    // Counts the user's unread, undone plans whose reminder time has already passed
    private static Long countDuePlans(long now) throws Exception {
        // greenDAO joins the where conditions with AND, and count() returns the number of matching
        // rows. reloadPlans runs this on the io scheduler.
        return WMApplication.getInstance().getDaoSession().getPlanEntityDao()
                .queryBuilder()
                // The plan table keeps the account in SID (as saved: Account.getCurrentSid()), no delete
                // flag (archived plans, FILED, are the ones out of the lists), the reminder choice in
                // LEVEL (0 = no reminder) and no read flag.
                .where(PlanEntityDao.Properties.Sid.eq(Account.getCurrentSid()))
                .where(PlanEntityDao.Properties.Filed.eq(false))
                .where(PlanEntityDao.Properties.Done.eq(false))
                .where(PlanEntityDao.Properties.Level.gt(0))
                .where(PlanEntityDao.Properties.NotifyTime.lt(now))
                .where(PlanEntityDao.Properties.CategoryId.eq(CategoryType.DEFAULT)).count();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlanUpdateEvent(PlanChangeEvent event) {
        reloadPlans();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageChangeEvent(LanguageChangeEvent event) {
        // Rebuilds the screen from the same intent through restartActivity.
        restartActivity();
    }

    /** A changed calendar text size (TextSizeManagerActivity, the calendar settings) rebuilds the screen. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalendarStyleEvent(SettingsDefaults event) {
        restartActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshDataEvent(RefreshDataEvent event) {
        updateAllWidgets();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginExpiredEvent(LoginExpiredEvent event) {
        // The expiry dialog is shown only when a user name is stored; with an empty or null name
        // the event is ignored.
        if (!TextUtils.isEmpty(TimeUtils.getUserName()))
            mainPresenter.showLoginDialog(true, getString(R.string.main_login_expired));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void handleIntent(Intent intent) {
        // Each handler checks its own wm_action value (shortcut, widget or show_sub_detail) and
        // returns otherwise, so at most one of them acts on an intent.
        handleShortcutIntent(intent);
        handleWidgetIntent(intent);
        handleSubDetailIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // Back goes first to the subclass, then to the fragment back stack. Only when neither
        // takes it is the task moved to the background, which leaves this activity alive.
        if (handleBackPressed()) {
            return;
        }
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            // 如果没有fg处理返回操作
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the stored theme differs from the one this instance was built with, the change is
        // posted as a ThemeChangeEvent, which this activity's own handler receives.
        if (userSettings.hasThemeConfig()) {
            int themeColor = userSettings.getThemeColor();
            boolean darkMode = userSettings.isDarkMode();
            if (themeColor != this.themeColor || darkMode != this.darkMode) {
                EventBusUtils.post(new ThemeChangeEvent(themeColor, darkMode));
            }
        }
        long now = System.currentTimeMillis();
        // Only the check time is recorded here. E.g. at now = 100,000 with a last check at 30,000,
        // the gap is 70,000 ms, so 100,000 becomes the new last check time.
        if (shouldAutoSync(now)) {
            userSettings.setLastCheckTime(now);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            EventBusUtils.unregister(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Work type 4 is dispatched on every stop, not only when finishing.
        CalendarWorkerHelper.dispatchWork(this, 4, TimeUtils.getUserId());
        if (isFinishing()) {
            // Disposing only while finishing lets the subscription survive a plain stop.
            if (eventSubscription != null) {
                eventSubscription.dispose();
                eventSubscription = null;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        // With showSync cleared, isSyncing depends only on the auto-sync setting.
        showSync = false;
        updateAllWidgets();
    }

    @Override
    protected void onDestroy() {
        // A replacement instance calls start in its own onCreate, so stopping here during a
        // restart could stop the new screen's synchronizer.
        if (!restarting) {
            CalendarDataSynchronizer.INSTANCE.stop();
        }
        EventBusUtils.unregister(this);
        if (mainPresenter != null) {
            mainPresenter.detachView();
        }
        super.onDestroy();
        if (eventSubscription != null) {
            eventSubscription.dispose();
            eventSubscription = null;
        }
    }

    @Override
    public void onVersionChecked(AppVersionInfo appVersionInfo) {
        // The dialog appears only when the answer is OK and hasNewVersion is true for
        // VERSION_CODE.
        if (appVersionInfo.isOk() && appVersionInfo.hasNewVersion(VERSION_CODE)) {
            UpdateVersionDialogFragment.showDialog(getSupportFragmentManager(), appVersionInfo.getData());
        }
    }

    @Override
    public void onError(Throwable throwable) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Every new intent is routed, whatever skipIntentHandling holds.
        handleIntent(intent);
    }

    public void setSkipIntentHandling(boolean skipIntentHandling) {
        this.skipIntentHandling = skipIntentHandling;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeChangeEvent(ThemeChangeEvent event) {
        // A dark-mode change relaunches the app, and a colour change alone rebuilds this screen.
        // An unchanged theme with applyNow set only reapplies the home tab state; e.g. the same
        // colour and mode with applyNow false returns at once. The fields are not updated here,
        // because each rebuild path creates a new instance that reads the settings again.
        if (isSameTheme(event)) return;
        if (darkMode != event.isDarkMode()) {
            relaunchApp();
        } else if (themeColor != event.getThemeColor()) {
            applyThemeRecreate();
        } else if (event.isApplyNow()) {
            applyTheme(AppConfig.INSTANCE.getHomeTabState());
        }
    }

    /**
     * Does nothing here; it is reached only for an unchanged theme with applyNow set.
     */
    protected void applyTheme(HomeTabState homeTabState) {

    }

    /** Leaving the theme screen after the home tabs were changed applies them now. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeChangedEvent(ThemeChangedEvent event) {
        // The new event repeats the current colour and mode with applyNow true. onThemeChangeEvent
        // therefore passes isSameTheme and both rebuild branches and ends in applyTheme.
        if (event.isHomeTabSettingChanged()) {
            onThemeChangeEvent(new ThemeChangeEvent(themeColor, darkMode, true));
        }
    }

    private boolean isSameTheme(ThemeChangeEvent event) {
        // The same colour and mode count as no change only when applyNow is false.
        return this.themeColor == event.getThemeColor()
                && this.darkMode == event.isDarkMode()
                && !event.isApplyNow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestoreBakEvent(RestoreBakEvent event) {
        restartActivity();
    }

    private void restartActivity() {
        // The new instance gets this same intent with savedInstanceState null, so its onCreate
        // routes the intent's wm_action again.
        Intent intent = getIntent();
        // Both overridePendingTransition calls and FLAG_ACTIVITY_NO_ANIMATION keep the swap from
        // animating. restarting is set before finish so that onDestroy reads it.
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        restarting = true;
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    protected void applyThemeRecreate() {
        // From Android 9 the screen is replaced through restartActivity. Earlier versions use
        // recreate, which leaves restarting false, so onDestroy stops the synchronizer and the new
        // onCreate starts it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            restartActivity();
        } else {
            recreate();
        }
    }

    private void relaunchApp() {
        // The main screen is started anew with no bundle, so no intent action is carried into it.
        ActivityUtils.startMain(this, null);
        restarting = true;
        finish();
    }

    private void handleShortcutIntent(Intent intent) {
        final String wmAction = intent.getStringExtra("wm_action");
        if ("cn.cynevik.action.WMSHORTCUT".equals(wmAction)) {
            // Index 28 opens the calendar tab. Any other value, including the default 0 when the
            // extra is absent, goes to openIndex.
            final int index = intent.getIntExtra("index", 0);
            if (index == 28) {
                showTab(HomeTabId.CALENDAR, true, false);
            } else {
                openIndex(index, true);
            }
        }
    }

    private void handleWidgetIntent(Intent intent) {
        final String wmAction = intent.getStringExtra("wm_action");
        if (!"cn.cynevik.action.WMAPPWIDGET".equals(wmAction)) {
            return;
        }
        // Without wm_from, the widget named one item: item_type 1 opens a plan, 2 a schedule
        // loaded by id, 3 a subscription event and 4 a reminder; any other type does nothing. With
        // wm_from, from_calendar and from_calendar_sch pick a tab first, and every value then goes
        // to WidgetIntentHandler.
        final String wmFrom = intent.getStringExtra("wm_from");
        if (TextUtils.isEmpty(wmFrom)) {
            final int itemType = intent.getIntExtra("item_type", 0);
            final long id = intent.getLongExtra("item_id", 0);
            if (itemType == 1) {
                PlanDetailActivity2.start(this, id);
            } else if (itemType == 2) {
                ScheduleDetailActivity.start(this, WMApplication.getInstance().getDaoSession().getScheduleEntityDao().load(id));
            } else if (itemType == 3) {
                final SubscriptionEvent subsEvent = WMApplication.getInstance().getDaoSession().getSubscriptItemEventEntityDao().load(id);
                if (subsEvent != null) {
                    // The event's subscription item is matched with the event's name as Sid and
                    // its type as ItemId. The dialog opens only when both records exist.
                    SubscriptionItem subsEventInfo = WMApplication.getInstance().getDaoSession().getSubscriptItemEntityDao()
                            .queryBuilder()
                            .where(SubscriptItemEntityDao.Properties.Sid.eq(subsEvent.getName()))
                            .where(SubscriptItemEntityDao.Properties.ItemId.eq(subsEvent.getType()))
                            .limit(1)
                            .unique();
                    if (subsEventInfo != null) {
                        SubsEventDetailDialogFragment.show(subsEvent, subsEventInfo, getSupportFragmentManager());
                    }
                }
            } else if (itemType == 4) {
                ReminderDetailActivity.start(this, id);
            }
        } else {
            switch (wmFrom) {
                case "from_calendar":
                    showTab(HomeTabId.CALENDAR, true, false);
                    break;
                case "from_calendar_sch":
                    showTab(HomeTabId.SCHEDULE, true, false);
                    break;
            }
            WidgetIntentHandler.handle(this, intent);
        }
    }

    private void handleSubDetailIntent(Intent intent) {
        if (!"show_sub_detail".equals(intent.getStringExtra("wm_action"))) {
            return;
        }
        final long serverId = intent.getLongExtra("server_id", 0L);
        final long id = intent.getLongExtra("id", 0L);
        final long date = intent.getLongExtra("date", 0L);
        // A date of zero or less, including a missing extra, stops here. Otherwise a positive
        // server id wins over a positive local id, and with neither nothing is shown.
        if (date <= 0) return;
        if (serverId > 0) {
            // The returned subscription is stored so that onStop while finishing, or onDestroy,
            // can dispose it.
            eventSubscription = SubsEventDetailDialogFragment.showByServerId(serverId, date, getSupportFragmentManager());
        } else if (id > 0) {
            eventSubscription = SubsEventDetailDialogFragment.showById(id, date, getSupportFragmentManager());
        }
    }
}
