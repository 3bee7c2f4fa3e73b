/*
 * Shows a centred, wrap-content tip dialog with a fully transparent decor background (colour 0)
 * and no decor padding, which closes when its close icon is tapped. onCreate binds the view before
 * attaching the listener, because ivClose is lateinit.
 */
package cn.cynevik.calendar.android.calendar.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.cynevik.calendar.android.R
import cn.cynevik.widget.dialog.CyneVikBaseDialog

class FeatureTipDialog protected constructor() : CyneVikBaseDialog(null) {

    private lateinit var ivClose: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_feature_tip)
        setDecorBackgroundColor(0)
        setWindowSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setWindowGravity(Gravity.CENTER)
        setDecorPadding(0, 0, 0, 0)
        bindViews()
        setupCloseListener()
    }

    private fun setupCloseListener() {
        ivClose.setOnClickListener(this::onCloseClicked)
    }

    /**
     * Only dismisses; nothing is posted.
     */
    private fun onCloseClicked(view: View) {
        this.dismiss()
    }

    private fun bindViews() {
        ivClose = findViewById<ImageView>(R.id.iv_close)!!
    }
}
