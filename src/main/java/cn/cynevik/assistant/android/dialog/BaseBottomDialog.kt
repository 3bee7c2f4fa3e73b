/*
 * Base for dialogs that appear at the bottom of the screen at full width. Subclasses supply a
 * layout, and onCreate sets it as content before styling the window. bindToLifecycle shows the
 * dialog and dismisses it when the given owner is destroyed.
 */
package cn.cynevik.assistant.android.dialog

import cn.cynevik.calendar.android.R
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

abstract class BaseBottomDialog(context: Context) : AppCompatDialog(context) {

    @LayoutRes
    abstract fun getLayoutResId(): Int

    private fun setupWindow() {
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            // bottom window animation style
            it.setWindowAnimations(R.style.AnimationBottom)
            it.decorView.setPadding(0, 0, 0, 0)
            it.decorView.setBackgroundColor(Color.TRANSPARENT)
            val lp = it.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            // The modified attributes are assigned back to the window so that the full-width
            // setting is applied.
            it.attributes = lp
        }
    }

    fun bindToLifecycle(lifecycleOwner: LifecycleOwner) {
        // An owner that is already destroyed would never deliver ON_DESTROY again, so the dialog
        // is neither observed nor shown.
        if (lifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroyed() {
                dismiss()
            }
        })
        // The observer is registered before show(), so the dialog is already tied to the owner
        // when it appears.
        show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        setupWindow()
    }
}
