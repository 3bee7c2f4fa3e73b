/*
 * Connects the upgrade button of ThemeUnlockUpgradeDialogFragment to onUpgradeClick through a
 * debounced listener, and unbind removes it; calling unbind twice throws.
 */
package cn.cynevik.calendar.android.more.settings.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;

public class ThemeUnlockUpgradeDialogFragment_ViewBinding implements Unbinder {
    private ThemeUnlockUpgradeDialogFragment target;

    private View upgradeView;

    public ThemeUnlockUpgradeDialogFragment_ViewBinding(final ThemeUnlockUpgradeDialogFragment target, View source) {
        this.target = target;

        View view;
        // Throws with this description if the dialog layout has no btn_upgrade.
        view = Utils.findRequiredView(source, R.id.btn_upgrade, "method 'onUpgradeClick'");
        upgradeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onUpgradeClick();
            }
        });
    }

    @Override
    public void unbind() {
        ThemeUnlockUpgradeDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Detaching the listener releases the captured dialog.
        upgradeView.setOnClickListener(null);
        upgradeView = null;
    }
}
