/*
 * Butter Knife binding for LoginDeviceManagerFragment. The constructor looks up each view in the
 * inflated layout and assigns it to the fragment's field. It also attaches click listeners that
 * call onSubmitClick, onMoreClick and onCancelClick, and the ids used here decide which view
 * triggers which handler. The three clickable views are kept in fields so unbind can detach them,
 * then unbind nulls every bound field and calls the base unbind.
 */
package cn.cynevik.calendar.android.account.fragment;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class LoginDeviceManagerFragment_ViewBinding extends BaseFragment_ViewBinding {
    private LoginDeviceManagerFragment target;

    private View submitView;
    private View moreView;
    private View cancelView;

    public LoginDeviceManagerFragment_ViewBinding(final LoginDeviceManagerFragment target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredView throws an IllegalStateException naming the field when the id is absent
        // from the layout. A removed or renamed view therefore fails at bind time, not later as a
        // null field.
        target.tvDeviceLimit = Utils.findRequiredViewAsType(source, R.id.label_device_limit, "field 'tvDeviceLimit'", TextView.class);
        target.tvLeftOptCount = Utils.findRequiredViewAsType(source, R.id.left_opt_count, "field 'tvLeftOptCount'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.loadingView = Utils.findRequiredView(source, R.id.loading_layout, "field 'loadingView'");

        // One lookup serves both the field and the click handler; castView fails at bind time if
        // the view is not a TextView.
        View view = Utils.findRequiredView(source, R.id.submit, "field 'submitBtn' and method 'onSubmitClick'");
        target.submitBtn = Utils.castView(view, R.id.submit, "field 'submitBtn'", TextView.class);
        submitView = view;
        // DebouncingOnClickListener drops further clicks until the current one has been processed,
        // so a double tap does not send two kick requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSubmitClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.label_more, "field 'labelMore' and method 'onMoreClick'");
        target.labelMore = Utils.castView(view, R.id.label_more, "field 'labelMore'", TextView.class);
        moreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMoreClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'cancelTv' and method 'onCancelClick'");
        target.cancelTv = Utils.castView(view, R.id.tv_cancel, "field 'cancelTv'", TextView.class);
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancelClick();
            }
        });
    }

    @Override
    public void unbind() {
        LoginDeviceManagerFragment target = this.target;
        // A second unbind throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the fragment's fields are null, so any fragment callback that still runs must
        // not touch these views.
        target.tvDeviceLimit = null;
        target.tvLeftOptCount = null;
        target.recyclerView = null;
        target.loadingView = null;
        target.submitBtn = null;
        target.labelMore = null;
        target.cancelTv = null;

        // Each listener is removed before its view is released, so the anonymous listeners, which
        // hold the fragment, are no longer reachable from the views.
        submitView.setOnClickListener(null);
        submitView = null;
        moreView.setOnClickListener(null);
        moreView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;

        // The base binding is unbound last, after this class's own fields.
        super.unbind();
    }
}
