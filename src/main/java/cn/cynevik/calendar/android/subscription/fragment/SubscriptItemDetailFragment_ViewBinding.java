/*
 * Binds the list, description, icon and subscribe button of SubscriptItemDetailFragment and sends
 * button taps to onSubsClick; unbind clears these fields and the listener and then lets the base
 * class clear its own.
 */
package cn.cynevik.calendar.android.subscription.fragment;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class SubscriptItemDetailFragment_ViewBinding extends BaseFragment_ViewBinding {
    private SubscriptItemDetailFragment target;

    /**
     * Kept so unbind can take the click listener off the button.
     */
    private View subsButtonView;

    public SubscriptItemDetailFragment_ViewBinding(final SubscriptItemDetailFragment target, View source) {
        super(target, source);
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.descTv = Utils.findRequiredViewAsType(source, R.id.text, "field 'descTv'", TextView.class);
        // The button view is looked up once and used both for the subBtn field and as the click
        // target.
        View subsBtn = Utils.findRequiredView(source, R.id.btn_subs, "field 'subBtn' and method 'onSubsClick'");
        // The cast fails with the quoted field name if the view under btn_subs is not a TextView.
        target.subBtn = Utils.castView(subsBtn, R.id.btn_subs, "field 'subBtn'", TextView.class);
        subsButtonView = subsBtn;
        subsBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSubsClick();
            }
        });
        target.iconIv = Utils.findRequiredViewAsType(source, R.id.icon, "field 'iconIv'", ImageView.class);
    }

    @Override
    public void unbind() {
        SubscriptItemDetailFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.descTv = null;
        target.subBtn = null;
        target.iconIv = null;

        // The listener holds the fragment, so it is removed along with the field references.
        subsButtonView.setOnClickListener(null);
        subsButtonView = null;

        super.unbind();
    }
}
