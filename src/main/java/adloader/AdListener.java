package adloader;

// Plain stand-in for the app's missing ad loader classes: no ad is ever shown.

/** Told once an ad request has ended (shown, closed or failed). */
public interface AdListener {

    void onAdFinished();
}
