/*
 * Connects SubsEventDetailDialogFragment to its inflated layout: the constructor looks up each
 * required view by id, stores it in the fragment's matching field and sends clicks on both close
 * views to onClose. unbind reverses this by clearing the fields and listeners, and it may run only
 * once.
 */
package cn.cynevik.calendar.android.subscription.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;

import com.kyleduo.switchbutton.SwitchButton;

public class SubsEventDetailDialogFragment_ViewBinding implements Unbinder {
    private SubsEventDetailDialogFragment target;

    /**
     * Kept so unbind can take off the click listeners it set.
     */
    private View closeView;
    private View closeRectView;

    public SubsEventDetailDialogFragment_ViewBinding(final SubsEventDetailDialogFragment target, View source) {
        this.target = target;

        // Each lookup fails at once with the quoted field name if the id is missing from the
        // layout or has the wrong type, instead of leaving a null field.
        target.iconIv = Utils.findRequiredViewAsType(source, R.id.icon, "field 'iconIv'", ImageView.class);
        target.eventTv = Utils.findRequiredViewAsType(source, R.id.event, "field 'eventTv'", TextView.class);
        target.timeTv = Utils.findRequiredViewAsType(source, R.id.time, "field 'timeTv'", TextView.class);
        target.cateTv = Utils.findRequiredViewAsType(source, R.id.cate, "field 'cateTv'", TextView.class);
        target.remarkTv = Utils.findRequiredViewAsType(source, R.id.remark, "field 'remarkTv'", TextView.class);
        target.titleBg = Utils.findRequiredView(source, R.id.title_bg, "field 'titleBg'");
        target.remindSwitch = Utils.findRequiredViewAsType(source, R.id.remind_switch, "field 'remindSwitch'", SwitchButton.class);
        closeView = Utils.findRequiredView(source, R.id.close, "method 'onClose'");
        // The debouncing listener drops a further click that arrives before the first one has been
        // handled, so a double tap does not call onClose twice.
        closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClose();
            }
        });
        closeRectView = Utils.findRequiredView(source, R.id.close_rect, "method 'onClose'");
        closeRectView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClose();
            }
        });
    }

    @Override
    public void unbind() {
        SubsEventDetailDialogFragment target = this.target;
        // A second unbind throws, because target was set to null by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iconIv = null;
        target.eventTv = null;
        target.timeTv = null;
        target.cateTv = null;
        target.remarkTv = null;
        target.titleBg = null;
        target.remindSwitch = null;

        // The listeners hold the fragment, so they are cleared together with the view references.
        closeView.setOnClickListener(null);
        closeView = null;
        closeRectView.setOnClickListener(null);
        closeRectView = null;
    }
}
