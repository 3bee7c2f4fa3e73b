package cn.cynevik.calendar.android.plan.activity

import android.content.Intent
import android.os.Bundle
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity
import cn.cynevik.calendar.android.plan.fragment.TodoMainFragment

class TodoMainActivity : BaseFragmentContainerActivity<TodoMainFragment>() {

    private var overrideTransition = true

    override fun finish() {
        // The exit animation is set after super.finish() because overridePendingTransition applies
        // to the transition that was just requested.
        super.finish()
        if (overrideTransition) {
            overridePendingTransition(R.anim.cal_push_down_out_stay, R.anim.stay)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra counts as true, so the custom animations are used by default.
        overrideTransition = intent.getBooleanExtra("override_transition", true)
        if (overrideTransition) {
            overridePendingTransition(R.anim.cal_push_up_in_stay, R.anim.cal_push_down_out_stay)
        }
    }

    override fun createFragment(intent: Intent): TodoMainFragment {
        return TodoMainFragment()
    }

    companion object Launcher
}
