/*
 * Shows the home settings screen, where tapping the home card row opens HomeCardSettingActivity.
 */
package cn.cynevik.assistant.android.more

import android.os.Bundle
import android.view.View
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.util.ActivityUtils

class HomeSettingsFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_home_settings

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitleRes(R.string.title_home_settings)
        // The listener is attached in onActivityCreated. By then the layout from getLayoutId has
        // been inflated, so the row can be found.
        findViewByIdNoNull<View>(R.id.rl_home_card_setting).setOnClickListener { onHomeCardSettingClick(it) }
    }

    private fun onHomeCardSettingClick(view: View) {
        ActivityUtils.startActivity(activity, HomeCardSettingActivity::class.java)
    }
}
