/*
 * Test screen that starts each login handler and prints the outcome into one text view. Each of
 * the four handlers is created on the first tap of its button and collected in handlers. That list
 * is used for activity-result forwarding and for release when the view is destroyed. The QQ button
 * uses StubLoginHandler and the Weibo button uses DisabledLoginHandler. Only the WeChat and Alipay
 * buttons use the same handler classes as LoginFragment.
 */
package cn.cynevik.calendar.android.account.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.account.callback.LoginCallback;
import cn.cynevik.calendar.android.api.gson.LoginInfo;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.others.ThirdPartyHandler;
import cn.cynevik.calendar.android.others.alipay.AlipayAuthHandler;
import cn.cynevik.calendar.android.others.stub.StubLoginHandler;
import cn.cynevik.calendar.android.others.disabled.DisabledLoginHandler;
import cn.cynevik.calendar.android.others.wechat.WechatLoginHandler;

import com.google.gson.Gson;

import java.util.ArrayList;

public class LoginTestFragment extends BaseFragment implements LoginCallback {
    @BindView(R.id.text)
    TextView textView;

    private ThirdPartyHandler wxLogin;
    private ThirdPartyHandler qqLogin;
    private ThirdPartyHandler alipayLogin;
    private ThirdPartyHandler weiboLogin;
    /**
     * Each entry is added once, when its field is first set, so the list holds at most four
     * handlers.
     */
    private ArrayList<ThirdPartyHandler> handlers = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A literal title, not a string resource.
        setTitle("登录测试");
    }

    @OnClick
    public void onLoginTest() {
        if (wxLogin == null) {
            wxLogin = new WechatLoginHandler(getActivity(), this);
            handlers.add(wxLogin);
        }
        wxLogin.start();
    }

    @OnClick
    public void onQQLoginTest() {
        if (qqLogin == null) {
            qqLogin = new StubLoginHandler(getActivity(), this);
            handlers.add(qqLogin);
        }
        qqLogin.start();
    }

    @OnClick
    public void onWeiboLoginTest() {
        if (weiboLogin == null) {
            weiboLogin = new DisabledLoginHandler(getActivity(), this);
            handlers.add(weiboLogin);
        }
        weiboLogin.start();
    }

    @OnClick
    public void onAlipayLoginTest() {
        if (alipayLogin == null) {
            alipayLogin = new AlipayAuthHandler(getActivity(), this);
            handlers.add(alipayLogin);
        }
        alipayLogin.start();
    }

    @Override
    public void onLoginError(int loginType, String errInfo) {
        // textView is null after the binding's unbind, so a callback that arrives after the view
        // is gone is ignored instead of throwing.
        if (textView != null) textView.setText(errInfo);
    }

    @Override
    public void onLoginSuccess(int loginType, LoginInfo loginInfo) {
        loginInfo.isOk();

        if (textView != null) {
            // The whole LoginInfo is serialised with Gson, so every field the server returned is
            // visible whether or not the login succeeded.
            textView.setText(new Gson().toJson(loginInfo));
        }
    }

    @Override
    public void onRequestError(int loginType, String errMsg) {
        if (textView != null) textView.setText(errMsg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every created handler receives each activity result.
        for (ThirdPartyHandler handler : handlers) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (ThirdPartyHandler handler : handlers) {
            handler.release();
        }
        handlers.clear();
        // Fields are reset so that after the view is rebuilt, the next tap creates a new handler.
        wxLogin = null;
        qqLogin = null;
        alipayLogin = null;
        weiboLogin = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_test;
    }
}
