/*
 * Binds the empty-view placeholder of SubscriptEventsFragment on top of the base fragment's
 * bindings; unbind clears this class's field first and then lets the base class clear its own.
 */
package cn.cynevik.calendar.android.subscription.fragment;

import android.view.View;

import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;
import cn.cynevik.calendar.android.view.CommonEmptyView;

public class SubscriptEventsFragment_ViewBinding extends BaseFragment_ViewBinding {
    private SubscriptEventsFragment target;

    public SubscriptEventsFragment_ViewBinding(SubscriptEventsFragment target, View source) {
        // The base binding runs first, so the base fragment's views are in place before this class
        // adds its own.
        super(target, source);
        this.target = target;

        target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", CommonEmptyView.class);
    }

    @Override
    public void unbind() {
        SubscriptEventsFragment target = this.target;
        // Calling unbind a second time throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.emptyView = null;

        super.unbind();
    }
}
