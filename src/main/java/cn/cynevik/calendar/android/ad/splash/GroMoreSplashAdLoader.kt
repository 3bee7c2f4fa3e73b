/*
 * Loads a GroMore splash ad for the splash activity and reports the outcome to the base loader.
 * loadSplashAd creates the ad, attaches the shared listener and loads it with a full-screen slot.
 * A successful load shows the ad in the container, while a load failure or timeout reports
 * failure. The activity's destroy event releases the ad.
 */
package cn.cynevik.calendar.android.ad.splash

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import cn.cynevik.calendar.android.ad.SplashActivity

import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash

import cn.cynevik.calendar.android.util.ActivityUtils

class GroMoreSplashAdLoader(
    splashActivity: SplashActivity
) : BaseSplashAdLoader(splashActivity) {

    /**
     * Each loadSplashAd call replaces this ad, and onDestroy clears it.
     */
    private var splashAd: GMSplashAd? = null

    /**
     * Shared by every ad this loader creates. Clicks are ignored, and dismiss and skip both count
     * as closing.
     */
    private val splashAdListener = object : GMSplashAdListener {
        override fun onAdClicked() {}

        override fun onAdShow() {
            onSplashShown()
        }

        override fun onAdShowFail(adError: AdError) {
            onSplashFailed()
        }

        override fun onAdDismiss() {
            onSplashClosed()
        }

        override fun onAdSkip() {
            onSplashClosed()
        }
    }

    /**
     * Registered in the constructor, so the ad is destroyed with the activity even when a load is
     * still pending.
     */
    init {
        splashActivity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                splashAd?.destroy()
                splashAd = null
            }
        })
    }

    /**
     * The image size is the screen's width and height as reported by ActivityUtils.
     */
    private fun createSplashSlot(): GMAdSlotSplash {
        val width = ActivityUtils.getScreenWidth(context)
        val height = ActivityUtils.getScreenHeight(context)
        return GMAdSlotSplash.Builder()
            .setImageAdSize(width, height)
            .setSplashPreLoad(true)
            .setMuted(true)
            .setVolume(1f)
            .setTimeOut(3000)
            .setSplashButtonType(1)
            .setDownloadType(1)
            .build()
    }

    override fun loadSplashAd(force: Boolean) {
        GMSplashAd(getActivity(), "YOUR_SPLASH_AD_UNIT_ID").also {
            it.setAdSplashListener(splashAdListener)
            // Stored before loading so the load callback can show it
            splashAd = it
            it.loadAd(createSplashSlot(), object : GMSplashAdLoadCallback {
                override fun onSplashAdLoadSuccess() {
                    // This reads the field, not the local ad, so a load that finishes after
                    // onDestroy shows nothing.
                    splashAd?.showAd(getAdContainer())
                }

                override fun onSplashAdLoadFail(adError: AdError) {
                    onSplashFailed()
                }

                // A timeout is reported the same way as a load error.
                override fun onAdLoadTimeout() {
                    onSplashFailed()
                }

            })
        }
    }
}
