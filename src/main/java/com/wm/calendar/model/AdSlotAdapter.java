package com.wm.calendar.model;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * A list page's adapter that shows an ad view in one of its rows (see ListPagerAdapter): the pager
 * hands it an ad view, takes it back when the page is destroyed, and hides or shows the ad as the
 * pages pause and resume.
 */
public interface AdSlotAdapter {
    /** Shows the given ad view in the ad row. */
    void bindAdView(View adView);

    /** Gives up the ad view (null when there is none), so that another page can show it. */
    @Nullable
    View takeAdView();

    void hideAd();

    void showAd();

    /** Whether the pager's pages are started (a paused adapter keeps its ad hidden). */
    void setStarted(boolean started);
}
