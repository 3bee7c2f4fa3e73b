/*
 * Runs a two-step guide in one fragment container, starting with Step1GuideFragment. goToStep2
 * swaps in Step2GuideFragment on the back stack, and goToPreviousStep or the back key pops back to
 * step one. On step one, back opens a skip dialog instead. finishGuide turns the guide setting
 * off, then opens the main screen with the launch intent's "main_activity_params" bundle. On
 * success it first runs the save from the GuideViewModel, which the fragments also obtain from
 * this same activity.
 */
package cn.cynevik.assistant.android.guide.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import cn.cynevik.assistant.android.guide.fragment.GuideFragment
import cn.cynevik.assistant.android.guide.fragment.Step1GuideFragment
import cn.cynevik.assistant.android.guide.fragment.Step2GuideFragment
import cn.cynevik.assistant.android.guide.viewmodel.GuideViewModel
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity
import cn.cynevik.calendar.android.view.MCAlertDialog
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.util.ActivityUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import cn.cynevik.calendar.android.more.settings.AppSettings

class GuideActivity : BaseFragmentContainerActivity<GuideFragment>() {


    /**
     * The guide always starts at step one; the intent is not read.
     */
    override fun createFragment(intent: Intent?): GuideFragment = Step1GuideFragment()

    private lateinit var viewModel: GuideViewModel

    private val viewCache: MutableMap<Int, View> = mutableMapOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragments call GuideViewModel.obtain with this same activity, which is how both
        // steps and the final save reach the choices the user made.
        viewModel = GuideViewModel.obtain(this)
        // If the layout has no container view, the safe call leaves the background unchanged.
        findViewById<View>(R.id.container)?.setBackgroundColor(Color.WHITE)
    }


    fun goToStep2() {
        // Returns early if step two is already shown, so a repeated call, such as a double tap,
        // does not stack a second copy.
        if (supportFragmentManager.findFragmentById(R.id.container) is Step2GuideFragment) {
            return
        }
        // Because the step is added to the back stack, popBackStack later restores step one and
        // plays the two pop animations.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.guide_enter,
                R.anim.guide_exit,
                R.anim.guide_pop_enter,
                R.anim.guide_pop_exit
            )
            .replace(R.id.container, Step2GuideFragment())
            .addToBackStack("guide")
            .commit()
    }

    fun goToPreviousStep() {
        // Step one is the root fragment, so there is no guide step to pop back to.
        if (supportFragmentManager.findFragmentById(R.id.container) is Step1GuideFragment) {
            return
        }
        supportFragmentManager.popBackStack()
    }


    @SuppressLint("CheckResult")
    fun finishGuide(success: Boolean) {
        // The setting is cleared before either branch runs, so it stays off even if the save fails
        // or the user skipped.
        AppSettings(this).setShowGuide(false)
        if (success) {
            // The save runs on the io scheduler. The main screen opens on the main thread
            // after saveSingle emits or fails, and the emitted value is ignored.
            viewModel.saveSingle()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ saved: Boolean -> openMainOnFinish(saved) }, { openMainOnFinish(false) })
        } else {
            // When skipping there is no save; the main screen opens at once. If the intent has no
            // such extra, null is passed on.
            ActivityUtils.startMain(this, intent?.getBundleExtra("main_activity_params"))
        }
    }

    /**
     * Both the success and the error callbacks end here, so the main screen opens with the same
     * bundle whatever the save reports.
     */
    private fun openMainOnFinish(aBoolean: Boolean) {
        ActivityUtils.startMain(this, intent?.getBundleExtra("main_activity_params"))
    }

    /**
     * Cancel has a null listener, so it only closes the dialog. Confirm closes it and skips
     * without saving.
     */
    private fun showSkipDialog() {
        MCAlertDialog.create(this)
            .setMessageText("跳过引导？")
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                finishGuide(false)
            }
            .show()
    }

    override fun finish() {
        super.finish()
        // Called right after super.finish, so this activity's exit uses a fade instead of the
        // default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onBackPressed() {
        // Back is chosen by the visible step: step one asks whether to skip, step two returns to
        // step one, and anything else uses the default behaviour.
        val fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.container)
        when (fragment) {
            null -> super.onBackPressed()
            is Step1GuideFragment -> showSkipDialog()
            is Step2GuideFragment -> goToPreviousStep()
            else -> super.onBackPressed()
        }
    }

    companion object

}
