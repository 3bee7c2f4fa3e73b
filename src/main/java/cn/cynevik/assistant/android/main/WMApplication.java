/*
 * Boots the calendar app as its Android Application. onCreate builds settings, the greenDAO
 * session, the HTTP clients, the ICS subscription helper and the login state, then calls startApp
 * when settings allow. startApp does its work at most once, and only in the main process it sets
 * up the ad, tracking and push SDKs, the task manager, calendar sync, reminders and widgets. Other
 * code reaches the shared database session, HTTP and CalDAV clients and SidStore through
 * getInstance or getApp. reloadAccount rebuilds the database-backed parts, and the lifecycle
 * callbacks count started activities and forward resume and pause to MobclickAgent.
 */
package cn.cynevik.assistant.android.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;
import androidx.work.Configuration;

import cn.cynevik.assistant.android.main.sdk.AdSdkManager;
import cn.cynevik.assistant.android.main.sdk.PushSdk;
import cn.cynevik.assistant.android.main.sdk.ThirdPartySdk;
import cn.cynevik.assistant.android.main.sdk.TrackingSdk;
import cn.cynevik.calendar.android.ActivityStack;
import cn.cynevik.calendar.android.account.SidStore;
import cn.cynevik.calendar.android.account.LoginInfoStore;
import cn.cynevik.calendar.android.account.contract.AccountPresenter;
import cn.cynevik.calendar.android.bind.ics.IcsSubscribeHelper;
import cn.cynevik.calendar.android.bind.sync.CalendarDataSynchronizer;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.core.ServiceLocator;
import cn.cynevik.calendar.android.dao.DaoMaster;
import cn.cynevik.calendar.android.dao.DaoSession;
import cn.cynevik.calendar.android.dao.DatabaseHelper;
import cn.cynevik.calendar.android.event.AndroidScheduleChangeEvent;
import cn.cynevik.calendar.android.more.settings.AppSettings;
import cn.cynevik.calendar.android.network.HeaderInterceptor;
import cn.cynevik.calendar.android.reminder.ReminderManager;
import cn.cynevik.calendar.android.reminder.repository.AppRepository;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.TimeUtils;
import cn.cynevik.calendar.android.widget.WMCalendarAppWidgetProvider;
import cn.cynevik.calendar.android.widget.WMCalendarSchAppWidgetProvider;
import cn.cynevik.calendar.android.widget.WMTodoAppWidgetProvider;
import cn.cynevik.calendar.android.widget.WMTodoGrade4AppWidgetProvider;
import cn.cynevik.caldav.CalDavClient;
import cn.cynevik.caldav.CaldavConfig;

import com.umeng.analytics.MobclickAgent;
import com.google.gson.Gson;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.fortuna.ical4j.util.MapTimeZoneCache;

