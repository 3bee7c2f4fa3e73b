/*
 * Keeps one Calendar as the picked time and mirrors its year, month, day, hour, minute and second
 * on six WheelViews in a horizontal row. Each refresh replaces every wheel's adapter with ranges
 * computed from the calendar, then scrolls each wheel to the matching field, so the day wheel's
 * length follows the chosen month. A pick writes its field back, clamping the day when the year or
 * month changes, and then tells the listener.
 */
package cn.cynevik.widget.picker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.lib.WheelViewEx;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Year / month / day / hour / minute / second wheels laid in the given container (one column per
 * true flag of visibles). Each pick is reported to the TimeChangeListener as millis and as text.
 */
public class WheelTimePicker extends TimePickerBase {
    /**
     * Indexed by column: FIELDS[i] is the Calendar field that wheel i shows and edits.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final boolean[] visibles;
    private final WheelView[] wheels = new WheelView[6];
    private final String[] labels = {"", "", "", "", "", ""};
    /**
     * The only store of the picked time, starting at the construction instant; the wheels only
     * display it.
     */
    private final Calendar calendar = Calendar.getInstance();
    private final int startYear;
    private boolean centerLabel = true;
    private boolean lunar;

    /** gravity places the wheels in the container; textSize is the items' size in sp. */
    public WheelTimePicker(View root, boolean[] visibles, int gravity, int textSize) {
        this.visibles = visibles;
        // For construction year Y, the year wheel runs from Y-100 to Y+100, which is 201 items.
        startYear = calendar.get(Calendar.YEAR) - 100;
        LinearLayout row = new LinearLayout(root.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(gravity);
        for (int i = 0; i < 6; i++) {
            final int column = i;
            WheelView wheel = new WheelViewEx(root.getContext(), null);
            wheel.setCyclic(false);
            wheel.setOnItemSelectedListener(index -> onPicked(column, index));
            wheel.setVisibility(i < visibles.length && visibles[i] ? View.VISIBLE : View.GONE);
            // Width 0 with weight 1 splits the row equally among the visible wheels; GONE wheels
            // take no share.
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            wheels[i] = wheel;
        }
        if (root instanceof ViewGroup) {
            ((ViewGroup) root).addView(row, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        refreshAdapters();
    }

    /** month is 0-based, as Calendar has it. */
    public void setTime(int year, int month, int day, int hour, int minute, int second) {
        // The day is set to 1 first so the lenient Calendar cannot roll over while the month
        // changes. For example, setTime(y, 1, 31, ...) ends on February's last day, not in March.
        calendar.set(year, month, 1, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        refreshAdapters();
    }

    public void setDateTime(int year, int month, int day, int hour, int minute, int second) {
        setTime(year, month, day, hour, minute, second);
    }

    public void setCyclic(boolean cyclic) {
        for (WheelView wheel : wheels) {
            wheel.setCyclic(cyclic);
        }
    }

    public void setDividerVisible(boolean visible) {
    }

    /** Labels are drawn after each item ("2024年"); the centre-label flag is kept for callers. */
    public void setCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
        refreshAdapters();
    }

    public void setLabel(String year, String month, String day, String hour, String minute, String second) {
        String[] values = {year, month, day, hour, minute, second};
        for (int i = 0; i < 6; i++) {
            labels[i] = values[i] == null ? "" : values[i];
        }
        refreshAdapters();
    }

    /** The wheels count solar dates; the lunar flag is kept for callers. */
    public void setLunar(boolean lunar) {
        this.lunar = lunar;
    }

    public void setDefaultVisible(boolean visible) {
        for (int i = 0; i < 6; i++) {
            wheels[i].setVisibility(visible && i < visibles.length && visibles[i] ? View.VISIBLE : View.GONE);
        }
    }

    public void setAutoScroll(boolean autoScroll) {
    }

    public long getTimeMillis() {
        return calendar.getTimeInMillis();
    }

    private int min(int column) {
        // Month items start at 0 to match Calendar.MONTH; only the day wheel starts at 1.
        return column == 0 ? startYear : column == 2 ? 1 : 0;
    }

    private int max(int column) {
        switch (column) {
            case 0: return startYear + 200;
            case 1: return 11;
            // Read from the calendar on every refresh, so the day wheel has 28 to 31 items.
            case 2: return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            case 3: return 23;
            default: return 59;
        }
    }

    private void refreshAdapters() {
        for (int i = 0; i < 6; i++) {
            final int column = i;
            wheels[i].setAdapter(new WheelAdapter<String>() {
                @Override
                public int getItemsCount() {
                    return max(column) - min(column) + 1;
                }

                @Override
                public String getItem(int index) {
                    // Month items display value + 1, so index 0 reads 1 while onPicked still
                    // stores 0.
                    int value = min(column) + index + (column == 1 ? 1 : 0);
                    // Hour, minute and second are zero-padded (7 becomes "07"), and each item gets
                    // its column's label appended.
                    return (column >= 3 ? String.format(Locale.US, "%02d", value) : String.valueOf(value)) + labels[column];
                }

                @Override
                public int indexOf(String item) {
                    return -1;
                }
            });
            int value = calendar.get(FIELDS[i]);
            // The item index is the field minus the column's minimum, the inverse of onPicked.
            wheels[i].setCurrentItem(value - min(i));
        }
    }

    private void onPicked(int column, int index) {
        int value = min(column) + index;
        if (column == 1 || column == 0) {
            // A new year or month can shorten the month. For example, day 31 with the month set to
            // April gives min(31, 30) = 30. Setting day 1 in between keeps the field change itself
            // from rolling over.
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(FIELDS[column], value);
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
            // Refreshes so the day wheel takes the new month's length.
            refreshAdapters();
        } else {
            calendar.set(FIELDS[column], value);
        }
        if (timeChangeListener != null) {
            timeChangeListener.onTimeChanged(calendar.getTimeInMillis());
            // The listener gets the millis first, then the same yyyy-MM-dd HH:mm:ss text through
            // both text callbacks.
            String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(calendar.getTime());
            timeChangeListener.onTimeTextChanged(text);
            timeChangeListener.onTimeStringChanged(text);
        }
    }
}
