/*
 * Hosts a PersonalCenterFragmentV3, created new for each intent, and sets up the status bar once
 * the base onCreate has run. It also exposes itself to ActivityUtils through ActivityProvider.
 * Permission results go straight to the base class.
 */
package cn.cynevik.assistant.android.more

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity
import cn.cynevik.calendar.android.util.ActivityUtils

class PersonalCenterActivity : BaseFragmentContainerActivity<PersonalCenterFragmentV3>(), ActivityUtils.ActivityProvider {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.initStatusBar(this)
    }

    override fun createFragment(intent: Intent): PersonalCenterFragmentV3 {
        return PersonalCenterFragmentV3()
    }

    override fun provideActivity(): Activity = this

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object
}
