package cn.cynevik.calendar.android.ad.express

import androidx.fragment.app.FragmentActivity

// Plain stand-in for the app's missing Baidu feed ad loader: no ad network is linked, so every
// request fails at once and the container closes; no ad shows.

class BaiduExpressAdLoader(
    adId: String,
    position: AdPosition,
    activity: FragmentActivity,
    hideOnFail: Boolean
) : ExpressAdLoader(adId, position, activity, hideOnFail) {

    override fun requestAd(adId: String, activity: FragmentActivity, adSize: Float) {
        onLoadFailed()
    }

    override fun releaseAd() {
    }
}
