/*
 * Wires the payment dialog's two radio buttons, their two rows and the pay button to
 * PayDialogFragment, and removes the wiring once. Each radio button is both stored in a field and
 * given a click listener, so tapping a button or its row calls the same selection method; the pay
 * button calls onPayClick. Every lookup is required, so a missing id fails at bind time with the
 * quoted field or method name in the message.
 */
package cn.cynevik.calendar.android.pay.fragment;

import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;

public class PayDialogFragment_ViewBinding implements Unbinder {
    private PayDialogFragment target;

    private View alipayBoxView;
    private View wechatBoxView;
    private View payButtonView;
    private View alipayRowView;
    private View wechatRowView;

    public PayDialogFragment_ViewBinding(final PayDialogFragment target, View source) {
        this.target = target;

        View view;
        // The lookup first checks that the id exists, then castView checks that the view is a
        // RadioButton. The view is also kept in alipayBoxView so unbind can clear its listener.
        view = Utils.findRequiredView(source, R.id.cb_alipay, "field 'checkBoxAlipay' and method 'onAlipayBoxClick'");
        target.checkBoxAlipay = Utils.castView(view, R.id.cb_alipay, "field 'checkBoxAlipay'", RadioButton.class);
        alipayBoxView = view;
        // A click listener does not stop the RadioButton's own toggle. The platform checks the
        // button first; onAlipayBoxClick then finds the wechat box still checked and unchecks it,
        // leaving one box checked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onAlipayBoxClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.cb_wechat, "field 'checkBoxWechat' and method 'onWechatBoxClick'");
        target.checkBoxWechat = Utils.castView(view, R.id.cb_wechat, "field 'checkBoxWechat'", RadioButton.class);
        wechatBoxView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onWechatBoxClick();
            }
        });
        // The debouncing listener ignores rapid repeat taps, so a double tap does not start a
        // handler twice.
        payButtonView = Utils.findRequiredView(source, R.id.btn_pay, "method 'onPayClick'");
        payButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onPayClick();
            }
        });
        // Each row container maps to the same method as its radio button, so a tap anywhere on the
        // row selects that option.
        alipayRowView = Utils.findRequiredView(source, R.id.rl_alipay, "method 'onAlipayBoxClick'");
        alipayRowView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onAlipayBoxClick();
            }
        });
        wechatRowView = Utils.findRequiredView(source, R.id.rl_wechat, "method 'onWechatBoxClick'");
        wechatRowView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onWechatBoxClick();
            }
        });
    }

    @Override
    public void unbind() {
        PayDialogFragment target = this.target;
        // A second unbind throws, because target is cleared after the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.checkBoxAlipay = null;
        target.checkBoxWechat = null;

        // Every stored view has its listener removed before the reference is dropped, so no view
        // keeps a listener that reaches target.
        alipayBoxView.setOnClickListener(null);
        alipayBoxView = null;
        wechatBoxView.setOnClickListener(null);
        wechatBoxView = null;
        payButtonView.setOnClickListener(null);
        payButtonView = null;
        alipayRowView.setOnClickListener(null);
        alipayRowView = null;
        wechatRowView.setOnClickListener(null);
        wechatRowView = null;
    }
}
