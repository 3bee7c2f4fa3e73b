/*
 * Lists bound CalDAV accounts and subscribed ICS calendars from the activity's
 * CalendarManagerViewModel, lets the user toggle whether each one is shown, and offers a per-item
 * menu to sync, edit or delete it. Data flows from the view model's calendars LiveData through
 * buildAdapterItems into the adapter. Checkbox and click callbacks come back through
 * setItemChecked and onMenuItemSelected, which branch on the item's tag type. Sync work runs on
 * the RxJava io scheduler: an item already known to the CalDAV client or ICS repository is synced
 * directly, otherwise it is bound or subscribed first. The nested listener classes turn client
 * callbacks into toasts and post a schedule-change event when new data arrives, holding the
 * context only weakly.
 */
package cn.cynevik.calendar.android.bind.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.assistant.android.main.WMApplication
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.bind.activity.BindAccountEditActivity
import cn.cynevik.calendar.android.bind.activity.CalendarAddActivity
import cn.cynevik.calendar.android.bind.activity.SubscribeCalendarEditActivity
import cn.cynevik.calendar.android.bind.setting.BindAccount
import cn.cynevik.calendar.android.bind.setting.BindAccountSetting
import cn.cynevik.calendar.android.bind.setting.SubscribeCalendar
import cn.cynevik.calendar.android.bind.setting.SubscribeCalendarSetting
import cn.cynevik.calendar.android.bind.viewmodel.CalendarManagerViewModel
import cn.cynevik.calendar.android.calendar.adapter.CalendarManagerAdapter
import cn.cynevik.calendar.android.view.MCAlertDialog
import io.reactivex.schedulers.Schedulers
import cn.cynevik.calendar.android.util.ToastUtils
import java.lang.ref.WeakReference
import io.reactivex.Single
import cn.cynevik.calendar.android.view.MenuPopup
import cn.cynevik.caldav.CalDavClient
import cn.cynevik.calendar.android.bind.ics.SubscribeIcsCalendar
import cn.cynevik.caldav.entity.CalAccount
import cn.cynevik.calendar.android.util.TimeUtils
import cn.cynevik.caldav.AuthException
import cn.cynevik.caldav.NetworkException
import cn.cynevik.caldav.NotBoundException
import cn.cynevik.caldav.ProcessingException
import cn.cynevik.caldav.RejectedException
import cn.cynevik.caldav.SyncerNotFoundException
import cn.cynevik.calendar.android.bind.ics.SubscribeIcsCalendarRepository
import cn.cynevik.caldav.CalDavServer
import cn.cynevik.calendar.android.bind.setting.CalendarSetting
import cn.cynevik.calendar.android.bind.ics.IcsSubscribeHelper
import cn.cynevik.caldav.ScheduleSyncStore
import cn.cynevik.calendar.android.bind.ics.CalendarNotBoundException
import cn.cynevik.calendar.android.bind.ics.PendingException
import cn.cynevik.calendar.android.bind.ics.UnsupportedFormatException
import cn.cynevik.calendar.android.event.AndroidScheduleChangeEvent

/**
 * The view model and repository are set up in onCreate, and the views and adapter in
 * onViewCreated, so every menu and sync action relies on both having run.
 */
class CalendarManagerFragment : BaseFragment() {

    private companion object

    private lateinit var emptyView: View
    private lateinit var rvCalendarList: RecyclerView

