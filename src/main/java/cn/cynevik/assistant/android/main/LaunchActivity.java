/*
 * Entry screen with no layout of its own that picks a destination and finishes in onCreate on
 * every path. An uninitialised install goes to login. A shortcut, widget or push action goes to
 * the main screen with wm_action put into the bundle. Otherwise a logged-in user or a ready login
 * state opens the main screen, and anyone else goes to login.
 */
package cn.cynevik.assistant.android.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.cynevik.calendar.android.account.activity.LoginActivity;
import cn.cynevik.calendar.android.base.BaseActivity;
import cn.cynevik.calendar.android.more.settings.AppSettings;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.TimeUtils;

public class LaunchActivity extends BaseActivity {

    private AppSettings userSettings;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSettings = new AppSettings(this);
        if (!userSettings.isInitialized()) {
            LoginActivity.start(this, false);
            finish();
            return;
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        if ("cn.cynevik.action.WMSHORTCUT".equals(action)) {
            Bundle extras = intent.getExtras();
            // The shortcut's extras, such as index, are copied so that
            // BaseMainActivity.handleShortcutIntent can read them beside wm_action.
            Bundle bundle = extras != null ? new Bundle(extras) : new Bundle();
            bundle.putString("wm_action", action);
            launchMainWith(bundle);
            finish();
            return;
        } else if ("cn.cynevik.action.WMAPPWIDGET".equals(action)) {
            Bundle extras = intent.getExtras();
            Bundle bundle;
            if (extras != null) {
                bundle = new Bundle(extras);
            } else {
                bundle = new Bundle();
            }
            bundle.putString("wm_action", action);
            if (extras != null) {
                // Adds id as a long, which is -1 when the widget sent none or stored it under
                // another type; the other extras stay as copied.
                bundle.putLong("id", extras.getLong("id", -1));
            }
            launchMainWith(bundle);
            finish();
            return;
        } else if ("cn.cynevik.action.MESSAGE_PUSH".equals(action)) {
            // A push action carries no extras onward, only wm_action.
            Bundle bundle = new Bundle();
            bundle.putString("wm_action", action);
            launchMainWith(bundle);
            finish();
            return;
        }
        if (TimeUtils.isLoggedIn()) {
            launchMain();
            finish();
            return;
        }
        // Reached only when the user is not logged in.
        if (userSettings.isLoginStateReady()) {
            launchMain();
        } else {
            LoginActivity.start(this, false);
        }
        finish();
    }

    /**
     * Empty, so Back is ignored while this screen exists.
     */
    @Override
    public void onBackPressed() {

    }

    private void launchMain() {
        launchMainWith(null);
    }

    private void launchMainWith(@Nullable Bundle bundle) {
        ActivityUtils.startMain(this, bundle);
    }
}
