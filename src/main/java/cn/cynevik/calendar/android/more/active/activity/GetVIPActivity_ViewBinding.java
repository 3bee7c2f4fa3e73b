/*
 * Connects GetVIPActivity's annotated fields and click handlers to views found under the given
 * root view. The constructor looks up each view, assigns the fields and installs click listeners,
 * and unbind clears them again. The two clicked views are kept in fields so unbind can remove
 * their listeners.
 */
package cn.cynevik.calendar.android.more.active.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;

public class GetVIPActivity_ViewBinding implements Unbinder {
    private GetVIPActivity target;

    private View getVipView;
    private View backView;

    public GetVIPActivity_ViewBinding(GetVIPActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails if the id is absent from the layout; the description string names
        // what needed the view.
        view = Utils.findRequiredView(source, R.id.get_vip, "field 'getVipTv' and method 'onGetVipClick'");
        target.getVipTv = Utils.castView(view, R.id.get_vip, "field 'getVipTv'", TextView.class);
        getVipView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap calls onGetVipClick
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onGetVipClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.iv_left, "method 'onBackClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackClick();
            }
        });


        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);

        target.toolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    }

    @Override
    public void unbind() {
        GetVIPActivity target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.getVipTv = null;
        target.tvTitle = null;
        target.toolbar = null;

        getVipView.setOnClickListener(null);
        getVipView = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
