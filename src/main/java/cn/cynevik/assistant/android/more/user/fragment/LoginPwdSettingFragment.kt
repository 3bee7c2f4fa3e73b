/*
 * Lets the user set a login password. The save action in the title bar checks both fields locally,
 * then hands the password to AboutPresenter, which reports back through onResult or onError.
 * Success shows a toast and finishes the activity; a failed result shows its errmsg.
 */
package cn.cynevik.assistant.android.more.user.fragment

import cn.cynevik.calendar.android.account.contract.AboutPresenter
import cn.cynevik.calendar.android.account.contract.AboutContract.PasswordView

import android.os.Bundle
import android.view.View
import android.widget.EditText

import androidx.annotation.IdRes

import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment

import cn.cynevik.calendar.android.util.ToastUtils

import cn.cynevik.calendar.android.api.ApiResult

class LoginPwdSettingFragment : BaseFragment(), PasswordView {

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
        return R.layout.fragment_login_pwd_setting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitleRes(R.string.title_pwd_setting)
        showRightText()
        setRightTextRes(R.string.title_save)
        // Created once the view exists and detached in onDestroyView. onRightClick skips the
        // request through ?. if it is absent.
        pwdPresenter = AboutPresenter(this)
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
        val pwd = findViewCached<EditText>(R.id.et_pwd)!!.text.toString()
        val pwd2 = findViewCached<EditText>(R.id.et_pwd2)!!.text.toString()
        // Checks run in order and stop at the first failure: either field empty, then a mismatch.
        // An entry made only of spaces counts as non-empty here.
        if (pwd.isNullOrEmpty() || pwd2.isNullOrEmpty()) {
            ToastUtils.showWarning(activity, "请设置密码")
            return
        }
        // The comparison is exact, so "abc" and "abc " count as different.
        if (pwd != pwd2) {
            ToastUtils.showWarning(activity, "设置密码不一致")
            return
        }
        pwdPresenter?.setPassword(pwd)
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Misses return null and are retried on the next call, and the cache is cleared in
     * onDestroyView.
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
