/*
 * Runs the settings screen. onActivityCreated builds the account presenter and the preference
 * store, shows the account rows only when a login token exists, loads the switches without firing
 * their handlers, and registers for bus events; onDestroyView unregisters and disposes the
 * presenter. Switch changes write straight to preferences, and most rows open other screens.
 * Logout and version checks go through the presenter, which reports back through onLogoutResult,
 * onVersionLoaded and onVersionError. Theme changes arrive as IntState events, and applyTheme
 * recolors the switches.
 */
package cn.cynevik.calendar.android.more.settings.fragment;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.account.activity.LoginDeviceManagerActivity;
import cn.cynevik.calendar.android.account.contract.AccountPresenter;
import cn.cynevik.calendar.android.account.contract.LoginContract;
import cn.cynevik.calendar.android.api.gson.AppVersionInfo;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.response.ApiResponse;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.more.backup.activity.BackupActivity;
import cn.cynevik.calendar.android.more.backup.activity.RestoreActivity;
import cn.cynevik.calendar.android.more.backup.fragment.BackupAutoInfoDialogFragment;
import cn.cynevik.calendar.android.more.settings.AppSettings;
import cn.cynevik.calendar.android.more.settings.activity.AboutActivity;
import cn.cynevik.calendar.android.more.settings.activity.TextSizeManagerActivity;
import cn.cynevik.calendar.android.more.settings.activity.ThemeSettingActivity;
import cn.cynevik.calendar.android.more.settings.model.IntState;
import cn.cynevik.calendar.android.more.settings.model.SwitchState;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.plan.util.SoundPlayer;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.ThemeColorHelper;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.ToastUtils;
import cn.cynevik.calendar.android.view.CommonDialogBuilder;

