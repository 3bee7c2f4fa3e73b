/*
 * Connects BaseMainActivity's three bound views. The constructor looks each one up by id in the
 * source view and casts it where a type is needed, and unbind sets those fields back to null.
 */
package cn.cynevik.assistant.android.main;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import cn.cynevik.calendar.android.base.BaseActivity_ViewBinding;

import com.airbnb.lottie.LottieAnimationView;

import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;

public class BaseMainActivity_ViewBinding extends BaseActivity_ViewBinding {
    private BaseMainActivity target;

    @UiThread
    public BaseMainActivity_ViewBinding(BaseMainActivity target, View source) {
        super(target, source);
        this.target = target;
        // Utils.findRequiredView throws instead of returning null when the id is missing, so the
        // layout must hold all three views.
        target.clSyncPopView = Utils.findRequiredView(source, R.id.cl_sync_pop_view, "field 'clSyncPopView'");
        target.syncPopProgressView = Utils.findRequiredViewAsType(source, R.id.tv_sync_pop_progress, "field 'syncPopProgressView'", TextView.class);
        target.syncLoadingView = Utils.findRequiredViewAsType(source, R.id.lav_sync_loading, "field 'syncLoadingView'", LottieAnimationView.class);
    }

    @Override
    public void unbind() {
        BaseMainActivity target = this.target;
        // A second unbind finds target null and throws, so each binding can be released only once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.clSyncPopView = null;
        target.syncPopProgressView = null;
        target.syncLoadingView = null;
        super.unbind();
    }
}
