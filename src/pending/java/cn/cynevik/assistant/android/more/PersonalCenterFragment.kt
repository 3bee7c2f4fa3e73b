/*
 * Shows the personal center: user name, avatar, four stat counters, a line built from the
 * first-use date and the days used, and buttons to settings, about, theme, and user info or login.
 * refreshUserInfo fills in the name and avatar from the login state, then asks the lazily created
 * AboutPresenter for stats, which come back through onStatsLoaded. That refresh runs in
 * onActivityCreated and again on each login or logout event. EventBus registration lasts from
 * onActivityCreated to onDestroyView. Drag callbacks from the refresh layout slide two views apart
 * and fade the title bar.
 */
package cn.cynevik.assistant.android.more

import a2.AboutPresenter
import a2.StatsListener
import a2.ThemeChangeListener
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.account.activity.LoginActivity
import cn.cynevik.calendar.android.account.activity.UserInfoActivity
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.more.settings.activity.AboutMainActivity
import cn.cynevik.calendar.android.more.settings.activity.SettingsActivity
import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.EventBusUtils
import cn.cynevik.calendar.android.util.ToastUtils
import h1.AvatarLoader
import java.util.Date
import kotlin.math.min
import kotlinx.android.synthetic.main.fragment_personal_center.*
import cn.cynevik.calendar.android.util.ViewUtils
import cn.cynevik.calendar.android.util.TimeUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import cn.cynevik.calendar.android.util.AppConfig
import r0.UserAvatarChangeEvent
import r0.UserNameChangeEvent
import w1.LoginInfoEvent
import w1.LogoutEvent
import z1.UserStatsInfo
import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles

class PersonalCenterFragment : BaseFragment(), StatsListener, ThemeChangeListener {

    /**
     * The presenter is built on first access through presenter, which first happens in
     * refreshUserInfo.
     */
    private val presenterLazy: Lazy<AboutPresenter> = lazy { AboutPresenter(this) }

