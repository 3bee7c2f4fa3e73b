/*
 * Binds the coupon dialog's input field and OK button to CouponExDialogFragment and unbinds them
 * once. The constructor looks up both views and fails at once if either id is missing. OK clicks
 * go to onOkClick through a debouncing listener, and unbind clears the field and the listener and
 * refuses a second call.
 */
package cn.cynevik.calendar.android.pay.fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;

public class CouponExDialogFragment_ViewBinding implements Unbinder {
    private CouponExDialogFragment target;

    private View okButtonView;

    public CouponExDialogFragment_ViewBinding(final CouponExDialogFragment target, View source) {
        this.target = target;

        target.editText = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'editText'", EditText.class);
        okButtonView = Utils.findRequiredView(source, R.id.ok, "method 'onOkClick'");
        // DebouncingOnClickListener ignores rapid repeat clicks, which limits duplicate exchange
        // requests from a double tap.
        okButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onOkClick();
            }
        });
    }

    @Override
    public void unbind() {
        CouponExDialogFragment target = this.target;
        // target doubles as the bound flag: null means unbind has already run.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.editText = null;

        // The listener is removed before the reference is dropped, so the button no longer holds a
        // path back to target.
        okButtonView.setOnClickListener(null);
        okButtonView = null;
    }
}
