/*
 * Builds the form for subscribing to a remote ics calendar by URL, then runs the binding and
 * stores the result. The calendar name and URL come from text fields, while color and sync
 * interval are held in a view model shared with the host activity, so they survive across the
 * frequency picker activity. Pressing the right-hand title button validates the input, rejects a
 * URL already in the saved subscription list, and hands a new SubscribeIcsCalendar to the
 * application's subscribe helper. Listener callbacks drive a progress dialog and toasts. On
 * completion the subscription is saved on a background thread, refresh events are posted, and the
 * calendar manager replaces this screen.
 */
package cn.cynevik.calendar.android.bind.fragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.bind.activity.CalendarManagerActivity
import cn.cynevik.calendar.android.bind.activity.SyncFreqSelectorActivity
import cn.cynevik.calendar.android.bind.setting.SubscribeCalendar
import cn.cynevik.calendar.android.bind.viewmodel.SubscribeCalendarAddViewModel
import cn.cynevik.calendar.android.calendar.adapter.SyncFreqSelectorAdapter.FreqItem
import cn.cynevik.calendar.android.calendar.view.ColorSelectorView
import cn.cynevik.calendar.android.schedule.view.RoundedColorView
import cn.cynevik.calendar.android.view.MCAlertDialog
import cn.cynevik.calendar.android.util.ToastUtils
import io.reactivex.Single
import cn.cynevik.calendar.android.bind.ics.SubscribeIcsCalendar
import cn.cynevik.calendar.android.bind.event.CalendarRefresher
import cn.cynevik.calendar.android.util.TimeUtils
import cn.cynevik.caldav.NetworkException
import cn.cynevik.calendar.android.util.AppConfig
import cn.cynevik.calendar.android.bind.ics.IcsSubscribeHelper
import cn.cynevik.calendar.android.bind.ics.AlreadyBoundException
import cn.cynevik.calendar.android.bind.ics.PendingException
import cn.cynevik.calendar.android.bind.ics.UnsupportedFormatException
import cn.cynevik.calendar.android.event.AndroidScheduleChangeEvent

/**
 * The screen depends on the view lookups in onViewCreated running before any listener or observer
 * touches a lateinit view field.
 */
class SubscribeCalendarAddFragment : BaseFragment() {
    // Sync intervals in minutes, -1 means never
    private val syncFreqOptions = listOf(
        FreqItem("从不", -1),
        FreqItem("12小时", 12 * 60),
        FreqItem("24小时", 24 * 60, "推荐"),
        FreqItem("48小时", 2 * 24 * 60),
        FreqItem("72小时", 3 * 24 * 60),
        FreqItem("128小时", 128 * 60),
        FreqItem("一周", 7 * 24 * 60)
    )
    /**
     * All lateinit view fields are assigned in onViewCreated; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var etCalendarName: EditText
    private lateinit var colorView: RoundedColorView
    private lateinit var colorViewWrapper: View
    private lateinit var colorDivider: View
    private lateinit var colorSelectorView: ColorSelectorView
    private lateinit var etUrl: EditText
    private lateinit var itemSyncFreq: View
    private lateinit var tvSyncFreq: TextView
    private lateinit var transitionRoot: ViewGroup
    /**
     * This stays null until the helper reports that binding has started, so every dismiss goes
     * through a safe call.
     */
    private var bindingDialog: MCAlertDialog? = null
    /**
     * This is obtained from the activity rather than this fragment, so the chosen color and
     * frequency are shared with anything else scoped to the same activity.
     */
    private lateinit var mViewModel: SubscribeCalendarAddViewModel
    private val autoTransition = AutoTransition()
    /**
     * The calendar currently being bound is kept here so that the dialog's cancel button can pass
     * the same instance to cancelSubscribe.
     */
    private var icsCalendar: SubscribeIcsCalendar? = null

    companion object {}

