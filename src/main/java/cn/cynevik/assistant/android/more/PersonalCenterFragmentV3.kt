package cn.cynevik.assistant.android.more

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.cynevik.assistant.android.main.MainActivity
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.account.activity.LoginActivity
import cn.cynevik.calendar.android.account.activity.UserInfoActivity
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.more.settings.activity.AboutMainActivity
import cn.cynevik.calendar.android.more.settings.activity.SettingsActivity
import cn.cynevik.calendar.android.more.settings.activity.ThemeSettingActivity
import cn.cynevik.calendar.android.util.TimeUtils
import cn.cynevik.calendar.android.util.AppConfig
import cn.cynevik.calendar.android.others.glide.AvatarLoader
import cn.cynevik.calendar.android.account.event.LoginInfoEvent
import cn.cynevik.calendar.android.account.event.LogoutEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import cn.cynevik.calendar.android.account.contract.AboutPresenter
import cn.cynevik.calendar.android.account.contract.AboutContract.StatsListener
import cn.cynevik.calendar.android.account.event.UserAvatarChangeEvent
import cn.cynevik.calendar.android.account.event.MessageEvent
import cn.cynevik.calendar.android.more.settings.AppSettings
import cn.cynevik.calendar.android.api.gson.UserStatsInfo
import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles
import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.EventBusUtils
import java.util.Date

class PersonalCenterFragmentV3 : BaseFragment(), StatsListener {
    private lateinit var themeNameView: TextView
    /**
     * Set only by applySkin and read only when choosing the default avatar, so it stays false
     * until a skin is applied.
     */
    private var isDarkTheme: Boolean = false
    /**
     * Set by onLoginInfoEvent and never cleared, so after a login every later back or navigation
     * click restarts MainActivity.
     */
    private var loginInfoUpdated = false
    /**
     * Built on the first loadStats call, with this fragment as its StatsListener.
     */
    private val presenter: AboutPresenter by lazy { AboutPresenter(this) }

    override fun applySkin(theme: ThemeStyles, key: String?): Boolean {
        // Style id 20 is the dark theme
        isDarkTheme = theme.getStyleId() == 20
        // Logged-in users keep their loaded avatar; only the placeholder is swapped to match the
        // theme. The safe call on view covers a skin applied while no view exists.
        if (!TimeUtils.isLoggedIn()) {
            val ivUserAvatar = view?.findViewById<ImageView>(R.id.iv_user_avatar)
            ivUserAvatar?.setImageResource(if (isDarkTheme) R.drawable.ic_default_user_dark_v3 else R.drawable.ic_default_user_light_v3)
        }
        ActivityUtils.updateStatusBar(activity, false)
        return true
    }


    override fun getLayoutId(): Int {
        return R.layout.f_mine
    }


