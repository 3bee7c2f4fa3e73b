/*
 * Shows a bottom-anchored sheet, 400dp tall, with an 8-column grid of emoji from a string-array
 * resource, lets the user select up to five of them and shows the current choice in a preview
 * line. The adapter keeps its own mutable copy of the selection. Each tap toggles one emoji,
 * redraws that cell's highlight and sends a fresh list copy back through a callback. The callback
 * replaces selectedEmoji and refreshes the preview. OK posts an EmojiSelectedEvent with that list
 * and the caller's tag through EventBusUtils before dismissing; Cancel only dismisses.
 */
package cn.cynevik.calendar.android.calendar.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cynevik.calendar.android.R
import cn.cynevik.widget.dialog.CyneVikBaseDialog
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.util.EventBusUtils
import cn.cynevik.calendar.android.util.ToastUtils

class EmojiPickerDialog(context: Context, selectedEmoji: List<String>, private val tag: String) :
    CyneVikBaseDialog(context) {

    /**
     * Starts as the caller's list and is replaced with each snapshot from the adapter callback;
     * this list is what OK posts.
     */
    private var selectedEmoji: List<String> = selectedEmoji

    private lateinit var tvCancel: TextView

    private lateinit var tvOK: TextView

    private lateinit var tvEmojiPreview: TextView

    private lateinit var rvEmoji: RecyclerView

    // Event posted when the user confirms the emoji selection
    class EmojiSelectedEvent(
        val selectedEmoji: List<String>,
        val tag: String
    ) {
        companion object {
            /**
             * Wraps both values in a new event and hands it to EventBusUtils; the tag is passed
             * through unchanged.
             */
            fun post(selectedEmoji: List<String>, tag: String) {
                EventBusUtils.post(EmojiSelectedEvent(selectedEmoji, tag))
            }
        }
    }


    private class EmojiAdapter(
        private val context: Context,
        selectedEmoji: List<String>,
        private val onSelectionChanged: (List<String>) -> Unit
    ) : RecyclerView.Adapter<EmojiAdapter.ViewHolder>() {
        private val emojis: Array<String> = context.resources.getStringArray(R.array.chat_emoji_array)
        /**
         * A separate mutable copy, so toggling never writes into the caller's list; emojis appear
         * in tap order, after the initial entries.
         */
        private val selected: ArrayList<String> = ArrayList()

        init {
            selected.addAll(selectedEmoji)
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The item_emoji_picker layout must contain both ids, or the non-null assertions throw
             * when a holder is created.
             */
            val selectedBackground: View = itemView.findViewById(R.id.bg_selected)!!
            val emojiText: TextView = itemView.findViewById(R.id.tv_emoji)!!
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_emoji_picker, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val emoji = emojis[position]
            holder.apply {
                // Recomputed on every bind because holders are recycled; without resetting to
                // GONE, a reused cell would keep the previous emoji's highlight.
                selectedBackground.visibility = if (isSelected(emoji)) View.VISIBLE else View.GONE
                emojiText.text = emoji
                // Re-set on each bind so the listener refers to the emoji now shown in this
                // holder.
                emojiText.setOnClickListener { onItemClicked(this, emoji, it) }
            }
        }

        /**
         * Toggles membership, then updates only this holder's highlight instead of notifying the
         * adapter, and finally reports the selection.
         */
        private fun onItemClicked(holder: ViewHolder, item: String, view: View) {
            val emoji = emojis[holder.bindingAdapterPosition]
            if (isSelected(emoji)) {
                deselect(emoji)
            } else {
                select(emoji)
            }
            // If select refused the emoji at the limit, isSelected is still false here, so the
            // highlight stays hidden.
            holder.selectedBackground.visibility =
                if (isSelected(item)) View.VISIBLE else View.GONE
            // Fires even when the limit blocked the change, in which case the dialog receives an
            // unchanged list.
            notifySelectionChanged()
        }

        private fun isSelected(emoji: String): Boolean = selected.contains(emoji)

        private fun select(emoji: String) {
            // With five already selected, tapping a sixth shows a toast and leaves the list as it
            // was; deselecting is never limited.
            if (selected.size >= 5) {
                ToastUtils.show(context, "最多选择5个")
                return
            }
            selected.add(emoji)
        }

        private fun deselect(emoji: String) {
            selected.remove(emoji)
        }

        override fun getItemCount(): Int = emojis.size

        private fun notifySelectionChanged() {
            // toList hands out a copy, so later changes to selected do not alter the list the
            // dialog holds.
            onSelectionChanged(selected.toList())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_emoji_picker)
        setDecorBackgroundColor(Color.TRANSPARENT)
        setWindowSize(ViewGroup.LayoutParams.MATCH_PARENT, ActivityUtils.dpToPx(400f))
        setWindowGravity(Gravity.BOTTOM)
        setWindowAnimation(R.style.ExpandAnimation)
        setDecorPadding(0, 0, 0, 0)
        // Views must be bound first, because setupRecyclerView and bindClickListeners read the
        // lateinit fields.
        bindViews()
        setupRecyclerView()
        bindClickListeners()
    }

    private fun bindViews() {
        tvCancel = findViewById<TextView>(R.id.tv_cancel)!!
        tvOK = findViewById<TextView>(R.id.tv_ok)!!
        tvEmojiPreview = findViewById<TextView>(R.id.tv_emoji_preview)!!
        rvEmoji = findViewById<RecyclerView>(R.id.rv_emoji)!!
    }

    private fun setupRecyclerView() {
        // Shows the initial selection before any tap.
        updatePreview()
        rvEmoji.layoutManager = GridLayoutManager(context, 8)
        rvEmoji.adapter =
            EmojiAdapter(context, selectedEmoji) { selected ->
                selectedEmoji = selected
                updatePreview()
            }
    }

    private fun updatePreview() {
        // An empty selection shows placeholder text; otherwise entries are joined by single
        // spaces, for example A and B give "A B".
        tvEmojiPreview.text =
            if (selectedEmoji.isEmpty()) "无" else selectedEmoji.joinToString(" ")
    }


    private fun bindClickListeners() {
        tvCancel.setOnClickListener(this::onCancelClicked)
        tvOK.setOnClickListener(this::onOkClicked)
    }

    private fun onCancelClicked(view: View) {
        // Closes without posting, so subscribers receive no event.
        dismiss()
    }

    private fun onOkClicked(view: View) {
        // Posts before dismissing, with the latest snapshot from the adapter.
        EmojiSelectedEvent.post(selectedEmoji, tag)
        dismiss()
    }
}
