package com.wm.calendar;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder built without an item view. The constructor is protected, so only this package and
 * subclasses can create it.
 */
public class BottomEmptyViewHolder extends RecyclerView.ViewHolder {

    protected BottomEmptyViewHolder() {
        super(null);
    }
}
