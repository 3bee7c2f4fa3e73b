/*
 * Presenter for the account screens: password login, logout, forced logout, renaming,
 * first-install setup, local statistics, signed-in device management, and the app version,
 * activity list and VIP requests. The constructor takes one view and stores it in each optional
 * view field whose interface it implements, so a screen receives only the callbacks it declares.
 * Most requests run on the io scheduler, deliver on the main thread, register with addDisposable,
 * and report to their view field only when it is non-null. Login results go through
 * handleLoginInfo or saveLoginInfo, which set the auth token, persist through LoginInfoStore,
 * update the app config and sid store, and post events. logoutLocal reverses that state.
 */
package cn.cynevik.calendar.android.account.contract;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;

import cn.cynevik.calendar.android.ActivityStack;
import cn.cynevik.assistant.android.main.MainActivity;
import cn.cynevik.calendar.android.R;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.account.LoginInfoStore;
import cn.cynevik.calendar.android.account.activity.LoginDeviceManagerActivity;
import cn.cynevik.calendar.android.account.event.LoginInfoEvent;
import cn.cynevik.calendar.android.account.event.MessageEvent;
import cn.cynevik.calendar.android.account.event.RegisterEvent;
import cn.cynevik.calendar.android.account.stats.PagingState;
import cn.cynevik.calendar.android.api.AppApi;
import cn.cynevik.calendar.android.api.UserRxApi;
import cn.cynevik.calendar.android.api.gson.ActivityGetVipResult;
import cn.cynevik.calendar.android.api.gson.ActivityListResult;
import cn.cynevik.calendar.android.api.gson.AppVersionInfo;
import cn.cynevik.calendar.android.api.gson.LoginDeviceResult;
import cn.cynevik.calendar.android.api.gson.LoginInfo;
import cn.cynevik.calendar.android.base.response.ApiResponse;
import cn.cynevik.calendar.android.base.response.BasePresenter;
import cn.cynevik.calendar.android.base.response.View2;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.dao.DaoSession;
import cn.cynevik.calendar.android.dao.PlanEntityDao;
import cn.cynevik.calendar.android.dao.RemindEntityDao;
import cn.cynevik.calendar.android.dao.ScheduleEntityDao;
import cn.cynevik.calendar.android.dao.SubscriptItemEventEntityDao;
import cn.cynevik.calendar.android.more.settings.AppSettings;
import cn.cynevik.calendar.android.more.settings.model.IntState;
import cn.cynevik.calendar.android.network.ApiClient;
import cn.cynevik.calendar.android.plan.store.DbPlanStore;
import cn.cynevik.calendar.android.plan.entity.Plan;
import cn.cynevik.calendar.android.plan.entity.SpecialCategoryIds;
import cn.cynevik.calendar.android.reminder.repository.RemindDataSourceProxy;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.DeviceInfo;
import cn.cynevik.calendar.android.util.EventBusUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Callable;

public class AccountPresenter extends BasePresenter implements LoginContract.ContractView {

    /**
     * Each view field below stays null unless the constructor's view implements that interface,
     * which is why every callback checks its field before use.
     */
    private UserRxApi api;
    private Context appContext;
    private LoginContract.DeviceView userNameView;
    private LoginInfoStore loginInfoStore;
    private LoginContract.LoginDeviceView loginDeviceView;
    private LoginContract.LoginView loginView;
    private LoginContract.AccountInfoView statisticsView;
    private LoginContract.AppVersionView versionView;
    private LoginContract.ActivityListView activityView;
    private LoginContract.VipView vipView;
    private LoginContract.SessionView logoutView;

    /**
     * With LoginContract.EmptyView, callbacks reach only the interfaces that EmptyView itself
     * implements, and the rest are dropped by the null checks.
     */
    public AccountPresenter() {
        this(new LoginContract.EmptyView());
    }