    private lateinit var mCalendarManagerAdapter: CalendarManagerAdapter
    private lateinit var mViewModel: CalendarManagerViewModel
    private lateinit var mSubscribeIcsCalendarRepository: SubscribeIcsCalendarRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model comes from getActivityViewModel, so the calendar list, CalDAV client and
        // subscription manager used below all come from that instance.
        mViewModel = getActivityViewModel(CalendarManagerViewModel::class.java)
        // The key is a fixed string, so every instance of this fragment registers under the same
        // key.
        mViewModel.setVisibleCalendarKey("CalendarManagerFragment")
        val dao = WMApplication.getApp().daoSession.subscribeIcsCalendarDao
        // The repository is used only to find an existing ICS subscription by URL when the user
        // asks for a manual sync.
        mSubscribeIcsCalendarRepository = SubscribeIcsCalendarRepository(dao)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both views must be found before setupRecyclerView runs, because the adapter is built
        // with emptyView.
        emptyView = findViewByIdNoNull(R.id.empty_view)
        rvCalendarList = findViewByIdNoNull(R.id.rv_calendar_list)
        setupToolbar()
        setupRecyclerView()
        // Observing comes last because the observer calls setItems on mCalendarManagerAdapter, a
        // lateinit field that is only assigned in setupRecyclerView.
        observeViewModel()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_calendar_manager
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is emptied so it holds no views from the layout that was just destroyed.
        clearViewCache()
    }

    override fun onRightClick(v: View) {
        // The right toolbar button shows the add icon set in setupToolbar and opens the screen for
        // adding a calendar.
        CalendarAddActivity.start(requireContext())
    }

    private fun setupAdapter() {
        // Both listeners only pass the item back to the fragment, which decides what to do from
        // the item's tag.
        mCalendarManagerAdapter = CalendarManagerAdapter(emptyView).apply {
            setOnItemCheckedListener { item, isChecked ->
                setItemChecked(item, isChecked)
            }
            setOnItemClickListener { item, view ->
                showItemMenu(item, view)
            }
        }
    }

    private fun setupRecyclerView() {
        setupAdapter()
        rvCalendarList.layoutManager = LinearLayoutManager(context)
        rvCalendarList.adapter = mCalendarManagerAdapter
    }

    private fun setupToolbar() {
        // The title reads "third-party calendars".
        setTitle("第三方日历")
        setRightIcon(R.drawable.ic_action_add)
    }

    private fun setItemChecked(item: CalendarManagerAdapter.Item, isChecked: Boolean) {
        // A checked box means the calendar is shown, so the hidden flag is the inverse: unchecking
        // a BindAccount item calls setBindAccountHidden(tag, true). Tags of any other type are
        // ignored.
        when (val tag = item.tag) {
            is BindAccount -> {
                mViewModel.setBindAccountHidden(tag, !isChecked)
            }

            is SubscribeCalendar -> {
                mViewModel.setSubscribeCalendarHidden(tag, !isChecked)
            }
        }
    }

    private fun showItemMenu(item: CalendarManagerAdapter.Item, view: View) {
        // The ids 0, 1 and 2 (manual sync, edit, delete) must match the branches in
        // onMenuItemSelected, which dispatch on these numbers.
        MenuPopup(context)
            .addItem(0, "手动同步", R.drawable.ic_sync)
            .addItem(1, "编辑", R.drawable.ic_edit)
            .addItem(2, "删除", R.drawable.ic_delete)
            .build()
            .setOnItemClickListener { menu -> onMenuItemSelected(item, menu.id) }
            .show(view)
    }

    private fun onMenuItemSelected(item: CalendarManagerAdapter.Item, menuId: Int) {
        // The item is dispatched first on its tag type and then on the menu id, so each action has
        // one version for accounts and one for subscriptions. An unmatched id or tag does nothing.
        when (val tag = item.tag) {
            is BindAccount -> {
                when (menuId) {
                    0 -> syncBindAccount(tag)
                    1 -> editBindAccount(tag)
                    2 -> confirmDeleteAccount(tag)
                }
            }

            is SubscribeCalendar -> {
                when (menuId) {
                    0 -> syncSubscribeCalendar(tag)
                    1 -> editSubscribeCalendar(tag)
                    2 -> confirmDeleteSubscribe(tag)
                }
            }
        }
    }

    private fun confirmDeleteAccount(bindAccount: BindAccount) {
        // Nothing is deleted until the user taps the positive button. The dialog is dismissed
        // before the delete is started.
        MCAlertDialog.create(requireContext())
            .setMessageText("是否删除帐号？")
            .setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                deleteBindAccount(bindAccount)
            }.show()
    }

    private fun confirmDeleteSubscribe(subscribe: SubscribeCalendar) {
        MCAlertDialog.create(requireContext())
            .setMessageText("是否删除帐号？")
            .setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                deleteSubscribeCalendar(subscribe)
            }.show()
    }

    @SuppressLint("CheckResult")
    private fun deleteBindAccount(bindAccount: BindAccount) {
        // The view model does the deletion; the lambda runs afterwards only to show the success
        // toast.
        mViewModel.deleteBindAccount(bindAccount) {
            ToastUtils.showSuccess(context, "删除成功")
        }
    }

    private fun deleteSubscribeCalendar(subscribe: SubscribeCalendar) {
        mViewModel.deleteSubscribeCalendar(subscribe) {
            ToastUtils.showSuccess(context, "删除成功")
        }
    }

    private fun syncBindAccount(bindAccount: BindAccount) {
        // Looks up the stored CalDAV account off the main thread; binds it first when none exists
        Single.create<Boolean> { emitter ->
            val account = mViewModel.findCalDavAccount(bindAccount)
            // When the client has no stored account for this binding, the account is bound first,
            // and AccountSyncCallback starts the first sync once binding succeeds.
            if (null == account) {
                startAccountSync(bindAccount)
                emitter.onSuccess(false)
            } else {
                // An existing account is synced with showProgress true, so the user sees the "sync
                // started" toast for this manual sync.
                mViewModel.calDavClient.sync(
                    account,
                    SyncResultListener(
                        requireContext(),
                        true
                    )
                )
            }
        }.subscribeOn(Schedulers.io()).subscribe({ }, { it.printStackTrace() })
    }

    private fun startAccountSync(bindAccount: BindAccount) {
        // The CalAccount is rebuilt from the stored name and password, and its server is always
        // CalDavServer.defaultHost().
        val account = CalAccount().apply {
            account = bindAccount.account
            setPassword(bindAccount.password)
            server = CalDavServer.defaultHost()
        }
        // The callback is given the client so it can start a sync itself as soon as binding
        // succeeds.
        mViewModel.calDavClient.addAccount(
            account,
            AccountSyncCallback(requireContext(), mViewModel.calDavClient)
        )
    }

    private fun syncSubscribeCalendar(calendar: SubscribeCalendar) {
        // Looks up the stored ICS calendar off the main thread; subscribes it first when none exists
        Single.create<Boolean> { emitter ->
            val ics = mSubscribeIcsCalendarRepository.findByUrl(calendar.url)
            // Subscriptions are matched by URL. When none is stored, the calendar is subscribed
            // first, and the same listener then reports both the subscribe and the sync.
            if (null == ics) {
                startSubscribeSync(calendar)
                // Both branches emit true, and the success consumer ignores the value.
                emitter.onSuccess(true)
            } else {
                mViewModel.subscribeCalendarManager.sync(
                    ics,
                    SubscribeIcsSyncListener(
                        requireContext()
                    )
                )
                emitter.onSuccess(true)
            }
        }.subscribeOn(Schedulers.io()).subscribe({ }, { it.printStackTrace() })
    }

    private fun startSubscribeSync(calendar: SubscribeCalendar) {
        // A new subscription record holds only the current time as its creation time and the
        // calendar's URL before it is handed to the manager.
        val ics = SubscribeIcsCalendar()
        ics.setCreateTime(TimeUtils.now())
        ics.setUrl(calendar.url)
        mViewModel.subscribeCalendarManager.subscribe(
            ics,
            SubscribeIcsSyncListener(
                requireContext()
            )
        )
    }

    private fun editBindAccount(bindAccount: BindAccount) {
        BindAccountEditActivity.start(requireContext(), bindAccount)
    }

    private fun editSubscribeCalendar(calendar: SubscribeCalendar) {
        SubscribeCalendarEditActivity.start(requireContext(), calendar)
    }

    private fun observeViewModel() {
        // The fragment is the lifecycle owner here. A null list is skipped, so the adapter keeps
        // showing its previous items.
        mViewModel.calendars.observe(this) { settings ->
            if (settings == null) return@observe

            val items = buildAdapterItems(settings)
            mCalendarManagerAdapter.setItems(items)
        }
    }

    /**
     * Flattens the settings into one list and keeps their order: settings [BindAccountSetting with
     * 2 accounts, SubscribeCalendarSetting with 1 calendar] give 3 items, with the two accounts
     * first. Settings of any other type add nothing.
     */
    private fun buildAdapterItems(calendarSettings: List<CalendarSetting>): List<CalendarManagerAdapter.Item> {
        val list = mutableListOf<CalendarManagerAdapter.Item>()
        for (setting in calendarSettings) {
            if (setting is BindAccountSetting) {
                addBindAccountItems(setting, list)
            } else if (setting is SubscribeCalendarSetting) {
                addSubscribeItems(setting, list)
            }
        }
        return list
    }

    private fun addBindAccountItems(
        setting: BindAccountSetting,
        list: MutableList<CalendarManagerAdapter.Item>
    ) {
        // Each item's checkbox shows the inverse of isHide, and the source object is kept as the
        // tag so the check and menu callbacks can tell which account was touched.
        val items = setting.bindAccounts.map {
            CalendarManagerAdapter.Item(
                title = it.name,
                color = it.color,
                isChecked = !setting.isHide(it),
                tag = it
            )
        }
        list.addAll(items)
    }

    private fun addSubscribeItems(
        setting: SubscribeCalendarSetting,
        list: MutableList<CalendarManagerAdapter.Item>
    ) {
        // The same mapping as for bound accounts, so subscriptions show and toggle in the same
        // way.
        val items = setting.subscribeCalendars.map {
            CalendarManagerAdapter.Item(
                title = it.name,
                color = it.color,
                isChecked = !setting.isHide(it),
                tag = it
            )
        }
        list.addAll(items)
    }

    /**
     * Reports CalDAV sync events as toasts. showProgress only controls the "sync started" toast;
     * all other events always toast while the context is still alive.
     */
    class SyncResultListener(context: Context, private val showProgress: Boolean) :
        CalDavClient.SyncListener {

        /**
         * The context is held weakly because sync callbacks can arrive after the screen is gone;
         * each toast is then skipped.
         */
        private val contextRef: WeakReference<Context> = WeakReference(context)

        override fun onSyncFinished(account: CalAccount) {

        }

        override fun onSyncComplete(
            account: CalAccount,
            fromRemote: Boolean,
            timeStamp: Long,
            scheduleSyncStore: ScheduleSyncStore
        ) {
            contextRef.get()?.let {
                ToastUtils.showSuccess(it, "同步完成")
            }
            // The schedule-change event is posted only when the data came from the remote side,
            // and it does not depend on the context still existing.
            if (fromRemote) {
                AndroidScheduleChangeEvent.post()
            }
        }

        override fun onSyncStart(account: CalAccount) {
            if (!showProgress) return
            contextRef.get()?.let {
                ToastUtils.showInfo(it, "开始同步")
            }
        }

        override fun onSyncFailed(account: CalAccount, e: Exception) {
            contextRef.get()?.let {
                // An AuthException gets a "wrong account or password" message; every other failure
                // gets a generic "sync failed".
                if (e is AuthException) {
                    ToastUtils.showError(it, "帐号或密码错误")
                } else {
                    ToastUtils.showError(it, "同步失败")
                }
            }
        }

        override fun onSyncRejected(account: CalAccount, e: Exception) {
            contextRef.get()?.let {
                // The first matching type wins, and any other exception falls back to a generic
                // "sync rejected" message.
                val text = when (e) {
                    is NotBoundException -> "帐号未绑定"
                    is SyncerNotFoundException -> "未找到同步器"
                    is ProcessingException -> "正在处理中，请稍候重试"
                    is RejectedException -> "同步被拒绝，请稍候重试"
                    else -> "同步被拒绝"
                }
                ToastUtils.showInfo(it, text)
            }
        }

    }

    /**
     * Handles the result of binding a new CalDAV account and starts the first sync after a
     * successful bind.
     */
    class AccountSyncCallback(context: Context, private val calDAVClient: CalDavClient) :
        CalDavClient.BindCallback {

        private val contextRef: WeakReference<Context> = WeakReference(context)

        override fun onBindFailed(account: CalAccount, e: Exception) {
            contextRef.get()?.let {
                ToastUtils.showError(it, "同步失败")
            }
        }

        /**
         * The first sync after a bind is started on the io scheduler.
         */
        override fun onBindSuccess(account: CalAccount, length: Long, action: ScheduleSyncStore) {
            // Once bound, start the first sync off the main thread
            Single.create<Any> {
                val context = contextRef.get()
                // If the context has been collected, the sync still runs, but through the overload
                // without a listener, so no toasts appear.
                if (null != context) {
                    calDAVClient.sync(
                        account,
                        SyncResultListener(context, false)
                    )
                } else {
                    calDAVClient.sync(account)
                }
            }.subscribeOn(Schedulers.io()).subscribe()
        }

        override fun onBindStart(account: CalAccount) {
            contextRef.get()?.let {
                ToastUtils.showInfo(it, "开始同步")
            }
        }

        override fun onBindRejected(account: CalAccount, e: Exception) {
            contextRef.get()?.let {
                // The rejection messages are the same as in SyncResultListener.onSyncRejected.
                val text = when (e) {
                    is NotBoundException -> "帐号未绑定"
                    is SyncerNotFoundException -> "未找到同步器"
                    is ProcessingException -> "正在处理中，请稍候重试"
                    is RejectedException -> "同步被拒绝，请稍候重试"
                    else -> "同步被拒绝"
                }
                ToastUtils.showInfo(it, text)
            }
        }

        override fun onBindPrepare(account: CalAccount) {

        }

    }

    /**
     * Serves as both the subscribe listener and the sync listener, so one instance covers the
     * first subscribe and later manual syncs.
     */
    class SubscribeIcsSyncListener(context: Context) :
        IcsSubscribeHelper.SubscribeListener,
        IcsSubscribeHelper.IcsSyncListener {

        private val contextRef: WeakReference<Context> = WeakReference(context)

        override fun onSyncRejected(subscribeIcsCalendar: SubscribeIcsCalendar, e: Exception) {
            contextRef.get()?.let {
                // An unbound calendar and any other rejection are shown as errors; a pending job
                // is shown as info, with a hint to retry later.
                if (e is CalendarNotBoundException) {
                    ToastUtils.showError(it, "日历未绑定")
                } else if (e is PendingException) {
                    ToastUtils.showInfo(it, "正在处理中，请稍候重试")
                } else {
                    ToastUtils.showError(it, "同步被拒绝")
                }
            }
        }

        override fun onBindRejected(subscribeIcsCalendar: SubscribeIcsCalendar, e: Exception) {
            contextRef.get()?.let {
                // A pending job gets a "processing, retry later" message; any other rejection gets
                // a "rejected, retry later" message.
                val text = if (e is PendingException) {
                    "正在处理中，请稍候重试"
                } else {
                    "同步被拒绝，请稍候重试"
                }
                ToastUtils.showInfo(it, text)
            }
        }

        override fun onSyncEnd(subscribeIcsCalendar: SubscribeIcsCalendar) {

        }

        override fun onBindFailed(subscribeIcsCalendar: SubscribeIcsCalendar, e: Exception) {
            contextRef.get()?.let {
                // For a NetworkException the exception's reason text is added to the message.
                val text = if (e is UnsupportedFormatException) {
                    "不支持的格式"
                } else if (e is NetworkException) {
                    "网络错误：${e.reason}"
                } else {
                    "绑定失败"
                }
                ToastUtils.showError(it, text)
            }
        }

        override fun onSyncComplete(subscribeIcsCalendar: SubscribeIcsCalendar) {
            contextRef.get()?.let {
                ToastUtils.showSuccess(it, "同步完成")
            }
            // The event is posted even if the context is gone, so schedule views are told about
            // the new data without a toast.
            AndroidScheduleChangeEvent.post()
        }

        override fun onSyncStart(subscribeIcsCalendar: SubscribeIcsCalendar) {
            contextRef.get()?.let {
                ToastUtils.showInfo(it, "开始同步")
            }
        }

        override fun onSyncFailed(subscribeIcsCalendar: SubscribeIcsCalendar, e: Exception) {
            contextRef.get()?.let {
                if (e is UnsupportedFormatException) {
                    ToastUtils.showError(it, "不支持的日历格式")
                } else if (e is NetworkException) {
                    ToastUtils.showError(it, "网络错误：${e.reason}")
                } else {
                    ToastUtils.showError(it, "同步失败")
                }
            }
        }

        override fun onBindStart(subscribeIcsCalendar: SubscribeIcsCalendar) {
            // Binding start and completion reuse the sync toasts, so subscribing looks the same to
            // the user as syncing.
            onSyncStart(subscribeIcsCalendar)
        }

        override fun onBindEnd(subscribeIcsCalendar: SubscribeIcsCalendar) {
        }

        override fun onBindComplete(subscribeIcsCalendar: SubscribeIcsCalendar) {
            onSyncComplete(subscribeIcsCalendar)
        }
    }

    /**
     * Views are stored by integer key and are dropped in onDestroyView through clearViewCache.
     */
    val viewCache = mutableMapOf<Int, View>()

    fun clearViewCache() {
        viewCache.clear()
    }
}
