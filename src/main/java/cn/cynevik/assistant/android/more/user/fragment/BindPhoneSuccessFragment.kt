/*
 * Shows the bind-phone success screen, whose back button finishes the host activity. Views are
 * found through a small id cache that is cleared when the view is destroyed.
 */
package cn.cynevik.assistant.android.more.user.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.annotation.IdRes

import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment

class BindPhoneSuccessFragment : BaseFragment() {


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitleRes(R.string.title_bind_phone_success)

        // Uses activity?., so a click after the fragment loses its activity does nothing.
        findViewCached<TextView>(R.id.btn_back)!!.setOnClickListener {
            activity?.finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bind_phone_success
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Only views that are found get cached. A miss returns null, and the !! at the call site then
     * throws.
     */
    private fun <T : View> findViewCached(@IdRes id: Int): T? {
        var view: View? = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById(id)
            if (view != null) viewCache[id] = view
        }
        return view as? T
    }
}
