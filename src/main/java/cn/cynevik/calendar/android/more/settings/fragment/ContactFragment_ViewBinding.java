/*
 * Links a ContactFragment to its view. The constructor finds the three required contact rows in
 * source and attaches debouncing listeners that call the matching fragment methods. unbind clears
 * those listeners and references before the base binding releases its state.
 */
package cn.cynevik.calendar.android.more.settings.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class ContactFragment_ViewBinding extends BaseFragment_ViewBinding {
    private ContactFragment target;
    private View webView;
    private View emailView;
    private View weiboView;

    public ContactFragment_ViewBinding(final ContactFragment target, View source) {
        super(target, source);
        this.target = target;

        View view;
        // A missing id makes findRequiredView throw with the method text in its message, so the
        // contact layout must contain all three ids.
        view = Utils.findRequiredView(source, R.id.contact_web, "method 'onWebClick'");
        webView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWebClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.contact_email, "method 'onEmailClick'");
        emailView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEmailClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.contact_weibo, "method 'onWeiboClick'");
        weiboView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWeiboClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A second call throws, since target is already null after the first.
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing each listener drops the fragment reference that its anonymous class captured.
        this.webView.setOnClickListener(null);
        this.webView = null;
        this.emailView.setOnClickListener(null);
        this.emailView = null;
        this.weiboView.setOnClickListener(null);
        this.weiboView = null;

        super.unbind();
    }
}
