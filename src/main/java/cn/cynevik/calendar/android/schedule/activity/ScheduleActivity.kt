/*
 * Hosts the schedule fragment in a layout with a side drawer and passes every DrawerSlideListener
 * call on to one DrawerController. The controller is set up in onCreate with the drawer and
 * navigation views from the layout that getLayoutId names. Before that, isDrawerOpen, closeDrawer
 * and the setters act on a controller with no views attached. The back button closes an open
 * drawer first and leaves the screen only when the drawer is closed.
 */
package cn.cynevik.calendar.android.schedule.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity
import cn.cynevik.calendar.android.schedule.fragment.ScheduleFragment
import cn.cynevik.calendar.android.calendar.drawer.DrawerController
import cn.cynevik.calendar.android.calendar.drawer.DrawerProvider
import cn.cynevik.calendar.android.calendar.drawer.DrawerSlideListener
import cn.cynevik.calendar.android.calendar.drawer.DrawerSlideListener.DrawerFragmentFactory
import cn.cynevik.calendar.android.calendar.drawer.DrawerSlideListener.DrawerListener

class ScheduleActivity : BaseFragmentContainerActivity<ScheduleFragment>(), DrawerSlideListener {
    private val drawerManager = DrawerController()

    /**
     * A back press while the drawer is open only closes the drawer, and a second press then
     * leaves.
     */
    override fun onBackPressed() {
        if (drawerManager.isDrawerOpen()) {
            drawerManager.closeDrawer()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The views are looked up after super.onCreate, so the container layout must already be
        // set there; if either id is missing, !! throws and creation fails.
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)!!
        val navView = findViewById<View>(R.id.nav_view)!!
        drawerManager.setup(drawerLayout, navView, supportFragmentManager, null)
    }

    override fun closeDrawer() {
        drawerManager.closeDrawer()
    }

    override fun addDrawerListener(listener: DrawerListener) {
        drawerManager.addDrawerListener(listener)
    }

    override fun getLayoutId(): Int = R.layout.main_container_with_drawer

    override fun isDrawerOpen(): Boolean = drawerManager.isDrawerOpen()

    fun resetDrawer() {
        drawerManager.resetDrawer()
    }

    /**
     * The intent is not read, so every launch gets the same fragment setup.
     */
    override fun createFragment(intent: Intent?): ScheduleFragment {
        return ScheduleFragment.newInstance(false)
    }

    override fun setFragmentFactory(factory: DrawerFragmentFactory) {
        drawerManager.setFragmentFactory(factory)
    }

    override fun setDrawerProvider(drawerProvider: DrawerProvider) {
       drawerManager.setDrawerProvider(drawerProvider)
    }
}
