/*
 * Edits two home-screen settings and writes them back when the page is left: the day toggles in
 * HomePagerSetting and the order and visibility of home cards. onCreate loads the setting and
 * keeps a copy, onViewCreated binds the day switches, and onActivityCreated fills the card list
 * from stored JSON or a default list. Card switch changes only raise needsSave; onStop calls
 * saveSettings, which stores the cards and posts HomeCardChangedEvent only when needsSave is set,
 * and stores the pager setting only when it differs from the copy.
 */
package cn.cynevik.assistant.android.more

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import com.kyleduo.switchbutton.SwitchButton

import cn.cynevik.calendar.android.util.EventBusUtils
import cn.cynevik.calendar.android.event.HomeCardChangedEvent
import org.json.JSONArray
import org.json.JSONObject
import cn.cynevik.calendar.android.util.AppConfig

class HomeCardSettingFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_card_setting
    }

    /**
     * Raised only by card switch changes; edits to the day switches are detected instead by
     * comparing mHomePagerSetting with its snapshot.
     */
    private var needsSave = false

    private lateinit var swYesterday: SwitchButton
    private lateinit var swToday: SwitchButton
    private lateinit var swTomorrow: SwitchButton
    private lateinit var swTheDayAfterTomorrow: SwitchButton
    private lateinit var mHomePagerSetting: HomePagerSetting
    private lateinit var mOldHomePagerSetting: HomePagerSetting

    private val mAdapter = HomeCardItemAdapter()

    private fun bindSwitchStates() {
        swYesterday.isChecked = mHomePagerSetting.yesterday
        // Today is forced on and disabled, and gets no listener in bindSwitchListeners.
        swToday.isChecked = true
        swToday.isEnabled = false
        swTomorrow.isChecked = mHomePagerSetting.tomorrow
        swTheDayAfterTomorrow.isChecked = mHomePagerSetting.dayAfterTomorrow
    }

    private fun bindSwitchListeners() {
        swYesterday.setOnCheckedChangeListener { buttonView, isChecked ->
            mHomePagerSetting.yesterday = isChecked
        }
        swTomorrow.setOnCheckedChangeListener { buttonView, isChecked ->
            mHomePagerSetting.tomorrow = isChecked
        }
        swTheDayAfterTomorrow.setOnCheckedChangeListener { _, isChecked ->
            mHomePagerSetting.dayAfterTomorrow = isChecked
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mHomePagerSetting = AppConfig.homePagerSetting()
        // Snapshot taken before any edit, for the != comparison in saveSettings.
        mOldHomePagerSetting = mHomePagerSetting.copy()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitleRes(R.string.home_card_setting)
        // onActivityCreated follows onViewCreated, so view is set by here.
        mAdapter.setCheckListener {
            needsSave = true
        }
        mAdapter.bindToRecyclerView(view?.findViewById<RecyclerView>(R.id.recycler_view))
        mAdapter.setNewData(loadCardList())
    }

    private fun defaultCardList(): List<PlanCategory> {
        val data = mutableListOf<PlanCategory>()
        data.add(PlanCategory("cal"))
        data.add(PlanCategory("quick_entry", false))
        data.add(PlanCategory("today"))
        data.add(PlanCategory("schedule", false))
        data.add(PlanCategory("reminder"))
        return data
    }

    /**
     * Empty stored text yields the default list. Otherwise only known ids are kept, in stored
     * order: [{"id":"today","show":1},{"id":"x"},{"id":"cal","show":0}] gives today shown and cal
     * hidden, drops x, and does not add the other known ids.
     */
    private fun loadCardList(): List<PlanCategory> {
        val itemsJson = AppConfig.homeCardsJson()
        if (itemsJson.isEmpty()) {
            return defaultCardList()
        }
        val result = mutableListOf<PlanCategory>()
        // JSONArray throws JSONException on malformed text, and nothing here catches it.
        val jsonArray = JSONArray(itemsJson)
        val allIdSet = hashSetOf(
            "cal",
            "quick_entry",
            "today",
            "schedule",
            "reminder"
        )
        val loadedIdSet = hashSetOf<String>()
        for (i in 0 until jsonArray.length()) {
            val itemJson = jsonArray.optJSONObject(i) ?: continue
            val id = itemJson.optString("id")
            if (!allIdSet.contains(id)) {
                continue
            }
            // A missing show, or any value other than 1, counts as hidden.
            val show = itemJson.optInt("show") == 1
            result.add(PlanCategory(id, show))
            loadedIdSet.add(id)
        }
        return result
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swYesterday = findViewByIdNoNull(R.id.sw_yesterday) as SwitchButton
        swToday = findViewByIdNoNull(R.id.sw_today) as SwitchButton
        swTomorrow = findViewByIdNoNull(R.id.sw_tomorrow) as SwitchButton
        swTheDayAfterTomorrow = findViewByIdNoNull(R.id.sw_the_day_after_tomorrow) as SwitchButton
        bindSwitchStates()
        bindSwitchListeners()
    }

    override fun onStop() {
        super.onStop()
        // Save only when this page is being left for good
        val activity = activity
        // Stops from backgrounding or covering the page don't save; only removal of the fragment
        // or a finishing activity does.
        if (isRemoving || (activity != null && activity.isFinishing)) {
            saveSettings()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun saveSettings() {
        // The card event is posted only when cards changed, after both writes.
        val oldValue = needsSave
        val settingChanged = mHomePagerSetting != mOldHomePagerSetting
        if (oldValue) {
            AppConfig.saveHomeCards(mAdapter.data.toJson())
        }
        if (settingChanged) {
            AppConfig.saveHomePagerSetting(mHomePagerSetting)
        }
        if (oldValue) {
            EventBusUtils.post(HomeCardChangedEvent())
        }
    }

    /**
     * Writes the id/show shape that loadCardList reads back, with list position kept as array
     * order.
     */
    private fun List<PlanCategory>.toJson(): String {
        val jsonArray = JSONArray()
        forEach {
            val itemJson = JSONObject()
            itemJson.put("id", it.id)
            itemJson.put("show", if (it.isChecked) 1 else 0)
            jsonArray.put(itemJson)
        }
        return jsonArray.toString()
    }
}
