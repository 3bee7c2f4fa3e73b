/*
 * Screen for adding a new plan. It reads content, priority, remark, repeat mode, reminders and
 * date from the input views, builds a plan entity, and passes it to the presenter together with
 * the chosen category's id. While the user types, a date detector highlights date phrases in the
 * content and applies the date and all-day flag it found. When the presenter reports a plan
 * through onPlanSelected, dated repeating plans go on to createRepeats and finish in onPlansMoved.
 * Other plans post refresh events, update the widgets and close the activity there. Views are
 * looked up through a per-fragment cache that is emptied when the view is destroyed.
 */
package cn.cynevik.calendar.android.plan.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import cn.cynevik.calendar.android.event.DataChangeEvent
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.widget.WMTodoAppWidgetProvider
import cn.cynevik.calendar.android.widget.WMTodoGrade4AppWidgetProvider
import cn.cynevik.calendar.android.util.DateTextDetector
import cn.cynevik.calendar.android.plan.event.PlanChangeEvent
import cn.cynevik.calendar.android.plan.event.PlanRefreshEvent
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.util.ViewUtils
import cn.cynevik.calendar.android.plan.entity.PlanCategory
import cn.cynevik.calendar.android.plan.entity.Plan as PlanEntity
import cn.cynevik.calendar.android.plan.presenter.PlanListeners
import cn.cynevik.calendar.android.plan.presenter.PlanPresenter
import cn.cynevik.calendar.android.notice.entity.EventReminder
import cn.cynevik.calendar.android.plan.store.DbPlanStore as CategoryRepository
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore as PlanRepository
import cn.cynevik.calendar.android.util.TimeUtils
import cn.cynevik.calendar.android.core.Account
import cn.cynevik.calendar.android.util.EditTextUtils
import cn.cynevik.calendar.android.util.KeyboardUtils
import cn.cynevik.calendar.android.util.ToastUtils
import java.util.Date

class PlanAddFragment : PlanInputBaseFragment(), PlanListeners.OnPlanSelectedListener, PlanListeners.OnPlansMovedListener {

    private lateinit var dateTextDetector: DateTextDetector

    /**
     * The presenter is created with the fragment, with this fragment as its listener. submitPlan
     * also reads the presenter's repository to work out the alarm level.
     */
    private val presenter = PlanPresenter(this, PlanRepository(CategoryRepository()))

