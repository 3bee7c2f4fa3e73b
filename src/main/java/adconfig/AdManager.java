package adconfig;

import android.app.Activity;

import adplatform.AdPlatform;

// Plain stand-in for the app's missing ad configuration: no ad placement is ever enabled, so no ad
// is shown.

/** Which ads may show, the network to ask next, and the splash ad of one activity. */
public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    private AdPlatform platform = AdPlatform.CSJ;
    private Activity splashActivity;
    private long lastShownTime;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** The splash ad manager of one splash screen. */
    public static AdManager create(Activity activity) {
        AdManager manager = new AdManager();
        manager.splashActivity = activity;
        return manager;
    }

    public boolean shouldShowInterstitial(Activity activity) {
        return false;
    }

    public boolean isBannerEnabled() {
        return false;
    }

    public boolean isSplashEnabled() {
        return false;
    }

    public boolean isHuangLiAdEnabled() {
        return false;
    }

    public AdPlatform getPlatform() {
        return platform;
    }

    public void setPlatform(AdPlatform platform) {
        this.platform = platform;
    }

    public long getLastShownTime() {
        return lastShownTime;
    }

    public void setLastShownTime(long time) {
        this.lastShownTime = time;
    }

    /** An interstitial ended after showing. */
    public void onAdSuccess() {
    }

    /** An interstitial ended without showing. */
    public void onAdFailed() {
    }

    /** No ad network is linked, so there is no splash ad to show: the splash screen closes. */
    public void show(Object splashAdConfig) {
        if (splashActivity != null) {
            splashActivity.finish();
        }
    }

    public void destroy() {
        splashActivity = null;
    }
    // ---- Used by ChineseAlmanacFragment (almanac) ----

    /** The network a feed ad is asked from first, and the one asked when that fails. */
    public static class Config {
        private final AdPlatform primary;
        private final AdPlatform secondary;

        public Config(AdPlatform primary, AdPlatform secondary) {
            this.primary = primary;
            this.secondary = secondary;
        }

        public AdPlatform getPrimary() {
            return primary;
        }

        public AdPlatform getSecondary() {
            return secondary;
        }
    }

    /** The current network first, Tencent as the fallback. */
    public Config getConfig() {
        return new Config(platform, AdPlatform.TX);
    }

    /** The stand-in knows no ad-free account: the (empty) review ad stays in place. */
    public boolean isVip() {
        return false;
    }

    /** Whether the account sees no ads (its ad-free right). */
    public boolean isAdFree() {
        return cn.cynevik.calendar.android.util.TimeUtils.isAdFree();
    }
}
