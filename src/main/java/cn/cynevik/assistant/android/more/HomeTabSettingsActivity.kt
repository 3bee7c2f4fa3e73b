/*
 * Hosts HomeTabSettingsFragment and copies the intent's integer "mode" extra into the fragment's
 * arguments. The extra defaults to 0 when it is absent, and the fragment treats 1 as simple mode.
 */
package cn.cynevik.assistant.android.more

import android.content.Intent
import android.os.Bundle
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity

class HomeTabSettingsActivity : BaseFragmentContainerActivity<HomeTabSettingsFragment>() {
    override fun createFragment(intent: Intent): HomeTabSettingsFragment {
        val fragment = HomeTabSettingsFragment()
        val bundle = Bundle()
        bundle.putInt("mode", intent.getIntExtra("mode", 0))
        fragment.arguments = bundle
        return fragment
    }
}