    public AccountPresenter(View2 view) {
        super(view);
        // Holds the application context rather than a screen's, so the database and settings work
        // done here is not tied to any activity.
        appContext = WMApplication.getInstance().getApplicationContext();
        api = ApiClient.getInstance().createGsonService(UserRxApi.class);
        loginInfoStore = new LoginInfoStore(WMApplication.getInstance());


        // The checks are independent ifs rather than else-if, because one screen may implement
        // several interfaces; each match stores the same object.
        if (view instanceof LoginContract.DeviceView) {
            this.userNameView = (LoginContract.DeviceView) getView();
        }

        if (view instanceof LoginContract.SessionView) {
            this.logoutView = (LoginContract.SessionView) getView();
        }

        if (view instanceof LoginContract.LoginDeviceView) {
            loginDeviceView = (LoginContract.LoginDeviceView) getView();
        }

        if (view instanceof LoginContract.LoginView) {
            loginView = (LoginContract.LoginView) getView();
        }

        if (view instanceof LoginContract.AccountInfoView) {
            statisticsView = (LoginContract.AccountInfoView) getView();
        }

        if (view instanceof LoginContract.AppVersionView) {
            versionView = (LoginContract.AppVersionView) getView();
        }

        if (view instanceof LoginContract.ActivityListView) {
            activityView = (LoginContract.ActivityListView) getView();
        }

        if (view instanceof LoginContract.VipView) {
            vipView = (LoginContract.VipView) getView();
        }

    }

    @Override
    public void uploadBindId(String bindId) {
        // The result is ignored and an error is only printed. This subscription is not passed to
        // addDisposable, so it is not tracked with the presenter's other requests.
        api.bindDevice(DeviceInfo.getDeviceId(), bindId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * Dereferences res at once, so callers must pass a non-null response. A response that is not
     * ok, or has no data, changes nothing.
     */
    public void handleLoginInfo(LoginInfo res) {
        if (!res.isOk() || !res.hasData()) {
            return;
        }
        // The token is set before every other step, including the device-limit return, so the bind
        // upload below and any request made afterwards carry it.
        ApiClient.getInstance().setAuthToken(res.getData().getToken());
        // Too many devices are signed in: let the user manage them first
        if (res.getData().isDeviceLimit()) {
            // In the device-limit branch only the app config is updated and the device manager is
            // opened. The login is not saved, no events are posted and the main screen is not
            // started; kickDevices with completeLogin can finish it later.
            WMApplication.getInstance().getAppConfig().update(res);
            ActivityUtils.startActivity(WMApplication.getInstance(), LoginDeviceManagerActivity.class);
            return;
        }
        String userId = res.getData().getUser_id();
        boolean userExist = WMApplication.getInstance().getSidStore().hasSid(userId);
        // Sid handling depends on the server's bind flag and whether the sid store already has a
        // sid for this user. Example: unbound user and no local sid, so the local sid is bound to
        // the user, the response is marked bound and that sid is uploaded. Unbound but a sid
        // exists, so only the upload happens. Bound with no local sid, so a new sid is put.
        if (!res.getData().isBind()) {
            if (!userExist) {
                WMApplication.getInstance().getSidStore().bindSid(userId);
                // Marking the response bound here means the copy saved a few lines below already
                // records the binding.
                res.getData().setWmc_is_bind(1);
            }
            uploadBindId(WMApplication.getInstance().getSidStore().getValue(userId));
        } else {
            if (!userExist) {
                WMApplication.getInstance().getSidStore().putNewSid(userId);
            }
        }
        // These steps run after the sid branch, so loadSid finds a sid for this user in every
        // branch that reaches here.
        loginInfoStore.save(res);
        WMApplication.getInstance().getAppConfig().update(res);
        WMApplication.getInstance().getSidStore().loadSid(userId);
        LoginInfoEvent.post(res);
        AppSettings settings = new AppSettings(WMApplication.getInstance());
        settings.setLoggedIn(true);
        // The main screen offers the share promotion once per login (MainActivity clears it).
        WMApplication.getInstance().setLoggedIn(true);
        // Re-posts the stored theme as an IntState, so theme listeners refresh after login.
        EventBusUtils.post(new IntState(settings.getAppTheme()));
        // A login reached from the start (no main screen behind it) goes on to the main screen,
        // as LaunchActivity routes a logged-in user.
        if (!ActivityStack.isActivityOpen(MainActivity.class)) {
            // When a MainActivity is already open, nothing new is started.
            ActivityUtils.startMain(WMApplication.getInstance(), null);
        }
    }

    /**
     * Accepts null and failed responses and ignores them. The token held in the app config
     * replaces the one in the response before saving, so the stored login keeps the current token.
     * It does not touch the ApiClient token or the sid store.
     */
    public void saveLoginInfo(LoginInfo res) {
        if (res == null || !res.isOk() || !res.hasData()) {
            return;
        }
        res.getData().setToken(WMApplication.getInstance().getAppConfig().getToken());
        loginInfoStore.save(res);
        WMApplication.getInstance().getAppConfig().update(res);
        LoginInfoEvent.post(res);
    }

    /**
     * Restores saved state without contacting the server. It returns early when nothing is stored,
     * and unlike handleLoginInfo it posts no events and opens no screen.
     */
    public void restoreLogin() {
        LoginInfo loginInfo = loginInfoStore.load();
        if (loginInfo == null || !loginInfo.hasData()) {
            return;
        }
        ApiClient.getInstance().setAuthToken(loginInfo.getData().getToken());
        WMApplication.getInstance().getAppConfig().update(loginInfo);
        WMApplication.getInstance().getSidStore().loadSid(loginInfo.getData().getUser_id());
    }

    /**
     * Local state is cleared only when the server answers ok. The view receives the response
     * either way, and a network error is wrapped as an ApiResponse with code -1 and the error
     * message.
     */
    @Override
    public void logout() {
        addDisposable(api.logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) {
                        if (apiResponse.isOk()) {
                            logoutLocal();
                        }
                        if (logoutView != null) {
                            logoutView.onLogoutResult(apiResponse);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        if (logoutView != null) {
                            logoutView.onLogoutResult(new ApiResponse(-1, throwable.getMessage()));
                        }
                    }
                }));
    }


