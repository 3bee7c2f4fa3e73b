/*
 * Popup menu that lists strings in a RecyclerView, one fixed-height row per string, on a tinted
 * menu background. setItems stores the list, sizes the popup to 51dp per item and installs a fresh
 * MenuAdapter. The adapter reads the items through getItems when it binds and when a row is
 * clicked. A row tap passes the clicked position and its text to onItemClickListener, then
 * dismisses the popup. setBackgroundColor retints the same drawable that the constructor applied
 * with the primary colour.
 */
package cn.cynevik.calendar.android.plan.component;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.drawable.ContextExtensionsKt;
import cn.cynevik.calendar.android.plan.adapter.PlanBaseRecyclerAdapter;

import java.util.List;

public final class MenuPopupWindow extends PopupWindow {

    private final Context context;

    private int backgroundColor;
    private List<String> items;
    private Function2<? super Integer, ? super String, Unit> onItemClickListener;

    public MenuPopupWindow(Context context) {
        super(context);
        this.context = context;
        this.backgroundColor = ContextExtensionsKt.getColor(R.color.colorPrimary);

        // Focusable with no window background drawable; the content view carries the tinted menu
        // drawable instead.
        setFocusable(true);
        setOutsideTouchable(false);
        setElevation(ContextExtensionsKt.dpToPx(3));
        setBackgroundDrawable(null);

        setContentView(View.inflate(this.context, R.layout.popup_menu_layout, null));
        View contentView = getContentView();
        contentView.setBackground(ContextExtensionsKt
                .tintDrawable(ContextExtensionsKt.getDrawable(R.drawable.todo_menu, null),
                        backgroundColor));
        // Until setItems is called the popup is one 51dp row tall and 124dp wide; only the height
        // changes later.
        setHeight((int) ContextExtensionsKt.dpToPx(51));
        setWidth((int) ContextExtensionsKt.dpToPx(124));
    }

    public final List<String> getItems() {
        return items;
    }

    public final void setItems(List<String> items) {
        this.items = items;
        int itemHeight = (int) ContextExtensionsKt.dpToPx(51);
        Integer valueOf = items != null ? Integer.valueOf(items.size()) : null;
        // One 51dp row per item, so three items give 153dp, converted to pixels.
        int height = itemHeight * valueOf.intValue();
        setHeight(height);
        View contentView = getContentView();
        View recycler = contentView.findViewById(R.id.popup_recycler);
        RecyclerView rv = (RecyclerView) recycler;
        int dp = (int) ContextExtensionsKt.dpToPx(7);
        // Adds 7dp of padding above the first row.
        rv.setPadding(0, dp, 0, 0);

        Context context = rv.getContext();
        // A new adapter on every call makes the list rebind from the current items; the adapter
        // holds no copy of the list.
        rv.setAdapter(new MenuAdapter(context));
    }

    public final void setBackgroundColor(int newColor) {
        this.backgroundColor = newColor;
        View contentView = getContentView();
        contentView.setBackground(ContextExtensionsKt
                .tintDrawable(ContextExtensionsKt.getDrawable(R.drawable.todo_menu, null),
                        newColor));
    }

    public final void setOnItemClickListener(Function2<? super Integer, ? super String, Unit> listener) {
        onItemClickListener = listener;
    }

    public final Function2<Integer, String, Unit> getOnItemClickListener() {
        return (Function2<Integer, String, Unit>) onItemClickListener;
    }

    public final class MenuAdapter extends PlanBaseRecyclerAdapter {


        public MenuAdapter(Context context) {
            super(context, R.layout.popup_item_layout);
        }

        @Override
        public void bindItem(final RecyclerView.ViewHolder holder, int viewType, int position) {
            List<String> items = MenuPopupWindow.this.getItems();
            if (items == null) {
                return;
            }
            View tv = holder.itemView.findViewById(R.id.tv_item);
            TextView textView = (TextView) tv;
            textView.setText(items.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Function2<Integer, String, Unit> listener = MenuPopupWindow.this.getOnItemClickListener();
                    if (listener != null) {
                        // The position is read at click time, since the holder may have been bound
                        // to another row since bindItem ran; a missing list or null entry is
                        // reported as an empty string.
                        Integer clickedPosition = holder.getAdapterPosition();
                        List<String> currentItems = MenuPopupWindow.this.getItems();
                        String item;
                        if (currentItems == null || (item = currentItems.get(holder.getAdapterPosition())) == null) {
                            item = "";
                        }
                        listener.invoke(clickedPosition, item);
                    }
                    // Dismisses after every row tap, with or without a listener.
                    MenuPopupWindow.this.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            List<String> items = MenuPopupWindow.this.getItems();
            // Shows no rows while items is null.
            return items != null ? items.size() : 0;
        }
    }
}
