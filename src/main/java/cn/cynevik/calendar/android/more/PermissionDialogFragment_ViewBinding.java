/*
 * Binds the dialog's label field and sends taps on the close and ok views to the fragment's close
 * and ok methods. The listeners are debouncing ones, so a quick double tap calls the method once.
 * unbind can run once: it nulls the field and detaches both listeners.
 */
package cn.cynevik.calendar.android.more;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;

public class PermissionDialogFragment_ViewBinding implements Unbinder {
    private PermissionDialogFragment target;

    private View viewClose;
    private View viewOk;

    public PermissionDialogFragment_ViewBinding(final PermissionDialogFragment target, View source) {
        this.target = target;

        View view;
        // Throws with the quoted description if the label is missing or is not a TextView.
        target.tvPrivacyLabel = Utils.findRequiredViewAsType(source, R.id.tv_privacy_label, "field 'tvPrivacyLabel'", TextView.class);
        view = Utils.findRequiredView(source, R.id.close, "method 'close'");
        viewClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_ok, "method 'ok'");
        viewOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.ok();
            }
        });
    }

    @Override
    public void unbind() {
        PermissionDialogFragment target = this.target;
        // A second call throws because the target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvPrivacyLabel = null;

        // Detaching the listeners stops later taps from reaching the released fragment.
        viewClose.setOnClickListener(null);
        viewClose = null;
        viewOk.setOnClickListener(null);
        viewOk = null;
    }
}
