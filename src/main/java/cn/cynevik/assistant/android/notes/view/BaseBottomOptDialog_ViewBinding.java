/*
 * Wires the views and clicks of a BaseBottomOptDialog: the background view is required and routes
 * clicks to onBgClick, the content view is required, and a cancel view is bound only if the layout
 * has one. unbind() clears the fields and listeners and may be called only once.
 */
package cn.cynevik.assistant.android.notes.view;

import android.view.View;

import androidx.annotation.UiThread;

import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

import cn.cynevik.calendar.android.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BaseBottomOptDialog_ViewBinding extends BaseFragment_ViewBinding {

    private BaseBottomOptDialog target;
    private View bgClickView;
    private View cancelClickView;

    @UiThread
    public BaseBottomOptDialog_ViewBinding(BaseBottomOptDialog target, View viewSource) {
        super(target, viewSource);
        this.target = target;

        View view;

        // findRequiredView throws with this description when the layout lacks the id.
        view = Utils.findRequiredView(viewSource, R.id.bgView, "field 'bgView' and method 'onBgClick'");
        target.bgView = view;
        bgClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBgClick();
            }
        });
        target.contentView = Utils.findRequiredView(viewSource, R.id.content, "field 'contentView'");

        // Plain lookup, because a missing cancel view is allowed and just leaves cancelClickView
        // null.
        view = viewSource.findViewById(R.id.cancel);
        if (view != null) {
            cancelClickView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onCancelClick();
                }
            });
        }
    }

    @Override
    public void unbind() {
        BaseBottomOptDialog target = this.target;
        // A second unbind fails here, since target was nulled by the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.bgView = null;
        target.contentView = null;

        bgClickView.setOnClickListener(null);
        bgClickView = null;

        if (cancelClickView != null) {
            cancelClickView.setOnClickListener(null);
            cancelClickView = null;
        }

        // The base binding is released last, after this class's own references.
        super.unbind();
    }
}
