/*
 * Collects a calendar name, color, account, password and sync interval, keeping name, color and
 * interval in a BindAccountAddViewModel fetched with getActivityViewModel, whose LiveData drives
 * the color swatch and the interval label. The right title action validates the fields, refuses an
 * account already saved for the default CalDAV server, and hands the credentials to the view
 * model's CalDavClient. Only onBindSuccess leads to saveAccount, which stores the account off the
 * main thread, posts refresh events and replaces this screen with the calendar manager. The
 * interval picker is a separate activity whose answer comes back through onActivityResult.
 */
package cn.cynevik.calendar.android.bind.fragment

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
import cn.cynevik.caldav.AuthException
import cn.cynevik.caldav.CalDavClient
import cn.cynevik.caldav.CalDavServer
import cn.cynevik.caldav.NetworkException
import cn.cynevik.caldav.ProcessingException
import cn.cynevik.caldav.RejectedException
import cn.cynevik.caldav.ScheduleSyncStore
import cn.cynevik.caldav.entity.CalAccount
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.bind.activity.CalendarManagerActivity
import cn.cynevik.calendar.android.bind.activity.SyncFreqSelectorActivity
import cn.cynevik.calendar.android.bind.event.CalendarRefresher
import cn.cynevik.calendar.android.bind.viewmodel.BindAccountAddViewModel
import cn.cynevik.calendar.android.calendar.adapter.SyncFreqSelectorAdapter.FreqItem
import cn.cynevik.calendar.android.calendar.view.ColorSelectorView
import cn.cynevik.calendar.android.event.AndroidScheduleChangeEvent
import cn.cynevik.calendar.android.schedule.view.RoundedColorView
import cn.cynevik.calendar.android.util.AppConfig
import cn.cynevik.calendar.android.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Form for binding an iCloud account (name, color, Apple ID, app-specific password, sync interval),
 * the add-side twin of BindAccountEditFragment. The CalDAV client checks the password first; the
 * account is stored in the bound-account setting only after that bind succeeds.
 */
class BindAccountAddFragment : BaseFragment() {
    // Sync intervals in minutes, the same options the edit screen offers
    private val syncFreqOptions = listOf(
        FreqItem("2分钟", 2, "耗电量较高"),
        FreqItem("5分钟", 5),
        FreqItem("10分钟", 10),
        FreqItem("15分钟", 15),
        FreqItem("30分钟", 30, "推荐"),
        FreqItem("60分钟", 60),
        FreqItem("120分钟", 120)
    )
    private lateinit var etCalendarName: EditText
    private lateinit var colorView: RoundedColorView
    private lateinit var colorViewWrapper: View
    private lateinit var colorDivider: View
    private lateinit var colorSelectorView: ColorSelectorView
    private lateinit var etAccount: EditText
    private lateinit var etPassword: EditText
    private lateinit var itemSyncFreq: View
    private lateinit var tvSyncFreq: TextView
    private lateinit var transitionRoot: ViewGroup
    private lateinit var mViewModel: BindAccountAddViewModel
    /**
     * One transition instance is reused for every opening and closing of the color panel; its
     * duration is set in onCreate.
     */
    private val autoTransition = AutoTransition()

    override fun getLayoutId(): Int = R.layout.fragment_bind_account_add

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        autoTransition.duration = 180L
        mViewModel = getActivityViewModel(BindAccountAddViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("添加iCloud日历")
        etCalendarName = findViewByIdNoNull(R.id.et_calendar_name)
        colorView = findViewByIdNoNull(R.id.color_view)
        colorViewWrapper = findViewByIdNoNull(R.id.color_view_wrapper)
        colorDivider = findViewByIdNoNull(R.id.color_divider)
        colorSelectorView = findViewByIdNoNull(R.id.color_selector_view)
        etAccount = findViewByIdNoNull(R.id.et_account)
        etPassword = findViewByIdNoNull(R.id.et_password)
        itemSyncFreq = findViewByIdNoNull(R.id.item_sync_freq)
        tvSyncFreq = findViewByIdNoNull(R.id.tv_sync_freq)
        transitionRoot = findViewByIdNoNull(R.id.transition_root)
        // The name field is filled from the view model; color and interval reach their views
        // through the observers in observeViewModel.
        etCalendarName.setText(mViewModel.name.value)
        setListeners()
        observeViewModel()
    }

