/*
 * Adds click-to-toggle selection to a RecyclerView adapter whose holders track their own selected
 * flag. A list of selected adapter positions is shared between binding, which restores each
 * holder's state, and the click handler bound onto the holder's clickable view. Selecting or
 * deselecting updates both that list and the holder, then notifies an optional listener. In
 * multi-select mode the last remaining selection cannot be removed.
 */
package cn.cynevik.widget.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class MultiSelectAdapter<VH extends MultiSelectAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Positions given to the constructor are copied as they are, so duplicates are possible;
     * getSelectedPositions removes them.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    /**
     * Stays false unless setMultiSelect is called.
     */
    private boolean multiSelect;
    @Nullable
    private SelectionChangeListener selectionChangeListener;

    public MultiSelectAdapter() {
        this(Collections.emptyList());
    }

    public MultiSelectAdapter(List<Integer> selectedPositions) {
        this.selectedPositions.addAll(selectedPositions);
    }

    private void deselect(VH holder, int position) {
        // In multi-select mode, a click on the only selected item is ignored, so at least one item
        // stays selected; outside that mode any item can be deselected.
        if (multiSelect && selectedPositions.size() <= 1) {
            return;
        }
        // Casting to Integer chooses List.remove(Object), which removes the first matching value;
        // without the cast, remove(int) would treat the position as an index.
        selectedPositions.remove((Integer) position);
        holder.setSelected(false);
        notifySelectionChanged();
    }

    private void select(VH holder, int position) {
        // The listener is called only when the position is newly added, but the holder is marked
        // selected in either case.
        if (!selectedPositions.contains(position)) {
            selectedPositions.add(position);
            notifySelectionChanged();
        }
        holder.setSelected(true);
    }

    protected boolean isSelected(int position) {
        return selectedPositions.contains(position);
    }

    private void notifySelectionChanged() {
        if (selectionChangeListener != null) {
            selectionChangeListener.onSelectionChanged();
        }
    }

    private void onItemClick(ViewHolder holder, int position, View view) {
        // Toggles based on the holder's own flag, not on the list, so the holder state set during
        // binding decides which branch runs.
        if (holder.isSelected()) {
            deselect((VH) holder, position);
        } else {
            select((VH) holder, position);
        }
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public List<Integer> getSelectedPositions() {
        List<Integer> copy;
        // Builds a sorted copy with duplicates removed, for example [4, 1, 4] becomes [1, 4]; an
        // empty selection returns the shared immutable empty list.
        if (!selectedPositions.isEmpty()) {
            copy = new ArrayList<>();
            for (Integer position : selectedPositions) {
                if (copy.contains(position)) {
                    continue;
                }
                copy.add(position);
            }
            Collections.sort(copy);
        } else {
            copy = Collections.emptyList();
        }
        return copy;
    }

    public void setSelectionChangeListener(@Nullable SelectionChangeListener selectionChangeListener) {
        this.selectionChangeListener = selectionChangeListener;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Rebinding restores the selected state, because recycled holders may still carry the flag
        // from a previous position.
        holder.setSelected(isSelected(position));
        // The listener is replaced on every bind and captures the position passed to this bind.
        holder.getClickableView().setOnClickListener(v -> onItemClick(holder, position, v));
    }

    public static abstract class ViewHolder extends RecyclerView.ViewHolder {
        private boolean selected;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * Calls exactly one of onSelected or onDeselected on every call, even when the flag does
         * not change.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
            if (selected) {
                onSelected();
            } else {
                onDeselected();
            }
        }

        @NonNull
        public abstract View getClickableView();

        public abstract void onDeselected();

        public abstract void onSelected();
    }

    public interface SelectionChangeListener {

        void onSelectionChanged();

    }
}
