/*
 * Binds ScheduleAddBaseFragment's fields to views in the include_schedule_input layout, and wires
 * the theme_color and theme_stroke views to toggleColorSet through debouncing click listeners.
 * unbind reverses this and may run only once.
 */
package cn.cynevik.calendar.android.schedule.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;
import cn.cynevik.calendar.android.schedule.view.ThemeColorSetView;

import com.kyleduo.switchbutton.SwitchButton;

public class ScheduleAddBaseFragment_ViewBinding extends BaseFragment_ViewBinding {
    private ScheduleAddBaseFragment target;

    /**
     * Kept so that unbind can remove the two click listeners.
     */
    private View themeColorView;
    private View themeStrokeView;

    public ScheduleAddBaseFragment_ViewBinding(final ScheduleAddBaseFragment target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws when the id is missing from the layout or the view has the
        // wrong type, so a layout change breaks binding at once.
        target.etTitle = Utils.findRequiredViewAsType(source, R.id.et_title, "field 'etTitle'", EditText.class);
        target.switchBtn = Utils.findRequiredViewAsType(source, R.id.switch_all_day, "field 'switchBtn'", SwitchButton.class);
        target.tvStartDate = Utils.findRequiredViewAsType(source, R.id.start_date, "field 'tvStartDate'", TextView.class);
        target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'tvStartTime'", TextView.class);
        target.tvEndDate = Utils.findRequiredViewAsType(source, R.id.end_date, "field 'tvEndDate'", TextView.class);
        target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'tvEndTime'", TextView.class);
        target.tvRepeat = Utils.findRequiredViewAsType(source, R.id.tv_repeat, "field 'tvRepeat'", TextView.class);
        target.tvRemind = Utils.findRequiredViewAsType(source, R.id.tv_remind, "field 'tvRemind'", TextView.class);
        target.etLocation = Utils.findRequiredViewAsType(source, R.id.et_location, "field 'etLocation'", EditText.class);
        target.etRemark = Utils.findRequiredViewAsType(source, R.id.et_remark, "field 'etRemark'", EditText.class);

        // This view is both a bound field and a click target, so one lookup serves both roles.
        target.colorView = Utils.findRequiredView(source, R.id.theme_color, "field 'colorView' and method 'toggleColorSet'");
        themeColorView = target.colorView;
        themeColorView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toggleColorSet();
            }
        });
        target.themeColorSetView = Utils.findRequiredViewAsType(source, R.id.theme_color_view, "field 'themeColorSetView'", ThemeColorSetView.class);

        // Not stored on the fragment. It only forwards clicks to toggleColorSet.
        themeStrokeView = Utils.findRequiredView(source, R.id.theme_stroke, "method 'toggleColorSet'");
        themeStrokeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toggleColorSet();
            }
        });
    }

    @Override
    public void unbind() {
        ScheduleAddBaseFragment target = this.target;
        // A second unbind finds target null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.etTitle = null;
        target.switchBtn = null;
        target.tvStartDate = null;
        target.tvStartTime = null;
        target.tvEndDate = null;
        target.tvEndTime = null;
        target.tvRepeat = null;
        target.tvRemind = null;
        target.etLocation = null;
        target.etRemark = null;

        target.colorView = null;
        target.themeColorSetView = null;

        // Removing the listeners stops them from holding the fragment after unbind.
        themeColorView.setOnClickListener(null);
        themeColorView = null;

        themeStrokeView.setOnClickListener(null);
        themeStrokeView = null;
        // The base class unbinds last, after this class has cleared its own fields.
        super.unbind();
    }
}
