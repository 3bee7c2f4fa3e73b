package cn.cynevik.assistant.android.today.view.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.util.ActivityUtils

class TodayTopBarBehavior(context: Context, attrs: AttributeSet) : CoordinatorLayout.Behavior<View>(context, attrs) {

    private var offsetListener: ((Float) -> Unit)? = null
    /**
     * Pinned tab height plus status bar height.
     */
    private val collapseOffset: Int

    init {
        collapseOffset =
            context.resources.getDimensionPixelSize(R.dimen.pinned_tab_height) + ActivityUtils.getStatusBarHeight(context)
    }


    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        // Only pager_container drives this child.
        return if (dependency.id == R.id.pager_container) true else super.layoutDependsOn(parent, child, dependency)
    }


    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        // Example: translationY 400, collapseOffset 200, height 1000 gives percent 0.2, so the
        // child moves up by 0.2 of its height.
        val offset = (dependency.translationY.toInt() - collapseOffset).toFloat()
        val percent = offset / dependency.height
        // A negative percent is ignored, so the child keeps its last offset.
        if (percent >= 0f) {
            child.translationY = -percent * child.height
            offsetListener?.invoke(percent)
        }
        return super.onDependentViewChanged(parent, child, dependency)
    }

}
