/*
 * Keeps two values in the private SharedPreferences file account_store: the social bind status as
 * Gson JSON, and the follow flag, which reads false until set. One shared instance is built lazily
 * on the application context.
 */
package cn.cynevik.calendar.android.account

import android.content.Context
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.api.gson.SocialBindStatusResult
import com.google.gson.Gson

/**
 * The signed-in account's social state kept on the device: the last social bind status (an empty
 * status until one is stored) and whether the user follows the WeChat official account.
 */
class AccountStore private constructor(context: Context) {

    private val prefs = context.getSharedPreferences("account_store", Context.MODE_PRIVATE)

    /**
     * A missing key and JSON that Gson reads as null both yield a new empty result. Malformed JSON
     * throws from fromJson.
     */
    fun getSocialBindStatus(): SocialBindStatusResult {
        val json = prefs.getString(KEY_SOCIAL_BIND_STATUS, null) ?: return SocialBindStatusResult()
        return Gson().fromJson(json, SocialBindStatusResult::class.java) ?: SocialBindStatusResult()
    }

    fun setSocialBindStatus(status: SocialBindStatusResult) {
        prefs.edit().putString(KEY_SOCIAL_BIND_STATUS, Gson().toJson(status)).apply()
    }

    fun isFollowOfficialAccount(): Boolean = prefs.getBoolean(KEY_FOLLOW_OFFICIAL_ACCOUNT, false)

    fun setFollowOfficialAccount(followed: Boolean) {
        prefs.edit().putBoolean(KEY_FOLLOW_OFFICIAL_ACCOUNT, followed).apply()
    }

    companion object {
        private const val KEY_SOCIAL_BIND_STATUS = "social_bind_status"
        private const val KEY_FOLLOW_OFFICIAL_ACCOUNT = "follow_official_account"

        @Volatile
        private var instance: AccountStore? = null

        @JvmStatic
        fun getInstance(): AccountStore = instance ?: synchronized(this) {
            instance ?: AccountStore(WMApplication.getInstance()).also { instance = it }
        }
    }
}
