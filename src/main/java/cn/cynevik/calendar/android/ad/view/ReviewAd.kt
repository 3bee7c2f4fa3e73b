package cn.cynevik.calendar.android.ad.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

// Plain stand-in for the app's missing review ad view: no ad network is linked; it shows nothing.

/** The review ad of the almanac screen; the screen hides it for VIP accounts. */
class ReviewAd @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs)
