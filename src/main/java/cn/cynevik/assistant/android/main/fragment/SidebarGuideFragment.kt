/*
 * Shows the sidebar guide with a close button and a "don't show again" option. Closing stores
 * whether the guide should appear again, which is the inverse of the checkbox, then asks
 * SidebarGuideController to hide it. Tapping the label text also toggles the checkbox. A bottom
 * spacer is sized to the navigation bar inset from NavigationBarViewModel, observed once per view
 * lifecycle.
 */
package cn.cynevik.assistant.android.main.fragment

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import cn.cynevik.calendar.android.R
import cn.cynevik.assistant.android.main.viewmodel.NavigationBarViewModel
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.assistant.android.guide.SidebarGuideController
import cn.cynevik.calendar.android.more.settings.AppSettings
import cn.cynevik.calendar.android.util.ViewUtils

class SidebarGuideFragment : BaseFragment() {

    private lateinit var ibClose: ImageButton
    private lateinit var tvNoShowAgain: TextView
    private lateinit var cbNoShowAgain: CheckBox
    private lateinit var bottomSpace: View
    private lateinit var backgroundLayer: View
    private lateinit var mNavigationBarViewModel: NavigationBarViewModel

    override fun getLayoutId(): Int {
        return R.layout.fragment_sidebar_guide
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mNavigationBarViewModel = NavigationBarViewModel.obtain(requireActivity())
        // Each new view lifecycle owner gets its own inset observer, which stops when that view is
        // destroyed.
        viewLifecycleOwnerLiveData.observe(this) {
            observeBottomInset(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ibClose = findViewByIdNoNull(R.id.ib_close) as ImageButton
        tvNoShowAgain = findViewByIdNoNull(R.id.tv_no_show_again) as TextView
        cbNoShowAgain = findViewByIdNoNull(R.id.cb_no_show_again) as CheckBox
        bottomSpace = findViewByIdNoNull(R.id.bottom_space)
        backgroundLayer = findViewByIdNoNull(R.id.background_layer)
        bindClicks()
    }

    private fun bindClicks() {
        ibClose.setOnClickListener {
            // A checked box means never show again, so the stored flag is its inverse: checked
            // stores false.
            val show = !cbNoShowAgain.isChecked
            AppSettings(requireContext()).setShowSidebarGuide(show)
            // The guide is hidden on every close, whatever the checkbox says.
            SidebarGuideController.hideGuide()
        }
        tvNoShowAgain.setOnClickListener {
            // Lets the label act as part of the checkbox by flipping its state.
            cbNoShowAgain.isChecked = !cbNoShowAgain.isChecked
        }
    }

    private fun observeBottomInset(owner: LifecycleOwner) {
        mNavigationBarViewModel.getBottomInsetLiveData().observe(owner) {
            // The spacer's height follows each inset value, so the content above stays clear of
            // the navigation bar.
            ViewUtils.setHeight(bottomSpace, it)
        }
    }

}
