package cn.cynevik.assistant.android.wechat

import cn.cynevik.calendar.android.api.gson.LoginInfo

/** What the WeChat bind flow (WeChatBinder) reports to its screen; requestCode is the login type (1 = WeChat). */
interface UserView {
    fun onLoginResult(requestCode: Int, loginInfo: LoginInfo)
    fun onLoading(requestCode: Int)
    fun onNotice(requestCode: Int, message: String?)
    fun onException(e: Throwable?)
    fun onFailure(requestCode: Int, message: String?)
    fun onFinished(requestCode: Int)
}
