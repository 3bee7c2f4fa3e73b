package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.utils.LunarCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for Android-PickerView's TimePickerView (the library is not on Maven Central), with only
 * the builder members the app calls: a dialog with one WheelView column per enabled field (year,
 * month, day, hour, minute, second), a cancel / title / submit bar, an optional "no time" option
 * and an optional clear button. Submit reports the picked date to the OnTimeSelectListener.
 */
public class TimePickerView {

    /** Receives the picked date; noTime is true when the "no time" option was checked. */
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v, boolean noTime);
    }

    /** Called when the user clears the date instead of picking one. */
    public interface OnClearListener {
        void onClear();
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Calendar date = Calendar.getInstance();
        private boolean[] type = {true, true, true, true, true, true};
        private boolean lunar;
        private boolean cyclic = true;
        private boolean dialog = true;
        private String cancelText = "Cancel";
        private String submitText = "OK";
        private String titleText = "";
        private int textColorOut = Color.GRAY;
        private int textColorCenter = Color.DKGRAY;
        private boolean noTimeOption;
        private boolean outSideCancelable = true;
        private String noTimeText = "";
        private OnClearListener clearListener;
        private Integer cancelColor;
        private Integer submitColor;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setDate(Calendar date) { this.date = (Calendar) date.clone(); return this; }
        /** Which of year, month, day, hour, minute, second get a column. */
        public Builder setType(boolean[] type) { this.type = type; return this; }
        /** The stand-in's wheels keep their own text size. */
        public Builder setContentSize(int size) { return this; }
        /** Lunar mode shows the lunar date of the selection in the title bar. */
        public Builder setLunarCalendar(boolean lunar) { this.lunar = lunar; return this; }
        public Builder isCyclic(boolean cyclic) { this.cyclic = cyclic; return this; }
        /** True: centred dialog; false: sheet at the bottom of the screen. */
        public Builder isDialog(boolean dialog) { this.dialog = dialog; return this; }
        public Builder setOutSideCancelable(boolean cancelable) { this.outSideCancelable = cancelable; return this; }
        public Builder setCancelText(String text) { this.cancelText = text; return this; }
        public Builder setSubmitText(String text) { this.submitText = text; return this; }
        public Builder setTitleText(String text) { this.titleText = text; return this; }
        public Builder setTextColorOut(int color) { this.textColorOut = color; return this; }
        public Builder setTextColorCenter(int color) { this.textColorCenter = color; return this; }
        public Builder showNoTimeOption(boolean show) { this.noTimeOption = show; return this; }
        public Builder setNoTimeText(String text) { this.noTimeText = text; return this; }
        public Builder setOnClearListener(OnClearListener listener) { this.clearListener = listener; return this; }
        /** Text colours of the cancel and submit buttons. */
        public Builder setCancelColor(int color) { this.cancelColor = color; return this; }
        public Builder setSubmitColor(int color) { this.submitColor = color; return this; }

        /** The stand-in draws no unit labels, so where they would stand changes nothing. */
        public Builder isCenterLabel(boolean centerLabel) { return this; }

        public TimePickerView build() { return new TimePickerView(this); }
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int MIN_YEAR = 1900, MAX_YEAR = 2100;

    private final Builder b;
    private final Calendar selected;
    private final WheelView[] wheels = new WheelView[6];
    private final Dialog dialog;
    private final TextView title;

    private TimePickerView(Builder builder) {
        b = builder;
        selected = (Calendar) builder.date.clone();
        Context ctx = builder.context;
        dialog = new Dialog(ctx);
        dialog.setCanceledOnTouchOutside(b.outSideCancelable);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(ctx);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(ctx);
        cancel.setText(b.cancelText);
        cancel.setTextColor(b.cancelColor != null ? b.cancelColor : b.textColorOut);
        cancel.setOnClickListener(v -> dialog.dismiss());
        title = new TextView(ctx);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(b.textColorCenter);
        Button submit = new Button(ctx);
        submit.setText(b.submitText);
        if (b.submitColor != null) submit.setTextColor(b.submitColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);

        LinearLayout columns = new LinearLayout(ctx);
        for (int i = 0; i < 6; i++) {
            if (i >= b.type.length || !b.type[i]) continue;
            final int column = i;
            WheelView wheel = new WheelView(ctx);
            wheel.setCyclic(b.cyclic);
            wheel.setOnItemSelectedListener(index -> onPicked(column, index));
            wheels[i] = wheel;
            columns.addView(wheel, new LinearLayout.LayoutParams(0, (int) (ctx.getResources()
                    .getDisplayMetrics().density * 200), 1));
        }
        root.addView(columns);
        for (int i = 0; i < 6; i++) fill(i);

        final CheckBox noTime = new CheckBox(ctx);
        if (b.noTimeOption) {
            noTime.setText(b.noTimeText);
            root.addView(noTime);
        }
        if (b.clearListener != null) {
            Button clear = new Button(ctx);
            clear.setText("不设置");
            clear.setOnClickListener(v -> {
                dialog.dismiss();
                b.clearListener.onClear();
            });
            root.addView(clear);
        }
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            if (b.listener != null) {
                b.listener.onTimeSelect(selected.getTime(), v, b.noTimeOption && noTime.isChecked());
            }
        });
        dialog.setContentView(root);
        if (!b.dialog && dialog.getWindow() != null) dialog.getWindow().setGravity(Gravity.BOTTOM);
        updateTitle();
    }

    /** Loads column i's values for the current selection and selects its current value. */
    private void fill(int i) {
        if (wheels[i] == null) return;
        int min = i == 0 ? MIN_YEAR : i == 2 ? 1 : 0;
        int max = i == 0 ? MAX_YEAR : selected.getActualMaximum(FIELDS[i]);
        List<String> values = new ArrayList<>();
        for (int v = min; v <= max; v++) values.add(String.valueOf(i == 1 ? v + 1 : v));
        wheels[i].setAdapter(new ArrayWheelAdapter<>(values));
        wheels[i].setCurrentItem(Math.max(0, Math.min(max, selected.get(FIELDS[i])) - min));
    }

    private void onPicked(int column, int index) {
        int min = column == 0 ? MIN_YEAR : column == 2 ? 1 : 0;
        if (column <= 1) {
            // A new year or month may have fewer days: clamp the day, then reload the day column.
            int day = selected.get(Calendar.DAY_OF_MONTH);
            selected.set(Calendar.DAY_OF_MONTH, 1);
            selected.set(FIELDS[column], index + min);
            selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
            fill(2);
        } else {
            selected.set(FIELDS[column], index + min);
        }
        updateTitle();
    }

    private void updateTitle() {
        if (!b.lunar) {
            title.setText(b.titleText);
            return;
        }
        int[] l = LunarCalendar.solarToLunar(selected.get(Calendar.YEAR),
                selected.get(Calendar.MONTH) + 1, selected.get(Calendar.DAY_OF_MONTH));
        title.setText(b.titleText + " " + l[1] + "/" + l[2]);
    }

    public void show() {
        dialog.show();
    }

    /** Called whenever the dialog goes away: cancelled, or after a pick has been reported. */
    public TimePickerView setOnDismissListener(com.bigkoo.pickerview.listener.OnDismissListener listener) {
        dialog.setOnDismissListener(d -> listener.onDismiss(this));
        return this;
    }
}
