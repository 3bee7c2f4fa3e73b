/*
 * Butter Knife binding for WelcomeFragment2: it injects the recycler view into the fragment's
 * field, wires the OK button's debounced clicks to onOKClick, and undoes both in unbind.
 */
package cn.cynevik.calendar.android.more.settings.fragment;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class WelcomeFragment2_ViewBinding extends BaseFragment_ViewBinding {
    private WelcomeFragment2 target;

    private View okView;

    public WelcomeFragment2_ViewBinding(final WelcomeFragment2 target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // Throws if the layout has no view with this id or if that view is not a RecyclerView.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.ok, "method 'onOKClick'");
        okView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOKClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A local copy is needed because this.target is cleared before the fragment's field is
        // nulled through it. A second unbind throws.
        WelcomeFragment2 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;

        okView.setOnClickListener(null);
        okView = null;

        super.unbind();
    }
}
