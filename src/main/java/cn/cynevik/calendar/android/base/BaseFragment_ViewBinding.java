/*
 * ButterKnife binder for BaseFragment's title bar. It finds the back icon, title, left and right
 * texts, right icon and toolbar in the fragment's root view, and routes clicks to the fragment's
 * handlers. Every view is optional, so a missing id leaves the field null and sets no listener.
 * The clickable views are kept so unbind can detach their listeners as well as clear the fields.
 */
package cn.cynevik.calendar.android.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;

public class BaseFragment_ViewBinding implements Unbinder {
    private BaseFragment target;

    /**
     * Kept only so unbind can remove the listeners set on these views; null when the view was
     * absent.
     */
    private View backView;
    private View rightTextView;
    private View leftTextView;
    private View rightIconView;

    public BaseFragment_ViewBinding(final BaseFragment target, View source) {
        this.target = target;

        View view;
        view = source.findViewById(R.id.iv_left);
        target.titleBarBack = Utils.castView(view, R.id.iv_left, "field 'titleBarBack'", ImageView.class);
        if (view != null) {
            backView = view;
            // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap on back
            // calls onBackClick once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onBackClick();
                }
            });
        }
        // The title has no click handler, so no view is kept for it.
        target.titleBarTitleTv = Utils.findOptionalViewAsType(source, R.id.title, "field 'titleBarTitleTv'", TextView.class);

        view = source.findViewById(R.id.tv_right);
        target.titleBarRightTv = Utils.castView(view, R.id.tv_right, "field 'titleBarRightTv'", TextView.class);
        if (view != null) {
            rightTextView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    // tv_right and iv_right both call onRightClick; the view passed in tells the
                    // subclass which one was tapped.
                    target.onRightClick(v);
                }
            });
        }
        view = source.findViewById(R.id.tv_left);
        target.titleBarLeftTv = Utils.castView(view, R.id.tv_left, "field 'titleBarLeftTv'", TextView.class);
        if (view != null) {
            leftTextView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onLeftClick(v);
                }
            });
        }
        view = source.findViewById(R.id.iv_right);
        target.titleBarRightIv = Utils.castView(view, R.id.iv_right, "field 'titleBarRightIv'", ImageView.class);
        if (view != null) {
            rightIconView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onRightClick(v);
                }
            });
        }
        // Plain lookup: the toolbar may be any View type and gets no listener.
        target.titleBar = source.findViewById(R.id.toolbar);
    }

    @Override
    public void unbind() {
        BaseFragment target = this.target;
        // Throws if unbind already ran. BaseFragment unbinds in each onDestroyView and binds anew
        // in each onCreateView.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleBarBack = null;
        target.titleBarTitleTv = null;
        target.titleBarRightTv = null;
        target.titleBarLeftTv = null;
        target.titleBarRightIv = null;
        target.titleBar = null;

        // Detaching the listeners stops these views from keeping a reference to the fragment after
        // its view is gone.
        if (backView != null) {
            backView.setOnClickListener(null);
            backView = null;
        }
        if (rightTextView != null) {
            rightTextView.setOnClickListener(null);
            rightTextView = null;
        }
        if (leftTextView != null) {
            leftTextView.setOnClickListener(null);
            leftTextView = null;
        }
        if (rightIconView != null) {
            rightIconView.setOnClickListener(null);
            rightIconView = null;
        }
    }
}
