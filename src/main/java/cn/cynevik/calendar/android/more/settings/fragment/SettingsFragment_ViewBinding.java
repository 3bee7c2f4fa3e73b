/*
 * Connects SettingsFragment to its inflated layout. The constructor finds each required view by
 * id, stores some of them in the fragment's fields, and attaches click or checked-change listeners
 * that forward to the fragment's handler methods. The base binding runs first, so inherited
 * bindings are in place before these. Every view that gets a listener is also kept in a private
 * field here, so unbind can later detach the listener and drop the reference. Unbind clears the
 * fragment's fields, detaches the listeners, then lets the base class clear its own bindings;
 * calling it a second time throws.
 */
package cn.cynevik.calendar.android.more.settings.fragment;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

import com.kyleduo.switchbutton.SwitchButton;

/**
 * Keeps its own references only to views that received a listener, so unbind can remove exactly
 * those listeners.
 */
public class SettingsFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Set in the constructor and nulled by unbind; a null value means the bindings were already
     * cleared.
     */
    private SettingsFragment target;

    /**
     * Each field holds a view that got a listener below, including row views the fragment never
     * stores itself, so unbind can still reach them.
     */
    private View logoutView;
    private View deviceView;
    private View badgerSwitchView;
    private View soundSwitchView;
    private View autoBackupSwitchView;
    private View textSizeView;
    private View themeView;
    private View backupAutoInfoView;
    private View backupView;
    private View restoreView;
    private View checkUpdateView;
    private View marketScoreView;
    private View aboutView;

    /**
     * source is the hierarchy searched for ids; target is final because every anonymous listener
     * below captures it.
     */
    public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
        // The base class binds its own views first, and unbind releases them last.
        super(target, source);

        this.target = target;

        View view;
        // findRequiredView throws with this description if the id is absent from source, so a
        // layout missing any of these ids fails at bind time instead of leaving a null field.
        view = Utils.findRequiredView(source, R.id.btn_logout, "field 'logoutBtn' and method 'onLogoutClick'");
        target.logoutBtn = view;
        logoutView = view;
        // The debouncing listener drops clicks that arrive before it re-enables itself on the main
        // thread, so a quick double tap normally reaches onLogoutClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLogoutClick();
            }
        });
        // Field-only binding: the theme description text gets no listener, so no copy is kept here
        // for unbind.
        target.tvThemeDesc = Utils.findRequiredViewAsType(source, R.id.tv_theme_desc, "field 'tvThemeDesc'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_device, "field 'rlDeviceManager' and method 'onDeviceClick'");
        target.rlDeviceManager = view;
        deviceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDeviceClick();
            }
        });
        // The badger row is stored on the fragment but has no handler; only its switch below gets
        // a listener.
        target.rlReminderBadger = Utils.findRequiredView(source, R.id.rl_reminder_badger, "field 'rlReminderBadger'");
        view = Utils.findRequiredView(source, R.id.reminder_badger_switch, "field 'reminderBadgerSwitch' and method 'onBadgerCheckedChange'");
        // castView checks that the found view is a SwitchButton. The cast to CompoundButton that
        // follows relies on SwitchButton being a CompoundButton subclass, or it throws
        // ClassCastException.
        target.reminderBadgerSwitch = Utils.castView(view, R.id.reminder_badger_switch, "field 'reminderBadgerSwitch'", SwitchButton.class);
        badgerSwitchView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Passes the switch and its new checked state to the fragment unchanged.
                target.onBadgerCheckedChange(buttonView, isChecked);
            }
        });
        // Same pattern as the badger switch: one lookup serves both the fragment field and the
        // listener.
        view = Utils.findRequiredView(source, R.id.setting_sound_switch, "field 'soundSwitch' and method 'onSoundCheckedChange'");
        target.soundSwitch = Utils.castView(view, R.id.setting_sound_switch, "field 'soundSwitch'", SwitchButton.class);
        soundSwitchView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onSoundCheckedChange(buttonView, isChecked);
            }
        });
        // The handler receives the new state directly, so it does not need to read
        // autoBackupSwitch again.
        view = Utils.findRequiredView(source, R.id.auto_backup_switch, "field 'autoBackupSwitch' and method 'onBackupAutoCheckedChange'");
        target.autoBackupSwitch = Utils.castView(view, R.id.auto_backup_switch, "field 'autoBackupSwitch'", SwitchButton.class);
        autoBackupSwitchView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onBackupAutoCheckedChange(buttonView, isChecked);
            }
        });
        // The version text is field-only, like tvThemeDesc.
        target.tvVersionDesc = Utils.findRequiredViewAsType(source, R.id.tv_version_desc, "field 'tvVersionDesc'", TextView.class);
        // From here on the rows are method-only bindings. The fragment keeps no field for them,
        // and each view is stored here only so unbind can clear its click listener.
        view = Utils.findRequiredView(source, R.id.rl_text_size, "method 'onTextSizeClick'");
        textSizeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTextSizeClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_theme, "method 'onThemeClick'");
        themeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onThemeClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.backup_auto_info, "method 'onBackupAutoInfoClick'");
        backupAutoInfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackupAutoInfoClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_backup, "method 'onBackupClick'");
        backupView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackupClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_restore, "method 'onRestoreClick'");
        restoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRestoreClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_check_update, "method 'onCheckUpdateClick'");
        checkUpdateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCheckUpdateClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_market_score, "method 'onMarketScoreClick'");
        marketScoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMarketScoreClick();
            }
        });
        // Any new method binding needs both a field here and a matching clear in unbind, or its
        // listener outlives the binding.
        view = Utils.findRequiredView(source, R.id.rl_about, "method 'onAboutClick'");
        aboutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAboutClick();
            }
        });
    }

    @Override
    public void unbind() {
        // Copies the target into a local before nulling the field, so the check and the clears
        // below use one reference.
        SettingsFragment target = this.target;
        // A second unbind throws here instead of calling methods on views that were already
        // nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Nulls the fragment's view fields so it holds no references into the old view hierarchy.
        target.logoutBtn = null;
        target.tvThemeDesc = null;
        target.rlDeviceManager = null;
        target.rlReminderBadger = null;
        target.reminderBadgerSwitch = null;
        target.soundSwitch = null;
        target.autoBackupSwitch = null;
        target.tvVersionDesc = null;
        // Detaching the listeners stops the anonymous classes, which capture target, from keeping
        // the fragment reachable through the views.
        logoutView.setOnClickListener(null);
        logoutView = null;
        deviceView.setOnClickListener(null);
        deviceView = null;
        ((CompoundButton) badgerSwitchView).setOnCheckedChangeListener(null);
        // Switch views are cast back to CompoundButton to clear the checked-change listener, the
        // same way it was set.
        badgerSwitchView = null;
        ((CompoundButton) soundSwitchView).setOnCheckedChangeListener(null);
        soundSwitchView = null;
        ((CompoundButton) autoBackupSwitchView).setOnCheckedChangeListener(null);
        autoBackupSwitchView = null;
        textSizeView.setOnClickListener(null);
        textSizeView = null;
        themeView.setOnClickListener(null);
        themeView = null;
        backupAutoInfoView.setOnClickListener(null);
        backupAutoInfoView = null;
        backupView.setOnClickListener(null);
        backupView = null;
        restoreView.setOnClickListener(null);
        restoreView = null;
        checkUpdateView.setOnClickListener(null);
        checkUpdateView = null;
        marketScoreView.setOnClickListener(null);
        marketScoreView = null;
        aboutView.setOnClickListener(null);
        aboutView = null;
        // The base bindings are cleared last, the reverse of the constructor's order.
        super.unbind();
    }
}
