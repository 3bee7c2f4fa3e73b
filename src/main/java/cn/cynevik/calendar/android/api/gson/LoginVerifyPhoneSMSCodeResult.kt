/*
 * Holds the reply to an SMS login code check; isSuccess means status 1.
 */
package cn.cynevik.calendar.android.api.gson

data class LoginVerifyPhoneSMSCodeResult(
        var status: Int,
        var errcode: Int,
        var errmsg: String
)

fun LoginVerifyPhoneSMSCodeResult.isSuccess(): Boolean = this.status == 1
