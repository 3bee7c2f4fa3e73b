package cn.cynevik.calendar.android.ad.express

import androidx.fragment.app.FragmentActivity

// Plain stand-ins for the app's missing feed ad loaders of Tencent (GDT), Pangle (CSJ / GroMore)
// and Baidu: no ad network is linked, so every request fails at once and the container closes;
// no ad shows.

/** A feed ad loader of a network that is not linked: every request fails. */
open class UnlinkedExpressAdLoader(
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

class TxExpressAdLoader(adId: String, position: AdPosition, activity: FragmentActivity, hideOnFail: Boolean) :
    UnlinkedExpressAdLoader(adId, position, activity, hideOnFail)

class CsjExpressAdLoader(adId: String, position: AdPosition, activity: FragmentActivity, hideOnFail: Boolean) :
    UnlinkedExpressAdLoader(adId, position, activity, hideOnFail)

class BaiduExpressAdLoader(adId: String, position: AdPosition, activity: FragmentActivity, hideOnFail: Boolean) :
    UnlinkedExpressAdLoader(adId, position, activity, hideOnFail)
