package adloader;

import android.app.Activity;

// Plain stand-in for the app's missing ad loader classes: no ad is ever shown.

/** Shows an interstitial ad of one ad unit. */
public class AdLauncher {

    /** No ad network is linked: the request ends at once without an ad. */
    public void show(Activity activity, String adUnitId, AdListener listener) {
        if (listener != null) {
            listener.onAdFinished();
        }
    }
}
