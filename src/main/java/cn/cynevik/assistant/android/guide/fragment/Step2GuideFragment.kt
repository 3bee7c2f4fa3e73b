/*
 * Runs the second guide page. A radio group chooses between two options, which are stored in the
 * view model's currentTab as 0 or 1 and shown by switching the preview image's level.
 * onActivityCreated finds the views, obtains the view model from the host activity, restores the
 * radio choice and binds the clicks. Finish calls enableGuideMode, and Previous asks GuideActivity
 * to go back to step one.
 */
package cn.cynevik.assistant.android.guide.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import cn.cynevik.assistant.android.R
import cn.cynevik.assistant.android.guide.activity.GuideActivity
import cn.cynevik.assistant.android.guide.viewmodel.GuideViewModel

class Step2GuideFragment : GuideFragment() {

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    private lateinit var previousStepView: TextView
    private lateinit var finishView: TextView
    private lateinit var previewImage: ImageView
    private lateinit var radioGroup: RadioGroup

    private lateinit var viewModel: GuideViewModel


    override fun getLayoutId(): Int {
        return R.layout.fragment_guide_step2
    }

    /**
     * The lateinit views must be found before setupRadioGroup and bindClickListeners use them.
     */
    private fun findViews() {
        previousStepView = findViewByIdNoNull(R.id.tv_previous_step)
        finishView = findViewByIdNoNull(R.id.tv_finished)
        previewImage = findViewByIdNoNull(R.id.iv_calendar_preview)
        radioGroup = findViewByIdNoNull(R.id.radio_select)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        findViews()
        val activity = requireActivity()
        viewModel = GuideViewModel.obtain(activity)
        setupRadioGroup()
        bindClickListeners()
    }

    private fun setupRadioGroup() {
        // Restores the saved choice, so going back and returning keeps it. Any other value checks
        // no button, and the image keeps its current level unless the value is 1.
        when (viewModel.currentTab) {
            0 -> radioGroup.check(R.id.radio_with_primary)
            1 -> {
                radioGroup.check(R.id.radio_without_primary)
                previewImage.setImageLevel(1)
            }
        }
        // The listener is attached after the first check, so restoring the choice does not write
        // back to the view model.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            onRadioChanged(
                group,
                checkedId
            )
        }
    }

    private fun bindClickListeners() {
        previousStepView.setOnClickListener { onPreviousClick(it) }
        finishView.setOnClickListener { onFinishClick(it) }
    }

    private fun onFinishClick(v: View) {
        enableGuideMode()
    }

    private fun onRadioChanged(group: RadioGroup?, checkedId: Int) {
        // Each option keeps the image level and currentTab in step: 0 for the first, 1 for the
        // second. Any other id, such as -1 after a clear, changes nothing.
        if (checkedId == R.id.radio_with_primary) {
            previewImage.setImageLevel(0)
            viewModel.currentTab = 0
        } else if (checkedId == R.id.radio_without_primary) {
            previewImage.setImageLevel(1)
            viewModel.currentTab = 1
        }
    }

    private fun onPreviousClick(v: View) {
        val activity = activity
        // Nothing happens if the fragment is detached or hosted by some other activity.
        if (activity is GuideActivity) {
            activity.goToPreviousStep()
        }
    }

    /**
     * Called from onDestroyView, so cached views do not outlive the fragment's view.
     */
    override fun clearViews() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
