/*
 * Binds SubscriptionSearchFragment's six views through ButterKnife's Utils helpers. The checkbox
 * is connected to onCheckedChangeOnlyEvent and the cancel label to onCancelClick. The constructor
 * throws if any id is missing or has the wrong type. unbind nulls the fields, detaches both
 * listeners and may run only once.
 */
package cn.cynevik.calendar.android.subscription.fragment;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class SubscriptionSearchFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Cleared at the start of unbind, so a repeated unbind throws instead of detaching the
     * listeners twice.
     */
    private SubscriptionSearchFragment target;

    /**
     * Kept only so unbind can remove the listener attached here.
     */
    private View checkboxView;
    private View cancelView;

    public SubscriptionSearchFragment_ViewBinding(final SubscriptionSearchFragment target, View source) {
        super(target, source);

        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.searchInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'searchInput'", EditText.class);
        View view = Utils.findRequiredView(source, R.id.checkbox, "field 'checkBoxOnlyEvent' and method 'onCheckedChangeOnlyEvent'");
        target.checkBoxOnlyEvent = Utils.castView(view, R.id.checkbox, "field 'checkBoxOnlyEvent'", CheckBox.class);
        checkboxView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                target.onCheckedChangeOnlyEvent();
            }
        });
        target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
        // The field is a plain View, so it is stored with no type check or cast.
        target.toolBarBg = Utils.findRequiredView(source, R.id.toolbar_bg, "field 'toolBarBg'");
        view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'cancelBtn' and method 'onCancelClick'");
        target.cancelBtn = Utils.castView(view, R.id.tv_cancel, "field 'cancelBtn'", TextView.class);
        cancelView = view;
        // The debounce filters rapid repeat taps, so onCancelClick, which finishes the activity,
        // runs once per double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancelClick();
            }
        });
    }

    @Override
    public void unbind() {
        SubscriptionSearchFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.searchInput = null;
        target.checkBoxOnlyEvent = null;
        target.tvResult = null;
        target.toolBarBg = null;
        target.cancelBtn = null;

        ((CompoundButton) checkboxView).setOnCheckedChangeListener(null);
        checkboxView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;

        super.unbind();
    }
}
