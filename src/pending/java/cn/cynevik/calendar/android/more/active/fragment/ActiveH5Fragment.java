/*
 * Displays a web page whose URL arrives in the fragment arguments under key; onCreate reads it and
 * onActivityCreated, which runs later, loads it. The fragment registers itself with the page
 * scripts as appApi, giving them the user token, a way to open the login screen, sharing and
 * clipboard copy.
 */
package cn.cynevik.calendar.android.more.active.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.annotation.Nullable;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.account.activity.LoginActivity;
import cn.cynevik.calendar.android.base.BaseWebFragment;

import utils.ToastUtils;
import utils.DensityUtils;

import js.JsBridge;

import share.ShareUtils;

public class ActiveH5Fragment extends BaseWebFragment implements JsBridge {

    String url;

    public static ActiveH5Fragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("key", url);
        ActiveH5Fragment fragment = new ActiveH5Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadUrl(url);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A fragment created without newInstance leaves url null when onActivityCreated loads
            // it.
            url = getArguments().getString("key");
        }
    }

    // Exposes this fragment to page scripts as "appApi"
    @Override
    protected void addJsInterface() {
        super.addJsInterface();
        getWebView().addJavascriptObject(this, "appApi");
    }

    @JavascriptInterface
    @Override
    public String getToken() {
        // Scripts receive an empty string rather than null when no user token is stored, so a
        // single emptiness test covers the logged-out case.
        String token = WMApplication.getInstance().getAppConfig().getUserToken();
        if (!TextUtils.isEmpty(token)) {
            return "Bearer " + token;
        }
        return "";
    }

    @Override
    protected View getTitleBar() {
        return titleBarBack;
    }


    @Override
    protected int getLayoutId() {
        return 2131493110;
    }


    @JavascriptInterface
    @Override
    public void goLogin() {
        DensityUtils.startActivity(getActivity(), LoginActivity.class);
    }


    @JavascriptInterface
    @Override
    public void shareWX(String id, String state, boolean isTimeline) {
        // isTimeline both picks one of two resource ids and is passed on as the last argument. The
        // empty string fills the fourth argument.
        ShareUtils.share(getActivity(), state, id, "",
                isTimeline ? 2131689477 : 2131689478,
                "activity", isTimeline);

    }


    @JavascriptInterface
    @Override
    public void copy(String text) {
        // The confirmation toast appears only when copyToClipboard reports success.
        if (DensityUtils.copyToClipboard(text)) {
            ToastUtils.showMessage(getActivity(), "已复制");
        }
    }

}
