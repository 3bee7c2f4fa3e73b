/*
 * Supplies ViewPager pages, each a SnapTopHodlerRecyclerView whose adapter comes from a
 * PageProvider, and keeps every live page in pagerViews keyed by pager position. instantiateItem
 * inflates the list, shares one RecycledViewPool across pages, and pushes the last applied
 * CalendarStyle and started flag into the new adapter. An AdSlotAdapter gets a spare ad view if
 * one exists, or else a fresh one from the AdLoader. destroyItem takes the ad view back out of the
 * departing page into spareViews so a later page can reuse it. pauseAll, resumeAll, applySettings
 * and releaseAll act on the adapter of every page still in pagerViews.
 */
package com.wm.calendar.component;

import android.content.Context;
import android.support.v7.widget.SnapTopHodlerRecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.wm.calendar.R;

import com.wm.calendar.model.AdSlotAdapter;
import com.wm.calendar.model.CalendarStyle;
import com.wm.calendar.model.DataListener;
import com.wm.calendar.model.ReleasableAdapter;

import java.util.ArrayList;
import java.util.Collection;

public class ListPagerAdapter extends PagerAdapter {
    private final LayoutInflater inflater;
    private final Context context;
    @Nullable
    private final AdLoader adLoader;
    /**
     * Holds only pages between instantiateItem and destroyItem, so getPagerView returns null for a
     * position whose page has been destroyed.
     */
    private final ArrayMap<Integer, SnapTopHodlerRecyclerView> pagerViews = new ArrayMap<>();
    private PageProvider provider;
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    private ArrayList<FrameLayout> recycledContainers = new ArrayList<>();
    /**
     * Ad views recovered from destroyed pages, handed out oldest first by instantiateItem through
     * remove(0).
     */
    private ArrayList<View> spareViews = new ArrayList<>();
    /**
     * Last state set by pauseAll or resumeAll, copied into adapters created later so new pages
     * match the current state.
     */
    private boolean started = false;

