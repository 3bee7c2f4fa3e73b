/*
 * Pages a practically endless ViewPager of vertical lists, each a SnapTopHodlerRecyclerView
 * inflated from a layout and given an adapter fetched from the AdapterProvider. All pages share
 * one RecycledViewPool and a pool of FrameLayout ad containers. instantiateItem hands the first
 * free container to an adapter that is a LayoutHolder. destroyItem puts a container back, either
 * through the adapter's getLayout or by detaching it from the item view at adapter position 4.
 * Live pages are kept by position so setColorScheme can push a new style and logo flag to each of
 * them.
 */
package com.wm.calendar.component;

import android.content.Context;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.collection.ArrayMap;
import androidx.viewpager.widget.PagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import android.support.v7.widget.SnapTopHodlerRecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.wm.calendar.R;
import com.wm.calendar.model.CalendarStyle;
import com.wm.calendar.model.DataListener;
import com.wm.calendar.model.LayoutHolder;

import java.util.ArrayList;

public class AdContainerPagerAdapter extends PagerAdapter {

    /**
     * Live pages keyed by pager position: filled in instantiateItem, cleared in destroyItem, and
     * read by setColorScheme and getRecyclerView.
     */
    private final ArrayMap<Integer, SnapTopHodlerRecyclerView> recyclerViews = new ArrayMap<>();
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Source of a new adapter for each page; when null, pages are created with no adapter and
     * notifyViewBound is not called.
     */
    private AdapterProvider provider;
    /**
     * Style from the last setColorScheme call; while it is null, new pages skip notifyChanged.
     */
    private CalendarStyle colorScheme;
    private boolean drawLogo;
    /**
     * One pool for every page's list, so item views can be reused across pages.
     */
    private RecyclerView.RecycledViewPool viewPool
            = new RecyclerView.RecycledViewPool();

    private ArrayList<FrameLayout> freeLayouts = new ArrayList<>();
    /**
     * Ad containers not attached to any page: four from the constructor at first, taken in
     * instantiateItem and returned in destroyItem.
     */
    private ArrayList<FrameLayout> adContainers = new ArrayList<>();

    public AdContainerPagerAdapter(Context context, AdapterProvider provider) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.provider = provider;
        // Fills the container pool once; no other shown method creates containers, so a page made
        // while the pool is empty gets none.
        createAdContainers();
    }

    private void createAdContainers() {
        for (int i = 0; i < 4; i++) {
            FrameLayout child = new FrameLayout(context);
            // Full width, height following the content, using ConstraintLayout params.
            child.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            adContainers.add(child);
            Log.d("AdContainerTest", "container = " + child);
        }
    }

    /**
     * The scheme must not be null, since its drawLogo field is read at once; it is stored for
     * later pages and applied now to each live page.
     */
    public void setColorScheme(CalendarStyle colorScheme) {
        this.colorScheme = colorScheme;
        drawLogo = colorScheme.drawLogo;

        for (SnapTopHodlerRecyclerView recyclerView : recyclerViews.values()) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof DataListener) {
                ((DataListener) adapter).notifyChanged(colorScheme);
            }
            recyclerView.setDrawLogo(drawLogo);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching, because the page is added to the container at the end of
        // this method.
        SnapTopHodlerRecyclerView recyclerView = (SnapTopHodlerRecyclerView) inflater.inflate(R.layout.pager_list_item_layout, container, false);
        recyclerView.setDrawLogo(drawLogo);
        recyclerView.setRecycledViewPool(viewPool);
        AdapterProvider provider = this.provider;
        // Each page gets its own adapter from the provider, brought up to the current style before
        // it is set on the list.
        if (provider != null) {
            RecyclerView.Adapter adapter = provider.getAdapter();
            if (adapter instanceof DataListener && colorScheme != null) {
                ((DataListener) adapter).notifyChanged(colorScheme);
            }
            if (adapter instanceof LayoutHolder) {
                // Takes the first free container; with an empty pool the adapter gets none.
                if (adContainers.size() > 0) {
                    ((LayoutHolder) adapter).setLayout(adContainers.remove(0));
                }
            }
            recyclerView.setAdapter(adapter);
        }

        // Registered before notifyViewBound, so the provider can already reach this page through
        // getRecyclerView.
        recyclerViews.put(position, recyclerView);
        if (provider != null) {
            provider.notifyViewBound();
        }

        container.addView(recyclerView);
        return recyclerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // A position that was never registered, or a page without an adapter, returns nothing to
        // the pool.
        SnapTopHodlerRecyclerView recyclerView = recyclerViews.remove(position);
        if (recyclerView == null) {
            return;
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }

        // When no holder is bound at adapter position 4, the container is read back from the
        // adapter with getLayout; otherwise the first child of that holder's item view is pooled
        // if it is a FrameLayout.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(4);
        if (viewHolder == null) {
            if (adapter instanceof LayoutHolder) {
                FrameLayout layout = ((LayoutHolder) adapter).getLayout();
                if (layout != null) {
                    adContainers.add(layout);
                }
            }
            return;
        }
        // The item view is cast to ViewGroup. The child is detached before pooling because Android
        // does not let a view be added to a second parent while it still has one.
        View child = ((ViewGroup) viewHolder.itemView).getChildAt(0);
        if (child instanceof FrameLayout) {
            ((ViewGroup) viewHolder.itemView).removeView(child);
            Log.d("AdContainerTest", "recycle = " + child);
            adContainers.add((FrameLayout) child);
        }
    }

    /**
     * Null for any position that has no live page.
     */
    public RecyclerView getRecyclerView(int position) {
        return recyclerViews.get(position);
    }

    @Override
    public int getCount() {
        // An Integer.MAX_VALUE count makes the pager effectively endless; pages are made only on
        // demand and are keyed by position.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Supplies each page's adapter; notifyViewBound runs after the page is registered but before
     * it is added to the container.
     */
    public interface AdapterProvider {

        RecyclerView.Adapter getAdapter();

        void notifyViewBound();
    }
}
