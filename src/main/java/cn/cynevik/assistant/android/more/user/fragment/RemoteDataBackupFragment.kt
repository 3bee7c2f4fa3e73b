/*
 * Shows the data backup screen, with a local backup button and a WebDAV form. Each button routes
 * its click to a handler for its kind of backup. Views come from an id cache that is cleared along
 * with the view.
 */
package cn.cynevik.assistant.android.more.user.fragment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.IdRes

import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment

class RemoteDataBackupFragment : BaseFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitleRes(R.string.me_item_data_backup)

        // Listeners are set once the view exists, and the clicked view is passed on to the
        // handler.
        findViewCached<TextView>(R.id.tv_local_backup_start)!!.setOnClickListener {
            onLocalBackupClicked(it)
        }

        findViewCached<TextView>(R.id.tv_webdav_backup_start)!!.setOnClickListener {
            onWebdavBackupClicked(it)
        }
    }

    private fun onWebdavBackupClicked(view: View?) {
        // The entered values are read but not used yet
        val host = findViewCached<EditText>(R.id.et_webdav_host)!!.text.toString().trim()
        // Host and account are trimmed; the password is taken as typed, spaces included.
        val account = findViewCached<EditText>(R.id.et_webdav_account)!!.text.toString().trim()
        val pwd = findViewCached<EditText>(R.id.et_webdav_pwd)!!.text.toString()
    }

    private fun onLocalBackupClicked(view: View?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_remote_data_backup
    }

    fun createCustomView(): View? {
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Returns null when there is no view or the id is absent, and caches only views that are
     * found.
     */
    private fun <T : View> findViewCached(@IdRes id: Int): T? {
        var view: View? = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById<T?>(id)
            if (view != null) viewCache[id] = view
        }
        return view as? T
    }
}
