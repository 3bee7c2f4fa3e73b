/*
 * Connects an AboutFragment to its inflated view. The constructor looks up five required rows in
 * source, keeps a reference to each, and gives each a debouncing click listener that calls the
 * matching fragment method. unbind reverses this once, clearing the listeners and references
 * before the base binding releases its own state.
 */
package cn.cynevik.calendar.android.more.settings.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class AboutFragment_ViewBinding extends BaseFragment_ViewBinding {
    private AboutFragment target;
    private View webView;
    private View emailView;
    private View weiboView;
    private View usageProtocolView;
    private View privacyPolicyView;

    public AboutFragment_ViewBinding(final AboutFragment target, View source) {
        super(target, source);
        this.target = target;

        View view;
        // findRequiredView throws an exception naming the method text when the id is missing from
        // the layout, so every id used here must exist in the fragment's layout.
        view = Utils.findRequiredView(source, R.id.contact_web, "method 'onWebClick'");
        webView = view;
        // The debouncing listener ignores further taps until the main thread has handled the
        // current one, so a quick double tap opens only one page.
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
        view = Utils.findRequiredView(source, R.id.about_usage_protocol, "method 'onUsageProtocolClick'");
        usageProtocolView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onUsageProtocolClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.about_privacy_policy, "method 'onPrivacyPolicyClick'");
        privacyPolicyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPrivacyPolicyClick();
            }
        });
    }

    @Override
    public void unbind() {
        // Because target is already null after the first call, a second call throws; each binding
        // must be unbound exactly once.
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Removing the listeners drops the anonymous classes that capture target, so the views no
        // longer hold the fragment through them.
        this.webView.setOnClickListener(null);
        this.webView = null;
        this.emailView.setOnClickListener(null);
        this.emailView = null;
        this.weiboView.setOnClickListener(null);
        this.weiboView = null;
        this.usageProtocolView.setOnClickListener(null);
        this.usageProtocolView = null;
        this.privacyPolicyView.setOnClickListener(null);
        this.privacyPolicyView = null;

        super.unbind();
    }
}
