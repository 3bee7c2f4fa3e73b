/*
 * Connects the reminder input form to its layout. Required views are looked up by id and stored,
 * type-checked, in the fragment's fields. Six views get debounced click listeners that call the
 * fragment's handlers for the date, repeat, remind, anniversary info and the two calculation
 * items. Views used only as click targets are not stored on the fragment; the binding keeps them
 * in its own fields so unbind can remove their listeners. unbind may run once: it nulls each field
 * set here, detaches all six listeners and then releases the base binding.
 */
package cn.cynevik.calendar.android.reminder.fragment;

import androidx.appcompat.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

import com.kyleduo.switchbutton.SwitchButton;

public class ReminderInputFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Non-null between construction and unbind; unbind uses null to detect a repeated call.
     */
    private ReminderInputFragment target;

    private View viewReminderRepeatLayout;

    private View viewReminderRemindLayout;
    /**
     * The date text is both a fragment field and a click target; this copy lets unbind reach it
     * after mDateTv is nulled.
     */
    private View viewReminderDateTv;
    private View viewAnniversaryInfo;
    private View viewCalcIncludeItem;
    private View viewCalcExcludeItem;

    public ReminderInputFragment_ViewBinding(final ReminderInputFragment target, View source) {
        // The base binding handles its own part of the same source view first.
        super(target, source);

        this.target = target;

        View view;
        // Each required lookup throws with the quoted description if the id is missing or if the
        // view found has the wrong type.
        target.mContentEt = Utils.findRequiredViewAsType(source, R.id.reminder_content_tv, "field 'mContentEt'", EditText.class);
        // Found once with a description naming both the field and the handler, then cast for the
        // field.
        view = Utils.findRequiredView(source, R.id.reminder_date_tv, "field 'mDateTv' and method 'onClickDate'");
        target.mDateTv = Utils.castView(view, R.id.reminder_date_tv, "field 'mDateTv'", TextView.class);
        viewReminderDateTv = view;
        // Debounced, so a rapid double tap does not open the date picker twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDate();
            }
        });
        target.mLunarDateSwitch = Utils.findRequiredViewAsType(source, R.id.lunar_switch, "field 'mLunarDateSwitch'", SwitchButton.class);
        target.mRepeatTv = Utils.findRequiredViewAsType(source, R.id.reminder_repeat_content_tv, "field 'mRepeatTv'", TextView.class);
        target.mRemindTv = Utils.findRequiredViewAsType(source, R.id.reminder_remind_content_tv, "field 'mRemindTv'", TextView.class);
        target.mStickySwitch = Utils.findRequiredViewAsType(source, R.id.reminder_sticky_switch, "field 'mStickySwitch'", SwitchButton.class);
        target.mAnniversarySwitch = Utils.findRequiredViewAsType(source, R.id.reminder_anniversary_switch, "field 'mAnniversarySwitch'", SwitchButton.class);
        target.mRemarkEt = Utils.findRequiredViewAsType(source, R.id.reminder_remark_tv, "field 'mRemarkEt'", EditText.class);
        target.layoutDeleteReminder = Utils.findRequiredViewAsType(source, R.id.layout_delete_reminder, "field 'layoutDeleteReminder'", LinearLayoutCompat.class);
        target.rbCalcInclude = Utils.findRequiredViewAsType(source, R.id.rb_calc_include, "field 'rbCalcInclude'", RadioButton.class);
        target.rbCalcExclude = Utils.findRequiredViewAsType(source, R.id.rb_calc_exclude, "field 'rbCalcExclude'", RadioButton.class);
        target.calcIncludeItemTv = Utils.findRequiredViewAsType(source, R.id.calc_include_item_label, "field 'calcIncludeItemTv'", TextView.class);
        target.calcExcludeItemTv = Utils.findRequiredViewAsType(source, R.id.calc_exclude_item_label, "field 'calcExcludeItemTv'", TextView.class);

        // Layout rows are bound only for clicks, so their descriptions name just the method.
        view = Utils.findRequiredView(source, R.id.reminder_repeat_layout, "method 'onClickRepeat'");
        viewReminderRepeatLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickRepeat();
            }
        });

        // The remind row opens the remind chooser in the same way that the repeat row opens its
        // chooser.
        view = Utils.findRequiredView(source, R.id.reminder_remind_layout, "method 'onClickRemind'");
        viewReminderRemindLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickRemind();
            }
        });

        view = Utils.findRequiredView(source, R.id.anniversary_info, "method 'onAnniversaryInfoClick'");
        viewAnniversaryInfo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAnniversaryInfoClick();
            }
        });

        // The include and exclude rows call handlers that set the radio pair, so tapping the row,
        // not only the button, changes the choice.
        view = Utils.findRequiredView(source, R.id.calc_include_item, "method 'onCalcIncludeItemClick'");
        viewCalcIncludeItem = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCalcIncludeItemClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.calc_exclude_item, "method 'onCalcExcludeItemClick'");
        viewCalcExcludeItem = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCalcExcludeItemClick();
            }
        });

    }


    @Override
    public void unbind() {
        ReminderInputFragment target = this.target;
        // A second call to unbind ends here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Only fields assigned in the constructor are cleared; click-only views were never stored
        // on the fragment.
        target.mContentEt = null;
        target.mDateTv = null;
        target.mLunarDateSwitch = null;
        target.mRepeatTv = null;
        target.mRemindTv = null;
        target.mStickySwitch = null;
        target.mAnniversarySwitch = null;
        target.mRemarkEt = null;
        target.layoutDeleteReminder = null;
        target.rbCalcInclude = null;
        target.rbCalcExclude = null;
        target.calcIncludeItemTv = null;
        target.calcExcludeItemTv = null;

        // Listeners are removed through the binding's own references, because the fragment's
        // mDateTv is already null.
        this.viewReminderDateTv.setOnClickListener(null);
        this.viewReminderDateTv = null;
        this.viewReminderRepeatLayout.setOnClickListener(null);
        this.viewReminderRepeatLayout = null;
        this.viewReminderRemindLayout.setOnClickListener(null);
        this.viewReminderRemindLayout = null;
        this.viewAnniversaryInfo.setOnClickListener(null);
        this.viewAnniversaryInfo = null;
        this.viewCalcIncludeItem.setOnClickListener(null);
        this.viewCalcIncludeItem = null;
        this.viewCalcExcludeItem.setOnClickListener(null);
        this.viewCalcExcludeItem = null;
        // The base binding is released last.
        super.unbind();

    }
}
