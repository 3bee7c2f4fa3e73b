/*
 * Lets the user change the login password. The save action in the title bar checks the old
 * password and the two new entries, then asks AboutPresenter to update it, and the outcome comes
 * back through onResult or onError. The forgot-password link opens FindPasswordActivity and
 * finishes the current activity.
 */
package cn.cynevik.assistant.android.more.user.fragment

import cn.cynevik.calendar.android.account.contract.AboutPresenter
import cn.cynevik.calendar.android.account.contract.AboutContract.PasswordView

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.IdRes

import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.account.activity.FindPasswordActivity
import cn.cynevik.calendar.android.base.BaseFragment

import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.ToastUtils

import cn.cynevik.calendar.android.api.ApiResult

class LoginPwdUpdateFragment : BaseFragment(), PasswordView {
    private var pwdPresenter: AboutPresenter? = null

    override fun onResult(result: ApiResult) {
        if (result.isOk) {
            ToastUtils.showSuccess(activity, "设置成功")
            activity?.finish()
        } else {
            ToastUtils.showError(activity, result.errmsg)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_login_pwd_update
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitleRes(R.string.title_pwd_update)
        showRightText()
        setRightTextRes(R.string.title_save)

        // Created before the forgot-password link is wired, and detached in onDestroyView.
        pwdPresenter = AboutPresenter(this)
        findViewCached<TextView>(R.id.tv_forgot_pwd)!!.setOnClickListener {
            ActivityUtils.openActivity(activity, FindPasswordActivity::class.java)
            activity?.finish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        pwdPresenter?.detach()
        viewCache.clear()
    }

    override fun onError(throwable: Throwable) {
        ToastUtils.showError(activity, throwable.message)
    }

    override fun onRightClick(view: View) {
        val oldPwd = findViewCached<EditText>(R.id.et_pwd_old)!!.text.toString()
        val pwd = findViewCached<EditText>(R.id.et_pwd)!!.text.toString()
        val pwd2 = findViewCached<EditText>(R.id.et_pwd2)!!.text.toString()
        // Validation runs in order: old password present, both new fields present, then the new
        // fields equal. The first failure shows a warning and stops.
        if (oldPwd.isNullOrEmpty()) {
            ToastUtils.showWarning(activity, "请输入旧密码")
            return
        }
        if (pwd.isNullOrEmpty() || pwd2.isNullOrEmpty()) {
            ToastUtils.showWarning(activity, "请设置密码")
            return
        }
        if (pwd != pwd2) {
            ToastUtils.showWarning(activity, "新密码不一致")
            return
        }
        // Reached only with all three fields non-empty and the two new entries identical.
        pwdPresenter?.updatePassword(oldPwd, pwd)
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * A missing view gives null, which the !! at each caller turns into an exception. Only hits
     * are cached.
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
