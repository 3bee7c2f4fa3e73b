/*
 * Walks a signed-in user through three steps for WeChat reminders: bind a WeChat account, follow
 * the official account, then finish. The screen state comes from two sources. The social bind
 * status is cached in AccountStore and refreshed through AboutPresenter, and the follow flag is
 * fetched over HTTP only after each bind status arrives. The refreshBindViews and
 * refreshFollowViews methods turn those two values into the enabled and selected state of each
 * step. The launchedWeChat flag is set just before the user leaves for WeChat, so the next
 * onResume reloads everything once.
 */
package cn.cynevik.assistant.android.wechat

import cn.cynevik.calendar.android.account.contract.AboutPresenter
import cn.cynevik.calendar.android.account.contract.AboutContract.SocialBindView
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.cynevik.calendar.android.network.ApiClient
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.account.activity.LoginActivity
import cn.cynevik.calendar.android.api.gson.LoginInfo
import cn.cynevik.calendar.android.api.gson.SocialBindStatusResult
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.view.MCAlertDialog
import cn.cynevik.calendar.android.util.ToastUtils
import io.reactivex.disposables.Disposable
import cn.cynevik.calendar.android.util.TimeUtils
import cn.cynevik.calendar.android.account.AccountStore
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.Request
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * Serves as both the presenter's view and the login callback target; the view fields are lateinit
 * and are assigned in onViewCreated, so they must not be touched before it runs.
 */
class WeChatRemindFragment : BaseFragment(), SocialBindView, UserView {

    private lateinit var stepOneText: TextView
    private lateinit var stepTwoText: TextView
    private lateinit var stepThreeText: TextView

    private lateinit var stepOneTitle: TextView
    private lateinit var stepTwoTitle: TextView
    private lateinit var stepThreeTitle: TextView

    private lateinit var wechatUserNameText: TextView
    private lateinit var stepTwoHint: TextView

    private lateinit var bindButton: TextView
    private lateinit var followButton: TextView
    private lateinit var bindFinishedButton: TextView

    private lateinit var userPresenter: AboutPresenter

    private var disposable: Disposable? = null

    /**
     * Created lazily on the first bind tap and reused for later taps and activity results.
     */
    private var wechatBinder: WeChatBinder? = null
    /**
     * Set before WeChat is opened and cleared by the next onResume, so each trip to WeChat
     * triggers at most one status reload.
     */
    private var launchedWeChat = false

    private val accountStore: AccountStore = AccountStore.getInstance()

    /**
     * Starts from the cached value so the first render can happen before the network answers.
     */
    private var bindStatus: SocialBindStatusResult = accountStore.getSocialBindStatus()
    private var nickname = ""

    companion object {
        fun createInstance() = WeChatRemindFragment()
    }

    override fun getLayoutId(): Int = R.layout.fragment_wechat_remind

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        stepOneText = view.findViewById(R.id.tv_step1)
        stepTwoText = view.findViewById(R.id.tv_step2)
        stepThreeText = view.findViewById(R.id.tv_step3)
        stepOneTitle = view.findViewById(R.id.tv_title_step1)
        stepTwoTitle = view.findViewById(R.id.tv_title_step2)
        stepThreeTitle = view.findViewById(R.id.tv_title_step3)
        wechatUserNameText = view.findViewById(R.id.tv_wechat_user_name)
        stepTwoHint = view.findViewById(R.id.tv_hint_step2)
        bindButton = view.findViewById(R.id.tv_btn_bind)
        followButton = view.findViewById(R.id.tv_btn_follow)
        bindFinishedButton = view.findViewById(R.id.tv_btn_bind_finished)

        bindClickListeners()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setTitle("微信提醒")

        // When logged in, the cached status is drawn immediately, and the presenter fetch below
        // replaces it once the server answers.
        if (TimeUtils.isLoggedIn()) {
            refreshBindViews()
            refreshFollowViews()
        }

