/*
 * Wires the two share buttons of ThemeUnlockShareDialogFragment2 to its click handlers and keeps
 * the views so unbind can detach the listeners. It implements Unbinder directly, with no base
 * binding to chain to, and a second unbind throws.
 */
package cn.cynevik.calendar.android.more.settings.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;

public class ThemeUnlockShareDialogFragment2_ViewBinding implements Unbinder {
    private ThemeUnlockShareDialogFragment2 target;

    /**
     * Kept only for unbind, since the dialog has no view fields of its own.
     */
    private View shareFriendsView;
    private View shareMomentsView;

    public ThemeUnlockShareDialogFragment2_ViewBinding(final ThemeUnlockShareDialogFragment2 target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.share_friends, "method 'onShareFriendsClick'");
        shareFriendsView = view;
        // Debounced, so a rapid double tap normally triggers one shareTo call and one transaction
        // id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShareFriendsClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.share_moments, "method 'onShareMomentsClick'");
        shareMomentsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShareMomentsClick();
            }
        });
    }

    @Override
    public void unbind() {
        ThemeUnlockShareDialogFragment2 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes any later unbind fail the check above.
        this.target = null;

        shareFriendsView.setOnClickListener(null);
        shareFriendsView = null;
        shareMomentsView.setOnClickListener(null);
        shareMomentsView = null;
    }
}
