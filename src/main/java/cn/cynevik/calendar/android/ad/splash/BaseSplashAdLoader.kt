package cn.cynevik.calendar.android.ad.splash

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import cn.cynevik.calendar.android.ad.SplashActivity

// Plain stand-in for the app's missing splash ad loader base: no ad network is linked, so the
// loaders built on it end the splash as a failed load does.

/** A splash ad loader of one ad network, showing into the splash screen's ad container. */
abstract class BaseSplashAdLoader(private val splashActivity: SplashActivity) {

    protected val context: Context get() = splashActivity

    fun getActivity(): Activity = splashActivity

    fun getAdContainer(): ViewGroup = splashActivity.adContainer

    abstract fun loadSplashAd(force: Boolean)

    /** The ad is on screen; the splash stays until it closes. */
    protected fun onSplashShown() {
    }

    /** No ad: the splash moves on. */
    protected fun onSplashFailed() {
        splashActivity.gotoMainActivity()
    }

    /** The ad closed or was skipped: the splash moves on. */
    protected fun onSplashClosed() {
        splashActivity.gotoMainActivity()
    }
}
