// Stand-in for the ByteDance GroMore mediation SDK, which no registry serves. Only the members the
// app calls; no ad is ever available: every load reports a failure through the caller's callback.
package com.bytedance.msdk.api.v2.ad.splash;

import com.bytedance.msdk.api.AdError;

public interface GMSplashAdLoadCallback {
    void onSplashAdLoadSuccess();

    void onSplashAdLoadFail(AdError adError);

    void onAdLoadTimeout();
}
