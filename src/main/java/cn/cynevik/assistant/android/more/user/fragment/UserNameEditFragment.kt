/*
 * Edits the user's nickname. The input is filled with the stored user name, then focused with the
 * keyboard shown, and the right title action sends the trimmed text to AboutPresenter. The
 * presenter reports back through onResult because this fragment is its NameEditView: success
 * closes the activity, and failure shows errmsg as a toast.
 */
package cn.cynevik.assistant.android.more.user.fragment

import cn.cynevik.calendar.android.account.contract.AboutPresenter
import cn.cynevik.calendar.android.account.contract.AboutContract.NameEditView
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.EditText
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.util.KeyboardUtils
import cn.cynevik.calendar.android.util.ToastUtils
import cn.cynevik.calendar.android.api.ApiResult

class UserNameEditFragment : BaseFragment(), NameEditView {
    /**
     * Stays null until onActivityCreated, so a right click before then sends nothing.
     */
    private var presenter: AboutPresenter? = null
    override fun onResult(model: ApiResult) {
        if (model.isOk()) {
            activity?.finish()
        } else {
            ToastUtils.show(activity, model.errmsg)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("修改昵称")
        showRightText()
        presenter = AboutPresenter(this)
        requireView().findViewById<EditText>(R.id.et_input)!!
            .setText(WMApplication.getInstance().appConfig.getUserName())
        requireView().findViewById<EditText>(R.id.et_input)!!
            .setSelection(requireView().findViewById<EditText>(R.id.et_input)!!.length())
        requireView().findViewById<EditText>(R.id.et_input)!!.requestFocus()
        KeyboardUtils.showSoftInput(activity, requireView().findViewById<EditText>(R.id.et_input)!!)
    }

    override fun onRightClick(view: View) {
        val editable: Editable =
            requireView().findViewById<EditText>(R.id.et_input)!!.getText()
        val newName: String = editable.toString().trim()
        // Trimming comes first, so input of only spaces becomes empty and is dropped without a
        // request, while " Tom " is sent as "Tom".
        if (newName.length > 0) {
            presenter?.updateNickname(newName)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_account_center_name_edit
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
