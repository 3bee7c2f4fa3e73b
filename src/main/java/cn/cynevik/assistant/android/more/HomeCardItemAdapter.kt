/*
 * Binds each PlanCategory to a row showing its title and a switch; flipping the switch stores the
 * new state in the item, then calls the listener set by setCheckListener.
 */
package cn.cynevik.assistant.android.more

import android.widget.CompoundButton
import cn.cynevik.calendar.android.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kyleduo.switchbutton.SwitchButton

class HomeCardItemAdapter : BaseQuickAdapter<PlanCategory, BaseViewHolder>(R.layout.home_card_item_layout) {

    private var checkListener: (() -> Unit)? = null

    private fun notifyItemChecked(
        item: PlanCategory,
        adapter: HomeCardItemAdapter,
        button: CompoundButton?,
        isChecked: Boolean
    ) {
        // State is written before the listener runs, so the listener sees the updated list.
        item.isChecked = isChecked
        adapter.checkListener?.invoke()
    }

    override fun convert(helper: BaseViewHolder, item: PlanCategory) {
        val root = helper.itemView
        helper.setText(R.id.text, item.title)
        val switchButton = helper.getView<SwitchButton>(R.id.sw_reminder)
        // Detaching first keeps a recycled row's previous listener from firing on the programmatic
        // setCheckedImmediately and writing into another item.
        switchButton.setOnCheckedChangeListener(null)
        switchButton.setCheckedImmediately(item.isChecked)
        switchButton.setOnCheckedChangeListener { button, b ->
            notifyItemChecked(item, this, button, b)
        }
    }

    fun setCheckListener(checkListener: (() -> Unit)?) {
        this.checkListener = checkListener
    }

}
