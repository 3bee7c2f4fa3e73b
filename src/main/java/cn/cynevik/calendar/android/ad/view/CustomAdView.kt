package cn.cynevik.calendar.android.ad.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.qq.e.ads.nativ.NativeUnifiedADData

// Plain stand-in for the app's missing native ad view: no ad network is linked (the native ad
// stand-in never loads), so nothing is ever bound or shown.

/** Shows one native ad in the day card; its close button reports through the close listener. */
class CustomAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var closeListener: (() -> Unit)? = null

    fun bind(activity: Activity, ad: NativeUnifiedADData) {
    }

    fun clear() {
        removeAllViews()
        closeListener = null
    }

    fun setOnAdCloseListener(listener: () -> Unit) {
        closeListener = listener
    }
}
