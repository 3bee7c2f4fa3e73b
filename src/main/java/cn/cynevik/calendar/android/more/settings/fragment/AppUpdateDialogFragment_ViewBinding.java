/*
 * Binds an AppUpdateDialogFragment to its dialog view. The constructor fills the fragment's
 * message field and attaches debouncing listeners that forward taps on the two buttons to the
 * fragment. unbind undoes all of this once.
 */
package cn.cynevik.calendar.android.more.settings.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;

public class AppUpdateDialogFragment_ViewBinding implements Unbinder {
    private AppUpdateDialogFragment target;
    private View positiveView;
    private View negativeView;

    public AppUpdateDialogFragment_ViewBinding(final AppUpdateDialogFragment target, View source) {
        this.target = target;

        // Assigning directly needs messageTv to be non-private; the type check fails at once if
        // the view is not a TextView.
        target.messageTv = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageTv'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.positive, "method 'onPositiveClick'");
        positiveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPositiveClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.negative, "method 'onNegativeClick'");
        negativeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNegativeClick();
            }
        });
    }

    @Override
    public void unbind() {
        // Copying target into a local lets the field be nulled first, so a repeated unbind sees
        // null and throws, while the local can still clear the message field.
        AppUpdateDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        
        target.messageTv = null;

        this.positiveView.setOnClickListener(null);
        this.positiveView = null;
        this.negativeView.setOnClickListener(null);
        this.negativeView = null;
    }
}
