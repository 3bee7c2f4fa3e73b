/*
 * Opens a screen that hosts a fresh BindAccountAddFragment, and start launches it from any Context
 * with an explicit Intent that carries no extras.
 */
package cn.cynevik.calendar.android.bind.activity

import android.content.Context
import android.content.Intent
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity
import cn.cynevik.calendar.android.bind.fragment.BindAccountAddFragment

class BindAccountAddActivity : BaseFragmentContainerActivity<BindAccountAddFragment>() {
    /**
     * Ignores the intent, so no launch data reaches the fragment.
     */
    override fun createFragment(intent: Intent?): BindAccountAddFragment {
        return BindAccountAddFragment()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, BindAccountAddActivity::class.java))
        }
    }
}
