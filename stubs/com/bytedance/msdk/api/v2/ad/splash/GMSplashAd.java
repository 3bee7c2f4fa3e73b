// Stand-in for the ByteDance GroMore mediation SDK, which no registry serves. Only the members the
// app calls; no ad is ever available: every load reports a failure through the caller's callback.
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

/** A splash ad that never loads: loadAd reports a failure, showAd shows nothing. */
public class GMSplashAd {
    /** Error code reported for every request: no ad network is reachable. */
    private static final int ERROR_NOT_AVAILABLE = -1;

    public GMSplashAd(Activity activity, String adUnitId) {
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
    }

    public void loadAd(GMAdSlotSplash slot, GMSplashAdLoadCallback callback) {
        callback.onSplashAdLoadFail(new AdError(ERROR_NOT_AVAILABLE, "ad SDK not available"));
    }

    public void showAd(ViewGroup container) {
    }

    public void destroy() {
    }
}
