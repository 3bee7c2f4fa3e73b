/*
 * Connects AutoDarkInfoDialogFragment to its inflated layout. The constructor fills bgView and
 * routes btn_close clicks to close(), and unbind() undoes both. Both views are required, so a
 * missing id makes the lookup throw with the given description.
 */
package cn.cynevik.assistant.android.more.user.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

import cn.cynevik.calendar.android.R;

public class AutoDarkInfoDialogFragment_ViewBinding implements Unbinder {
    private AutoDarkInfoDialogFragment target;

    private View closeView;

    @UiThread
    public AutoDarkInfoDialogFragment_ViewBinding(AutoDarkInfoDialogFragment target, View source) {
        this.target = target;

        target.bgView = Utils.findRequiredView(source, R.id.bg_view, "field 'bgView'");
        View view;
        view = Utils.findRequiredView(source, R.id.btn_close, "method 'close'");
        closeView = view;
        // DebouncingOnClickListener ignores further clicks until the main thread has handled the
        // current one, so close() is not run twice for one quick double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AutoDarkInfoDialogFragment target = this.target;
        // A second unbind() call throws, because the first call sets target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.bgView = null;

        closeView.setOnClickListener(null);
        closeView = null;
    }
}
