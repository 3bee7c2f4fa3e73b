/*
 * Launches an edit screen for one BindAccount: start puts the account's account and server values
 * into Intent extras, and createFragment hands those same extras to the new fragment as its
 * arguments.
 */
package cn.cynevik.calendar.android.bind.activity

import android.content.Context
import android.content.Intent
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity
import cn.cynevik.calendar.android.bind.fragment.BindAccountEditFragment
import cn.cynevik.calendar.android.bind.setting.BindAccount

class BindAccountEditActivity : BaseFragmentContainerActivity<BindAccountEditFragment>() {

    override fun createFragment(intent: Intent?): BindAccountEditFragment {
        return BindAccountEditFragment().apply {
            // A null intent leaves arguments null, so the fragment then gets neither the "account"
            // nor the "server" key.
            arguments = intent?.extras
        }
    }

    companion object {
        fun start(context: Context, bindAccount: BindAccount) {
            val intent = Intent(context, BindAccountEditActivity::class.java).also {
                it.putExtra("account", bindAccount.account)
                it.putExtra("server", bindAccount.server)
            }
            context.startActivity(intent)
        }
    }
}
