/*
 * Lays out several independent sections ("parts") one after another in a single RecyclerView, each
 * supplying its own item count, view holders and binding. Global adapter positions are mapped to a
 * part by summing the counts of the parts before it, and the index of a part in the list doubles
 * as its view type. Each part reports changes in its own local positions, and the adapter shifts
 * them by the part's offset before notifying RecyclerView. The attached RecyclerView is remembered
 * so that parts added later still receive onAttach, and so that parts can look up their visible
 * holders.
 */
package cn.cynevik.widget.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MultiPartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The order of this list is both the on-screen order of the parts and the source of view
     * types, since a part's index is its view type.
     */
    private List<Part> parts;
    /**
     * Non-null only between onAttachedToRecyclerView and onDetachedFromRecyclerView; addPart and
     * Part.getViewHolder use it to tell whether the adapter is attached.
     */
    @Nullable
    private RecyclerView recyclerView;

    public MultiPartAdapter() {
        parts = new ArrayList<>();
    }

    /**
     * 获取 {@link Part} 在列表中的开始位置
     */
    private int getPartOffset(Part part) {
        // Sums the counts of all parts before the given one; for example, with counts [3, 2, 4],
        // the third part starts at 3 + 2 = 5.
        int offset = 0;
        // A part that is not in the list gives indexOf of -1, so the loop does not run and the
        // offset is 0.
        for (int i = 0; i < parts.indexOf(part); i++) {
            offset += parts.get(i).getCount();
        }
        return offset;
    }

    @Override
    public int getItemCount() {
        // The total is recomputed from every part's current count on each call, so a part's count
        // must already reflect any change before it is notified.
        int c = 0;
        for (Part part : parts) {
            c += part.getCount();
        }
        return c;
    }

    @Override
    public int getItemViewType(int position) {
        // Walks the parts with a running start index; with counts [3, 2, 4], position 6 lies in
        // [5, 9), so the result is 2, the index of the third part.
        int i = 0;
        for (Part part : parts) {
            if (position >= i && position < (i + part.getCount())) {
                return parts.indexOf(part);
            }
            i += part.getCount();
        }
        // Reached only when the position is at or beyond the total count; it falls back to the
        // first part's view type.
        return 0;
    }

    public void addPart(@NonNull Part part) {
        Objects.requireNonNull(part);
        // Adding the same part a second time does nothing, so a part's onAttach is not called
        // twice through this method.
        if (parts.contains(part)) {
            return;
        }
        parts.add(part);
        // When the adapter is already attached, the new part is attached at once, because
        // onAttachedToRecyclerView will not run again for it.
        if (recyclerView != null) {
            part.onAttach(recyclerView);
        }
    }

    public final void notifyPartChanged(@NonNull Part part) {
        Objects.requireNonNull(part);
        if (isPartDetached(part)) {
            return;
        }
        // Marks the whole range of the part, from its offset through its current count, as
        // changed.
        notifyItemRangeChanged(getPartOffset(part), part.getCount());
    }

    public final void notifyPartItemChanged(@NonNull Part part, int position) {
        Objects.requireNonNull(part);
        if (isPartDetached(part)) {
            return;
        }
        // The position is local to the part and is shifted by the part's offset to get the adapter
        // position.
        notifyItemChanged(position + getPartOffset(part));
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The field is stored before the parts are notified, so parts calling getViewHolder from
        // onAttach already see the RecyclerView.
        this.recyclerView = recyclerView;
        for (Part part : parts) {
            part.onAttach(recyclerView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The view type of a position is the index of its part, so this finds the owning part;
        // with counts [3, 2, 4], position 6 maps to part 2, offset 5, local position 1.
        Part part = parts.get(getItemViewType(position));
        int positionInPart = position - getPartOffset(part);
        part.bindViewHolder(holder, positionInPart);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The field is cleared before the parts' onDetach runs, so lookups made during onDetach
        // see the adapter as detached.
        this.recyclerView = null;
        for (Part part : parts) {
            part.onDetach(recyclerView);
        }
    }

    public final void notifyPartMoved(@NonNull Part part, int fromPosition, int toPosition) {
        Objects.requireNonNull(part);
        if (isPartDetached(part)) {
            return;
        }
        // The same offset shifts both ends of the move, which keeps it inside the part.
        int o = getPartOffset(part);
        notifyItemMoved(o + fromPosition, o + toPosition);
    }

    public final void notifyPartRangeChanged(@NonNull Part part, int positionStart, int itemCount, Object payload) {
        Objects.requireNonNull(part);
        if (isPartDetached(part)) {
            return;
        }
        // Forwards the payload, so partial rebinding works in the same way as on a plain adapter.
        notifyItemRangeChanged(positionStart + getPartOffset(part), itemCount, payload);
    }

    public final void notifyPartRangeInserted(@NonNull Part part, int positionStart, int itemCount) {
        Objects.requireNonNull(part);
        if (isPartDetached(part)) {
            return;
        }
        notifyItemRangeInserted(positionStart + getPartOffset(part), itemCount);
    }

    public final void notifyPartRangeRemoved(@NonNull Part part, int positionStart, int itemCount) {
        Objects.requireNonNull(part);
        if (isPartDetached(part)) {
            return;
        }
        notifyItemRangeRemoved(positionStart + getPartOffset(part), itemCount);
    }

    private boolean isPartDetached(Part part) {
        // A part counts as detached when it was never added through addPart; every notifyPart
        // method then does nothing.
        return !parts.contains(part);
    }

    @Nullable
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is a part index, as produced by getItemViewType, so the matching part
        // creates the holder.
        return parts.get(viewType).createViewHolder(parent);
    }

    /**
     * One section of a MultiPartAdapter. As a ListUpdateCallback it can receive list updates, such
     * as a DiffUtil result, in its own positions, and it forwards them to the adapter translated
     * to adapter positions.
     */
    public static abstract class Part implements ListUpdateCallback {

        /**
         * The adapter is fixed at construction and is used for offsets and notifications; the part
         * still has to be registered with addPart for those notifications to take effect.
         */
        private final MultiPartAdapter adapter;

        public Part(@NonNull MultiPartAdapter adapter) {
            Objects.requireNonNull(adapter);
            this.adapter = adapter;
        }

        @Nullable
        public final RecyclerView.ViewHolder getViewHolder(int position) {
            RecyclerView recyclerView = adapter.getRecyclerView();
            // Returns null for a local position outside [0, getCount()) or when the adapter is not
            // attached; otherwise it asks RecyclerView for the holder at the shifted adapter
            // position.
            if (position >= 0 && position < getCount() && recyclerView != null) {
                return recyclerView.findViewHolderForAdapterPosition(position + adapter.getPartOffset(this));
            }
            return null;
        }

        public final int getPositionInPart(@NonNull RecyclerView.ViewHolder vh) {
            Objects.requireNonNull(vh);
            // A holder with no adapter position (NO_POSITION, -1) gives a negative result.
            return vh.getAdapterPosition() - adapter.getPartOffset(this);
        }

        @NonNull
        public final MultiPartAdapter getAdapter() {
            return adapter;
        }

        /**
         * Number of items this part currently shows; the adapter sums these values for its total
         * count and offsets.
         */
        public abstract int getCount();

        /**
         * The position here is local to the part, starting at 0.
         */
        public abstract void bindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position);

        /**
         * Called by the adapter for this part's own view type, so every holder created here is
         * bound by this part's bindViewHolder.
         */
        public abstract RecyclerView.ViewHolder createViewHolder(@NonNull ViewGroup parent);

        /**
         * Called when the adapter attaches to a RecyclerView, or at once from addPart if it is
         * already attached; the default does nothing.
         */
        public void onAttach(@NonNull RecyclerView recyclerView) {

        }

        /**
         * Called for each added part when the adapter detaches; the default does nothing.
         */
        public void onDetach(@NonNull RecyclerView recyclerView) {

        }

        @Override
        public void onChanged(int position, int count, @Nullable Object payload) {
            // Part-local positions are forwarded to the adapter, which adds this part's offset.
            adapter.notifyPartRangeChanged(this, position, count, payload);
        }

        @Override
        public void onInserted(int position, int count) {
            adapter.notifyPartRangeInserted(this, position, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            adapter.notifyPartMoved(this, fromPosition, toPosition);
        }

        @Override
        public void onRemoved(int position, int count) {
            adapter.notifyPartRangeRemoved(this, position, count);
        }
    }
}
