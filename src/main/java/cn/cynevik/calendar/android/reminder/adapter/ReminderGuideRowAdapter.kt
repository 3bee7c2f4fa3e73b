/*
 * Binds guide template items into cards: a background image or a gray placeholder, a title, a day
 * count, a date, a category with repeat text, and an add button. The add button disables itself
 * when tapped, before calling the listener, so repeated taps on one card trigger a single request.
 * Binding the card again turns the button back on.
 */
package cn.cynevik.calendar.android.reminder.adapter

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.api.gson.ReminderGuideResult.DataBeanX.DataBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import cn.cynevik.calendar.android.util.DateUtils
import cn.cynevik.calendar.android.util.ActivityUtils
import cn.cynevik.calendar.android.reminder.model.ReminderCategory
import cn.cynevik.calendar.android.reminder.type.RepeatType
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import cn.cynevik.calendar.android.util.ResourceUtils
import kotlin.math.abs

class ReminderGuideRowAdapter(data: List<DataBean>?) :
    BaseQuickAdapter<DataBean, BaseViewHolder>(R.layout.item_list_guide_card_reminder, data) {

    private var onItemClickListener: ((DataBean) -> Unit)? = null

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: DataBean) {
        val ivBg = helper.getView<ImageView>(R.id.iv_bg)
        // A null or empty URL gets a rounded gray drawable with radius 4 instead of a Glide load.
        if (item.getBackground().isNullOrEmpty()) {
            ivBg.background =
                ResourceUtils.createRoundRectDrawable(ResourceUtils.getColor(R.color.gray_second_text_color), 4f)
        } else {
            Glide.with(ivBg.context)
                .load(item.getBackground())
                .transform(
                    CenterCrop(),
                    RoundedCorners(ActivityUtils.dp2px(4.toFloat()))
                )
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivBg)
        }

        helper.getView<TextView>(R.id.tv_title).text = item.getContent()
        // abs makes past and future dates look the same, so -3 and 3 both show "3天".
        helper.getView<TextView>(R.id.tv_count_down).text = abs(item.getReminder().getDaysLeft()).toString() + "天"
        // Only is_allday == 1 shows the date alone; any other value, 0 included, shows date and
        // time.
        helper.getView<TextView>(R.id.tv_time).text =
            if (item.getIs_allday() == 1) DateUtils.formatDate(item.getReminder().getDisplayTimeMs()) else DateUtils.formatDateTime(
                item.getReminder().getDisplayTimeMs()
            )
        helper.getView<TextView>(R.id.tv_group).text =
            ReminderCategory.getTypeName(item.getType()) + " " + RepeatType.getDescriptionAt(item.getRepeat_type())
        val ivAdd = helper.getView<ImageView>(R.id.iv_add)
        // Re-enabled on every bind because recycled views may carry a button disabled by an
        // earlier tap.
        ivAdd.setEnabled(true)
        ivAdd.setOnClickListener {
            // Disabled before the callback; nothing here turns it back on except a later bind.
            ivAdd.setEnabled(false)
            onItemClickListener?.invoke(item)
        }
    }

    /**
     * Passing null clears the listener; taps then only disable the button.
     */
    fun setOnAddClickListener(listener: ((DataBean) -> Unit)?) {
        this.onItemClickListener = listener
    }
}
