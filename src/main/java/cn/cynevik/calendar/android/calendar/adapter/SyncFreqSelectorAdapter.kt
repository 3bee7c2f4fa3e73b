/*
 * Shows the sync frequency options in a RecyclerView, with the check icon visible on at most one
 * row, the row at selectedPosition. Clicking a different row unchecks the old row's holder,
 * records the new position, checks the clicked holder and reports the chosen FreqItem to the
 * listener. Clicking the row that is already checked does nothing. The adapter holds the
 * RecyclerView only between attach and detach, so it can look up the old row's holder. FreqItem
 * implements Parcelable, writing and reading title, kind and hint in that order.
 */
package cn.cynevik.calendar.android.calendar.adapter

import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R

/**
 * 同步频率选择器
 *
 */
class SyncFreqSelectorAdapter(
    private val items: List<FreqItem>,
    private var selectedPosition: Int
) : RecyclerView.Adapter<SyncFreqSelectorAdapter.ViewHolder>() {

    /**
     * Null until a listener is set; clicks still move the check mark without one.
     */
    private var listener: OnFreqSelectedListener? = null
    /**
     * Set in onAttachedToRecyclerView and cleared on detach; while it is null, deselectHolder
     * finds no holder to uncheck.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * 设置选项改变监听
     */
    fun setOnFreqSelectedListener(listener: OnFreqSelectedListener?) {
        this.listener = listener
    }

    /**
     * The old row is unchecked before selectedPosition changes, because deselectHolder is given
     * the old index. Example: with the selection at 1, a click on 3 unchecks holder 1, sets 3,
     * checks the clicked holder and passes items[3] to the listener.
     */
    private fun onItemClicked(position: Int, holder: ViewHolder, view: View) {
        if (position == selectedPosition) {
            return
        }
        deselectHolder(selectedPosition)
        this.selectedPosition = position
        holder.setChecked(true)
        listener?.onItemSelected(items[selectedPosition])
    }

    /**
     * A negative position means no row is checked, so there is nothing to clear. If the old row is
     * off screen, no holder is found here; when it scrolls back, onBindViewHolder draws it
     * unchecked by comparing against selectedPosition.
     */
    private fun deselectHolder(position: Int) {
        if (position < 0) {
            return
        }
        (recyclerView?.findViewHolderForAdapterPosition(position) as? ViewHolder)
            ?.setChecked(false)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.create(parent)
    }

    /**
     * The check state is worked out again on every bind, so a recycled holder never keeps the icon
     * from its previous row.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
        holder.setChecked(position == selectedPosition)
        holder.itemView.setOnClickListener {
            onItemClicked(position, holder, it)
        }
    }

    /**
     * 频率ViewHolder
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.tv_title)!!
        private val hintView: TextView = itemView.findViewById(R.id.tv_hint)!!
        private val selectedIcon: ImageView = itemView.findViewById(R.id.iv_selected)!!

        companion object {
            fun create(parent: ViewGroup): ViewHolder {
                return ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_sync_freq_selector,
                        parent,
                        false
                    )
                )
            }
        }

        /**
         * 绑定数据
         *
         * @param freqItem [FreqItem]
         */
        fun bind(freqItem: FreqItem) {
            titleView.text = freqItem.title
            // A missing hint is shown as empty text, so a recycled holder does not keep its old
            // hint.
            hintView.text = freqItem.hint ?: ""
        }

        /**
         * 设置选中状态
         *
         * @param checked 是否选中
         */
        fun setChecked(checked: Boolean) {
            // GONE rather than INVISIBLE, so the icon takes no space when the row is unchecked.
            selectedIcon.visibility = if (checked) View.VISIBLE else View.GONE
        }
    }

    /**
     * 选中item监听
     *
     */
    fun interface OnFreqSelectedListener {
        /**
         * 选中item回调
         *
         * @param freq 频率item
         */
        fun onItemSelected(freq: FreqItem)
    }

    /**
     * 频率实体类
     *
     */
    class FreqItem(val title: String, val kind: Int, val hint: String? = null) : Parcelable {
        /**
         * Reads the fields in the same order writeToParcel writes them; a null title becomes an
         * empty string, while hint stays nullable.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readInt(),
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeInt(kind)
            parcel.writeString(hint)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<FreqItem> {
            override fun createFromParcel(parcel: Parcel): FreqItem {
                return FreqItem(parcel)
            }

            override fun newArray(size: Int): Array<FreqItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
