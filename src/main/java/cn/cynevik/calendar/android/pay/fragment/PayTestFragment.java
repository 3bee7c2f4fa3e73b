/*
 * Test screen that starts a WeChat or Alipay payment from two buttons and writes each handler's
 * status and error messages into one shared text view. Each handler is created the first time its
 * button is clicked, with this fragment as its PayCallback, and is reused on later clicks. Both
 * handlers are released and dropped when the view is destroyed.
 */
package cn.cynevik.calendar.android.pay.fragment;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.response.BaseResponse;
import cn.cynevik.calendar.android.others.PayHandler;
import cn.cynevik.calendar.android.others.alipay.AlipayPayHandler;
import cn.cynevik.calendar.android.others.wechat.WechatPayHandler;
import cn.cynevik.calendar.android.pay.callback.PayCallback;

public class PayTestFragment extends BaseFragment implements PayCallback {
    @BindView(R.id.text)
    TextView textView;

    /**
     * Created on the first click and nulled in onDestroyView, so a fresh handler is built if the
     * view is recreated.
     */
    private PayHandler wxPayPresenter;
    private PayHandler alipayPresenter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("支付测试");
        // Initial hint, which stays until a handler reports status or error text.
        textView.setText("登录后才可支付");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pay_test;
    }

    @OnClick(R.id.btn_wx_pay)
    public void onWxPayClick() {
        // Lazy creation: the handler gets the current activity and this fragment as its callback.
        if (wxPayPresenter == null) {
            wxPayPresenter = new WechatPayHandler(getActivity(), this);
        }
        wxPayPresenter.start();
    }

    @OnClick(R.id.btn_alipay)
    public void onAlipayClick() {
        if (alipayPresenter == null) {
            alipayPresenter = new AlipayPayHandler(getActivity(), this);
        }
        alipayPresenter.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only handlers that were actually created are released. Nulling them afterwards means the
        // next click builds a new one.
        if (wxPayPresenter != null) {
            wxPayPresenter.release();
        }
        if (alipayPresenter != null) {
            alipayPresenter.release();
        }
        wxPayPresenter = null;
        alipayPresenter = null;
    }

    @Override
    public void onPayResult(int payScheme, BaseResponse response) {
    }

    @Override
    public void setStatusText(int payScheme, String text) {
        // textView is set to null when the bindings are unbound, so text that arrives after that
        // is dropped rather than crashing. payScheme is not used, and both handlers write to the
        // same view.
        if (textView != null) {
            textView.setText(text);
        }
    }

    @Override
    public void setErrorText(int payScheme, String error) {
        if (textView != null) {
            textView.setText(error);
        }
    }
}
