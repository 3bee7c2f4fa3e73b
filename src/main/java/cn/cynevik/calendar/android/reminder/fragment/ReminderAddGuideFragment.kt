/*
 * Shows the add-reminder guide: a button that opens the full add screen, and template sections
 * loaded by FestivalManager, each drawn as a titled horizontal list. The fragment serves as both
 * guide view and save view. Guide results arrive in onGuideLoaded, and tapping a card's add button
 * hands its reminder to the save presenter, whose result arrives in onSaved or onSaveError. A
 * successful save is announced three ways: through ReminderChangeNotifier, ReminderChangedEvent
 * and a DataChangeEvent on the event bus.
 */
package cn.cynevik.calendar.android.reminder.fragment

import cn.cynevik.calendar.android.event.DataChangeEvent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.reminder.ReminderChangeNotifier
import cn.cynevik.assistant.android.base.KTBaseFragment
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.api.gson.ReminderGuideResult
import cn.cynevik.calendar.android.reminder.activity.ReminderAddActivity
import cn.cynevik.calendar.android.reminder.adapter.ReminderGuideRowAdapter
import cn.cynevik.calendar.android.reminder.presenter.FestivalManager
import cn.cynevik.calendar.android.reminder.presenter.GuideView
import cn.cynevik.calendar.android.reminder.repository.AppRepository
import cn.cynevik.calendar.android.reminder.model.Reminder
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.EventBusUtils
import cn.cynevik.calendar.android.util.ToastUtils
import cn.cynevik.calendar.android.reminder.event.ReminderChangedEvent
import cn.cynevik.calendar.android.reminder.presenter.ReminderSaveContract
import cn.cynevik.calendar.android.reminder.presenter.ReminderSavePresenterImpl

/**
 * 提醒添加引导页面
 * 展示推荐模板，帮助用户快速创建提醒
 */
class ReminderAddGuideFragment : KTBaseFragment(), ReminderSaveContract.SaveView, GuideView {

    /**
     * Both presenters are built along with the fragment and hold it as their view for as long as
     * the fragment instance lives.
     */
    private val reminderPresenter = ReminderSavePresenterImpl(this, AppRepository.getInstance())
    private val guidePresenter = FestivalManager(this)

    /**
     * Load failures are ignored, so the list simply stays empty.
     */
    override fun onLoadFailed(throwable: Throwable) {
    }

    override fun initData(savedInstanceState: Bundle?) {
        // 设置工具栏标题
        setTitleRes(R.string.title_add_reminder)

        // 设置新建按钮点击事件
        requireView().findViewById<ConstraintLayout>(R.id.cl_add).setOnClickListener {
            ActivityUtils.startActivity(requireActivity(), ReminderAddActivity::class.java)
            // Finishing the host activity means the add screen replaces the guide instead of
            // sitting on top of it.
            activity?.finish()
        }

        // 加载引导数据
        guidePresenter.loadReminderGuide()
    }

    override fun getLayoutId(): Int = R.layout.fragment_reminder_add

    override fun onDestroyView() {
        // Pairs with the loadReminderGuide call in initData, so the guide presenter follows the
        // view's lifetime.
        guidePresenter.destroy()
        super.onDestroyView()
    }

    /**
     * 提醒添加成功
     */
    override fun onSaved(reminderEntity: Reminder) {
        ToastUtils.showSuccess(activity, "添加成功")

        ReminderChangeNotifier.getInstance().notifyReminderChanged()

        ReminderChangedEvent.post(reminderEntity)

        // 发送数据变更事件
        val event = DataChangeEvent(2, 1, reminderEntity.getReminderId(), reminderEntity.getTimeMs())
        // Built from the saved reminder's id and timestamp and posted last, after the notifier and
        // ReminderChangedEvent.
        EventBusUtils.post(event)
    }

    /**
     * 提示错误信息
     */
    override fun onSaveError(throwable: Throwable) {
        // No toast is shown if the fragment is detached when the error arrives.
        activity?.let { ToastUtils.showError(it, throwable.message) }
    }

    /**
     * 引导数据加载成功
     */
    override fun onGuideLoaded(guideResult: ReminderGuideResult) {
        // 避免重复加载
        if (hasGuideItems()) return

        // When the result is not OK, the server's errmsg is shown as an error toast instead.
        if (guideResult.isOk) {
            // Renders only while attached to an activity, because rendering uses requireView and
            // an inflater from the activity.
            activity?.let { renderGuideList(guideResult) }
        } else {
            ToastUtils.showError(activity, guideResult.errmsg)
        }
    }

    // ========== 私有方法 ==========

    /**
     * 检查是否已有引导项
     */
    private fun hasGuideItems(): Boolean {
        val container = view?.findViewById<LinearLayout>(R.id.ll_list_container)
        // takeIf gives null for 0 children, so this is true only when the container exists and has
        // at least one child; a missing view or container counts as empty.
        return container?.childCount?.takeIf { it > 0 } != null
    }

    /**
     * 渲染引导列表
     * 每个大版块包含标题和水平滚动的子项列表
     */
    private fun renderGuideList(guideResult: ReminderGuideResult) {
        // Null data renders nothing. Each section becomes one child of the container, in order: 3
        // sections give 3 children, and a later onGuideLoaded then sees childCount 3 and returns
        // early.
        val bigSectionList = guideResult.data ?: return

        for (bigSection in bigSectionList) {
            // 创建版块容器
            val sectionView = createSectionView(bigSection.name, bigSection.data)
            requireView().findViewById<LinearLayout>(R.id.ll_list_container).addView(sectionView)
        }
    }

    /**
     * 创建单个版块视图
     * @param sectionTitle 版块标题
     * @param festivalList 版块内的子项列表
     */
    private fun createSectionView(
        sectionTitle: String?,
        festivalList: List<ReminderGuideResult.DataBeanX.DataBean>?
    ): View {
        val inflater = LayoutInflater.from(activity)
        // With a null parent, the root's layout_ attributes are dropped, so the section gets the
        // container's default layout params when it is added.
        val sectionView = inflater.inflate(R.layout.item_list_guide_title_reminder, null, false)

        // 设置版块标题
        sectionView.findViewById<TextView>(R.id.title).text = sectionTitle

        // 创建并配置适配器
        val adapter = ReminderGuideRowAdapter(festivalList).apply {
            // The result comes back through onSaved or onSaveError.
            setOnAddClickListener { festivalItem ->
                reminderPresenter.save(festivalItem.getReminder())
            }
        }

        // 配置水平滚动的 RecyclerView
        sectionView.findViewById<RecyclerView>(R.id.rv_list).apply {
            // Horizontal scrolling that is not reversed, so the first item sits at the start.
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            // Inside apply the bare name means the local adapter, so "this." is needed to set the
            // RecyclerView's own property.
            this.adapter = adapter
        }

        return sectionView
    }
}
