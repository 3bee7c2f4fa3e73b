/*
 * Shows the theme settings screen: three image and checkbox pairs pick the picture, dark or light
 * mode, a switch turns on automatic dark mode, and a row opens a dialog for its time window. Each
 * choice is written straight into AppSettings. Any change that alters whether the screen should be
 * dark finishes and restarts the host activity. Leaving through either back path posts a
 * ThemeChangedEvent carrying the stored mode, the override flag and whether the home tab settings
 * changed. Views are looked up through an id cache that is emptied in onDestroyView.
 */
package cn.cynevik.assistant.android.more

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout

import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.assistant.android.main.tab.manager.HomeTabManagerActivity
import cn.cynevik.assistant.android.main.tab.manager.HomeTabSettingCheckViewModel
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.api.gson.DarkAutoTimeConfig
import cn.cynevik.calendar.android.base.BaseFragment

import com.kyleduo.switchbutton.SwitchButton

import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.EventBusUtils

import cn.cynevik.calendar.android.more.settings.AppSettings

import cn.cynevik.calendar.android.event.ThemeChangedEvent

class ThemeFragment : BaseFragment(), View.OnClickListener {
    private lateinit var itemCustomHomeCard: View
    private lateinit var itemCustomHomeTab: View
    // Theme modes: 19 picture, 20 dark, 21 light
    private var currentMode: Int = 19
    /**
     * Built when the fragment is constructed, from the application's context, before any activity
     * is attached.
     */
    private val settings = AppSettings(WMApplication.getInstance().applicationContext)

    /**
     * Assigned in onActivityCreated from the host activity. saveThemeSettings reads it, so a back
     * press before that point would hit an uninitialized lateinit.
     */
    private lateinit var homeTabSettingCheckViewModel: HomeTabSettingCheckViewModel

    private fun bindClickListeners() {
        itemCustomHomeCard.setOnClickListener {
            ActivityUtils.openActivity(activity, HomeCardSettingActivity::class.java)
        }
        itemCustomHomeTab.setOnClickListener {
            ActivityUtils.openActivity(activity, HomeTabManagerActivity::class.java)
        }
    }

    /**
     * Both back paths save before delegating, so the event is posted before the base class handles
     * leaving.
     */
    override fun onBackClick() {
        saveThemeSettings()
        super.onBackClick()
    }

    /**
     * Reads its values back from settings rather than from currentMode, so the event reflects what
     * was persisted. That includes a mode set by the auto-dark switch.
     */
    private fun saveThemeSettings() {
        val themeMode = settings.themeMode
        val isOverrideSystemTheme = settings.isOverrideSystemTheme
        val homeTabSettingChanged = homeTabSettingCheckViewModel.hasChanges()
        EventBusUtils.post(
            ThemeChangedEvent(
                themeMode,
                isOverrideSystemTheme,
                homeTabSettingChanged
            )
        )
    }

