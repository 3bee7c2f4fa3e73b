/*
 * RecyclerView holder for a calendar cell; it only hands its item view to the base class and keeps
 * no state.
 */
package com.wm.calendar;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class CalendarViewHolder extends RecyclerView.ViewHolder {

    public CalendarViewHolder(View itemView) {
        super(itemView);
    }

}
