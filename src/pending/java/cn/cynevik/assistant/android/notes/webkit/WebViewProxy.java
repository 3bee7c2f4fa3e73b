/*
 * Presents a web view as a FrameLayout that can be placed in layouts, while a WebViewImpl delegate
 * does the real work. Every constructor chains to the four-argument one, which creates the
 * delegate and adds its view to fill the frame. The delegate therefore exists before any other
 * method can be called. Each IWebView method, including the lifecycle calls onResume, onPause and
 * destroy, is forwarded unchanged to the delegate.
 */
package cn.cynevik.assistant.android.notes.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import webview.IWebView;
import webview.WebChromeCallback;
import webview.WebCookieStore;
import webview.WebViewCallback;
import webview.WebViewSettings;

public class WebViewProxy extends FrameLayout implements IWebView {

    /**
     * Possible rendering engines; this proxy's engine field is fixed to DEFAULT.
     */
    public enum EngineType {
        DEFAULT,
        X5
    }

    // 网页内容的渲染引擎，默认为 DEFAULT
    private final EngineType engine = EngineType.DEFAULT;
    private IWebView delegate;

    public WebViewProxy(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebViewProxy(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public WebViewProxy(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The four-argument FrameLayout constructor exists from API level 21.
        super(context, attrs, defStyleAttr, defStyleRes);
        setupWebView(context);
    }

    private void setupWebView(Context context) {
        // The delegate is given this proxy as well as the context.
        delegate = new WebViewImpl(context, this);
        // Added as MATCH_PARENT in both directions so the web content fills the proxy.
        addView(delegate.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean canGoBack() {
        return delegate.canGoBack();
    }

    @Override
    public void goBack() {
        delegate.goBack();
    }

    @Override
    public void reload() {
        delegate.reload();
    }

    @Override
    public void loadUrl(String url) {
        delegate.loadUrl(url);
    }

    @Override
    public String getTitle() {
        return delegate.getTitle();
    }

    @Override
    public void addJavascriptInterface(Object jsObject, String jsName) {
        delegate.addJavascriptInterface(jsObject, jsName);
    }

    @Override
    public void setWebViewClient(WebViewCallback client) {
        delegate.setWebViewClient(client);
    }

    @Override
    public void setWebChromeClient(WebChromeCallback client) {
        delegate.setWebChromeClient(client);
    }

    @Override
    public WebCookieStore getCookieManager() {
        return delegate.getCookieManager();
    }

    @Override
    public void setWebContentsDebuggingEnabled(boolean enabled) {
        delegate.setWebContentsDebuggingEnabled(enabled);
    }

    @Override
    public WebViewSettings getSettings() {
        return delegate.getSettings();
    }

    @Override
    public void onResume() {
        delegate.onResume();
    }

    @Override
    public void onPause() {
        delegate.onPause();
    }

    @Override
    public void destroy() {
        delegate.destroy();
    }

    @Override
    public View getWebView() {
        return delegate.getWebView();
    }

}
