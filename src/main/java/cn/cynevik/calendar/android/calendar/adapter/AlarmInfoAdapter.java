/*
 * Shows a list of Reminder objects in a RecyclerView, one row each. onCreateViewHolder inflates
 * the row layout and wraps it in AlarmInfoViewHolder, which finds its text views and divider once.
 * onBindViewHolder passes each row to bindAlarm, which fills in the time, the title and a signed
 * day number, and applies the optional CalendarStyle colours. The list given to the constructor is
 * held as passed, so getItemCount and the last-row check read its current size on each bind.
 */
package cn.cynevik.calendar.android.calendar.adapter;

import android.content.Context;
import kotlin.jvm.internal.Intrinsics;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.drawable.ContextExtensionsKt;
import cn.cynevik.calendar.android.drawable.ViewExtensionsKt;

import com.wm.calendar.model.CalendarStyle;
import com.wm.calendar.model.Reminder;

import java.util.Calendar;
import java.util.List;

public final class AlarmInfoAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final List<Reminder> alarms;
    private final CalendarStyle theme;
    private final long todayMillis;
    private String date;
    private String emptyString;
    private final LayoutInflater inflater;
    private final Calendar calendar;

    /**
     * Looks up the row's child views by id once in the constructor, so binding a row needs no
     * further view lookups.
     */
    public static final class AlarmInfoViewHolder extends RecyclerView.ViewHolder {
        private final TextView timeView;
        private final TextView contentView;
        private final TextView dayView;
        private final TextView dayFlagView;
        private final View dividerView;

        public final TextView getTimeView() {
            return this.timeView;
        }

        public final TextView getContentView() {
            return this.contentView;
        }

        public final TextView getDayView() {
            return this.dayView;
        }

        public final TextView getDayFlagView() {
            return this.dayFlagView;
        }

        public final View getDividerView() {
            return this.dividerView;
        }

        public AlarmInfoViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            this.timeView = (TextView) itemView.findViewById(R.id.tv_time);
            this.contentView = (TextView) itemView.findViewById(R.id.tv_content);
            this.dayView = (TextView) itemView.findViewById(R.id.tv_day);
            this.dayFlagView = (TextView) itemView.findViewById(R.id.tv_day_flag);
            this.dividerView = itemView.findViewById(R.id.divider1);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAlarm((AlarmInfoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlarmViewHolder(parent, viewType);
    }

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches the row itself; every
     * call returns a new holder whatever the viewType.
     */
    public AlarmInfoViewHolder createAlarmViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = this.inflater.inflate(R.layout.adapter_alarm_info_item_layout, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new AlarmInfoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.alarms.size();
    }

    public void bindAlarm(AlarmInfoViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Reminder alarm = this.alarms.get(position);
        CalendarStyle calendarStyle = this.theme;
        // Style colours are set only when a theme was given; with a null theme the layout's own
        // colours stay, except the day colour, which is always set below.
        if (calendarStyle != null) {
            holder.getDividerView().setBackgroundColor(calendarStyle.lineColor);
            holder.getContentView().setTextColor(calendarStyle.cardMainTextColor);
            holder.getTimeView().setTextColor(calendarStyle.cardSecondTextColor);
            holder.getDayFlagView().setTextColor(calendarStyle.cardSecondTextColor);
        }
        // The reminder's id is used as the time value, both for the formatted text and for the day
        // difference below.
        String timeText = ContextExtensionsKt.formatDate(alarm.getId(), this.emptyString);
        int daysBetween = daysBetween(this.todayMillis, alarm.getId());
        TextView timeView = holder.getTimeView();
        Intrinsics.checkNotNullExpressionValue(timeView, "it.tv_time");
        timeView.setText(timeText);
        TextView contentView = holder.getContentView();
        Intrinsics.checkNotNullExpressionValue(contentView, "it.tv_content");
        contentView.setText(alarm.getTitle());
        // A priority of zero or less gets the past colour and anything above zero the future
        // colour; the text below shows the absolute value, so -3 and 3 both display 3 and differ
        // only in colour.
        if (alarm.getPriority() <= 0) {
            holder.getDayView().setTextColor(ContextExtensionsKt.getColor(R.color.reminder_past_color));
        } else {
            holder.getDayView().setTextColor(ContextExtensionsKt.getColor(R.color.reminder_future_color));
        }
        TextView dayView = holder.getDayView();
        Intrinsics.checkNotNullExpressionValue(dayView, "it.tv_day");
        dayView.setText(String.valueOf(Math.abs(alarm.getPriority())));
        // The last row hides its divider, and every other row shows it explicitly because a
        // recycled holder may still have it hidden.
        if (position == this.alarms.size() - 1) {
            View dividerView = holder.getDividerView();
            Intrinsics.checkNotNullExpressionValue(dividerView, "it.divider1");
            ViewExtensionsKt.hide(dividerView);
        } else {
            View dividerView2 = holder.getDividerView();
            Intrinsics.checkNotNullExpressionValue(dividerView2, "it.divider1");
            ViewExtensionsKt.show(dividerView2);
        }
        // All rows share one listener instance, so a tap does the same thing whichever reminder it
        // lands on.
        holder.itemView.setOnClickListener(NoOpClickListener.INSTANCE);
    }

    /**
     * Turns the millisecond gap into hours, then days, rounding up: a gap of 90,000,000 ms is 25
     * hours, about 1.04 days, giving 2; the same gap negative gives -1, since ceil rounds toward
     * positive infinity, and equal times give 0.
     */
    private final int daysBetween(long start, long end) {
        double i = (((double) (end - start)) / 1000) / ((double) 3600);
        return (int) Math.ceil(i / ((double) 24));
    }

    public AlarmInfoAdapter(Context context, List<? extends Reminder> alarms, CalendarStyle theme, String date, long todayMillis) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(alarms, "alarms");
        Intrinsics.checkNotNullParameter(date, "date");
        // The caller's list is stored without copying, so later changes to it appear on the next
        // bind.
        this.alarms = (List<Reminder>) alarms;
        this.theme = theme;
        this.date = date;
        this.todayMillis = todayMillis;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.calendar = Calendar.getInstance();
        this.emptyString = "";
    }
}
