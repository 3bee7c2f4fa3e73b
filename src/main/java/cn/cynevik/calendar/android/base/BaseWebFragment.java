/*
 * Fragment page that shows a web view in a fixed layout. After the title bar is set up, it
 * configures the view, copies each page title into the title bar and drives the progress bar while
 * pages load. Before any load, it stores the token from the app config as a cookie, so requests to
 * the configured domain carry it. Callers use loadUrl to open pages, and goBack steps back through
 * the page history.
 */
package cn.cynevik.calendar.android.base;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import androidx.core.widget.ContentLoadingProgressBar;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.assistant.android.main.WMApplication;

/**
 * 网页Fragment
 */

public class BaseWebFragment extends BaseFragment {

    /**
     * Required views: the binder throws if the layout lacks either of them.
     */
    @BindView(R.id.web_view)
    WebView webView;

    @BindView(R.id.progress)
    ContentLoadingProgressBar progressBar;

    // The page the web view shows, kept on the UI thread for JavaScript bridge calls, which come on
    // a thread of their own.
    protected volatile String pageUrl;

    /**
     * initWebView runs after super, so the title bar is set up first and webView is already bound.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initWebView();
    }

    protected void initWebView() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // setTitle is BaseFragment's and writes the title bar text; it does nothing if the
                // layout has no title view.
                setTitle(title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Updated each time a page starts loading.
                pageUrl = url;
                if (progressBar != null) {
                    progressBar.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressBar != null) {
                    // Sets full progress and then hides the bar. ContentLoadingProgressBar can
                    // delay showing or hiding so that short loads do not flash it.
                    progressBar.setProgress(100);
                    progressBar.hide();
                    setTitle(view.getTitle());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Defers to the default, which returns false, so links load inside this web view.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are enabled so script-driven pages and their local storage
        // work.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 支持缩放
        settings.setSupportZoom(true);
        // 隐藏缩放控件
        settings.setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure content, such as images;
            // the call needs API 21.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Cookies are set at the end of setup, before any loadUrl, so the first request already
        // carries the token.
        syncCookies();
    }

    @Override
    public void onDestroyView() {
        // The web view is stopped and destroyed before super.onDestroyView, because super unbinds
        // the views and sets webView to null.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroyView();
    }

    public void loadUrl(String url) {
        // Null or empty urls are ignored, as are calls after the view is gone.
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    /**
     * Returns true when it stepped back in history and false when there was nothing to go back to,
     * so the caller can close the page instead.
     */
    public boolean goBack() {
        if (canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_web;
    }

    protected void syncCookies() {
        String token = WMApplication.getInstance().getAppConfig().getToken();
        // A missing token becomes empty, so the cookie is still written, with an empty value.
        if (TextUtils.isEmpty(token)) {
            token = "";
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Max-Age 3600 keeps the cookie for one hour, and the leading dot and Path=/ make it cover
        // every subdomain and path.
        String cookie = "token=" + token + ";Max-Age=3600;Domain=.appsite.example;Path=/";
        cookieManager.setCookie(".appsite.example", cookie);
        // flush writes the cookie store to disk at once instead of waiting for the next periodic
        // save.
        cookieManager.flush();
    }

    protected WebView getWebView() {
        return webView;
    }

}
