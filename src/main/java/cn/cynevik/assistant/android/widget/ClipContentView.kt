package cn.cynevik.assistant.android.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A container whose content its host reveals or hides by animating the clip bounds (the more-tabs
 * popup): `duration` is the length of that animation in ms; stopAnimation ends a running view
 * animation of the container first.
 */
class ClipContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    var duration: Int = 250

    fun stopAnimation() {
        clearAnimation()
    }
}
