/*
 * Binds each ShortcutItem to a row with its title, an icon toggled by item.visible, and a delete
 * image chosen by isDeletable.
 */
package cn.cynevik.assistant.android.more

import cn.cynevik.calendar.android.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class HomeCardShortcutItemAdapter :
    BaseQuickAdapter<ShortcutItem, BaseViewHolder>(R.layout.home_card_shortcut_item_layout) {

    private var deleteIconRes = 0

    override fun convert(helper: BaseViewHolder, item: ShortcutItem) {
        helper.setText(R.id.text, item.title)
        helper.setVisible(R.id.icon, item.visible)
        if (item.isDeletable) {
            helper.setImageResource(R.id.iv_delete, 0)
        } else {
            // A deleteIconRes of 0 means none was set through setDeleteIconRes, so the image is
            // left as it was.
            if (deleteIconRes != 0) {
                helper.setImageResource(R.id.iv_delete, deleteIconRes)
            }
        }
    }

    fun setDeleteIconRes(res: Int) {
        deleteIconRes = res
    }

}