    private fun startMainActivity() {
        val intent = Intent(context, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK empties the current task and makes MainActivity its
        // new root, so back does not return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Nothing starts if the fragment is detached and context is null.
        context?.startActivity(intent)
    }

    override fun onBackClick() {
        if (loginInfoUpdated) {
            startMainActivity()
        } else {
            super.onBackClick()
        }
    }

    override fun onNavigationIconClicked(): Boolean {
        return if (loginInfoUpdated) {
            startMainActivity()
            true
        } else {
            super.onNavigationIconClicked()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitleRes(R.string.app_name)
        setupTitleBar()
        // view!! relies on onActivityCreated running after the view was created. The profile row,
        // the avatar and the login block all route through openLoginOrUserInfo.
        view!!.findViewById<ConstraintLayout>(R.id.rl_settings).setOnClickListener {
            ActivityUtils.startActivity(activity, SettingsActivity::class.java)
        }
        view!!.findViewById<ConstraintLayout>(R.id.rl_personal_settings).setOnClickListener {
            openLoginOrUserInfo()
        }
        view!!.findViewById<ConstraintLayout>(R.id.rl_theme).setOnClickListener {
            ActivityUtils.startActivity(activity, ThemeSettingActivity::class.java)
        }
        view!!.findViewById<ConstraintLayout>(R.id.rl_about).setOnClickListener {
            ActivityUtils.startActivity(activity, AboutMainActivity::class.java)
        }
        view!!.findViewById<ImageView>(R.id.iv_user_avatar).setOnClickListener {
            openLoginOrUserInfo()
        }
        view!!.findViewById<LinearLayout>(R.id.ll_login_info).setOnClickListener {
            openLoginOrUserInfo()
        }
        refreshUserInfo()
        // Registered after the first refresh and paired with the unregister in onDestroyView.
        EventBusUtils.register(this)
    }

    /**
     * The destination is chosen at click time, so a login finished elsewhere changes where the
     * same row leads.
     */
    private fun openLoginOrUserInfo() {
        if (!TimeUtils.isLoggedIn()) {
            LoginActivity.start(activity, false)
        } else {
            ActivityUtils.startActivity(activity, UserInfoActivity::class.java)
        }
    }

    private fun refreshUserInfo() {
        // Logged in: name and avatar URL come from appConfig. Logged out: the name slot shows a
        // login prompt string and the avatar shows the placeholder for the current theme.
        if (TimeUtils.isLoggedIn()) {
            view!!.findViewById<TextView>(R.id.tv_user_name).text =
                    WMApplication.getInstance().appConfig.getUserName()
            AvatarLoader.loadAvatar(this, WMApplication.getInstance().appConfig.getAvatarUrl(), view!!.findViewById<ImageView>(R.id.iv_user_avatar))
        } else {
            view!!.findViewById<TextView>(R.id.tv_user_name).text = getString(R.string.course_widget_login)
            if (isDarkTheme) {
                view!!.findViewById<ImageView>(R.id.iv_user_avatar).setImageResource(R.drawable.ic_default_user_dark_v3)
            } else {
                view!!.findViewById<ImageView>(R.id.iv_user_avatar).setImageResource(R.drawable.ic_default_user_light_v3)
            }
        }
        // Runs on every refresh, logged in or not; the results come back through onStatsLoaded.
        presenter.loadStats()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginInfoEvent(event: LoginInfoEvent) {
        refreshUserInfo()
        // Set after the refresh, so back handling changes only once the header shows the new
        // login.
        loginInfoUpdated = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(event: LogoutEvent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserAvatarChangeEvent(event: UserAvatarChangeEvent) {
        // Reloads the avatar whenever the avatar view exists
        val ivUserAvatar = view?.findViewById<ImageView>(R.id.iv_user_avatar)
        if (ivUserAvatar != null) {
            AvatarLoader.loadAvatar(this, WMApplication.getInstance().appConfig.getAvatarUrl(), ivUserAvatar)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserNameChangeEvent(event: MessageEvent) {
        // The name is taken straight from the event text rather than reread from appConfig.
        view!!.findViewById<TextView>(R.id.tv_user_name).text = event.getText()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // themeNameView is lateinit and assigned here; reading it earlier throws. The name comes
        // from the stored style id in AppSettings, not from applySkin.
        themeNameView = findViewByIdNoNull(R.id.tv_theme_name)
        val appSettings = AppSettings(requireContext())
        // The name shown here is only set when the view is created; applySkin does not change it.
        themeNameView.text = ThemeStyles.getStyleName(requireContext(), appSettings.getThemeId())
    }

    /**
     * Fills the three counters and a usage line. The line's date comes from AppConfig's first-use
     * time, formatted by DateUtils, while its day count comes from statsInfo.
     */
    override fun onStatsLoaded(statsInfo: UserStatsInfo) {
        view!!.findViewById<TextView>(R.id.tv_notes_count).text = statsInfo.getNoteCount().toString()
        view!!.findViewById<TextView>(R.id.tv_schedule_count).text = statsInfo.getScheduleCount().toString()
        view!!.findViewById<TextView>(R.id.tv_todo_count).text = statsInfo.getTodoCount().toString()
        val regTime = AppConfig.getFirstUseTime()
        view!!.findViewById<TextView>(R.id.tv_uid).text =
                ("自" + DateUtils.formatDate(Date(regTime)) + "起，已使用" + statsInfo.getUsedDays() + "天")
    }
}
