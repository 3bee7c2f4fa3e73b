package cn.cynevik.assistant.android.wechat

import android.app.Activity
import android.content.Context
import android.content.Intent
import cn.cynevik.calendar.android.account.callback.LoginCallback
import cn.cynevik.calendar.android.api.gson.LoginInfo
import cn.cynevik.calendar.android.others.wechat.WechatLoginHandler
import cn.cynevik.calendar.android.util.ActivityUtils

/**
 * Binds the signed-in account to WeChat: runs the WeChat authorization (WechatLoginHandler, whose
 * code the server exchanges for the signed-in account) and reports to the view.
 */
class WeChatBinder(private val activity: Activity?, private val view: UserView) : LoginCallback {

    private var handler: WechatLoginHandler? = null

    fun bind(context: Context) {
        if (!ActivityUtils.isWechatInstalled(context)) {
            view.onNotice(LOGIN_TYPE_WECHAT, "检查到您手机没有安装微信，请安装后使用该功能")
            return
        }
        view.onLoading(LOGIN_TYPE_WECHAT)
        handler?.release()
        handler = WechatLoginHandler(activity, this).also { it.start() }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        handler?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onLoginSuccess(loginType: Int, info: LoginInfo) {
        view.onLoginResult(loginType, info)
        finish(loginType)
    }

    override fun onLoginError(loginType: Int, msg: String?) {
        view.onFailure(loginType, msg)
        finish(loginType)
    }

    override fun onRequestError(loginType: Int, msg: String?) {
        view.onFailure(loginType, msg)
        finish(loginType)
    }

    // The handler stays registered: the code exchange it starts reports after the SDK reply.
    private fun finish(loginType: Int) {
        view.onFinished(loginType)
    }

    companion object {
        private const val LOGIN_TYPE_WECHAT = 1
    }
}
