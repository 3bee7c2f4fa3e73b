/*
 * Runs a frequency picker for a result: startForResult sends the FreqItem list and the preselected
 * position as extras, createFragment hands those extras to the fragment as its arguments, and
 * getResultMinute reads the chosen minute from the Intent that comes back.
 */
package cn.cynevik.calendar.android.bind.activity

import android.content.Intent
import androidx.fragment.app.Fragment
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity
import cn.cynevik.calendar.android.bind.fragment.SyncFreqSelectorFragment
import cn.cynevik.calendar.android.calendar.adapter.SyncFreqSelectorAdapter

class SyncFreqSelectorActivity : BaseFragmentContainerActivity<SyncFreqSelectorFragment>() {

    override fun createFragment(intent: Intent?): SyncFreqSelectorFragment {
        return SyncFreqSelectorFragment().apply {
            arguments = intent?.extras
        }
    }

    companion object {
        fun startForResult(
            fragment: Fragment,
            requestCode: Int,
            items: List<SyncFreqSelectorAdapter.FreqItem>,
            selectPosition: Int
        ) {
            val intent = Intent(fragment.context, SyncFreqSelectorActivity::class.java).also {
                // An ArrayList is Serializable, so this call uses putExtra's Serializable
                // overload; a plain List matches no overload.
                it.putExtra("items", ArrayList(items))
                it.putExtra("select_position", selectPosition)
            }
            fragment.startActivityForResult(intent, requestCode)
        }

        fun getResultMinute(intent: Intent?, defaultMinute: Int): Int {
            // Returns defaultMinute both when intent is null and when the "result_minute" key is
            // missing.
            return intent?.getIntExtra("result_minute", defaultMinute) ?: defaultMinute
        }
    }
}
