/*
 * Supplies a RecyclerView list whose position 0 is a header row (view type 1, from top_item) and
 * whose later positions each show one string of the items array (view type 2), so item i appears
 * at position i + 1. onCreateViewHolder picks the layout by view type, and onBindViewHolder sets
 * text only on item rows.
 */
package com.wm.calendar.component;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wm.calendar.R;

public class ExampleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String[] items;

    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {
        if (getItemViewType(pos) == 2) {
            final ViewHolder vh = (ViewHolder) holder;
            // Subtracts one to skip the header, so position 3 reads items[2].
            final String item = items[pos - 1];
            vh.titleView.setText(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is built from the first parent's context and then reused.
        if (inflater == null) inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            View top = inflater.inflate(R.layout.top_item, parent, false);
            return new TopViewHolder(top);
        }
        View root = inflater.inflate(R.layout.item, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header, so a null array shows only the header.
        return items != null ? items.length + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return 1;
        return 2;
    }

    public static class TopViewHolder extends RecyclerView.ViewHolder {

        TopViewHolder(View root) {
            super(root);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        ViewHolder(View root) {
            super(root);
            titleView = root.findViewById(R.id.text_view);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("ViewHolder", "onClick--> position = " + getPosition());
                }
            });
        }
    }
}
