/*
 * Hosts a single ActiveWebFragment that loads the string passed under the "key" extra, which the
 * list screen fills with an item's URL. start builds and launches the intent, and createFragment
 * reads the extra back and hands it to the fragment. Back presses go to the fragment first, and
 * the activity closes only when goBack returns false.
 */
package cn.cynevik.calendar.android.more.active.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.more.active.fragment.ActiveWebFragment;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.util.ActivityUtils;

public class ActiveH5Activity extends SingleFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cn.cynevik.calendar.android.more.settings.theme.ThemeManager.get().attach(this).apply();
    }

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return createWebFragment(intent);
    }

    protected ActiveWebFragment createWebFragment(Intent intent) {
        return ActiveWebFragment.newInstance(intent.getStringExtra("key"));
    }

    @Override
    public void onBackPressed() {
        // The cast assumes getFragment returns the fragment built by createFragment; a true result
        // means the fragment handled the press, so the activity stays open.
        if (((ActiveWebFragment) getFragment()).goBack()) {
            return;
        }
        super.onBackPressed();
    }

    public static void start(Activity context, String key) {
        Intent intent = new Intent(context, ActiveH5Activity.class);
        intent.putExtra("key", key);
        context.startActivity(intent);
    }

    @Override
    public boolean applyTheme(ThemeAttrs theme, String mode) {
        // The status bar is set to non-transparent for this screen, unlike GetVIPActivity, which
        // asks for a transparent one.
        ActivityUtils.setStatusBarTransparent(this, false);
        return true;
    }
}
