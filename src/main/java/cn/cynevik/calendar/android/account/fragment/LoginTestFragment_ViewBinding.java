/*
 * Butter Knife binding for LoginTestFragment. It assigns the output text view and maps the WeChat,
 * QQ, Weibo and Alipay buttons to onLoginTest, onQQLoginTest, onWeiboLoginTest and
 * onAlipayLoginTest. The four button views are kept only here so unbind can detach their
 * listeners. unbind then nulls the text view and calls the base unbind.
 */
package cn.cynevik.calendar.android.account.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class LoginTestFragment_ViewBinding extends BaseFragment_ViewBinding {
    private LoginTestFragment target;

    private View wxLoginView;
    private View qqLoginView;
    private View weiboLoginView;
    private View alipayLoginView;

    public LoginTestFragment_ViewBinding(final LoginTestFragment target, View source) {
        super(target, source);

        this.target = target;

        // Once unbind sets this back to null, the fragment's callbacks skip writing to it.
        target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);

        // The WeChat button is routed to onLoginTest, the one handler method without a platform in
        // its name.
        View view = Utils.findRequiredView(source, R.id.btn_wx_login, "method 'onLoginTest'");
        wxLoginView = view;
        // Debouncing drops further taps until the current click has been processed, so a double
        // tap starts the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLoginTest();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_qq_login, "method 'onQQLoginTest'");
        qqLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onQQLoginTest();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_weibo_login, "method 'onWeiboLoginTest'");
        weiboLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWeiboLoginTest();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_alipay_login, "method 'onAlipayLoginTest'");
        alipayLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAlipayLoginTest();
            }
        });
    }

    @Override
    public void unbind() {
        LoginTestFragment target = this.target;
        // A second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textView = null;

        // Listeners are cleared before the references, so no view keeps the fragment reachable.
        wxLoginView.setOnClickListener(null);
        wxLoginView = null;
        qqLoginView.setOnClickListener(null);
        qqLoginView = null;
        weiboLoginView.setOnClickListener(null);
        weiboLoginView = null;
        alipayLoginView.setOnClickListener(null);
        alipayLoginView = null;

        super.unbind();
    }
}