    override fun getLayoutId(): Int {
        return R.layout.fragment_subscribe_calendar_add
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This shortens the expand and collapse animation of the color selector to 180 ms.
        autoTransition.setDuration(180L)
        mViewModel = getActivityViewModel(SubscribeCalendarAddViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("新ics日历")
        etCalendarName = findViewByIdNoNull(R.id.et_calendar_name)
        colorView = findViewByIdNoNull(R.id.color_view)
        colorViewWrapper = findViewByIdNoNull(R.id.color_view_wrapper)
        colorDivider = findViewByIdNoNull(R.id.color_divider)
        colorSelectorView = findViewByIdNoNull(R.id.color_selector_view)
        etUrl = findViewByIdNoNull(R.id.et_url)
        itemSyncFreq = findViewByIdNoNull(R.id.item_sync_freq)
        tvSyncFreq = findViewByIdNoNull(R.id.tv_sync_freq)
        transitionRoot = findViewByIdNoNull(R.id.transition_root)
        // Focus starts on the name field because it is the first value onRightClick checks.
        etCalendarName.requestFocus()
        setListeners()
        observeViewModel()
    }

    private fun setListeners() {
        itemSyncFreq.setOnClickListener {
            // The stored value is matched against each option's kind, which is in minutes. For
            // example, 1440 gives index 2, the 24-hour entry. A value that is not in the list
            // gives -1.
            val position = syncFreqOptions.indexOfFirst { it.kind == mViewModel.getSyncFreq() }
            // Request code 1 must match the check in onActivityResult, or the picked value is
            // ignored.
            SyncFreqSelectorActivity.startForResult(this, 1, syncFreqOptions, position)
        }

        colorViewWrapper.setOnClickListener {
            // The delayed transition must begin before the visibility changes below so that the
            // framework can animate the difference.
            TransitionManager.beginDelayedTransition(transitionRoot, autoTransition)
            if (colorSelectorView.visibility == View.GONE) {
                showColorSelector()
            } else {
                hideColorSelector()
            }
        }
        // Only the second callback argument, the color, is used. Writing it to the live data lets
        // the observer in observeViewModel repaint the swatch.
        colorSelectorView.setCallback { _, color, _ ->
            mViewModel.getColorLiveData().value = color
        }
    }

    @SuppressLint("SetTextI18n")
    private fun observeViewModel() {
        // Observers are tied to the fragment's lifecycle, and the live data replays its current
        // value, so the swatch and label are filled as soon as observation starts.
        mViewModel.getColorLiveData().observe(this) {
            colorView.setBackgroundColor(it)
        }
        mViewModel.getSyncFreqLiveData().observe(this) {
            tvSyncFreq.text = getSyncFreqTitle(it)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // The 1440 passed here equals the kind of the 24-hour option.
            mViewModel.getSyncFreqLiveData().setValue(SyncFreqSelectorActivity.getResultMinute(data, 1440))
        }
    }

    private fun hideColorSelector() {
        colorDivider.visibility = View.GONE
        colorSelectorView.visibility = View.GONE
    }

    private fun showColorSelector() {
        colorDivider.visibility = View.VISIBLE
        colorSelectorView.visibility = View.VISIBLE
    }

    private fun getSyncFreqTitle(fetchFreq: Int): String {
        // Any minute value that is not one of the listed options is shown with the title of the
        // first entry. For example, 90 minutes falls back to that label.
        return syncFreqOptions.firstOrNull { it.kind == fetchFreq }?.title ?: "从不"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRightClick(v: View?) {
        // Surrounding whitespace is trimmed, so a field holding only spaces counts as empty and
        // fails the checks below.
        val name = etCalendarName.text?.toString()?.trim()
        val url = etUrl.text?.toString()?.trim()
        if (name.isNullOrEmpty()) {
            ToastUtils.showError(context, "请输入日历名称")
            return
        }
        if (url.isNullOrEmpty()) {
            ToastUtils.showError(context, "请输入订阅地址")
            return
        }
        val color = mViewModel.getColor()
        val syncFreq = mViewModel.getSyncFreq()
        val subscribeCalendar = SubscribeCalendar(name, color, url, syncFreq)
        // The duplicate check is an exact string comparison against saved URLs, so the same
        // address with different letter case or a trailing slash passes it.
        val subscribed = isCalendarSubscribed(subscribeCalendar.url)
        if (subscribed) {
            ToastUtils.showWarning(context, "日历已绑定，请勿重复绑定")
            return
        }
        bindIcsCalendar(subscribeCalendar)
    }

    private fun bindIcsCalendar(subscribeCalendar: SubscribeCalendar) {
        // A fresh calendar object is created for every attempt. Only its creation time and URL are
        // set before it goes to the helper.
        val icsCalendar = SubscribeIcsCalendar()
        icsCalendar.setCreateTime(TimeUtils.now())
        icsCalendar.setUrl(subscribeCalendar.url)
        this.icsCalendar = icsCalendar
        // The emitter is never signalled, so this Single only serves to start the subscribe call
        // on an io thread. Its result is discarded.
        Single
                .create<Any> {
                    WMApplication
                            .getInstance()
                            .icsSubscribeHelper
                            .subscribe(icsCalendar, object : IcsSubscribeHelper.SubscribeListener {
                                override fun onBindStart(subscribeIcsCalendar: SubscribeIcsCalendar) {
                                    showBindingDialog()
                                }

                                override fun onBindEnd(subscribeIcsCalendar: SubscribeIcsCalendar) {

                                }

                                // The subscription is written to settings only after the helper
                                // reports success. The SubscribeCalendar captured from
                                // onRightClick is what gets saved.
                                override fun onBindComplete(subscribeIcsCalendar: SubscribeIcsCalendar) {
                                    bindingDialog?.dismiss()
                                    ToastUtils.showSuccess(context, "绑定成功")
                                    saveSubscribeCalendar(subscribeCalendar)
                                }

                                override fun onBindFailed(subscribeIcsCalendar: SubscribeIcsCalendar, exception: Exception) {
                                    bindingDialog?.dismiss()
                                    // Unsupported format and network errors get specific messages,
                                    // and a network error appends its reason. Every other
                                    // exception gets a generic failure message.
                                    val msg = when (exception) {
                                        is UnsupportedFormatException -> {
                                            "不支持的格式"
                                        }

                                        is NetworkException -> {
                                            "网络错误：" + exception.reason
                                        }

                                        else -> "绑定失败"
                                    }
                                    ToastUtils.showError(context, msg)
                                }

                                // Rejections are shown as warnings, while onBindFailed reports errors.
                                override fun onBindRejected(subscribeIcsCalendar: SubscribeIcsCalendar, exception: Exception) {
                                    bindingDialog?.dismiss()
                                    val msg = when (exception) {
                                        is AlreadyBoundException -> {
                                            "日历已绑定，请勿重复绑定"
                                        }

                                        is PendingException -> {
                                            "正在处理中"
                                        }

                                        else -> "绑定被拒绝"
                                    }
                                    ToastUtils.showWarning(context, msg)
                                }

                            })
                }
                .subscribeOn(Schedulers.io())
                .subscribe()
    }

    private fun showBindingDialog() {
        // The dialog cannot be dismissed by back or outside taps, so its single button, which
        // cancels the binding, is the only way for the user to close it.
        bindingDialog = MCAlertDialog.create(requireContext())
                .setMessageText("正在绑定...")
                .setSingleButton(true)
                .setNotCancelable()
                .setPositiveTextColorRes(R.color.dialog_button_warning)
                .setPositiveButton("取消") { dialog, which ->
                    cancelBinding()
                }.apply { show() }
    }

    private fun isCalendarSubscribed(url: String): Boolean {
        // The list is re-read from settings on every call, so a subscription saved in this session
        // is seen by later checks.
        val calendars = AppConfig.getSubscribeCalendarSetting().subscribeCalendars
        return calendars.any {
            it.url == url
        }
    }

    private fun openCalendarManager() {
        val intent = Intent(requireContext(), CalendarManagerActivity::class.java)
        requireContext().startActivity(intent)
        // The host activity is finished after starting the manager, so going back does not return
        // to this form.
        activity?.finish()
    }

    @SuppressLint("CheckResult")
    private fun saveSubscribeCalendar(subscribeCalendar: SubscribeCalendar) {
        // The read, add, un-hide and save steps run together on an io thread. The subscription is
        // marked visible before the changes are written.
        Single.create<Boolean> { emitter ->
            val setting = AppConfig.getSubscribeCalendarSetting()
            setting.add(subscribeCalendar)
            setting.setHide(subscribeCalendar, false)
            setting.saveChanges()
            emitter.onSuccess(true)
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ ->
                    CalendarRefresher.post()
                    AndroidScheduleChangeEvent.post()
                    openCalendarManager()
                }
    }

    private fun cancelBinding() {
        // If no binding has begun, icsCalendar is null and this does nothing.
        icsCalendar?.apply {
            WMApplication.getInstance().icsSubscribeHelper.cancelSubscribe(this) {
                // The dialog is dismissed only from the helper's cancel callback, so it stays up
                // until the helper confirms cancellation.
                bindingDialog?.dismiss()
                bindingDialog = null
                ToastUtils.showWarning(context, "绑定已取消")
            }
        }
        // The field is cleared right away, before the cancel callback runs, so a second tap finds
        // no calendar to cancel.
        icsCalendar = null
    }

}
