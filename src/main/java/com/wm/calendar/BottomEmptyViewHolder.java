package com.wm.calendar;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for a list's empty bottom row. The constructor is protected, so only this package and
 * subclasses can create it.
 */
public class BottomEmptyViewHolder extends RecyclerView.ViewHolder {

    protected BottomEmptyViewHolder(View itemView) {
        super(itemView);
    }
}
