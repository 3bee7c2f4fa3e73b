/*
 * Connects ClipImageActivity's crop view field and its cancel and OK buttons to the inflated
 * layout, after the base binding has done its own fields. The constructor looks up the views and
 * attaches debouncing click listeners; unbind reverses this and then lets the base class release
 * its bindings.
 */
package cn.cynevik.assistant.android.more.user.activity;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.assistant.android.widget.crop.ClipViewLayout;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseActivity_ViewBinding;

public class ClipImageActivity_ViewBinding extends BaseActivity_ViewBinding {
    private ClipImageActivity target;

    private View viewBtnCancel;
    private View viewBtnOk;

    @UiThread
    public ClipImageActivity_ViewBinding(final ClipImageActivity target, View source) {
        // The base binding runs first, so base-class fields are bound before this class's.
        super(target, source);
        this.target = target;

        View view;
        target.clipViewLayout = Utils.findRequiredViewAsType(source, R.id.clipViewLayout, "field 'clipViewLayout'", ClipViewLayout.class);
        // The buttons have no fields in the activity; only their views are kept here so unbind can
        // remove the listeners.
        view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onCancel'");
        viewBtnCancel = view;
        // The debouncing listener drops a repeat click while an earlier one is pending, so a
        // double tap finishes or saves once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancel();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnOK, "method 'onOK'");
        viewBtnOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOK();
            }
        });
    }

    /**
     * Throws on a second call; clears this class's field and listeners first and calls the base
     * unbind last.
     */
    @Override
    public void unbind() {
        ClipImageActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.clipViewLayout = null;

        viewBtnCancel.setOnClickListener(null);
        viewBtnCancel = null;
        viewBtnOk.setOnClickListener(null);
        viewBtnOk = null;

        super.unbind();
    }
}