    /**
     * Shared by logout and forceLogout. It drops the auth token, clears the config and the stored
     * login, reloads the sid store and posts a RegisterEvent.
     */
    private void logoutLocal() {
        ApiClient.getInstance().setAuthToken(null);
        WMApplication.getInstance().getAppConfig().clear();
        loginInfoStore.clear();
        WMApplication.getInstance().getSidStore().reloadSid();
        EventBusUtils.post(new RegisterEvent());
    }

    @Override
    public void updateUserName(final String name) {
        // name is final so the callback can apply the exact value sent once the server accepts it.
        addDisposable(api.renameUser(name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) {
                        if (apiResponse.isOk()) {
                            // A rejected name leaves local state as it was. The view still gets
                            // the response, or a -1 ApiResponse on error.
                            applyUserName(name);
                        }
                        if (userNameView != null) {
                            userNameView.onUserNameUpdated(apiResponse);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        if (userNameView != null) {
                            userNameView.onUserNameUpdated(new ApiResponse(-1, throwable.getMessage()));
                        }
                    }
                }));
    }

    /** A name the server took: into the app config, the stored login and a MessageEvent. */
    void applyUserName(String name) {
        WMApplication.getInstance().getAppConfig().setUserName(name);
        // When no login is stored, only the config and the MessageEvent see the new name.
        LoginInfo loginInfo = loginInfoStore.load();
        if (loginInfo != null && loginInfo.hasData()) {
            loginInfo.getData().setUser_name(name);
            loginInfoStore.save(loginInfo);
        }
        EventBusUtils.post(new MessageEvent(name));
    }

    /**
     * Nothing is cleared and no dialog is shown when no token is held. Otherwise local logout
     * always happens. The dialog only appears when showDialog is true and an activity is on top.
     */
    public void forceLogout(boolean showDialog, String msg) {
        String token = Account.getCurrentToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // Local logout runs before any dialog check, so a caller passing showDialog false still
        // logs the user out.
        this.logoutLocal();
        // The top activity is read after logoutLocal, so the dialog attaches to the screen the
        // user is on now.
        final Activity activity = ActivityStack.getTopActivity();
        if (!showDialog) {
            return;
        }
        if (activity == null) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, null)
                .create();
        // Tapping outside cannot dismiss the dialog, but back and the OK button can, and each of
        // these reaches the dismiss listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The main screen stays open. Any other top screen is finished once the dialog
                // closes.
                if (activity instanceof MainActivity) return;
                activity.finish();
            }
        });
        dialog.show();
    }

    /**
     * createSid runs on every call, not only on first install. The first-install branch then
     * records the install time, picks a login way, sets the welcome flag, and seeds reminders and
     * plans under the current sid.
     */
    public void initAppData() {
        AppSettings settings = new AppSettings(appContext);
        // The install's own id keys the local data of a logged-out user; a valid one is kept.
        WMApplication.getInstance().getSidStore().createSid();
        if (settings.isFirstInstall()) {
            long installTime = System.currentTimeMillis();
            settings.setInstallTime(installTime);
            WMApplication.getInstance().getSidStore().setInstallTime(installTime);
            settings.randomizeLoginWayType();
            settings.setShowWelcome(true);
            new RemindDataSourceProxy().initDefaultReminds(Account.getCurrentSid());
            initDefaultPlans();
        } else {
            // On later runs the sid store is backfilled with the install time from settings when
            // it is not yet marked installed.
            if (!WMApplication.getInstance().getSidStore().isInstalled()) {
                WMApplication.getInstance().getSidStore().setInstallTime(settings.getInstallTime());
            }
        }
    }

    /**
     * Creates one draft plan for each string in R.array.plan_init_array. An empty array creates
     * none.
     */
    private void initDefaultPlans() {
        DbPlanStore store = new DbPlanStore();
        String[] array = appContext.getResources().getStringArray(R.array.plan_init_array);
        for (int i = 0; i != array.length; i++) {
            Plan plan = new Plan();
            // Only the first two plans get an explicit color, 3 and then 2. The others keep Plan's
            // default.
            if (i == 0) {
                plan.setColor(3);
            } else if (i == 1) {
                plan.setColor(2);
            }
            plan.setCreateTime(new Date());
            plan.setName(array[i]);
            // The current sid is stored through setLocation.
            plan.setLocation(Account.getCurrentSid());
            plan.setCategoryId(SpecialCategoryIds.ID_DRAFT);
            // Each insert is subscribed with no error consumer, and the result is not kept.
            store.insertPlan(plan).subscribe();
        }
    }

    /**
     * Builds a new AppSettings on each call, so it reads the current stored value.
     */
    public int getInstallDays() {
        AppSettings settings = new AppSettings(appContext);
        return settings.getInstallDays();
    }

    /**
     * Install days and the counts of the user's schedules, reminders, subscribed events and plans.
     */
    public void loadStatistics() {
        // The queries run inside fromCallable, so they execute on the io scheduler rather than on
        // the caller's thread.
        addDisposable(Observable.fromCallable(new Callable<PagingState>() {
            @Override
            public PagingState call() {
                PagingState states = new PagingState();
                // Example: a user with 12 schedules and 3 plans under the current sid gets those
                // counts, alongside the install days from settings.
                states.setInstallDays(getInstallDays());
                String sid = Account.getCurrentSid();
                DaoSession session = WMApplication.getInstance().getDaoSession();
                // Counts are limited to rows whose Sid equals the current sid, and they are
                // narrowed from long to int.
                long scheduleCount = session.getScheduleEntityDao().queryBuilder()
                        .where(ScheduleEntityDao.Properties.Sid.eq(sid))
                        .buildCount()
                        .count();
                long remindCount = session.getRemindEntityDao().queryBuilder()
                        .where(RemindEntityDao.Properties.Sid.eq(sid))
                        .buildCount()
                        .count();
                long subscriptCount = session.getSubscriptItemEventEntityDao().queryBuilder()
                        .where(SubscriptItemEventEntityDao.Properties.Sid.eq(sid))
                        .buildCount()
                        .count();
                long planCount = session.getPlanEntityDao().queryBuilder()
                        .where(PlanEntityDao.Properties.Sid.eq(sid))
                        .buildCount()
                        .count();
                states.setScheduleCount((int) scheduleCount);
                states.setRemindCount((int) remindCount);
                states.setSubscriptionCount((int) subscriptCount);
                states.setPlanCount((int) planCount);
                return states;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PagingState>() {
                    @Override
                    public void accept(PagingState o) {
                        if (statisticsView != null) statisticsView.onAccountInfoLoaded(o);
                    }
                }, new Consumer<Throwable>() {
                    // Errors are swallowed. The view gets no callback when a count fails.
                    @Override
                    public void accept(Throwable throwable) {
                    }
                }));
    }

    /**
     * Success and failure reach the same onDevicesLoaded callback. An error becomes a
     * LoginDeviceResult with code -1 and the error message.
     */
    public void loadLoginDevices(String userId) {
        addDisposable(api.getLoginDevices(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LoginDeviceResult>() {
                    @Override
                    public void accept(LoginDeviceResult object) {
                        if (loginDeviceView != null) loginDeviceView.onDevicesLoaded(object);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        error.printStackTrace();
                        if (loginDeviceView != null) loginDeviceView.onDevicesLoaded(new LoginDeviceResult(-1, error.getMessage()));
                    }
                }));
    }

    /**
     * deviceIds is passed to kickDevice as a single string.
     */
    public void kickDevices(final String uid, final String deviceIds, final boolean completeLogin) {
        addDisposable(api.kickDevice(uid, deviceIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LoginInfo>() {
                    @Override
                    public void accept(LoginInfo object) {
                        // The login is completed only when the caller passes completeLogin and the
                        // response is ok with data. The view receives the response in every case.
                        if (completeLogin && object.isOk() && object.hasData()) handleLoginInfo(object);
                        if (loginDeviceView != null) loginDeviceView.onDevicesKicked(object);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        error.printStackTrace();
                        // On a network error, handleLoginInfo never runs, whatever completeLogin
                        // is.
                        if (loginDeviceView != null) loginDeviceView.onDevicesKicked(new ApiResponse(-1, error.getMessage()));
                    }
                }));

    }

    /**
     * The device id and name are sent with the credentials.
     */
    public void loginWithAccount(String account, String password) {
        addDisposable(api.login(DeviceInfo.getDeviceId(), DeviceInfo.getDeviceName(), account, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LoginInfo>() {
                    @Override
                    public void accept(LoginInfo loginInfo) {
                        // handleLoginInfo runs before the view callback, so the token and stored
                        // login are in place when onLoginSuccess fires. onLoginSuccess is also
                        // called for responses that are not ok, and for device-limit responses, so
                        // the view must check the result itself.
                        handleLoginInfo(loginInfo);
                        if (loginView != null) loginView.onLoginSuccess(loginInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        error.printStackTrace();
                        if (loginView != null) loginView.onLoginError(error);
                    }
                }));
    }

    /**
     * Result and error are passed through to the view unchanged, with nothing cached here.
     */
    public void fetchAppVersion(String versionName, int versionCode) {
        addDisposable(api.getAppVersion(versionName, versionCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AppVersionInfo>() {
                    @Override
                    public void accept(AppVersionInfo result) {
                        if (versionView != null) versionView.onVersionLoaded(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        if (versionView != null) versionView.onVersionError(error);
                    }
                }));
    }

    /**
     * Behaves like fetchAppVersion: the list or the error goes to the activity view only.
     */
    public void fetchActivities() {
        addDisposable(api.getActivityItems()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ActivityListResult>() {
                    @Override
                    public void accept(ActivityListResult result) {
                        if (activityView != null) activityView.onActivityListLoaded(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (activityView != null) activityView.onActivityListError(throwable);
                    }
                }));
    }

    public void fetchVip() {
        addDisposable(api.getVipActivity()
                .subscribeOn(Schedulers.io())
                .map(new Function<ActivityGetVipResult, ActivityGetVipResult>() {
                    @Override
                    public ActivityGetVipResult apply(ActivityGetVipResult result) throws IOException {
                        // A failed VIP response skips the refresh and is passed on as is.
                        if (!result.isOk()) return result;
                        // Reload the login info synchronously so the cached account reflects the new VIP state
                        LoginInfo info = ApiClient.getInstance().getRetrofitBuilder(false, true).build()
                                .create(AppApi.class).getUserInfo()
                                .execute()
                                .body();
                        // The body can be null on an unsuccessful HTTP reply; saveLoginInfo then
                        // returns without saving. An IOException from execute ends the chain in
                        // onVipError, even though the VIP request itself succeeded. saveLoginInfo
                        // posts its LoginInfoEvent from this io thread.
                        saveLoginInfo(info);
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ActivityGetVipResult>() {
                    @Override
                    public void accept(ActivityGetVipResult res) {
                        // The view is told only after the refreshed login, when there is one, has
                        // been saved.
                        if (vipView != null) vipView.onVipLoaded(res);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) {
                        if (vipView != null) vipView.onVipError(t);
                    }
                }));
    }
}
