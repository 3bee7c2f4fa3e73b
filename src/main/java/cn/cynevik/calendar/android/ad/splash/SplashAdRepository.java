package cn.cynevik.calendar.android.ad.splash;

import android.content.Context;

import io.reactivex.Single;

// Plain stand-in for the app's missing splash ad source: no ad network is linked.

/** Fetches the splash ad's settings before the splash screen shows its ad. */
public final class SplashAdRepository {

    private SplashAdRepository() {
    }

    /** Emits once the settings are ready: at once, since there is nothing to fetch. */
    public static Single<Boolean> load(Context context) {
        return Single.just(false);
    }
}
