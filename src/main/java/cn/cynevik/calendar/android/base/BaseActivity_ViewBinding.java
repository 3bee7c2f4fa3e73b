/*
 * ButterKnife binder for BaseActivity. The constructor looks up both title bar views in the given
 * root and leaves a field null when the layout lacks it; unbind clears them again.
 */
package cn.cynevik.calendar.android.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;

public class BaseActivity_ViewBinding implements Unbinder {
    private BaseActivity target;

    public BaseActivity_ViewBinding(BaseActivity target, View source) {
        this.target = target;

        target.ivBack = Utils.findOptionalViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
        target.title = Utils.findOptionalViewAsType(source, R.id.title, "field 'title'", TextView.class);
    }

    @Override
    public void unbind() {
        BaseActivity target = this.target;
        // A second unbind throws instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.title = null;
    }
}
