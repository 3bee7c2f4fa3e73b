/*
 * Web page fragment that loads the string it was created with as a URL and exposes an "appApi"
 * object to the page's JavaScript. newInstance stores the string in the arguments, onCreate reads
 * it back and onActivityCreated loads it, so newInstance is the way to build it. The page can
 * share to WeChat, copy text, get the login token or open the login screen.
 */
package cn.cynevik.calendar.android.more.active.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.cynevik.calendar.android.R;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.account.activity.LoginActivity;
import cn.cynevik.calendar.android.base.BaseWebFragment;
import cn.cynevik.calendar.android.others.wechat.WechatShareHelper;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.ToastUtils;

public class ActiveWebFragment extends BaseWebFragment {

    String key;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            key = getArguments().getString("key");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadUrl(key);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_web_no_title_bar;
    }

    @Override
    protected View getTitleBarView() {
        return titleBarBack;
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        // Registered after the base setup so getWebView returns the prepared view; each
        // @JavascriptInterface method below can then be called by the page as appApi.name.
        getWebView().addJavascriptInterface(this, "appApi");
    }

    @JavascriptInterface
    public void shareWX(String desc, String link, boolean album) {
        // album picks the icon and is passed on to the share helper; the title argument is empty.
        WechatShareHelper.shareWebpage(getActivity(), link, desc,
                "", album ? R.mipmap.ic_share_icon : R.mipmap.ic_share_icon_timeline, "activity", album);
    }

    @JavascriptInterface
    public void copy(String content) {
        if (ActivityUtils.copyToClipboard(getActivity(), content)) {
            // The toast shows only when copyToClipboard reports success.
            ToastUtils.showToastText(getActivity(), "已复制");
        }
    }

    @JavascriptInterface
    public String getToken() {
        String token = WMApplication.getInstance().getAppConfig().getToken();
        // Only a page of the app's own site (the domain syncCookies gives the token to) reads it.
        Uri page = pageUrl != null ? Uri.parse(pageUrl) : Uri.EMPTY;
        // With no page URL yet, Uri.EMPTY yields a null host, so the check below fails and an
        // empty string is returned.
        String host = page.getHost();
        // Returns "Bearer " plus the token only when a token exists and the page is https on
        // appsite.example or a subdomain, e.g. an https page on m.appsite.example gets it, while
        // the same host over http gets an empty string.
        if (!TextUtils.isEmpty(token) && "https".equals(page.getScheme()) && host != null
                && (host.equals("appsite.example") || host.endsWith(".appsite.example"))) {
            return "Bearer " + token;
        }
        return "";
    }

    @JavascriptInterface
    public void goLogin() {
        ActivityUtils.startActivity(getActivity(), LoginActivity.class);
    }

    public static ActiveWebFragment newInstance(String key) {
        Bundle args = new Bundle();
        args.putString("key", key);
        ActiveWebFragment fragment = new ActiveWebFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
