/*
 * Drives a reminder input form where the user edits content and remarks and picks a date in solar
 * or lunar form. The user also chooses a repeat type, a list of remind types, sticky and
 * anniversary switches, and one of an include/exclude radio pair. The date, lunar flag, repeat
 * type and remind types live in fields and are pushed to the views by refreshDate,
 * updateRepeatText and updateRemindText. Repeat and remind choices are made in separate activities
 * that answer through EventBus. When starting them the fragment passes its own description, and it
 * applies only events whose message matches. The collected values are exposed to subclasses
 * through protected members.
 */
package cn.cynevik.calendar.android.reminder.fragment;

import android.os.Bundle;
import androidx.appcompat.widget.LinearLayoutCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.reminder.activity.ReminderRemindTypeActivity;
import cn.cynevik.calendar.android.reminder.activity.ReminderRepeatTypeActivity;
import cn.cynevik.calendar.android.reminder.event.ReminderListEvent;
import cn.cynevik.calendar.android.reminder.event.RepeatTypeEvent;
import cn.cynevik.calendar.android.reminder.type.RemindType;
import cn.cynevik.calendar.android.reminder.type.RepeatType;
import cn.cynevik.calendar.android.reminder.lunar.LunarUtils;
import cn.cynevik.calendar.android.util.ThemeColorHelper;
import cn.cynevik.calendar.android.util.DateUtils;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.KeyboardUtils;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.utils.LunarCalendar;
import com.kyleduo.switchbutton.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReminderInputFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Built in onCreate from a string resource and the default locale, so it is null before
     * onCreate runs.
     */
    SimpleDateFormat dateFormat;
    @BindView(R.id.reminder_content_tv)
    EditText mContentEt;
    @BindView(R.id.reminder_date_tv)
    TextView mDateTv;
    @BindView(R.id.lunar_switch)
    SwitchButton mLunarDateSwitch;
    @BindView(R.id.reminder_repeat_content_tv)
    TextView mRepeatTv;
    @BindView(R.id.reminder_remind_content_tv)
    TextView mRemindTv;
    @BindView(R.id.reminder_sticky_switch)
    SwitchButton mStickySwitch;
    @BindView(R.id.reminder_anniversary_switch)
    SwitchButton mAnniversarySwitch;
    @BindView(R.id.reminder_remark_tv)
    EditText mRemarkEt;

    @BindView(R.id.layout_delete_reminder)
    LinearLayoutCompat layoutDeleteReminder;

    @BindView(R.id.rb_calc_include)
    RadioButton rbCalcInclude;
    @BindView(R.id.rb_calc_exclude)
    RadioButton rbCalcExclude;
    @BindView(R.id.calc_include_item_label)
    TextView calcIncludeItemTv;
    @BindView(R.id.calc_exclude_item_label)
    TextView calcExcludeItemTv;

    /**
     * false means the date is shown in solar form; the lunar switch flips it, and refreshDate and
     * the date picker read it.
     */
    boolean lunar = false;
    /**
     * Starts at the current date and is replaced by each picker selection; lunar mode changes only
     * how it is displayed and how the picker presents it.
     */
    Date date = DateUtils.currentDate();
    protected RepeatType repeatType;
    /**
     * Begins empty; onCreate adds one default entry, so the remind text starts with a single
     * description.
     */
    protected ArrayList<RemindType> remindTypes = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dateFormat = new SimpleDateFormat(getString(R.string.reminder_add_date_format), Locale.getDefault());
        // The defaults are the first repeat type from getAll() and the remind type with value 0;
        // they are set before onViewCreated, so refreshAll has values to show.
        repeatType = RepeatType.getAll().get(0);
        remindTypes.add(RemindType.ofValue(0));
    }

    @Override
    protected View getTitleBarView() {
        return titleBar;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both switches are handled in onCheckedChanged by view id; the sticky switch gets no
        // listener here.
        mLunarDateSwitch.setOnCheckedChangeListener(this);
        mAnniversarySwitch.setOnCheckedChangeListener(this);
        // Only afterTextChanged does any work, calling onInputChanged after each edit of the
        // content field.
        mContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onInputChanged();
            }
        });
        // Fills the date, repeat and remind text once the views exist. Passing true also syncs the
        // lunar switch to `lunar`.
        refreshAll();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroyView, so chooser results are delivered only
        // in between.
        EventBusUtils.register(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the base class tears down, pairing with the registration in
        // onActivityCreated.
        EventBusUtils.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.lunar_switch:
                // The switch is checked for solar dates, so lunar is the opposite.
                lunar = !isChecked;
                // Passes false because the user has just set the switch, so there is nothing to
                // sync back.
                refreshDate(false);
                break;
            // Runs on both checking and unchecking. Either way the repeat type becomes the value 3
            // type and the remind list is replaced by the value 1 and value 6 types, and then both
            // texts are redrawn.
            case R.id.reminder_anniversary_switch:
                repeatType = RepeatType.ofValue(3);
                remindTypes.clear();
                remindTypes.add(RemindType.ofValue(1));
                remindTypes.add(RemindType.ofValue(6));
                updateRepeatText();
                updateRemindText();
                break;
        }
    }

    @OnClick
    void onClickDate() {
        // The soft keyboard is hidden first so it does not cover the picker dialog.
        KeyboardUtils.hideSoftInput(getActivity(), mContentEt);
        Calendar selectCalendar = Calendar.getInstance();
        selectCalendar.setTime(date);
        // The picker opens in lunar mode when lunar is set and shows only year, month and day
        // columns (the first three setType flags). Its columns do not wrap, and it appears as a
        // dialog with fixed grey text colors and content size 12.
        new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v, boolean checkedChanged) {
                // The callback's date parameter shadows the field, hence the qualified assignment;
                // refreshDate(false) redraws the text without touching the switch.
                ReminderInputFragment.this.date = date;
                refreshDate(false);
            }
        }).setContentSize(12)
                .setDate(selectCalendar)
                .setLunarCalendar(lunar)
                .setType(new boolean[]{true, true, true, false, false, false})
                .isCyclic(false)
                .setCancelText(getString(R.string.cancel)).setSubmitText(getString(R.string.ok))
                .setTitleText("选择日期").setTextColorOut(0xffb2b2b2).setTextColorCenter(0xff4a4a4a).isDialog(true).build()
                .show();
    }

    @OnClick
    void onClickRepeat() {
        // Sends the current repeat type and this fragment's description; the chosen type comes
        // back as a RepeatTypeEvent.
        ReminderRepeatTypeActivity.start(getActivity(), repeatType, EventBusUtils.describe(this));
    }

    @OnClick
    void onClickRemind() {
        // The same round trip for the remind list, which is answered by a ReminderListEvent.
        ReminderRemindTypeActivity.start(getActivity(), remindTypes, EventBusUtils.describe(this));
    }

    @OnClick
    void onAnniversaryInfoClick() {
        AnniversaryInfoDialogFragment fragment = new AnniversaryInfoDialogFragment();
        fragment.show(getActivity().getSupportFragmentManager(), "anniversary_info");
    }

    @OnClick
    void onCalcIncludeItemClick() {
        // The other button is cleared before this one is checked, so only one of the pair ends up
        // checked; getCalcType reads the include button.
        rbCalcExclude.setChecked(false);
        rbCalcInclude.setChecked(true);
    }

    @OnClick
    void onCalcExcludeItemClick() {
        rbCalcInclude.setChecked(false);
        rbCalcExclude.setChecked(true);
    }

    /**
     * Empty here; it is called after every content edit and every date refresh.
     */
    void onInputChanged() {
    }

    void refreshAll() {
        // Draws all three texts from the current fields, so it needs the views to be bound.
        refreshDate(true);
        updateRepeatText();
        updateRemindText();
    }

    void refreshDate(boolean updateCalendarSwitch) {
        if (lunar) {
            Calendar selectCalendar = Calendar.getInstance();
            selectCalendar.setTime(date);
            // dateInfo holds year, month, day and a leap-month flag
            int[] dateInfo = LunarCalendar.solarToLunar(selectCalendar.get(Calendar.YEAR), selectCalendar.get(Calendar.MONTH) + 1, selectCalendar.get(Calendar.DAY_OF_MONTH));
            String lunarText = LunarUtils.getFullLunarText(getActivity(), dateInfo[0], dateInfo[1] - 1, dateInfo[2], dateInfo[3] == 1);
            // The weekday of the same instant is appended after a space.
            String lunarTextDesc = lunarText + " " + DateUtils.getWeekdayName(date.getTime(), true);
            mDateTv.setText(lunarTextDesc);
        } else {
            // The solar path formats the date directly with the pattern built in onCreate.
            mDateTv.setText(dateFormat.format(date));
        }
        if (updateCalendarSwitch) {
            // The switch is checked for solar, so it is set to !lunar. The no-event setter keeps
            // onCheckedChanged from firing and calling refreshDate again.
            mLunarDateSwitch.setCheckedNoEvent(!lunar);
        }
        onInputChanged();
    }

    void updateRepeatText() {
        mRepeatTv.setText(repeatType.getDescription());
    }

    void updateRemindText() {
        String remindContent;
        // A single entry shows its own description. Any other count, including zero, shows the
        // count followed by a fixed suffix, so three entries give "3项".
        if (remindTypes.size() == 1) {
            remindContent = remindTypes.get(0).getDescription();
        } else {
            remindContent = remindTypes.size() + "项";
        }
        mRemindTv.setText(remindContent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.reminder_frag_input;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onReminderChooseRepeatTypeEvent(RepeatTypeEvent event) {
        // Events whose message does not match this fragment's description are ignored, so one form
        // does not take answers meant for another.
        if (EventBusUtils.matchesDescription(this, event.getMessage())) {
            this.repeatType = event.getRepeatType();
            updateRepeatText();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onReminderChooseRemindTypeEvent(ReminderListEvent event) {
        if (EventBusUtils.matchesDescription(this, event.getMessage())) {
            // The list is replaced in place rather than reassigned.
            this.remindTypes.clear();
            this.remindTypes.addAll(event.getReminders());
            updateRemindText();
        }
    }

    /**
     * Joins the remind type values with commas in list order; for example, values 1 and 6 give
     * "1,6", and no entries give an empty result.
     */
    protected String getRemindTypesString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < remindTypes.size(); i++) {
            if (i > 0) {
                sb.append(",");
                sb.append(remindTypes.get(i).getValue());
            } else {
                sb.append(remindTypes.get(i).getValue());
            }
        }
        return sb.toString();
    }

    protected int getCalcType() {
        // Returns 0 when the include button is checked and 1 otherwise, including when neither
        // button is checked.
        if (rbCalcInclude.isChecked()) return 0;
        else return 1;
    }

    @Override
    public boolean applyTheme(ThemeAttrs attrs, String key) {
        // After the base theme is applied, both the sticky and anniversary switches are tinted
        // from the activity's theme color.
        super.applyTheme(attrs, key);
        int color = ThemeColorHelper.getThemeColor(getActivity());
        mStickySwitch.setThumbColor(ThemeColorHelper.getThumbColor(color));
        mStickySwitch.setBackColor(ThemeColorHelper.getBackColor(color));
        mAnniversarySwitch.setThumbColor(ThemeColorHelper.getThumbColor(color));
        mAnniversarySwitch.setBackColor(ThemeColorHelper.getBackColor(color));
        return true;
    }
}
