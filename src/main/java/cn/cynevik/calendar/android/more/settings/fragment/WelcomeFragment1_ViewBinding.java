/*
 * Butter Knife binding for WelcomeFragment1: the constructor looks up the required next view and
 * routes its clicks to onNextClick, and unbind detaches that listener and drops the references.
 */
package cn.cynevik.calendar.android.more.settings.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class WelcomeFragment1_ViewBinding extends BaseFragment_ViewBinding {
    private WelcomeFragment1 target;

    private View nextView;

    public WelcomeFragment1_ViewBinding(final WelcomeFragment1 target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // findRequiredView throws if the inflated layout lacks this id. The description string
        // names the binding in that error.
        view = Utils.findRequiredView(source, R.id.next, "method 'onNextClick'");
        nextView = view;
        // The debouncing listener ignores a second click that comes in quick succession, so a
        // double tap will not push the second screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNextClick();
            }
        });
    }

    @Override
    public void unbind() {
        // unbind may run only once. Because target is cleared here, a second call throws.
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        nextView.setOnClickListener(null);
        nextView = null;

        super.unbind();
    }
}
