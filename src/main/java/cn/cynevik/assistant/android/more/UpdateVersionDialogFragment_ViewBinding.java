/*
 * Connects UpdateVersionDialogFragment's annotated fields to views in its inflated layout and
 * sends the three button clicks to its handler methods. The constructor looks up each view and
 * attaches listeners, and unbind reverses this, clearing the fields and the listeners.
 */
package cn.cynevik.assistant.android.more;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;

public class UpdateVersionDialogFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a second unbind is detected.
     */
    private UpdateVersionDialogFragment target;

    /**
     * Kept so unbind can detach the click listeners after the fragment fields are cleared.
     */
    private View viewBtnLater;
    private View viewBtnConfirm;
    private View viewBtnForced;

    @UiThread
    public UpdateVersionDialogFragment_ViewBinding(final UpdateVersionDialogFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type; the quoted text names the field in that error.
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tvVersion, "field 'tvVersion'", TextView.class);
        target.tvVersionDesc = Utils.findRequiredViewAsType(source, R.id.tvVersionDesc, "field 'tvVersionDesc'", TextView.class);
        // Each button is looked up once and used both for its field and its click listener.
        view = Utils.findRequiredView(source, R.id.btnLater, "field 'btnLater' and method 'close'");
        target.btnLater = Utils.castView(view, R.id.btnLater, "field 'btnLater'", TextView.class);
        viewBtnLater = view;
        // DebouncingOnClickListener drops a click that arrives while an earlier one is still
        // pending, so a quick double tap calls close once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnConfirm, "field 'btnConfirm' and method 'confirmClick'");
        target.btnConfirm = Utils.castView(view, R.id.btnConfirm, "field 'btnConfirm'", TextView.class);
        viewBtnConfirm = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.confirmClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnForced, "field 'btnForced' and method 'forcedClick'");
        target.btnForced = Utils.castView(view, R.id.btnForced, "field 'btnForced'", TextView.class);
        viewBtnForced = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.forcedClick();
            }
        });
    }

    /**
     * Throws on a second call; it clears the fragment fields, then detaches the listeners so the
     * views no longer reach the fragment through the anonymous listener classes.
     */
    @Override
    @CallSuper
    public void unbind() {
        UpdateVersionDialogFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvVersion = null;
        target.tvVersionDesc = null;
        target.btnLater = null;
        target.btnConfirm = null;
        target.btnForced = null;

        viewBtnLater.setOnClickListener(null);
        viewBtnLater = null;
        viewBtnConfirm.setOnClickListener(null);
        viewBtnConfirm = null;
        viewBtnForced.setOnClickListener(null);
        viewBtnForced = null;
    }
}
