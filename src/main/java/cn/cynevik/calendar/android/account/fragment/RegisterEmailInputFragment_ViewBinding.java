/*
 * Connects a RegisterEmailInputFragment to its inflated view. The constructor fills the fragment's
 * inputEmail field and attaches debounced click listeners that call its sendCodeAndNext and
 * switchRegister methods. unbind undoes each of these, so the fragment holds no view references
 * afterwards, and it may run only once per binding.
 */
package cn.cynevik.calendar.android.account.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterEmailInputFragment_ViewBinding extends BaseFragment_ViewBinding {
    private RegisterEmailInputFragment target;

    private View sendCodeView;
    private View switchView;

    @UiThread
    public RegisterEmailInputFragment_ViewBinding(final RegisterEmailInputFragment target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType fails with an error naming the field if the layout lacks this id
        // or the view is not an EditText.
        target.inputEmail = Utils.findRequiredViewAsType(source, R.id.inputEmail, "field 'inputEmail'", EditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.sendCodeView, "method 'sendCodeAndNext'");
        sendCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.sendCodeAndNext();
            }
        });
        // This uses plain findViewById, not findRequiredView, so a layout without switchView is
        // allowed; switchView then stays null, which unbind checks.
        view = source.findViewById(R.id.switchView);
        if (view != null) {
            switchView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.switchRegister();
                }
            });
        }
    }

    @Override
    public void unbind() {
        RegisterEmailInputFragment target = this.target;
        // target is nulled on the first call, so a second unbind ends here.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.inputEmail = null;
        sendCodeView.setOnClickListener(null);
        sendCodeView = null;
        if (switchView != null) {
            switchView.setOnClickListener(null);
            switchView = null;
        }
        super.unbind();
    }
}