    override fun handleBackPressed(): Boolean {
        saveThemeSettings()
        return super.handleBackPressed()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initThemeViews()
        setTitleRes(R.string.me_item_theme)

        homeTabSettingCheckViewModel = HomeTabSettingCheckViewModel.get(requireActivity())

        // currentMode mirrors the stored mode at creation, and refreshTheme compares against it.
        currentMode = settings.themeMode
        updateModeCheckboxes(currentMode)

        // The switch state is restored before its listener is attached, so restoring it does not
        // fire the listener or trigger a restart.
        findViewCached<SwitchButton>(R.id.sb_dark_auto)!!.setCheckedImmediately(settings.isDarkAutoEnabled)
        findViewCached<SwitchButton>(R.id.sb_dark_auto)!!.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewCached<ConstraintLayout>(R.id.rl_theme_dark_auto_time)!!.visibility = View.VISIBLE
            } else {
                findViewCached<ConstraintLayout>(R.id.rl_theme_dark_auto_time)!!.visibility = View.GONE
            }
            settings.isDarkAutoEnabled = isChecked
            // When auto-dark turns on, the stored mode is forced to match the current dark state:
            // dark gives 20, otherwise 21. currentMode is not updated here, so refreshTheme still
            // compares against the mode shown when the screen opened.
            if (isChecked) {
                settings.themeMode = if (settings.isDarkMode) 20 else 21
            }
            refreshTheme()
        }
        // Sets the initial visibility of the time row, because the listener only runs on later
        // changes.
        if (findViewCached<SwitchButton>(R.id.sb_dark_auto)!!.isChecked) {
            findViewCached<ConstraintLayout>(R.id.rl_theme_dark_auto_time)!!.visibility = View.VISIBLE
        } else {
            findViewCached<ConstraintLayout>(R.id.rl_theme_dark_auto_time)!!.visibility = View.GONE
        }

        val darkAutoTimeConfig = settings.darkAutoTimeConfig
        if (darkAutoTimeConfig.isFollowSys) {
            findViewCached<TextView>(R.id.tv_auto_dark_time)!!.text = "跟随系统"
        } else {
            findViewCached<TextView>(R.id.tv_auto_dark_time)!!.text = darkAutoTimeConfig.timeFormat
        }

        findViewCached<ImageView>(R.id.iv_mode_pic)!!.setOnClickListener(this)
        findViewCached<ImageView>(R.id.iv_mode_light)!!.setOnClickListener(this)
        findViewCached<ImageView>(R.id.iv_mode_dark)!!.setOnClickListener(this)

        findViewCached<ImageView>(R.id.iv_mode_pic_checkbox)!!.setOnClickListener(this)
        findViewCached<ImageView>(R.id.iv_mode_light_checkbox)!!.setOnClickListener(this)
        findViewCached<ImageView>(R.id.iv_mode_dark_checkbox)!!.setOnClickListener(this)

        findViewCached<ConstraintLayout>(R.id.rl_theme_dark_auto_time)!!.setOnClickListener {
            val timeDialog = ThemeAutoDarkTimeDialog()
            val savedConfig = settings.darkAutoTimeConfig
            // Indices 0 to 3 hold start hour, start minute, end hour and end minute, and the
            // selection callback reads them back in the same order.
            timeDialog.selectedTime[0] = savedConfig.startHour
            timeDialog.selectedTime[1] = savedConfig.startMin
            timeDialog.selectedTime[2] = savedConfig.endHour
            timeDialog.selectedTime[3] = savedConfig.endMin
            timeDialog.setOnTimeSelectedListener { timeArray, _, _ ->
                val newConfig = DarkAutoTimeConfig()
                newConfig.startHour = timeArray[0]
                newConfig.startMin = timeArray[1]
                newConfig.endHour = timeArray[2]
                newConfig.endMin = timeArray[3]
                findViewCached<TextView>(R.id.tv_auto_dark_time)!!.text = newConfig.timeFormat
                settings.saveDarkAutoTimeConfig(newConfig)
                refreshTheme()
            }
            // Cancelling is handled as choosing to follow the system. The stored window is
            // replaced by a follow-system config rather than kept.
            timeDialog.setOnCancelListener {
                findViewCached<TextView>(R.id.tv_auto_dark_time)!!.text = "跟随系统"
                val newConfig = DarkAutoTimeConfig()
                newConfig.isFollowSys = true
                settings.saveDarkAutoTimeConfig(newConfig)
                refreshTheme()
            }
            timeDialog.show(requireFragmentManager(), "time_dialog")
        }
    }

    private fun initThemeViews() {
        itemCustomHomeCard = findViewByIdNoNull(R.id.item_custom_home_card)
        itemCustomHomeTab = findViewByIdNoNull(R.id.item_custom_home_tab)
        bindClickListeners()
    }

    /**
     * Restarts only when the dark state reported by settings disagrees with whether the mode on
     * screen is dark. For example, currentMode 21 with isDarkMode true gives true != false, so it
     * restarts; currentMode 20 with isDarkMode true does not.
     */
    private fun refreshTheme() {
        val isNightNow = settings.isDarkMode
        if (isNightNow != (currentMode == 20)) {
            restartActivity()
        }
    }

    /**
     * Relaunches the activity with its own intent. Transitions are zeroed around finish and the
     * intent gets FLAG_ACTIVITY_NO_ANIMATION, so the swap is not animated. Does nothing when the
     * fragment has no activity.
     */
    private fun restartActivity() {
        activity?.let { activity ->
            val intent = activity.intent
            activity.overridePendingTransition(0, 0)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            activity.finish()
            activity.overridePendingTransition(0, 0)
            activity.startActivity(intent)
        }
    }

    /**
     * A preview image and its checkbox map to the same mode; any other id is ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_mode_pic,
            R.id.iv_mode_pic_checkbox -> setThemeMode(19)
            R.id.iv_mode_light,
            R.id.iv_mode_light_checkbox -> setThemeMode(21)
            R.id.iv_mode_dark,
            R.id.iv_mode_dark_checkbox -> setThemeMode(20)
            else -> {}
        }
    }

    /**
     * Picking the current mode again returns early, so it causes no restart. Otherwise the
     * explicit choice turns off following the system theme, marks the theme as changed and always
     * restarts, unlike refreshTheme.
     */
    private fun setThemeMode(mode: Int) {
        if (currentMode == mode) {
            return
        }
        currentMode = mode
        settings.isFollowSystemTheme = false
        settings.themeMode = mode
        settings.isThemeChanged = true
        updateModeCheckboxes(mode)
        restartActivity()
    }

    /**
     * Exactly one checkbox is selected for 19, 20 or 21; any other value clears all three.
     */
    private fun updateModeCheckboxes(mode: Int) {
        findViewCached<ImageView>(R.id.iv_mode_pic_checkbox)!!.isSelected = mode == 19
        findViewCached<ImageView>(R.id.iv_mode_light_checkbox)!!.isSelected = mode == 21
        findViewCached<ImageView>(R.id.iv_mode_dark_checkbox)!!.isSelected = mode == 20
    }

    /**
     * Maps a view id to the view found for it, and is valid only for the current view hierarchy.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    private fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Misses are not cached, so a lookup made before the view exists, or for an absent id, returns
     * null and is retried next time. T is not reified, so the cast only checks against View; a
     * wrong T fails with ClassCastException where the result is used. Callers apply !!, so a null
     * result throws.
     */
    private fun <T : View> findViewCached(@IdRes id: Int): T? {
        var view: View? = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById<T?>(id)
            if (view != null) viewCache[id] = view
        }
        return view as? T
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_theme
    }

    /**
     * The cache is cleared along with the view, so a recreated view never gets views from the old
     * hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
