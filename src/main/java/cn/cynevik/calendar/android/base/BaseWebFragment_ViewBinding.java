/*
 * Binder for BaseWebFragment. The base binder handles the title bar first, and then the web view
 * and progress bar are found as required views. unbind clears these two fields before handing over
 * to the base unbind, and it throws if called twice.
 */
package cn.cynevik.calendar.android.base;

import androidx.core.widget.ContentLoadingProgressBar;
import android.view.View;
import android.webkit.WebView;

import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;

public class BaseWebFragment_ViewBinding extends BaseFragment_ViewBinding {
    private BaseWebFragment target;

    public BaseWebFragment_ViewBinding(BaseWebFragment target, View source) {
        super(target, source);

        this.target = target;

        target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ContentLoadingProgressBar.class);
    }

    @Override
    public void unbind() {
        BaseWebFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;
        target.progressBar = null;

        super.unbind();
    }
}