import com.kyleduo.switchbutton.SwitchButton;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsFragment extends BaseFragment implements LoginContract.AppVersionView, LoginContract.SessionView {

    @BindView(R.id.reminder_badger_switch)
    SwitchButton reminderBadgerSwitch;

    @BindView(R.id.setting_sound_switch)
    SwitchButton soundSwitch;

    @BindView(R.id.auto_backup_switch)
    SwitchButton autoBackupSwitch;

    @BindView(R.id.btn_logout)
    View logoutBtn;

    @BindView(R.id.tv_theme_desc)
    TextView tvThemeDesc;

    @BindView(R.id.tv_version_desc)
    TextView tvVersionDesc;

    @BindView(R.id.rl_reminder_badger)
    View rlReminderBadger;

    @BindView(R.id.rl_device)
    View rlDeviceManager;

    /**
     * Both are created in onActivityCreated, so the click and switch handlers that use them rely
     * on that having run.
     */
    private AccountPresenter presenter;
    private AppSettings settingsPreferences;

    @Override
    protected View getTitleBarView() {
        return titleBar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.settings);
        presenter = new AccountPresenter(this);
        settingsPreferences = new AppSettings(getActivity());
        // A null or empty token hides both the logout and the device rows; within this class these
        // rows change only here and after a successful logout.
        logoutBtn.setVisibility(TextUtils.isEmpty(Account.getCurrentToken()) ? View.GONE : View.VISIBLE);
        rlDeviceManager.setVisibility(TextUtils.isEmpty(Account.getCurrentToken()) ? View.GONE : View.VISIBLE);
        boolean isSupport = ShortcutBadger.isBadgeCounterSupported(getActivity());
        rlReminderBadger.setVisibility(isSupport ? View.VISIBLE : View.GONE);
        // The badge switch is set only when its row is visible, so on devices without badge
        // support it keeps its layout default.
        if (isSupport) {
            reminderBadgerSwitch.setCheckedImmediatelyNoEvent(settingsPreferences.isReminderBadger());
        }
        // setCheckedImmediatelyNoEvent changes the state without calling the OnCheckedChanged
        // handlers, so loading neither writes preferences back nor posts a SwitchState.
        soundSwitch.setCheckedImmediatelyNoEvent(settingsPreferences.isSoundOpen());
        autoBackupSwitch.setCheckedImmediatelyNoEvent(settingsPreferences.isBackupAutoOpen());
        showThemeDesc(settingsPreferences.getAppTheme());
        // Paired with the unregister in onDestroyView; onLogoutResult may unregister earlier.
        EventBusUtils.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtils.unregister(this);
        if (presenter != null) {
            // presenter is still null if the view is torn down before onActivityCreated ran.
            presenter.dispose();
        }
    }

    private void showThemeDesc(int theme) {
        // The version label is fixed text set here whatever the theme, and it matches the version
        // string sent in onCheckUpdateClick.
        tvThemeDesc.setText(getString(ThemeAttrs.getThemeDescRes(theme)));
        tvVersionDesc.setText("v1.1.7");
    }

    @OnClick(R.id.rl_text_size)
    public void onTextSizeClick() {
        ActivityUtils.startActivity(getActivity(), TextSizeManagerActivity.class);
    }

    @OnClick(R.id.rl_theme)
    public void onThemeClick() {
        ActivityUtils.startActivity(getActivity(), ThemeSettingActivity.class);
    }

    @OnClick(R.id.backup_auto_info)
    public void onBackupAutoInfoClick() {
        new BackupAutoInfoDialogFragment().show(getActivity().getSupportFragmentManager(), "backup_info_dialog");
    }

    @OnClick(R.id.rl_backup)
    public void onBackupClick() {
        ActivityUtils.startActivity(getActivity(), BackupActivity.class);
    }

    @OnClick(R.id.rl_restore)
    public void onRestoreClick() {
        ActivityUtils.startActivity(getActivity(), RestoreActivity.class);
    }

    @OnClick(R.id.btn_logout)
    public void onLogoutClick() {
        showLogoutDialog();
    }

    @OnClick(R.id.rl_device)
    public void onDeviceClick() {
        ActivityUtils.startActivity(getActivity(), LoginDeviceManagerActivity.class);
    }

    @OnClick(R.id.rl_check_update)
    public void onCheckUpdateClick() {
        // The literal 22 here is the same value onVersionLoaded passes to hasNewVersion.
        presenter.fetchAppVersion("1.1.7", 22);
    }

    @OnClick(R.id.rl_market_score)
    public void onMarketScoreClick() {
        ActivityUtils.openAppMarket(getActivity(), getString(R.string.app_market_score));
    }

    @OnClick(R.id.rl_about)
    public void onAboutClick() {
        ActivityUtils.startActivity(getActivity(), AboutActivity.class);
    }

    @OnCheckedChanged(R.id.reminder_badger_switch)
    public void onBadgerCheckedChange(CompoundButton compoundButton, boolean checked) {
        settingsPreferences.setReminderBadger(checked);
        // Besides saving the value, posts a SwitchState carrying it to the event bus.
        EventBusUtils.post(new SwitchState(checked));
    }

    @OnCheckedChanged(R.id.setting_sound_switch)
    public void onSoundCheckedChange(CompoundButton compoundButton, boolean checked) {
        settingsPreferences.setSoundOpen(checked);
        // Applies the value to the shared SoundPlayer as well as persisting it.
        SoundPlayer.getInstance().setSoundEnabled(checked);
    }

    @OnCheckedChanged(R.id.auto_backup_switch)
    public void onBackupAutoCheckedChange(CompoundButton compoundButton, boolean checked) {
        // Only stores the flag; nothing here starts or stops backups.
        settingsPreferences.setBackupAutoOpen(checked);
    }


    @Override
    public void onLogoutResult(ApiResponse response) {
        // On success, hides the account-only rows, shows a tip, posts the stored theme and closes
        // the activity; otherwise shows the server's error message.
        if (response.isOk()) {
            logoutBtn.setVisibility(View.GONE);
            rlDeviceManager.setVisibility(View.GONE);
            ToastUtils.showToastRes(getActivity(), R.string.logout_ok_tip);
            // Reads the theme through the application context into a local that hides the field of
            // the same name.
            AppSettings settingsPreferences = new AppSettings(WMApplication.getInstance());
            // Unregistering before the post keeps this fragment's own onThemeChangeEvent from
            // handling it. If posted from the main thread, that handler would run at once and,
            // below Android P, recreate the activity that the next lines finish.
            EventBusUtils.unregister(this);
            EventBusUtils.post(new IntState(settingsPreferences.getAppTheme()));
            getActivity().finish();
        } else {
            ToastUtils.showToastText(getActivity(), response.getErrmsg());
        }

    }

    private void showLogoutDialog() {
        CommonDialogBuilder.with(getActivity())
                .setMessage(R.string.logout_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The dialog closes right after logout starts; the outcome arrives later
                        // in onLogoutResult.
                        presenter.logout();
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeChangeEvent(IntState state) {
        // Only versions before Android P recreate the activity; on P and later this handler does
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            getActivity().recreate();
        }
    }


    @Override
    public boolean applyTheme(ThemeAttrs colors, String theme) {
        super.applyTheme(colors, theme);
        // All three switches take their thumb and back colors from the activity's current theme
        // color, not from the colors argument.
        int themeColor = ThemeColorHelper.getThemeColor(getActivity());
        reminderBadgerSwitch.setThumbColor(ThemeColorHelper.getThumbColor(themeColor));
        reminderBadgerSwitch.setBackColor(ThemeColorHelper.getBackColor(themeColor));
        soundSwitch.setThumbColor(ThemeColorHelper.getThumbColor(themeColor));
        soundSwitch.setBackColor(ThemeColorHelper.getBackColor(themeColor));
        autoBackupSwitch.setThumbColor(ThemeColorHelper.getThumbColor(themeColor));
        autoBackupSwitch.setBackColor(ThemeColorHelper.getBackColor(themeColor));
        return true;
    }

    @Override
    public void onVersionLoaded(AppVersionInfo appVersionInfo) {
        // There are three outcomes. A failed response shows its error message, and a successful
        // one with a newer version opens the update dialog with its data. Otherwise a tip says the
        // app is already current.
        if (appVersionInfo.isOk()) {
            if (appVersionInfo.hasNewVersion(22)) {
                AppUpdateDialogFragment.newInstance(appVersionInfo.getData())
                        .show(getActivity().getSupportFragmentManager(), "app_update_dialog");
            } else {
                ToastUtils.showToastText(getActivity(), getString(R.string.app_version_latest_tip));
            }
        } else {
            ToastUtils.showToastText(getActivity(), appVersionInfo.getErrmsg());
        }

    }

    @Override
    public void onVersionError(Throwable throwable) {
        // Shows the throwable's message directly as the toast text.
        ToastUtils.showToastText(getActivity(), throwable.getMessage());
    }
}
