/*
 * A CoordinatorLayout that hands every touch event to touchListener before normal dispatch.
 */
package cn.cynevik.assistant.android.today.view.component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.coordinatorlayout.widget.CoordinatorLayout

class ListeningTouchCoordinatorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : CoordinatorLayout(context, attrs, defStyleAttr) {

    var touchListener: ((MotionEvent) -> Unit)? = null

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The listener sees each event even when a child later consumes it, but it cannot consume
        // events, because the result always comes from super.
        touchListener?.invoke(ev)
        return super.dispatchTouchEvent(ev)
    }

}