import okhttp3.OkHttpClient;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class WMApplication extends Application implements Application.ActivityLifecycleCallbacks, Configuration.Provider {
    /**
     * Assigned at the start of onCreate, so it is null until the platform has created the
     * application.
     */
    private static WMApplication instance;

    static {
        // The static block runs once, when the class loads and before any instance exists, so
        // ical4j's time zone cache property is set before ical4j first reads it.
        System.setProperty("net.fortuna.ical4j.timezone.cache.impl", MapTimeZoneCache.class.getName());
        ConfigLoader.getInstance().load();
    }

    /**
     * Created in the constructor, so getAppConfig, getUserToken and reloadAccount always find an
     * object.
     */
    private Account appConfig;
    private IcsSubscribeHelper icsSubscribeHelper;

    /**
     * Replaced by every initDaoSession call; code that kept the previous session keeps using it.
     */
    private DaoSession daoSession;
    private boolean loggedIn;
    private AppManager appManager;
    private AppSettings settings;

    /**
     * Goes up on each activity start and down on each stop, so it holds the number of started, not
     * yet stopped activities; 0 means none is visible.
     */
    private int activeCount = 0;

    /**
     * Bound to the main looper, so widget updates posted through it run on the UI thread whichever
     * thread posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WMApplication() {
        appConfig = new Account();
    }

    private CalDavClient caldavClient;

    /**
     * User id the current caldavClient was built for; getCaldavClient compares it with the live
     * id.
     */
    private int userId;

    /**
     * Client with HeaderInterceptor, kept apart from okHttpClient, which has the timeouts and is
     * the one given to ICS and CalDAV.
     */
    private OkHttpClient httpClient;

    private void initUmengAsync() {
        // Moves UMConfigure.init off the calling thread onto the IO scheduler; the emitted value
        // is not used.
        Single.create(this::initUmeng).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    /**
     * Returns true only when a running process has this pid and a name equal to the package name,
     * so a secondary process such as "package:remote" gets false; a null manager also gives false.
     */
    private boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
            String mainProcessName = context.getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A refusal sets agreementPending, which stays set until clearAgreementPending; an acceptance
     * changes nothing here.
     */
    private void onAgreementResult(boolean agreed) {
        if (!agreed) {
            if (!agreementPending) {
                agreementPending = true;
            }
            return;
        }
    }

    /**
     * Emits true whatever the init status; the status from UMConfigure.getInitStatus is only
     * logged.
     */
    private void initUmeng(SingleEmitter<Boolean> emitter) throws Exception {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "yingyb", UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(false);
        Logger.info("初始化友盟: " + (UMConfigure.getInitStatus() ? "成功" : "失败"));
        emitter.onSuccess(true);
    }

    @SuppressLint("CheckResult")
    private void updateWidgets() {
        // Asks each of the four widget providers in turn to redraw.
        WMCalendarAppWidgetProvider.update();
        WMCalendarSchAppWidgetProvider.update();
        WMTodoAppWidgetProvider.update();
        WMTodoGrade4AppWidgetProvider.update();
    }

    /**
     * Schedules a widget refresh only when the offset saved by onConfigurationChanged differs from
     * the device's current offset.
     */
    private void checkTimeZoneChange() {
        int saveValue = settings.getSavedTimeZoneOffset();
        int curValue = ActivityUtils.getTimeZoneOffset();
        if (saveValue != curValue) {
            scheduleWidgetUpdate();
        }
    }

    private void initTaskManager() {
        // Only startApp creates it, and only in the main process, so startTaskIfNeeded and
        // stopTasks depend on that call having run first.
        taskManager = new TaskManager(this, AndroidScheduleChangeEvent::create);
    }

    private void createOkHttpClient() {
        // 15 s to connect and 30 s for each read or write, instead of OkHttp's defaults.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS);
        // Written to a volatile field, so a thread that sees it non-null in getOkHttpClient sees
        // the fully built client.
        okHttpClient = builder.build();
    }

    private void createCaldavClient() {
        // The client is tied to the user id it was built for, e.g. user 42 gives
        // "caldav_cynevik_uid_42".
        userId = TimeUtils.getUserId();
        // Built on getOkHttpClient, so CalDAV requests get the same timeouts as the ICS helper.
        caldavClient = new CalDavClient.Builder(this, "caldav_cynevik_uid_" + userId)
                .setConfig(new CaldavConfig(getOkHttpClient()))
                .build();
    }

    private void showPrivacyDialog() {
        // The dialog reports the user's choice to onAgreementResult.
        new AgreementDialog(this::onAgreementResult).show(this);
    }

    private void initDaoSession(@NonNull Application application) {
        // Opens "wm_cal.db" for writing; with IdentityScopeType.None the session caches no
        // entities, so every query returns fresh objects.
        DatabaseHelper helper = new DatabaseHelper(application, "wm_cal.db");
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession(IdentityScopeType.None);
    }

    private void initHttpClient() {
        // Every request on this client passes through HeaderInterceptor; timeouts stay at OkHttp's
        // defaults.
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor())
                .build();
    }

    private void initLoginState() {
        // Reads the stored login once and caches the flag; setLoggedIn changes it later without
        // touching the store.
        LoginInfoStore loginStore = ServiceLocator.get(LoginInfoStore.class);
        loginStore.load();
        loggedIn = loginStore.isLoggedIn();
    }

    private volatile boolean started;
    private volatile OkHttpClient okHttpClient;

    private TaskManager taskManager;

    /**
     * The synchronized started flag turns repeated calls, from onCreate or later, into no-ops
     * after the first. restoreLogin runs before initAppData.
     */
    public synchronized void startApp() {
        if (started) {
            return;
        }
        started = true;
        AccountPresenter accountPresenter = new AccountPresenter();
        accountPresenter.restoreLogin();
        accountPresenter.initAppData();
        initUmengAsync();
        if (isMainProcess(getApplicationContext())) {
            // One consent flag, isAdAllowed, decides what the ad, tracking and third-party SDKs
            // may do.
            boolean isUserAgreed = settings.isAdAllowed();
            AdSdkManager.init(this, isUserAgreed);
            TrackingSdk.configure(this, isUserAgreed);
            ThirdPartySdk.configure(this, isUserAgreed);
            PushSdk.init(this);
            initTaskManager();
            // Must follow initTaskManager, which creates the taskManager it starts.
            startTaskIfNeeded();
            // Sync and reminders read the subscribed-ICS DAO from the session that onCreate opened
            // earlier.
            CalendarDataSynchronizer.INSTANCE.init(this, daoSession.getSubscribeIcsCalendarDao());
            ReminderManager.instance.schedule(daoSession.getSubscribeIcsCalendarDao());
            WidgetRefresher.instance.refresh();
            // The saved offset is checked first; registerConfigListener then makes each later
            // configuration change schedule a widget update.
            checkTimeZoneChange();
            registerConfigListener();
        }
    }

    public void startTaskIfNeeded() {
        if (settings.shouldStartTasks()) {
            taskManager.start();
        }
    }

    public void initCoreComponents() {
        // Replaces the app manager and the database session and re-initialises the repository on
        // the new session.
        appManager = new AppManager(this);
        initDaoSession(this);
        AppRepository.getInstance().init();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, which runs before onCreate, so classes in secondary dex
        // files can load during startup.
        MultiDex.install(this);
    }

    @Override
    @NonNull
    public Configuration getWorkManagerConfiguration() {
        // WorkManager's JobScheduler jobs get ids from 101 to Integer.MAX_VALUE, leaving 0 to 100
        // for the app's other jobs.
        return new Configuration.Builder().setJobSchedulerJobIdRange(101, Integer.MAX_VALUE).build();
    }

    public synchronized CalDavClient getCaldavClient() {
        // A changed user drops the old client: one built for user 42 is rebuilt as
        // "caldav_cynevik_uid_43" once the id reads 43. The method is synchronized, so two threads
        // never build two clients.
        if (userId != TimeUtils.getUserId()) {
            caldavClient = null;
        }
        if (caldavClient == null) {
            createCaldavClient();
        }
        return caldavClient;
    }

    public OkHttpClient getOkHttpClient() {
        // Double-checked locking: the unlocked read avoids the lock once the client exists, and
        // the second check inside stops two threads from both building one.
        if (okHttpClient == null) {
            synchronized (WMApplication.class) {
                if (okHttpClient == null) {
                    createOkHttpClient();
                }
            }
        }
        return okHttpClient;
    }

    @Override
    public void onConfigurationChanged(@androidx.annotation.NonNull android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stores the offset that checkTimeZoneChange compares against.
        settings.setTimeZoneOffset(ActivityUtils.getTimeZoneOffset());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code called later in onCreate can already use getInstance.
        instance = this;
        appManager = new AppManager(this);
        appManager.init();
        registerActivityLifecycleCallbacks(this);
        showPrivacyDialog();
        settings = new AppSettings(this);
        // Registration comes before initLoginState, which reads LoginInfoStore back from the
        // ServiceLocator.
        ServiceLocator.register(this);
        // Clears the first-launch flag on the first run, so later launches see false.
        if (settings.isFirstLaunch()) {
            settings.setFirstLaunch(false);
        }
        // Must precede the ICS subscribe helper and startApp, which both read daoSession.
        initDaoSession(this);
        // The reminder sources (AppRepository, ReminderManager) go over this session.
        AppRepository.getInstance().init();
        initHttpClient();
        // Gets the timeout client, not httpClient, and the session that initDaoSession has just
        // opened.
        icsSubscribeHelper = new IcsSubscribeHelper(getOkHttpClient(), daoSession);
        initLoginState();
        preInitUmeng();
        // When settings say no, startApp waits for a later call.
        if (settings.shouldStartApp()) {
            startApp();
        }
        initLogging();
    }

    private void registerConfigListener() {
        // Registered from startApp, which runs once, so only one listener is added. Each
        // configuration change schedules a widget update.
        registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(@NonNull android.content.res.Configuration newConfig) {
                scheduleWidgetUpdate();
            }

            @Override
            public void onLowMemory() {
            }
        });
    }

    private void scheduleWidgetUpdate() {
        // Delays the redraw by 200 ms. Every call posts its own update, so three quick changes
        // post three.
        mainHandler.postDelayed(this::updateWidgets, 200L);
    }

    public static WMApplication getInstance() {
        // Null before onCreate has run.
        return instance;
    }

    private void initLogging() {
        // Runs last in onCreate.
        Logger.setEnabled(false);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void preInitUmeng() {
        // Only the pre-init runs here; the full UMConfigure.init waits for startApp.
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "yingyb");
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void stopTasks() {
        taskManager.stop();
    }

    private boolean agreementPending = false;

    public void clearAgreementPending() {
        agreementPending = false;
    }

    public Account getAppConfig() {
        return appConfig;
    }

    @NonNull
    public DaoSession getDaoSession() {
        return daoSession;
    }

    @NonNull
    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public boolean isAgreementPending() {
        return agreementPending;
    }

    public String getUserName() {
        return appManager.getUserName();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityStack.onCreated(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityStack.onDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pairs with onActivityResumed so MobclickAgent can time each activity while it is in
        // front.
        MobclickAgent.onPause(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // no-op
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Balanced by onActivityStopped.
        activeCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activeCount--;
    }

    public AppManager getAppManager() {
        return appManager;
    }

    public IcsSubscribeHelper getIcsSubscribeHelper() {
        return icsSubscribeHelper;
    }

    public String getUserToken() {
        // Comes from the Account created in the constructor.
        return getAppConfig().getToken();
    }

    private SidStore sidStore;
    /**
     * One Gson shared by every caller of getGson.
     */
    private final Gson gson = new Gson();

    /**
     * Same object as getInstance().
     */
    public static WMApplication getApp() {
        return instance;
    }

    /**
     * The device's users and their session ids; made on first use.
     */
    public synchronized SidStore getSidStore() {
        // Created lazily on first use; synchronized so concurrent first calls share one store.
        if (sidStore == null) {
            sidStore = new SidStore(this);
        }
        return sidStore;
    }

    /**
     * The current user's session id (Account.getCurrentSid()), which keys that user's local data.
     */
    public String getSid() {
        return getSidStore().getSid();
    }

    /**
     * After a backup was restored over the database and the account settings: reopens the
     * database and reads the account data again.
     */
    public synchronized void reloadAccount() {
        // Order matters: the new SidStore and its sid come first, then the database session, the
        // repository and an ICS helper on that session.
        sidStore = new SidStore(this);
        // The signed-in user's id comes back as at start (AccountPresenter.restoreLogin), not the
        // fresh one stored for the next login.
        sidStore.loadSid(getAppConfig().getUserId());
        initDaoSession(this);
        AppRepository.getInstance().init();
        icsSubscribeHelper = new IcsSubscribeHelper(getOkHttpClient(), daoSession);
        // If startApp has not run yet, it will start the synchroniser itself, so this re-init
        // happens only after it has run and only in the main process.
        if (started && isMainProcess(getApplicationContext())) {
            CalendarDataSynchronizer.INSTANCE.init(this, daoSession.getSubscribeIcsCalendarDao());
        }
    }

    public Gson getGson() {
        return gson;
    }
}
