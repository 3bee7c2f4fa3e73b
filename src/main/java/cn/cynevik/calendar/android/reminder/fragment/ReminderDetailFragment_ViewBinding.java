/*
 * Connects a reminder-detail fragment to its layout. The constructor looks up each view by id,
 * casts it where a specific type is needed, and stores it in the fragment's fields. It then
 * attaches debounced click listeners that call the fragment's onRemindClick and onDaysNumClick.
 * unbind reverses this: it nulls the fragment fields, detaches both listeners and then delegates
 * to the base binding. It may run only once per binding, so the fragment's view fields are usable
 * only between the constructor and unbind.
 */
package cn.cynevik.calendar.android.reminder.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;
import cn.cynevik.calendar.android.reminder.view.ReminderDaysNumView;

public class ReminderDetailFragment_ViewBinding extends BaseFragment_ViewBinding{
    /**
     * Set by the constructor and cleared by unbind; a null value marks the binding as already
     * released.
     */
    private ReminderDetailFragment target;

    /**
     * The remind text view, held apart from the fragment field so unbind can still remove its
     * listener after that field has been nulled.
     */
    private View viewTvRemind;

    /**
     * Kept only so unbind() can detach the switcher's click listener.
     */
    private View viewDaysNumSwitcher;

    public ReminderDetailFragment_ViewBinding(final ReminderDetailFragment target, View source) {
        // The base binding handles its own part of the same source view before the fields below
        // are filled.
        super(target, source);

        this.target = target;

        View view;
        // Each findRequired call throws an exception naming the quoted field if the id is absent
        // from source, so a layout missing any of these views fails at bind time rather than later
        // with a null field.
        target.textEventTitle = Utils.findRequiredViewAsType(source, R.id.tv_event_text, "field 'textEventTitle'", TextView.class);
        target.daysNumView = Utils.findRequiredViewAsType(source, R.id.days_num, "field 'daysNumView'", ReminderDaysNumView.class);
        target.textDate = Utils.findRequiredViewAsType(source, R.id.date_info, "field 'textDate'", TextView.class);
        target.textRepeat = Utils.findRequiredViewAsType(source, R.id.tv_repeat, "field 'textRepeat'", TextView.class);
        // One lookup serves both a field and a click target: the view is found once, cast for the
        // field, and kept in viewTvRemind for unbind.
        view = Utils.findRequiredView(source, R.id.tv_remind, "field 'textRemind' and method 'onRemindClick'");
        target.textRemind = Utils.castView(view, R.id.tv_remind, "field 'textRemind'", TextView.class);
        viewTvRemind = view;
        // The debouncing listener ignores clicks that arrive in quick succession, so a burst of
        // taps does not call onRemindClick repeatedly.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRemindClick();
            }
        });
        target.textSticky = Utils.findRequiredViewAsType(source, R.id.tv_sticky, "field 'textSticky'", TextView.class);
        // toolbar, cardBg, lineH, line1, line2 and lineRemarkView are bound as plain View, so no
        // cast or type check applies to them.
        target.toolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.daysNumFormat = Utils.findRequiredViewAsType(source, R.id.days_num_format, "field 'daysNumFormat'", TextView.class);
        view = Utils.findRequiredView(source, R.id.days_num_switcher, "field 'daysNumSwitcher' and method 'onDaysNumClick'");
        target.daysNumSwitcher = Utils.castView(view, R.id.days_num_switcher, "field 'daysNumSwitcher'", ViewSwitcher.class);
        viewDaysNumSwitcher = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDaysNumClick();
            }
        });
        target.dayUnitIv = Utils.findRequiredViewAsType(source, R.id.day_unit, "field 'dayUnitIv'", ImageView.class);
        target.themeImage = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'themeImage'", ImageView.class);
        target.cardBg = Utils.findRequiredView(source, R.id.card_bg, "field 'cardBg'");
        target.cardShadow = Utils.findRequiredViewAsType(source, R.id.card_bg_layout, "field 'cardShadow'", FrameLayout.class);
        target.lineH = Utils.findRequiredView(source, R.id.line_h, "field 'lineH'");
        target.line1 = Utils.findRequiredView(source, R.id.line1, "field 'line1'");
        target.line2 = Utils.findRequiredView(source, R.id.line2, "field 'line2'");
        target.tvRemark = Utils.findRequiredViewAsType(source, R.id.tv_remark, "field 'tvRemark'", TextView.class);
        target.lineRemarkView = Utils.findRequiredView(source, R.id.line_remark_bottom, "field 'lineRemarkView'");


    }

    @Override
    public void unbind() {

        ReminderDetailFragment target = this.target;
        // A second call to unbind ends here; clearing target just below is what makes this check
        // work.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.textEventTitle = null;
        target.daysNumView = null;
        target.textDate = null;
        target.textRepeat = null;
        target.textRemind = null;
        target.textSticky = null;
        target.toolbar = null;
        target.daysNumFormat = null;
        target.daysNumSwitcher = null;
        target.dayUnitIv = null;
        target.themeImage = null;
        target.cardBg = null;
        target.cardShadow = null;
        target.lineH = null;
        target.line1 = null;
        target.line2 = null;
        target.tvRemark = null;
        target.lineRemarkView = null;

        // Listeners are removed so the views no longer call into the fragment; the fragment fields
        // are already null at this point, which is why the binding's own references are used.
        this.viewTvRemind.setOnClickListener(null);
        this.viewTvRemind = null;
        this.viewDaysNumSwitcher.setOnClickListener(null);
        this.viewDaysNumSwitcher = null;
        // The base binding is released last.
        super.unbind();

    }
}
