/*
 * Binds the upgrade prompt's single button. The constructor finds it by id and attaches a
 * debounced listener that calls onUpgradeClick. unbind, which may run only once, removes that
 * listener before releasing the base binding.
 */
package cn.cynevik.calendar.android.reminder.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class ReminderLimitUpgradeFragment_ViewBinding extends BaseFragment_ViewBinding{
    private ReminderLimitUpgradeFragment target;

    private View viewBtnUpgrade;

    public ReminderLimitUpgradeFragment_ViewBinding(final ReminderLimitUpgradeFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // Throws with the quoted description if the layout has no view with this id.
        view = Utils.findRequiredView(source, R.id.btn_upgrade, "method 'onUpgradeClick'");
        viewBtnUpgrade = view;
        // Debounced, so rapid taps do not start the upgrade screen more than once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onUpgradeClick();
            }
        });


    }

    @Override
    public void unbind() {

        ReminderLimitUpgradeFragment target = this.target;
        // A second unbind ends here, because target is cleared on the first call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;


        // Detaching the listener stops the button from calling into a fragment that has been
        // unbound.
        this.viewBtnUpgrade.setOnClickListener(null);
        this.viewBtnUpgrade = null;
        super.unbind();

    }
}
