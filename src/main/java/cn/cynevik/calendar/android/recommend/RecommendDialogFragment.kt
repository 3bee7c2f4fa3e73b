/*
 * Wraps RecommendDialog in a fragment so the fragment manager owns it, building a new dialog from
 * the fragment's context each time it is created.
 */
package cn.cynevik.calendar.android.recommend

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment

/**
 * 推荐对话框 Fragment
 */
class RecommendDialogFragment : AppCompatDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return RecommendDialog(requireContext())
    }
}
