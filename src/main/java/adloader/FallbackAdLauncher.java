package adloader;

import android.app.Activity;

// Plain stand-in for the app's missing ad loader classes: no ad is ever shown.

/** Shows an interstitial ad, running the fallback when the ad cannot be had. */
public class FallbackAdLauncher {

    /** No ad network is linked: the ad is never available, so the fallback runs. */
    public void show(Activity activity, String adUnitId, AdListener listener, Runnable fallback) {
        if (fallback != null) {
            fallback.run();
        } else if (listener != null) {
            listener.onAdFinished();
        }
    }
}
