/*
 * Connects the share button of ThemeUnlockShareDialogFragment to onShareClick through a debounced
 * listener, and unbind removes that listener; calling unbind twice throws.
 */
package cn.cynevik.calendar.android.more.settings.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;

public class ThemeUnlockShareDialogFragment_ViewBinding implements Unbinder {
    private ThemeUnlockShareDialogFragment target;

    private View shareView;

    public ThemeUnlockShareDialogFragment_ViewBinding(final ThemeUnlockShareDialogFragment target, View source) {
        this.target = target;

        View view;
        // Fails at bind time with this description if the inflated dialog layout has no btn_share.
        view = Utils.findRequiredView(source, R.id.btn_share, "method 'onShareClick'");
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShareClick();
            }
        });
    }

    @Override
    public void unbind() {
        ThemeUnlockShareDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the listener drops the anonymous class and with it the captured dialog.
        shareView.setOnClickListener(null);
        shareView = null;
    }
}
