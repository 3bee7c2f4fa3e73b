/*
 * Walks the user through deleting their account. A confirm dialog sends the delete request through
 * AboutPresenter, which answers through onResult or onError because this fragment is its
 * DeleteAccountView. A successful result opens a done dialog whose button logs out and relaunches
 * MainActivity in a fresh task; a failed one only shows a toast. Views are bound in onViewCreated
 * before onActivityCreated attaches their click listeners.
 */
package cn.cynevik.assistant.android.more.user.fragment

import cn.cynevik.calendar.android.account.contract.AboutPresenter
import cn.cynevik.calendar.android.account.contract.AboutContract.DeleteAccountView
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.cynevik.assistant.android.main.MainActivity
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.account.activity.UserAgreementActivity
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.view.MCAlertDialog
import cn.cynevik.calendar.android.util.ToastUtils
import cn.cynevik.calendar.android.api.ApiResult
import cn.cynevik.calendar.android.util.TimeUtils

class SecurityDeleteAccountFragment : BaseFragment(), DeleteAccountView {

    private lateinit var remindText: TextView
    private lateinit var deleteButton: TextView

    /**
     * Built together with the fragment, so the presenter exists before any view does, and it is
     * detached again in onDestroyView.
     */
    private val presenter = AboutPresenter(this)

    /**
     * A result that is not ok leaves the screen as it is and shows the server's errmsg as a toast.
     */
    override fun onResult(model: ApiResult) {
        if (model.isOk()) {
            showDeletedDialog()
        } else {
            ToastUtils.show(activity, model.errmsg)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitleRes(R.string.title_activity_settings_security_delete_account)
        // The lateinit views read here were set in onViewCreated, which the fragment lifecycle
        // runs earlier; reading them before that throws.
        remindText.setOnClickListener(this::openAgreement)
        deleteButton.setOnClickListener(this::showDeleteConfirm)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        remindText = view.findViewById(R.id.tv_remind)!!
        deleteButton = view.findViewById(R.id.tv_btn_delete)!!
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_settings_security_delete_account
    }

    override fun onError(throwable: Throwable) {
        ToastUtils.show(activity, throwable.message)
    }

    /**
     * 显示询问是否销毁帐号对话框
     */
    private fun showDeleteConfirm(view: View) {
        MCAlertDialog.create(requireContext())
            .setMessageText("是否注销账号？帐号注销后将不可恢复")
            .setPositiveButtonRes(R.string.action_yes, this::onDeleteConfirmed)
            .show()
    }

    private fun onDeleteConfirmed(dialog: DialogInterface, button: Int) {
        dialog.dismiss()
        // The dialog is closed before the request starts, and the current time from TimeUtils is
        // sent with the request.
        presenter.deleteAccount(TimeUtils.currentTime(), "")
    }

    /**
     * 显示已经注销完成
     */
    private fun showDeletedDialog() {
        MCAlertDialog.create(requireActivity())
            .setMessageRes(R.string.settings_security_delete_account_done)
            .setSingleButton(true)
            .setPositiveButtonRes(R.string.action_yes, this::logoutAndRestart)
            .show()
    }

    private fun logoutAndRestart(dialog: DialogInterface, button: Int) {
        dialog.dismiss()
        presenter.logout(false, "")
        val intent = Intent(requireContext(), MainActivity::class.java)
        // Logout is requested first. CLEAR_TASK only takes effect together with NEW_TASK, and the
        // pair drops every screen of the current task, so back navigation cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        requireContext().startActivity(intent)
    }

    private fun openAgreement(view: View) {
        UserAgreementActivity.start(
            activity,
            "https://app.example/terms/calendar_delete_account.html"
        )
    }


}
