/*
 * Shows a list of sync frequency options passed in the arguments, with one row preselected, and
 * returns the chosen option's minutes to the calling activity. Arguments are read in onCreate, the
 * list is built after the view exists, and tapping an item sets RESULT_OK with "result_minute" and
 * finishes the host activity.
 */
package cn.cynevik.calendar.android.bind.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.base.BaseFragment
import cn.cynevik.calendar.android.calendar.adapter.SyncFreqSelectorAdapter

class SyncFreqSelectorFragment : BaseFragment() {

    private lateinit var recyclerView: RecyclerView
    private var syncFreqItems: List<SyncFreqSelectorAdapter.FreqItem> = emptyList()
    /**
     * -1 means no row is preselected; it is also used when the argument is absent.
     */
    private var selectedPosition: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing "items" list leaves the selector empty rather than failing.
            syncFreqItems = it.getParcelableArrayList("items") ?: emptyList()
            selectedPosition = it.getInt("select_position", -1)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_sync_freq_selector

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("同步频率")
        setupRecycler()
    }

    override fun initViews() {
        recyclerView = findViewByIdNoNull(R.id.rv_freq_selector) as RecyclerView
    }

    /**
     * Needs recyclerView, which only initViews assigns, and the items and position read in
     * onCreate.
     */
    private fun setupRecycler() {
        val adapter = SyncFreqSelectorAdapter(syncFreqItems, selectedPosition)
        adapter.setOnFreqSelectedListener {
            val result = Intent()
            // The selected item's kind, a value in minutes, is what the caller reads back as the
            // chosen frequency.
            result.putExtra("result_minute", it.kind)
            requireActivity().setResult(Activity.RESULT_OK, result)
            requireActivity().finish()
        }
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    companion object
}
