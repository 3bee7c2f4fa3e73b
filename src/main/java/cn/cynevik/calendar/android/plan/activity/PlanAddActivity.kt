/*
 * Opens the plan-adding screen by hosting a PlanAddFragment that receives a plan category. start
 * stores the category under the "model" extra, and createFragment reads the same key back when the
 * base class builds the fragment, so the two keys must stay equal.
 */
package cn.cynevik.calendar.android.plan.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity
import cn.cynevik.calendar.android.plan.fragment.PlanAddFragment
import cn.cynevik.calendar.android.common.applyInsets
import cn.cynevik.calendar.android.common.startActivity
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.plan.entity.CategoryType
import cn.cynevik.calendar.android.plan.entity.PlanCategory

class PlanAddActivity : BaseFragmentContainerActivity<PlanAddFragment>() {

    companion object Launcher {
        /**
         * A null category is replaced by a DEFAULT-type category with the localized default title,
         * so the fragment gets a category whenever the screen is opened through start.
         */
        fun start(context: Context, category: PlanCategory?) {
            context.startActivity<PlanAddActivity> {
                this.putParcelable(
                    "model",
                    category ?: PlanCategory(
                        ResourceUtils.getString(R.string.default_plan_category_title),
                        CategoryType.DEFAULT
                    )
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(android.R.id.content).applyInsets()
        // The light status bar is applied only on API 33 (TIRAMISU) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityUtils.setLightStatusBar(this, true)
        }
    }

    override fun createFragment(intent: Intent): PlanAddFragment {
        val category = intent.getParcelableExtra<PlanCategory?>("model")
        return PlanAddFragment.newInstance(category)
    }

}