        // userPresenter is lateinit and only assigned here, so onActivityResult and onResume rely
        // on this having run first.
        userPresenter = AboutPresenter(this)
        userPresenter.fetchSocialBindStatus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        wechatBinder?.onActivityResult(requestCode, resultCode, data)
        // Reloads the status after any activity result, including results that WeChatBinder does
        // not handle.
        userPresenter.fetchSocialBindStatus()
    }

    override fun onResume() {
        super.onResume()
        // Returning from WeChat: reload the bind status
        val shouldRefresh = launchedWeChat
        launchedWeChat = false
        if (shouldRefresh) {
            userPresenter.fetchSocialBindStatus()
        }
    }

    /**
     * Caches the fresh status, redraws the bind step, and only then asks for the follow status, so
     * the follow request always runs after a bind status has arrived.
     */
    override fun onBindStatus(socialBindStatus: SocialBindStatusResult) {
        bindStatus = socialBindStatus
        accountStore.setSocialBindStatus(socialBindStatus)
        refreshBindViews()
        loadBindStatus()
    }

    // Asks the server whether the user follows the official account
    private fun loadBindStatus() {
        // Cancels any earlier request so only the newest answer updates the views.
        disposable?.dispose()

        // The blocking call runs on the io scheduler. An exception thrown by execute or by the
        // JSON parsing goes to the empty error consumer, which leaves the cached follow flag and
        // the views unchanged.
        disposable = Single.create<Boolean> { emitter ->
            val resp: ResponseBody? = ApiClient.getInstance().getHttpClient()
                .newCall(
                    Request.Builder()
                        .get()
                        .url("https://passport.example/api/android/1.0/auth/wechat/get_official_account_status")
                        .build()
                )
                .execute()
                .body()
            // Skips emitting when the subscription was already disposed, for example by onStop or
            // a newer request.
            if (!emitter.isDisposed) {
                if (resp == null) {
                    emitter.onSuccess(false)
                } else {
                    emitter.onSuccess(parseFollowStatus(resp.string()))
                }
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ isFollowed ->
                accountStore.setFollowOfficialAccount(isFollowed)
                // Calling this is harmless when WeChat is not bound, because refreshFollowViews
                // returns early in that case.
                refreshFollowViews()
            }, { })
    }

    /**
     * Only step one and the bind button stay enabled; every selected state is cleared and the
     * nickname and follow hint are hidden.
     */
    private fun showUnboundState() {
        stepOneText.isEnabled = true
        stepOneTitle.isEnabled = true
        stepTwoText.isEnabled = false
        stepTwoTitle.isEnabled = false
        stepThreeText.isEnabled = false
        stepThreeTitle.isEnabled = false

        bindButton.isEnabled = true
        bindButton.isSelected = false
        followButton.isEnabled = false
        followButton.isSelected = false
        bindFinishedButton.isEnabled = false
        bindFinishedButton.isSelected = false

        wechatUserNameText.visibility = View.GONE
        stepTwoHint.visibility = View.GONE

        bindButton.setText(R.string.wechat_remind_bind)
        followButton.setText(R.string.wechat_remind_follow)
    }

    /**
     * A status of 0 counts as not following. Otherwise data.is_follow must equal 1:
     * {"status":1,"data":{"is_follow":1}} gives true and is_follow 0 gives false, while a missing
     * key throws and takes the error path.
     */
    private fun parseFollowStatus(json: String): Boolean {
        val root = JSONObject(json)
        if (root.getInt("status") == 0) return false
        return root.getJSONObject("data").getInt("is_follow") == 1
    }

    private fun bindClickListeners() {
        bindButton.setOnClickListener {
            // A signed-out user is sent to log in instead of binding; the status is reloaded later
            // through onLoginResult or onActivityResult.
            if (!TimeUtils.isLoggedIn()) {
                LoginActivity.start(activity, false)
                return@setOnClickListener
            }

            // Tapping does nothing once the account is bound.
            if (bindStatus.isWechatBind) return@setOnClickListener

            if (wechatBinder == null) {
                wechatBinder = WeChatBinder(activity, this)
            }
            // Set before bind so that returning from WeChat reloads the status.
            launchedWeChat = true
            wechatBinder?.bind(requireContext())
        }

        followButton.setOnClickListener {
            // Once following is recorded, the button no longer reopens the dialog.
            if (accountStore.isFollowOfficialAccount()) return@setOnClickListener
            showFollowDialog()
        }
    }

    private fun isWeChatBound(): Boolean {
        return bindStatus.isOk && bindStatus.isWechatBind
    }

    /**
     * Copies the account name to the clipboard before showing the dialog, so the user can paste it
     * into the search in WeChat.
     */
    private fun showFollowDialog() {
        val clipboardManager =
            requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(ClipData.newPlainText("示例助手", "示例助手"))

        MCAlertDialog.create(requireActivity())
            .setMessageText("公众号名称已复制，请前往微信搜索并关注“示例助手”公众号")
            .setNegativeButton("稍后关注", null)
            .setPositiveTextColorRes(R.color.wechat_remind_positive_text)
            .setPositiveButton("去关注") { dialog, _ ->
                dialog.dismiss()
                openWeChat()
            }
            .show()
    }

    /**
     * Launches the WeChat launcher activity by explicit component; if it is not installed,
     * startActivity throws ActivityNotFoundException and a toast is shown.
     */
    private fun openWeChat() {
        try {
            val launchIntent = Intent(Intent.ACTION_MAIN)
            val launchComponent = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            launchIntent.component = launchComponent
            startActivity(launchIntent)
            // Set only after startActivity succeeds, so a failed launch does not cause a reload on
            // resume.
            launchedWeChat = true
        } catch (e: ActivityNotFoundException) {
            ToastUtils.show(context, "检查到您手机没有安装微信，请安装后使用该功能")
        }
    }

    private fun refreshBindViews() {
        // A failed status response is drawn the same way as an unbound account.
        if (!bindStatus.isOk) {
            showUnboundState()
            return
        }

        if (bindStatus.isWechatBind) {
            // A null WeChat nickname is shown as empty text.
            nickname = bindStatus.data.nickname_wechat ?: ""
            wechatUserNameText.text = nickname

            // If the bound state is already drawn, only the nickname is updated; the follow step
            // below is not reset to unfollowed again.
            if (bindButton.isSelected) return

            bindButton.isSelected = true
            bindFinishedButton.isSelected = false

            wechatUserNameText.visibility = View.VISIBLE
            wechatUserNameText.text = nickname
            bindButton.setText(R.string.wechat_remind_bound)

            stepTwoText.isEnabled = true
            stepTwoTitle.isEnabled = true
            followButton.isEnabled = true
            // Resets the follow step to unfollowed; the follow request started in onBindStatus
            // corrects it through refreshFollowViews.
            followButton.isSelected = false
            followButton.setText(R.string.wechat_remind_follow)
            stepTwoHint.visibility = View.VISIBLE
        } else {
            showUnboundState()
        }
    }

    private fun refreshFollowViews() {
        // Leaves the follow and finish steps untouched unless the status is both OK and bound.
        if (!isWeChatBound()) return

        val isFollowed = accountStore.isFollowOfficialAccount()
        if (isFollowed) {
            // Skips the work when the followed state is already drawn, i.e. the follow button is
            // both enabled and selected.
            if (followButton.isEnabled && followButton.isSelected) return
            followButton.isSelected = true
            stepTwoHint.visibility = View.GONE
            followButton.setText(R.string.wechat_remind_followed)
            stepThreeText.isEnabled = true
            stepThreeTitle.isEnabled = true
            bindFinishedButton.isEnabled = true
            bindFinishedButton.isSelected = true
        } else {
            followButton.isSelected = false
            followButton.setText(R.string.wechat_remind_follow)
            stepTwoHint.visibility = View.VISIBLE
            stepThreeText.isEnabled = false
            stepThreeTitle.isEnabled = false
            bindFinishedButton.isEnabled = false
            bindFinishedButton.isSelected = false
        }
    }

    override fun onStop() {
        super.onStop()
        // Only cancel the request when the screen is really going away
        if (isRemoving || (activity != null && activity!!.isFinishing)) {
            disposable?.dispose()
        }
    }

    override fun onLoginResult(requestCode: Int, loginInfo: LoginInfo) {
        // After a successful login the bind status is fetched again; on failure the error message
        // is shown with a retry that repeats the same fetch.
        if (loginInfo.isOk) {
            userPresenter.fetchSocialBindStatus()
        } else {
            MCAlertDialog.create(requireActivity())
                .setMessageText(loginInfo.errmsg)
                .setPositiveTextColorRes(R.color.wechat_remind_retry_text)
                .setPositiveButtonRes(R.string.wechat_remind_retry) { dialog, _ ->
                    dialog.dismiss()
                    userPresenter.fetchSocialBindStatus()
                }
                .setNegativeButtonRes(R.string.wechat_remind_cancel, null)
                .show()
        }
    }

    override fun onLoading(requestCode: Int) = Unit

    override fun onNotice(requestCode: Int, message: String?) = Unit

    override fun onException(e: Throwable?) = Unit

    /**
     * Any presenter failure is toasted and drops the screen back to the unbound state, whatever
     * state was showing before.
     */
    override fun onFailure(requestCode: Int, message: String?) {
        ToastUtils.show(activity, message)
        showUnboundState()
    }

    override fun onFinished(requestCode: Int) = Unit
}
