/*
 * Dropdown popup that lists remind types in a RecyclerView, with the selected index handed to the
 * adapter. The window wraps its content width, and its height is capped once the list grows past
 * four items.
 */
package cn.cynevik.calendar.android.reminder.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.reminder.adapter.ReminderMultiAdapter;
import cn.cynevik.calendar.android.reminder.type.RemindType;
import cn.cynevik.calendar.android.util.ActivityUtils;

import java.util.List;

/**
 * 提醒多个Pop
 */

public class ReminderMultiPopupWindow extends PopupWindow {
    public ReminderMultiPopupWindow(Context context, List<RemindType> items, int selectedIndex) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.reminder_multi_pop_window, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        ReminderMultiAdapter multiAdapter = new ReminderMultiAdapter(selectedIndex);
        multiAdapter.bindToRecyclerView(recyclerView);
        multiAdapter.setNewData(items);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // More than four items gets a fixed 111dp height so the list scrolls inside it; four or
        // fewer items wrap their content.
        if (items.size() > 4) {
            setHeight(ActivityUtils.dpToPx(111.0F));
        } else {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Color 0 is fully transparent, so only the inflated layout shows.
        setBackgroundDrawable(new ColorDrawable(0));
        // Focusable lets the popup receive key events, such as Back, while it is shown.
        setFocusable(true);

    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    public void showAsDropDownWithOffset(View anchor) {
        // Shifts the popup 30dp left and 12dp below the anchor's bottom-left corner.
        super.showAsDropDown(anchor, ActivityUtils.dpToPx(-30.0F), ActivityUtils.dpToPx(12.0F));
    }
}
