/*
 * Lets the user choose which home-card shortcuts are shown, using two five-column grids: the top
 * one holds shown items and the bottom one holds hidden items. Both grids are filled from the same
 * JSON array in AppConfig, split by each entry's "show" flag. A tap moves an item from one adapter
 * to the other and sets a dirty flag. When the fragment stops with that flag set, both lists are
 * written back as one array and a HomeCardChangedEvent is posted.
 */
package cn.cynevik.assistant.android.more

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseActivity
import cn.cynevik.calendar.android.base.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import cn.cynevik.calendar.android.util.EventBusUtils
import cn.cynevik.calendar.android.event.HomeCardChangedEvent
import org.json.JSONArray
import org.json.JSONObject
import cn.cynevik.calendar.android.util.AppConfig

class HomeCardShortcutSettingFragment : BaseFragment() {

    private var isDarkMode: Boolean = false

    /**
     * Set by either click listener and cleared in onStop after saving, so a stop with no moves
     * writes nothing and posts no event.
     */
    private var addedChanged = false

    private val addedAdapter = HomeCardShortcutItemAdapter()

    private val deletedAdapter = HomeCardShortcutItemAdapter()

    /**
     * Moves a tapped shown item to the hidden grid, except when its view is dimmed (alpha below 1)
     * or the item is fixed, so those items always stay shown.
     */
    private val addedItemClickListener: BaseQuickAdapter.OnItemClickListener =
        BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            if (view.alpha < 1f) {
                return@OnItemClickListener
            }
            val item = adapter.getItem(position) as? HomeCardItem ?: return@OnItemClickListener
            if (item.isFixed) {
                return@OnItemClickListener
            }
            addedAdapter.remove(position)
            deletedAdapter.addData(item)
            addedChanged = true
        }

    private val deletedItemClickListener: BaseQuickAdapter.OnItemClickListener =
        BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as? HomeCardItem ?: return@OnItemClickListener
            // The shown list is capped at five, one full row of the grid: with five items already
            // shown, a tap on a hidden item does nothing and the flag stays unchanged.
            if (addedAdapter.data.size < 5) {
                deletedAdapter.remove(position)
                addedAdapter.addData(item)
                addedChanged = true
            }
        }

    override fun getLayoutId(): Int = R.layout.fragment_home_card_shortcut_settings

    private val recycler_view get() = requireView().findViewById<RecyclerView>(R.id.recycler_view)
    private val recycler_view2 get() = requireView().findViewById<RecyclerView>(R.id.recycler_view2)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitleRes(R.string.title_home_card_shortcut_tags)
        // Must be read before the loaders run below, because every HomeCardItem is built with this
        // flag.
        isDarkMode = (activity as? BaseActivity)?.isDarkTheme() ?: false

        if (isDarkMode) {
            recycler_view.setBackgroundResource(R.drawable.shape_corner_10_pin_main)
            recycler_view2.setBackgroundResource(R.drawable.shape_corner_10_pin_main)
        }

        recycler_view.layoutManager = GridLayoutManager(activity, 5)
        addedAdapter.bindToRecyclerView(recycler_view)
        addedAdapter.setNewData(loadAddedItems())
        addedAdapter.setOnItemClickListener(addedItemClickListener)

        recycler_view2.layoutManager = GridLayoutManager(activity, 5)
        deletedAdapter.bindToRecyclerView(recycler_view2)
        // Only the hidden grid swaps its corner icon, for the add drawable, so its items read as
        // addable rather than removable.
        deletedAdapter.setDeleteIconRes(R.drawable.ic_wm_add_18dp)
        deletedAdapter.setNewData(loadDeletedItems())
        deletedAdapter.setOnItemClickListener(deletedItemClickListener)
    }

    override fun onStop() {
        super.onStop()
        if (addedChanged) {
            addedChanged = false
            val addedItems = addedAdapter.data
            val deletedItems = deletedAdapter.data
            // The live adapter lists are saved in on-screen order, so the next load restores the
            // same order in each grid.
            AppConfig.setHomeCardConfig(buildConfigJson(addedItems, deletedItems))
            EventBusUtils.post(HomeCardChangedEvent())
        }
    }

    private fun loadAddedItems(): List<HomeCardItem> {
        val items = ArrayList<HomeCardItem>()
        // A "show" key that is missing reads as 0 through optInt, so such entries land in the
        // hidden list. Entries with any other value appear in neither grid and are left out of the
        // next save.
        val configs = JSONArray(AppConfig.getHomeCardConfig())
        val count = configs.length()
        for (i in 0 until count) {
            val config = configs.optJSONObject(i)
            if (config.optInt("show") == 1) {
                items.add(HomeCardItem(config.optString("id"), isDarkMode))
            }
        }
        return items
    }

    private fun loadDeletedItems(): List<HomeCardItem> {
        val items = ArrayList<HomeCardItem>()
        val configs = JSONArray(AppConfig.getHomeCardConfig())
        val count = configs.length()
        for (i in 0 until count) {
            val config = configs.optJSONObject(i)
            if (config.optInt("show") == 0) {
                items.add(HomeCardItem(config.optString("id"), isDarkMode))
            }
        }
        return items
    }

    /**
     * Shown items are written first, then hidden ones. For example, shown [a, b] and hidden [c]
     * give [{"id":"a","show":1},{"id":"b","show":1},{"id":"c","show":0}].
     */
    private fun buildConfigJson(addedItems: List<HomeCardItem>, deletedItems: List<HomeCardItem>): String {
        val array = JSONArray()
        for (item in addedItems) {
            val obj = JSONObject()
            obj.put("id", item.id)
            obj.put("show", 1)
            array.put(obj)
        }
        for (item in deletedItems) {
            val obj = JSONObject()
            obj.put("id", item.id)
            obj.put("show", 0)
            array.put(obj)
        }
        return array.toString()
    }
}