    companion object {
        // The category is optional. When it is null, no "category" key is written, and
        // onActivityCreated keeps the category already held by the base fragment.
        fun newInstance(category: PlanCategory?): PlanAddFragment {
            val fragment = PlanAddFragment()
            val args = Bundle()
            if (category != null) {
                args.putParcelable("category", category)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setTitleRes(R.string.plan_add)
        // The page only creates plans, so the delete button is hidden.
        ViewUtils.hide(cachedView<TextView>(R.id.delete_btn))

        arguments?.let {
            val category: PlanCategory? = it.getParcelable("category")
            // The category is replaced only when the argument is present and parcels back to a
            // non-null value.
            category?.let { c -> this.category = c }
        }

        (cachedView<EditText>(R.id.et_content)).requestFocus()
        // Focus and keyboard are given to the content field so the user can type straight away.
        KeyboardUtils.showKeyboard(cachedView<EditText>(R.id.et_content))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The detector is built in onCreate so that it exists before onViewCreated attaches the
        // watcher that calls detect. Reading the lateinit field earlier would throw.
        initDateDetector()
    }

    override fun onRightClick(view: View) {
        val content = cachedView<EditText>(R.id.et_content)
        KeyboardUtils.hideKeyboard(content)
        val text = content.text
        // isBlank also rejects text made only of whitespace. For example, "   " shows the toast
        // and nothing is saved.
        if (text == null || text.isBlank()) {
            ToastUtils.show(activity, "内容不能为空")
            return
        }
        submitPlan()
    }

    private fun submitPlan() {
        val plan = PlanEntity()
        // The plan table keeps the account in SID (location), as the page's own input row saves it.
        plan.setLocation(Account.getCurrentSid())
        // The create time and the modified time come from two different TimeUtils calls, so they
        // need not share a format or value.
        plan.setCreateTime(Date(TimeUtils.currentTime()))

        plan.setModifiedTime(TimeUtils.currentUpdateTime())

        plan.setContent((cachedView<EditText>(R.id.et_content)).text.toString())

        val rgLevel = cachedView<RadioGroup>(R.id.rg_level)
        // Level stays 0 when no radio button is checked or the checked id is none of the three.
        // For example, checking the middle button gives 2.
        var level = 0
        when (rgLevel.checkedRadioButtonId) {
            R.id.rb_low_level -> level = 1
            R.id.rb_mid_level -> level = 2
            R.id.rb_high_level -> level = 3
        }
        // The priority is the plan's color, as the lists and widgets read it.
        plan.setColor(level)
        plan.setDone(false)

        plan.setRemark((cachedView<EditText>(R.id.et_remark)).text.toString())
        // The status holds the repeat mode. onPlanSelected treats a status above 0 as a repeating
        // plan.
        plan.setStatus(repeatMode)
        plan.setReminders(reminders)
        plan.setRemindMode(defaultTime)
        // Not yet synced: the newer model's dirty flag is sync state 0.
        plan.setSyncState(0)

        // A null dateMillis means the plan has no date. Repeat type 1 with the picked time marks a
        // dated plan; repeat type 0 with alarm time 0 marks an undated one.
        val dateTime = dateMillis
        if (dateTime != null) {
            plan.setRepeatType(1)
            plan.setAlarmTime(dateTime)
        } else {
            plan.setRepeatType(0)
            plan.setAlarmTime(0L)
        }

        // All-day plans get repeat interval 0 and timed plans get 1.
        plan.setRepeatInterval(if (allDay) 0 else 1)
        // The picked reminder is kept as the plan's level, from which its notice time is worked out.
        plan.setLevel(presenter.repository.alarmLevel(reminders, plan.getAlarmTime()))

        // category must already be set, either from the arguments or by the base fragment, before
        // its id is read here.
        presenter.addPlan(plan, category.getId())
    }

    override fun onPlanSelected(plan: PlanEntity) {

        // Dated repeating plans go through createRepeats, and onPlansMoved finishes the
        // activity; all other plans finish here.
        if (plan.getStatus() > 0 && plan.hasDate()) {
            presenter.createRepeats(plan)
        } else {
            ResourceUtils.postEvent(PlanChangeEvent(null, false))
            // The to-do page reloads on a PlanRefreshEvent, as after a repeating plan (onPlansMoved).
            ResourceUtils.postEvent(PlanRefreshEvent())
            if (plan.hasDate()) {
                // Only dated plans post a DataChangeEvent, carrying the plan's id and alarm time.
                DataChangeEvent.post(4, 1, plan.getId(), plan.getAlarmTime())
            }
            val context = WMApplication.getInstance()
            // Both widgets are refreshed only on this path; onPlansMoved does not refresh them.
            WMTodoAppWidgetProvider.refreshList(context)
            WMTodoGrade4AppWidgetProvider.sendUpdateForAllGrades(context)
            activity?.finish()
        }
    }

    private fun initDateDetector() {
        dateTextDetector = DateTextDetector { results, dateTime, _, isAllDay ->
            EditTextUtils.clearHighlight(etContent)
            if (results != null) {
                for (pair in results) {
                    val startIndex = pair.first
                    val length = pair.second
                    // A negative start index is skipped rather than highlighted.
                    if (startIndex < 0) {
                        continue
                    }
                    EditTextUtils.highlight(etContent, startIndex, startIndex + length)
                }
                // Date settings are applied only when the detector returned results. A null result
                // clears the highlights but leaves the current date as it was.
                applyDateSettings(dateTime, isAllDay)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Empty text is not passed to the detector, so clearing the field keeps any date
                // that was applied earlier.
                if (TextUtils.isEmpty(s)) {
                    return
                }
                dateTextDetector.detect(s.toString())
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
    }

    /**
     * The reminder choice is stored in the base fields that submitPlan later reads, and the
     * summary is redrawn.
     */
    override fun onRemindersChanged(defaultTime: Int, reminders: List<EventReminder>) {
        this.defaultTime = defaultTime
        this.reminders = reminders
        updateAlertSummary()
    }

    override fun onPlansMoved(plans: List<PlanEntity>, idList: List<Int>?, result: Int) {
        ResourceUtils.postEvent(PlanChangeEvent(null, false))
        ResourceUtils.postEvent(PlanRefreshEvent())
        activity?.finish()
    }

    private fun applyDateSettings(dateTime: Long?, allDay: Boolean?) {
        // A null dateTime is passed on as 0 with the no-date flag set. A null allDay counts as
        // false.
        applyDateTime(dateTime ?: 0L, dateTime == null, allDay == true)
    }

    private val viewCache = mutableMapOf<Int, View>()

    override fun clearViewCache() {
        super.clearViewCache()
        viewCache.clear()
    }

    /**
     * The first lookup of each id stores the view it finds. Later calls return the stored view
     * until clearViewCache empties the map.
     */
    private fun <T> cachedView(viewId: Int): T {
        @Suppress("UNCHECKED_CAST")
        return viewCache[viewId] as? T ?: getView()?.findViewById<View>(viewId)?.also {
            viewCache[viewId] = it
        } as T
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is cleared so views from a destroyed hierarchy are not handed back after the
        // view is recreated.
        clearViewCache()
    }

    override fun releaseDateDetector() {
        // The detector is released through the base fragment's hook.
        dateTextDetector.release()
    }

}
