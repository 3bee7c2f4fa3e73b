/*
 * Shows a success screen after a phone is unbound; its back button finishes the hosting activity.
 */
package cn.cynevik.assistant.android.more.user.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment

class UnBindPhoneSuccessFragment : BaseFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitleRes(R.string.title_settings_unbind_phone_success)
        // requireView works here because the fragment's view is created before onActivityCreated;
        // the !! fails fast if the layout lacks the button.
        requireView().findViewById<TextView>(R.id.btn_back)!!.setOnClickListener(this::onBackClick)
    }

    private fun onBackClick(v: View) {
        activity?.finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_account_center_unbind_phone_success_layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
