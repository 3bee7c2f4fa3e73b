package cn.cynevik.calendar.android.ad.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import cn.cynevik.calendar.android.ad.express.ExpressAdLoader

// Plain stand-in for the app's missing ad container view: no ad network is linked, so its loader
// fails at once and the container closes; no ad shows.

/** The place of one feed ad on a screen; loads through the ExpressAdLoader attached to it. */
class AdContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var adLoader: ExpressAdLoader? = null

    fun setAdLoader(loader: ExpressAdLoader) {
        adLoader = loader
    }

    /** Asks the attached loader for an ad as wide as this container (in dp). */
    fun loadAd() {
        val density = resources.displayMetrics.density
        val widthPx = if (width > 0) width else resources.displayMetrics.widthPixels
        adLoader?.load(widthPx / density)
    }

    fun show() {
        visibility = View.VISIBLE
        loadAd()
    }

    fun close() {
        removeAllViews()
        visibility = View.GONE
    }

    fun setAdView(adView: View) {
        removeAllViews()
        addView(adView)
        visibility = View.VISIBLE
    }
}
