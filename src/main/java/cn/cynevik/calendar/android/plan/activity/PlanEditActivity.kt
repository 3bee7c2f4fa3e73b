/*
 * Hosts a PlanEditFragment for one plan, whose id goes from start to createFragment under the "id"
 * extra, and applies window insets to the root content view.
 */
package cn.cynevik.calendar.android.plan.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity
import cn.cynevik.calendar.android.plan.fragment.PlanEditFragment
import cn.cynevik.calendar.android.common.applyInsets
import cn.cynevik.calendar.android.common.startActivity

class PlanEditActivity : BaseFragmentContainerActivity<PlanEditFragment>() {

    companion object Launcher {
        fun start(context: Context, id: Long) {
            context.startActivity<PlanEditActivity> {
                this.putLong("id", id)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(android.R.id.content).applyInsets()
    }

    override fun createFragment(intent: Intent): PlanEditFragment {
        // An intent without the extra gives an id of 0 instead of failing.
        val id = intent.getLongExtra("id", 0)
        return PlanEditFragment.newInstance(id)
    }

}
