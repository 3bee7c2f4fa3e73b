/*
 * Hosts a CalendarFragment and passes all of its drawer calls, including toggleDrawer, to one
 * DrawerController. onCreate hands that controller the layout's drawer views and the fragment
 * manager after super.onCreate, so drawer calls rely on that setup having run. A back press closes
 * an open drawer before any other back handling. A non-null theme picks light or dark mode from
 * its type and counts as handled.
 */
package cn.cynevik.calendar.android.calendar.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity
import cn.cynevik.calendar.android.calendar.fragment2.CalendarFragment
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.calendar.drawer.DrawerController
import cn.cynevik.calendar.android.calendar.drawer.DrawerProvider
import cn.cynevik.calendar.android.calendar.drawer.DrawerSlideListener
import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles

class CalendarActivity : BaseFragmentContainerActivity<CalendarFragment>(), DrawerSlideListener {

    /**
     * The single controller behind every drawer method here; it holds no views until setup runs in
     * onCreate.
     */
    private val drawerHelper = DrawerController()

    override fun isDrawerOpen(): Boolean = drawerHelper.isDrawerOpen()

    fun toggleDrawer() = drawerHelper.toggleDrawer()

    override fun closeDrawer() = drawerHelper.closeDrawer()

    override fun setFragmentFactory(factory: DrawerSlideListener.DrawerFragmentFactory) {
        drawerHelper.setFragmentFactory(factory)
    }

    override fun addDrawerListener(listener: DrawerSlideListener.DrawerListener) {
        drawerHelper.addDrawerListener(listener)
    }

    override fun setDrawerProvider(drawerProvider: DrawerProvider) {
        drawerHelper.setDrawerProvider(drawerProvider)
    }

    /**
     * While the drawer is open, the back press only closes it and the activity stays.
     */
    override fun onBackPressed() {
        if (isDrawerOpen()) {
            closeDrawer()
        } else {
            super.onBackPressed()
        }
    }

    override fun getLayoutId(): Int = R.layout.clr_activity_calendar

    /**
     * The intent is ignored; the calendar fragment takes no arguments.
     */
    override fun createFragment(intent: Intent?): CalendarFragment = CalendarFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This follows super.onCreate because findViewById returns null until the content view is
        // set.
        drawerHelper.setup(
            findViewById<DrawerLayout>(R.id.drawer_layout),
            findViewById<View>(R.id.drawer_view),
            supportFragmentManager,
            null
        )
    }

    /**
     * Mode 21 turns dark mode on. Mode 20 and every other value, for example 0, turn it off.
     */
    private fun applyDrawerMode(mode: Int) {
        when (mode) {
            20 -> {
                ActivityUtils.setDarkMode(this, false)
            }
            21 -> {
                ActivityUtils.setDarkMode(this, true)
            }
            else -> {
                ActivityUtils.setDarkMode(this, false)
            }
        }
    }

    /**
     * Returns true once a non-null theme sets the mode; a null theme goes to the base class, and
     * its result is returned.
     */
    override fun applySkin(themeStyles: ThemeStyles?, bg: String?): Boolean {
        return if (themeStyles != null) {
            applyDrawerMode(themeStyles.getThemeType())
            true
        } else {
            super.applySkin(themeStyles, bg)
        }
    }

}
