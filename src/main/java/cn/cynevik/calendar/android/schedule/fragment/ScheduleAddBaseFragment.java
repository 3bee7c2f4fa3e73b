/*
 * Base fragment for the schedule input form. It holds the bound title, all-day, time, repeat,
 * remind, location, remark and colour views, and subclasses read and fill them through its
 * protected getters and setters. Times are shown in two styles chosen by the all-day switch, a
 * date picker is built on demand, and the colour palette is toggled from two views.
 */
package cn.cynevik.calendar.android.schedule.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.schedule.view.ThemeColorSetView;
import cn.cynevik.calendar.android.util.ThemeColorHelper;
import cn.cynevik.calendar.android.util.DateUtils;
import cn.cynevik.calendar.android.util.KeyboardUtils;

import com.bigkoo.pickerview.TimePickerView;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.Calendar;
import java.util.Date;

public class ScheduleAddBaseFragment extends BaseFragment {

    @BindView(R.id.et_title)
    EditText etTitle;
    @BindView(R.id.switch_all_day)
    SwitchButton switchBtn;
    @BindView(R.id.start_date)
    TextView tvStartDate;
    @BindView(R.id.start_time)
    TextView tvStartTime;
    @BindView(R.id.end_date)
    TextView tvEndDate;
    @BindView(R.id.end_time)
    TextView tvEndTime;
    @BindView(R.id.tv_repeat)
    TextView tvRepeat;
    @BindView(R.id.tv_remind)
    TextView tvRemind;
    @BindView(R.id.et_location)
    EditText etLocation;
    @BindView(R.id.et_remark)
    EditText etRemark;

    @BindView(R.id.theme_color)
    View colorView;
    @BindView(R.id.theme_color_view)
    ThemeColorSetView themeColorSetView;

    /**
     * The text getters trim, so a title of only spaces reads as empty.
     */
    protected String getTitleText() {
        return etTitle.getText().toString().trim();
    }

    protected boolean isAllDay() {
        return switchBtn.isChecked();
    }

    protected String getRemarkText() {
        return etRemark.getText().toString().trim();
    }

    protected String getLocationText() {
        return etLocation.getText().toString().trim();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.include_schedule_input;
    }

    /**
     * Needs the bound views, so the listener is set in onActivityCreated.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Picking a colour only repaints the swatch; the chosen type is read back through
        // getSelectedColorType.
        themeColorSetView.setCallback(new ThemeColorSetView.OnColorSelectedListener() {
            @Override
            public void onColorSelected(View view, int color, int colorType) {
                colorView.setBackgroundColor(color);
            }
        });
    }

    protected void setTimeRange(long start, long end) {
        setStartTime(start, false);
        setEndTime(end, false);
    }

    /**
     * Reads the all-day switch at call time. After the switch changes, call this again to redraw
     * in the other style. All-day: the year goes in the date view, and month-day plus weekday go
     * in the time view, at size 17. Timed: the date view shows a nearby-day label, or the Chinese
     * date when that label is empty, plus the weekday, and the time view shows the time at size
     * 20.
     */
    protected void setStartTime(long start, boolean changeEnd) {
        Date startDate = new Date(start);
        if (isAllDay()) {
            String year = DateUtils.createFormat("yyyy年").format(startDate);
            tvStartDate.setText(year);
            String time = DateUtils.formatMonthDay(startDate) + " " + DateUtils.getWeekdayName(start, true);
            tvStartTime.setText(time);
            tvStartTime.setTextSize(17);
        } else {
            String nearbyTxt = DateUtils.getNearbyDayLabel(start);
            String weekText = DateUtils.getWeekdayName(start, true);
            if (TextUtils.isEmpty(nearbyTxt)) {
                nearbyTxt = DateUtils.formatChineseDate(startDate);
            }
            String text = nearbyTxt + " " + weekText;
            tvStartDate.setText(text);
            String time = DateUtils.formatTime(startDate);
            tvStartTime.setText(time);
            tvStartTime.setTextSize(20);
        }
    }

    /**
     * Same layout rules as setStartTime, applied to the end views.
     */
    protected void setEndTime(long end, boolean update) {
        Date endDate = new Date(end);
        if (isAllDay()) {
            String year = DateUtils.createFormat("yyyy年").format(endDate);
            tvEndDate.setText(year);
            String time = DateUtils.formatMonthDay(endDate) + " " + DateUtils.getWeekdayName(end, true);
            tvEndTime.setText(time);
            tvEndTime.setTextSize(17);
        } else {
            String nearbyTxt = DateUtils.getNearbyDayLabel(end);
            String weekText = DateUtils.getWeekdayName(end, true);
            if (TextUtils.isEmpty(nearbyTxt)) {
                nearbyTxt = DateUtils.formatChineseDate(endDate);
            }
            String text = nearbyTxt + " " + weekText;
            tvEndDate.setText(text);
            String time = DateUtils.formatTime(endDate);
            tvEndTime.setText(time);
            tvEndTime.setTextSize(20);
        }
    }

    /**
     * Hides the keyboard first so it does not cover the dialog.
     */
    protected void showDatePicker(Calendar calendar, boolean required, TimePickerView.OnTimeSelectListener callback) {
        // hide keyboard
        KeyboardUtils.hideSoftInput(getActivity(), etTitle);

        // The six flags choose the picker's columns. The last one is always off, and the fourth
        // and fifth are on only when required is false.
        boolean[] type = new boolean[]{true, true, true, !required, !required, false};
        new TimePickerView.Builder(getActivity(), callback)
                .setDate(calendar)
                .setContentSize(12)
                .setType(type)
                .setCancelText(getString(R.string.cancel))
                .setSubmitText(getString(R.string.ok))
                .setTitleText("选择日期")
                .setTextColorOut(0xFFB2B2B2)
                .setTextColorCenter(0xFF4A4A4A)
                .setOutSideCancelable(!required)
                .isDialog(true)
                .isCyclic(false)
                .build()
                .show();
    }

    protected void setSelectedColorType(int colorType) {
        themeColorSetView.setSelectedColorType(colorType);
    }

    protected int getSelectedColorType() {
        return themeColorSetView.getSelectedColorType();
    }

    @OnClick({R.id.theme_color, R.id.theme_stroke})
    public void toggleColorSet() {
        // Flips the palette between VISIBLE and GONE. GONE also frees its layout space. Both the
        // colour swatch and the stroke view call this.
        themeColorSetView.setVisibility(themeColorSetView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean applyTheme(ThemeAttrs themeAttrs, String action) {
        super.applyTheme(themeAttrs, action);
        final int themeColor = ThemeColorHelper.getThemeColor(getActivity());
        switchBtn.setThumbColor(ThemeColorHelper.getThumbColor(themeColor));
        switchBtn.setBackColor(ThemeColorHelper.getBackColor(themeColor));
        return true;
    }
}