    public ListPagerAdapter(Context context, PageProvider provider, @Nullable AdLoader adLoader) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.provider = provider;
        this.adLoader = adLoader;
    }

    /**
     * Only AdSlotAdapter instances are affected; other adapters and null fall through unchanged,
     * and resumeAdapter below follows the same rule.
     */
    private void pauseAdapter(@Nullable RecyclerView.Adapter adapter) {
        if (!(adapter instanceof AdSlotAdapter)) {
            return;
        }
        AdSlotAdapter adSlotAdapter = (AdSlotAdapter) adapter;
        adSlotAdapter.hideAd();
    }

    private void resumeAdapter(@Nullable RecyclerView.Adapter adapter) {
        if (!(adapter instanceof AdSlotAdapter)) {
            return;
        }
        AdSlotAdapter adSlotAdapter = (AdSlotAdapter) adapter;
        adSlotAdapter.showAd();
    }

    /**
     * Result handler for AdLoader: a null view means no ad was supplied, so the slot is hidden
     * instead of bound.
     */
    private static void attachAdView(AdSlotAdapter adapter, View adView) {
        if (adView == null) {
            adapter.hideAd();
        } else {
            adapter.bindAdView(adView);
        }
    }

    private void releaseAdapter(RecyclerView.Adapter adapter) {
        if (!(adapter instanceof ReleasableAdapter)) {
            return;
        }
        ReleasableAdapter releasable = (ReleasableAdapter) adapter;
        releasable.release();
    }

    public void pauseAll() {
        // Cleared before hiding ads so any page instantiated afterwards receives
        // setStarted(false).
        started = false;
        for (int position : pagerViews.keySet()) {
            pauseAdapter(pagerViews.get(position).getAdapter());
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The entry is dropped by position before any early return, so pagerViews stays in step
        // with the pages the ViewPager holds.
        SnapTopHodlerRecyclerView pagerView = pagerViews.remove(position);
        if (pagerView == null) {
            return;
        }
        RecyclerView.Adapter pagerAdapter = pagerView.getAdapter();
        if (pagerAdapter == null) {
            return;
        }
        // adapter position 4 holds the ad container
        RecyclerView.ViewHolder holder = pagerView.findViewHolderForAdapterPosition(4);
        // When the ad row is not currently laid out, the view is asked back from the adapter
        // through takeAdView; a null result adds nothing to the spares.
        if (holder == null) {
            if (pagerAdapter instanceof AdSlotAdapter) {
                View adView = ((AdSlotAdapter) pagerAdapter).takeAdView();
                if (adView != null)
                    spareViews.add(adView);
            }
            return;
        }
        // When the row is bound, its first child is taken as the ad container only if it is a
        // FrameLayout; detaching it frees it to be added to another page.
        View child = ((ViewGroup) holder.itemView).getChildAt(0);
        if (child instanceof FrameLayout) {
            ((ViewGroup) holder.itemView).removeView(child);
            Log.d("AdContainerTest", "recycle = " + child);
            spareViews.add((FrameLayout) child);
        }
    }

    public void resumeAll() {
        started = true;
        for (int position : pagerViews.keySet()) {
            resumeAdapter(pagerViews.get(position).getAdapter());
        }
    }

    private CalendarStyle settings;
    private boolean drawLogo;

    /**
     * Stores the style and logo flag so instantiateItem can apply them to pages created later,
     * then updates every live page right away.
     */
    public void applySettings(CalendarStyle s) {
        settings = s;
        drawLogo = s.drawLogo;
        Collection<SnapTopHodlerRecyclerView> items = pagerViews.values();
        for (SnapTopHodlerRecyclerView pagerView : items) {
            RecyclerView.Adapter adapter = pagerView.getAdapter();
            if (adapter instanceof DataListener) {
                ((DataListener) adapter).notifyChanged(s);
            }
            pagerView.setDrawLogo(drawLogo);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SnapTopHodlerRecyclerView pagerView = (SnapTopHodlerRecyclerView) inflater.inflate(
            R.layout.pager_list_item_layout, container, false
        );
        pagerView.setDrawLogo(drawLogo);
        pagerView.setRecycledViewPool(recycledViewPool);
        pagerView.setItemAnimator(null);
        if (provider != null) {
            RecyclerView.Adapter adapter = provider.createAdapter();
            // settings stays null until applySettings is first called; until then new adapters
            // keep their own defaults.
            if (adapter instanceof DataListener && settings != null) {
                ((DataListener) adapter).notifyChanged(settings);
            }
            if (adapter instanceof AdSlotAdapter) {
                AdSlotAdapter adSlotAdapter = (AdSlotAdapter) adapter;
                // A recovered spare is preferred over a new load; with no spare and no loader the
                // ad slot is left as the adapter created it.
                if (spareViews.size() > 0) {
                    adSlotAdapter.bindAdView(spareViews.remove(0));
                } else if (adLoader != null) {
                    loadAd(adSlotAdapter, adLoader);
                }
                adSlotAdapter.setStarted(started);
            }
            pagerView.setAdapter(adapter);
            pagerView.setClipToPadding(false);
            // bottomPadding is read only here, so setBottomPadding affects pages created
            // afterwards, not the ones already live.
            pagerView.setPadding(
                pagerView.getPaddingLeft(), pagerView.getPaddingTop(), pagerView.getPaddingRight(), bottomPadding
            );
            pagerView.setClipToPadding(false);
        }
        // Stored before onPageAttached so the page is already reachable through getPagerView when
        // the provider is notified.
        pagerViews.put(position, pagerView);
        if (provider != null) {
            provider.onPageAttached();
        }
        container.addView(pagerView);
        return pagerView;
    }

    public void releaseAll() {
        for (int position : pagerViews.keySet()) {
            releaseAdapter(pagerViews.get(position).getAdapter());
        }
    }

    private void loadAd(AdSlotAdapter adSlotAdapter, AdLoader adLoader) {
        // The callback captures this adapter, so whenever the loader answers, the result is bound
        // to (or hides) that adapter's slot.
        adLoader.load(adView -> attachAdView(adSlotAdapter, adView));
    }

    public RecyclerView getPagerView(int position) {
        return pagerViews.get(position);
    }

    @Override
    public int getCount() {
        // Gives effectively endless paging; position serves only as the pagerViews key and is
        // never passed to the provider.
        return Integer.MAX_VALUE;
    }

    /**
     * Returns the live map itself, so changes made by callers alter which pages the pause, resume
     * and release methods reach.
     */
    public ArrayMap<Integer, SnapTopHodlerRecyclerView> getPagerViews() {
        return pagerViews;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private int bottomPadding;

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    /**
     * createAdapter is called once per instantiated page; onPageAttached runs after that page is
     * stored and before it is added to the container.
     */
    public interface PageProvider {
        RecyclerView.Adapter createAdapter();

        void onPageAttached();
    }

    public interface AdLoader {
        void load(AdCallback callback);
    }

    public interface AdCallback {
        void onAdLoaded(@Nullable View adView);
    }

}
