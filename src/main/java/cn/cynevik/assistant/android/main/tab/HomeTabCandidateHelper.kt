/*
 * Keeps a home-tab candidate's placeholder, drawer entry and avatar views in step with whether it
 * is shown as a home tab and with the login state. A fragment's home-tab status travels as an int
 * flag in its arguments, written and read through the companion functions. attach stores the
 * candidate and owner, registers with the event bus, binds the views and observes the owner's
 * lifecycle. detach, called directly or on ON_DESTROY, undoes all of that. While registered,
 * avatar, login and logout events reload the avatar on the main thread.
 */
package cn.cynevik.assistant.android.main.tab

import cn.cynevik.calendar.android.R
import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import cn.cynevik.assistant.android.main.MainActivity
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.assistant.android.more.PersonalCenterActivity
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.EventBusUtils
import cn.cynevik.calendar.android.others.glide.AvatarLoader
import cn.cynevik.calendar.android.util.TimeUtils
import org.greenrobot.eventbus.ThreadMode
import cn.cynevik.calendar.android.account.event.UserAvatarChangeEvent
import org.greenrobot.eventbus.Subscribe
import cn.cynevik.calendar.android.account.event.LoginInfoEvent
import cn.cynevik.calendar.android.account.event.LogoutEvent

class HomeTabCandidateHelper {

    companion object {

        // Fragment argument flag: 1 when the fragment is shown as a home tab
        private const val KEY = "cn.cynevik.assistant.android.main.tab.home_tab"

        /**
         * Any activity other than MainActivity counts as having no home tabs.
         */
        fun homeTabCount(activity: Activity): Int {
            return if (activity is MainActivity) activity.getTabCount() else 0
        }

        @JvmStatic
        fun setHomeTabArgument(isHome: Boolean, fragment: Fragment) {
            // Reuses the existing arguments so other keys survive, creating a Bundle only when
            // none is set.
            val args = fragment.arguments ?: Bundle()
            args.putInt(KEY, if (isHome) 1 else 0)
            fragment.arguments = args
        }

        fun getHomeTabArgument(fragment: Fragment): Boolean {
            // Missing arguments and a missing key both read as false; only a stored 1 reads true.
            return (fragment.arguments?.getInt(KEY, 0) ?: 0) == 1
        }
    }

    /**
     * Held in one field so that detach can remove the same instance that attach added.
     */
    private val destroyObserver = object : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            detach()
        }
    }

    private var candidate: HomeTabCandidate? = null
    private var owner: LifecycleOwner? = null
    /**
     * Lets a second detach, or one without a prior attach, return at once without unregistering
     * again.
     */
    private var attached = false

    private fun bindViews(candidate: HomeTabCandidate) {
        // The placeholder is hidden for a home tab and shown otherwise.
        candidate.getPlaceholderView()?.visibility = if (candidate.isHomeTab) View.GONE else View.VISIBLE
        candidate.getDrawerEntryView()?.let { view ->
            if (!candidate.isHomeTab) {
                view.visibility = View.GONE
            } else {
                view.visibility = View.VISIBLE
                view.setOnClickListener {
                    ActivityUtils.startActivity(it.context, PersonalCenterActivity::class.java)
                }
                // At bind time the avatar is only loaded when the drawer entry is shown.
                loadAvatar()
            }
        }
    }

    private fun loadAvatar() {
        candidate?.getAvatarView()?.let { view ->
            if (TimeUtils.isLoggedIn()) {
                AvatarLoader.load(
                    view.context, WMApplication.getInstance().appConfig.avatarUrl, view
                )
            } else {
                // default avatar drawable
                view.setImageResource(R.drawable.ic_home_default_avatar)
            }
        }
    }

    fun attach(candidate: HomeTabCandidate, owner: LifecycleOwner) {
        // An observer added to a destroyed lifecycle never receives ON_DESTROY, so attaching here
        // would leave the bus registration with nothing to undo it.
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
        this.candidate = candidate
        this.owner = owner
        this.attached = true
        EventBusUtils.register(this)
        bindViews(candidate)
        owner.lifecycle.addObserver(destroyObserver)
    }

    fun detach() {
        if (!attached) return
        owner?.lifecycle?.removeObserver(destroyObserver)
        attached = false
        candidate = null
        owner = null
        EventBusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserAvatarChangeEvent(event: UserAvatarChangeEvent) {
        // Unlike login and logout, an avatar change only reloads the avatar for a home tab.
        if (candidate?.isHomeTab == true) {
            loadAvatar()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginInfoEvent(event: LoginInfoEvent) {
        loadAvatar()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(event: LogoutEvent) {
        loadAvatar()
    }
}
