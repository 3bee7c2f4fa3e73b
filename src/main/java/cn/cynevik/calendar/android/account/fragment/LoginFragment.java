/*
 * Login screen offering WeChat and Alipay sign-in plus a link to account-and-password login. Each
 * third-party handler is created on the first tap of its button and kept in loginHandlers. That
 * list is how activity results reach the handlers and how they are released with the view.
 * Handlers report back through the LoginCallback methods; a usable LoginInfo goes to
 * AccountPresenter.handleLoginInfo and the screen closes. The fragment also listens on the event
 * bus for LogoutEvent, which the account-login screen posts after success, so this screen closes
 * too.
 */
package cn.cynevik.calendar.android.account.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.account.activity.LoginWithAccountActivity;
import cn.cynevik.calendar.android.account.callback.LoginCallback;
import cn.cynevik.calendar.android.account.contract.AccountPresenter;
import cn.cynevik.calendar.android.account.contract.LoginContract;
import cn.cynevik.calendar.android.account.event.LogoutEvent;
import cn.cynevik.calendar.android.api.gson.LoginInfo;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.more.settings.AppSettings;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.others.ThirdPartyHandler;
import cn.cynevik.calendar.android.others.alipay.AlipayAuthHandler;
import cn.cynevik.calendar.android.others.wechat.WechatLoginHandler;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.ToastUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginFragment extends BaseFragment implements LoginCallback {

    @BindView(R.id.iv_left)
    View ivBack;

    private ThirdPartyHandler wxLogin;
    private ThirdPartyHandler alipayLogin;
    private AccountPresenter presenter;
    /**
     * Holds each handler created so far, at most one per login type, for result forwarding and
     * release.
     */
    private ArrayList<ThirdPartyHandler> loginHandlers = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        // A login way type of 0 picks fragment_login and any other value picks fragment_login2.
        // Both layouts must contain every id the view binding requires.
        return new AppSettings(WMApplication.getInstance()).getLoginWayType() == 0 ?
                R.layout.fragment_login : R.layout.fragment_login2;
    }

    @Override
    protected View getTitleBarView() {
        return ivBack;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.login);
        // EmptyView is passed, so presenter callbacks have no effect on this screen; the presenter
        // is used here only for handleLoginInfo.
        presenter = new AccountPresenter(new LoginContract.EmptyView());
        // Paired with the unregister in onDestroyView.
        EventBusUtils.register(this);
    }

    @OnClick(R.id.btn_wx_login)
    public void onWxLogin() {
        // Checked before any handler is built, so a missing app leaves loginHandlers unchanged.
        if (!ActivityUtils.isWechatInstalled(getActivity())) {
            ToastUtils.showToastRes(getActivity(), R.string.app_not_installed);
            return;
        }
        // The null check makes repeated taps reuse one handler and add it to the list only once.
        if (wxLogin == null) {
            wxLogin = new WechatLoginHandler(getActivity(), this);
            loginHandlers.add(wxLogin);
        }
        wxLogin.start();
    }

    @OnClick(R.id.btn_alipay_login)
    public void onAlipayLogin() {
        if (!ActivityUtils.isAlipayInstalled(getActivity())) {
            ToastUtils.showToastRes(getActivity(), R.string.app_not_installed);
            return;
        }
        if (alipayLogin == null) {
            alipayLogin = new AlipayAuthHandler(getActivity(), this);
            loginHandlers.add(alipayLogin);
        }
        alipayLogin.start();
    }

    @Override
    public void onLoginError(int loginType, String errInfo) {

    }

    @Override
    public void onLoginSuccess(int loginType, LoginInfo loginInfo) {
        // Success needs both an ok status and data. Otherwise the server's errmsg is shown, or a
        // fixed default message when that is empty.
        if (loginInfo.isOk() && loginInfo.hasData()) {
            presenter.handleLoginInfo(loginInfo);
            getActivity().finish();
        } else {
            String msg = "登录失败";
            if (!TextUtils.isEmpty(loginInfo.getErrmsg())) {
                msg = loginInfo.getErrmsg();
            }
            ToastUtils.showToastText(getActivity(), msg);
        }
    }

    @Override
    public void onRequestError(int loginType, String errMsg) {
        // Same fallback as onLoginSuccess: a null or empty errMsg gives the default text.
        String msg = "登录失败";
        if (!TextUtils.isEmpty(errMsg)) {
            msg = errMsg;
        }
        ToastUtils.showToastText(getActivity(), msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed to every created handler; nothing here filters by request code.
        for (ThirdPartyHandler handler : loginHandlers) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtils.unregister(this);
        // Handlers are released and the fields nulled, so after the view is rebuilt the next tap
        // creates a new handler.
        for (ThirdPartyHandler handler : loginHandlers) {
            handler.release();
        }
        loginHandlers.clear();
        wxLogin = null;
        alipayLogin = null;
    }

    @OnClick(R.id.login_account)
    public void loginWithAccount() {
        ActivityUtils.startActivity(getActivity(), LoginWithAccountActivity.class);
    }

    @Override
    public boolean applyTheme(ThemeAttrs attrs, String name) {
        ActivityUtils.setStatusBarLightMode(getActivity(), false);
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        getActivity().finish();
    }
}