    private fun setListeners() {
        itemSyncFreq.setOnClickListener {
            // indexOfFirst gives -1 when the current interval matches no option, for example a
            // value of 45, and that -1 is what the picker receives.
            val position = syncFreqOptions.indexOfFirst { it.kind == mViewModel.getSyncFreqValue() }
            // Request code 1 must match the check in onActivityResult, or the chosen interval is
            // dropped.
            SyncFreqSelectorActivity.startForResult(this, 1, syncFreqOptions, position)
        }
        colorViewWrapper.setOnClickListener {
            // Must run before the visibility changes so the transition records the start state and
            // animates the panel and divider together.
            TransitionManager.beginDelayedTransition(transitionRoot, autoTransition)
            val show = colorSelectorView.visibility == View.GONE
            colorDivider.visibility = if (show) View.VISIBLE else View.GONE
            colorSelectorView.visibility = if (show) View.VISIBLE else View.GONE
        }
        // Only the color is kept; the observer on mViewModel.color then repaints the swatch.
        colorSelectorView.setCallback { _, color, _ ->
            mViewModel.color.value = color
        }
    }

    @SuppressLint("SetTextI18n")
    private fun observeViewModel() {
        mViewModel.color.observe(viewLifecycleOwner) { colorView.setBackgroundColor(it) }
        mViewModel.syncFreq.observe(viewLifecycleOwner) { tvSyncFreq.text = "${it}分钟" }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // Writing syncFreq fires the observer that rewrites the label, so a result of 15 shows
            // as "15分钟".
            mViewModel.syncFreq.value = SyncFreqSelectorActivity.getResultMinute(data, 30)
        }
    }

    override fun onRightClick(v: View?) {
        // Inputs are trimmed, so a password of only spaces counts as empty. The checks run name,
        // account, password, and the first empty one shows its error and stops.
        val name = etCalendarName.text?.toString()?.trim()
        val account = etAccount.text?.toString()?.trim()
        val password = etPassword.text?.toString()?.trim()
        if (name.isNullOrEmpty()) {
            ToastUtils.showError(context, "请输入日历名称")
            return
        }
        if (account.isNullOrEmpty()) {
            ToastUtils.showError(context, "请输入Apple ID")
            return
        }
        if (password.isNullOrEmpty()) {
            ToastUtils.showError(context, "请输入App专用密码")
            return
        }
        val server = CalDavServer.defaultHost()
        // A duplicate is the same account string on the same server; the same account on another
        // server passes.
        val bound = AppConfig.getBindAccountSetting().bindAccounts.any { it.account == account && it.server == server }
        if (bound) {
            ToastUtils.showWarning(context, "账号已绑定，请勿重复绑定")
            return
        }
        val calAccount = CalAccount().apply {
            setAccount(account)
            setPassword(password)
            setServer(server)
        }
        // The result arrives only through these callbacks; nothing is saved on failure or
        // rejection, and the form stays open for another try.
        mViewModel.calDavClient.addAccount(calAccount, object : CalDavClient.BindCallback {
            override fun onBindPrepare(account: CalAccount) {}

            override fun onBindStart(account: CalAccount) {
                ToastUtils.showInfo(context, "正在绑定...")
            }

            // The setting is written only after the server accepted the password.
            override fun onBindSuccess(account: CalAccount, length: Long, store: ScheduleSyncStore) {
                ToastUtils.showSuccess(context, "绑定成功")
                // name is the value captured when the action was pressed; account and password
                // come from the CalAccount the callback hands back.
                saveAccount(name, account.account, account.password, server)
            }

            override fun onBindFailed(account: CalAccount, e: Exception) {
                // AuthException means wrong credentials and NetworkException adds its reason; any
                // other exception gets a generic message.
                val msg = when (e) {
                    is AuthException -> "帐号或密码错误"
                    is NetworkException -> "网络错误：" + e.reason
                    else -> "绑定失败"
                }
                ToastUtils.showError(context, msg)
            }

            override fun onBindRejected(account: CalAccount, e: Exception) {
                val msg = when (e) {
                    is RejectedException -> "账号已绑定，请勿重复绑定"
                    is ProcessingException -> "正在处理中，请稍候重试"
                    else -> "绑定被拒绝"
                }
                ToastUtils.showWarning(context, msg)
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun saveAccount(name: String, account: String, password: String, server: String) {
        // If no color was ever picked, color.value is null and the selector's current selection is
        // stored instead.
        mViewModel.addAccount(name, mViewModel.color.value ?: colorSelectorView.getSelectedColor(), account, password, server)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { _ ->
                CalendarRefresher.post()
                // Both events are posted before the activity check, so listeners learn of the new
                // account even when this fragment has lost its activity.
                AndroidScheduleChangeEvent.post()
                val activity = activity ?: return@subscribe
                activity.startActivity(Intent(activity, CalendarManagerActivity::class.java))
                // The manager screen is started and this activity finished, so Back does not
                // return to the filled-in form.
                activity.finish()
            }
    }
}
