/*
 * Opens the plan search screen with a plain intent that has no extras, and hosts a
 * PlanSearchFragment that takes no arguments, so createFragment ignores the intent.
 */
package cn.cynevik.calendar.android.plan.activity

import android.content.Context
import android.content.Intent
import cn.cynevik.calendar.android.base.BaseSearchActivity
import cn.cynevik.calendar.android.plan.fragment.PlanSearchFragment

class PlanSearchActivity : BaseSearchActivity<PlanSearchFragment>() {

    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, PlanSearchActivity::class.java))
        }
    }

    override fun createFragment(intent: Intent): PlanSearchFragment {
        return PlanSearchFragment.newInstance()
    }

}