    private var isDarkTheme: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_personal_center
    }

    /**
     * The default avatar is swapped only when no one is logged in, because a logged-in user's
     * avatar comes from AvatarLoader.
     */
    override fun onThemeChanged(themeStyles: ThemeStyles, name: String?): Boolean {
        isDarkTheme = themeStyles.themeId == 20
        ActivityUtils.updateStatusBar(activity, false)
        titleBar?.setBackgroundColor(Color.TRANSPARENT)
        if (!TimeUtils.isLogin()) {
            iv_user_avatar?.setImageResource(if (isDarkTheme) R.drawable.ic_wm_avatar_dark else R.drawable.ic_wm_avatar_light)
        }
        return true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle(R.string.app_name)
        refreshUserInfo()
        // Registered after the first refresh, so events posted before this point do not reach this
        // fragment.
        EventBusUtils.register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserAvatarChangeEvent(event: UserAvatarChangeEvent) {
        // The synthetic lookup can yield null when the view is not available, and the load is
        // skipped in that case.
        if (iv_user_avatar != null) {
            AvatarLoader.load(this, WMApplication.getInstance().getAppConfig().avatarUrl, iv_user_avatar)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ivRight1 = view.findViewById<ImageView>(R.id.iv_right1)
        ViewUtils.applyIconStyle(ivRight1)
        val ivRight2 = view.findViewById<ImageView>(R.id.iv_right2)
        ViewUtils.applyIconStyle(ivRight2)
        view.findViewById<View>(R.id.iv_left).setOnClickListener { onSettingsClick(it) }
        view.findViewById<View>(R.id.iv_center).setOnClickListener { onUserInfoClick(it) }
        view.findViewById<View>(R.id.iv_right_1).setOnClickListener { onIvRight1Click(it) }
        view.findViewById<View>(R.id.iv_right_2).setOnClickListener { onIvRight2Click(it) }
        view.findViewById<View>(R.id.tv_action_about).setOnClickListener { onAboutClick(it) }
        view.findViewById<View>(R.id.tv_action_theme).setOnClickListener { onThemeClick(it) }
        iv_user_avatar.setOnClickListener { onAvatarImageClick(it) }
        tv_user_name.setOnClickListener { onUserNameClick(it) }
        refreshLayout.b(false)
        refreshLayout.e(false)
        refreshLayout.a(true)
        refreshLayout.d(true)
        refreshLayout.c(object : qb.f_2() {
            override fun k(
                refreshHeader: kb.f_2?,
                isDragging: Boolean,
                percent: Float,
                offset: Int,
                headerHeight: Int,
                extendHeight: Int
            ) {
                // Both views move by half the offset in opposite directions. For example, offset
                // 80 moves ball_s 40 to the right and ball_l 40 to the left. Integer division
                // truncates, so offset 5 gives 2 and -2.
                ball_s.translationX = (offset / 2).toFloat()
                ball_l.translationX = (-offset / 2).toFloat()
            }

            override fun s(
                refreshFooter: kb.e_2?,
                isDragging: Boolean,
                percent: Float,
                offset: Int,
                headerHeight: Int,
                extendHeight: Int
            ) {
                ball_s.translationX = (offset / 2).toFloat()
                ball_l.translationX = (-offset / 2).toFloat()
                // The same sliding is applied here, and the title bar also fades as the offset
                // grows.
                titleBar?.let { toolbar ->
                    if (offset <= 0) {
                        toolbar.alpha = 1.0f
                    } else {
                        // The title bar fades linearly until the offset reaches two thirds of
                        // bg_wave's height, and stays at alpha 0 beyond that. For example, a
                        // height of 300 gives 200: offset 50 gives alpha 0.75, and offset 250
                        // gives 0.
                        val initOffset = bg_wave.height / 1.5f
                        toolbar.alpha = 1 - min(offset.toFloat(), initOffset) / initOffset
                    }
                }
            }
        })
    }

    override fun onStatsLoaded(info: UserStatsInfo) {
        tv_notes_count.text = info.noteCount.toString()
        tv_schedule_count.text = info.scheduleCount.toString()
        tv_todo_count.text = info.todoCount.toString()
        tv_goals_count.text = info.goalCount.toString()
        // Only usedDays comes from the stats; the start date is the first-use time kept in
        // AppConfig.
        val initTime = AppConfig.getFirstUseTime()
        tv_uid.text = "自" + DateUtils.formatDate(Date(initTime)) + "起，已使用" + info.usedDays + "天"
    }

    private val presenter
        get() = presenterLazy.value

    private fun onSettingsClick(view: View) {
        ActivityUtils.startActivity(activity, SettingsActivity::class.java)
    }

    private fun onIvRight1Click(view: View) {}

    private fun onIvRight2Click(view: View) {}

    /**
     * Unlike the avatar and name taps, this shows a toast instead of opening login when no one is
     * logged in.
     */
    private fun onUserInfoClick(view: View) {
        if (TimeUtils.isLogin()) {
            ActivityUtils.startActivity(activity, UserInfoActivity::class.java)
        } else {
            ToastUtils.show(activity, "请先登录帐号")
        }
    }

    private fun onAboutClick(view: View) {
        ActivityUtils.startActivity(activity, AboutMainActivity::class.java)
    }

    private fun onThemeClick(view: View) {
        ActivityUtils.startActivity(activity, ThemeActivity::class.java)
    }

    private fun onAvatarImageClick(view: View) {
        openUserInfoOrLogin()
    }

    private fun onUserNameClick(view: View) {
        openUserInfoOrLogin()
    }

    /**
     * Shared by the avatar and name taps, so both lead to the same screen.
     */
    private fun openUserInfoOrLogin() {
        if (TimeUtils.isLogin()) {
            ActivityUtils.startActivity(activity, UserInfoActivity::class.java)
        } else {
            LoginActivity.start(activity, false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserNameChangeEvent(event: UserNameChangeEvent) {
        tv_user_name.text = event.userName
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginInfoEvent(event: LoginInfoEvent) {
        refreshUserInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(event: LogoutEvent) {
        refreshUserInfo()
    }

    /**
     * Name and avatar come from the app config only while logged in; otherwise the default name
     * string and the theme-matching default avatar are used. Stats are reloaded in both cases.
     */
    private fun refreshUserInfo() {
        if (TimeUtils.isLogin()) {
            tv_user_name.text = WMApplication.getInstance().getAppConfig().userName
            AvatarLoader.load(this, WMApplication.getInstance().getAppConfig().avatarUrl, iv_user_avatar)
        } else {
            tv_user_name.text = getString(R.string.text_default_user_name)
            if (isDarkTheme) {
                iv_user_avatar.setImageResource(R.drawable.ic_wm_avatar_dark)
            } else {
                iv_user_avatar.setImageResource(R.drawable.ic_wm_avatar_light)
            }
        }
        presenter.loadUserStats()
    }

}
