/*
 * Lists plan categories as swipeable rows. Each row gets an icon chosen by id or type, a name, and
 * a divider on every row but the last. Tapping a row opens its list, and the edit button opens the
 * category editor. Deleting takes two steps: the wrap button slides a delete button in, and that
 * button closes the menu and passes the category to onItemClickListener. The cates list is the
 * adapter's data, and removeCate and setCates change it in place before redrawing every row.
 */
package cn.cynevik.calendar.android.plan.adapter

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Slide
import androidx.transition.TransitionManager
import cn.cynevik.calendar.android.R
import cn.cynevik.calendar.android.plan.activity.PlanEditCategoryActivity
import cn.cynevik.calendar.android.plan.activity.PlanListActivity
import cn.cynevik.calendar.android.plan.view.SwipeMenuLayout
import cn.cynevik.calendar.android.util.ResourceUtils
import cn.cynevik.calendar.android.util.ViewUtils
import cn.cynevik.calendar.android.plan.entity.CategoryType
import cn.cynevik.calendar.android.plan.entity.PlanCategory

class PlanBelongTypeAdapter(val context: Context, val cates: MutableList<PlanCategory>) :
    PlanBaseRecyclerAdapter(context, R.layout.item_plan_recycle_well_cate) {

    /**
     * Receives the category whose delete button was tapped; when this is null, the tap only closes
     * the menu.
     */
    var onItemClickListener: ((cate: PlanCategory) -> Unit)? = null

    override fun bindItem(holder: RecyclerView.ViewHolder, itemType: Int, position: Int) {
        val icon = holder.itemView.findViewById<ImageView>(R.id.icon)
        val cateId = cates[position].id
        // Fixed categories are matched by id first, and only other ids fall through to an icon
        // chosen by type.
        when {
            cateId == CategoryType.ID_COLLECT_BOX -> {
                icon.setImageResource(R.drawable.ic_plan_inbox)
            }
            cateId == CategoryType.ID_NEXT_STEP -> {
                icon.setImageResource(R.drawable.ic_plan_today)
            }
            cateId == CategoryType.ID_FUTURE -> {
                icon.setImageResource(R.drawable.ic_plan_tomorrow)
            }
            cateId == CategoryType.ID_COLLECTED -> {
                icon.setImageResource(R.drawable.ic_plan_week)
            }
            cateId == CategoryType.ID_ARCHIVED -> {
                icon.setImageResource(R.drawable.ic_plan_home)
            }
            else -> {
                // Type 0 and any type outside 1 to 4 both get the well icon.
                when (cates[position].type) {
                    0 -> {
                        icon.setImageResource(R.drawable.ic_plan_well)
                    }
                    1 -> {
                        icon.setImageResource(R.drawable.ic_plan_star)
                    }
                    2 -> {
                        icon.setImageResource(R.drawable.ic_plan_study)
                    }
                    3 -> {
                        icon.setImageResource(R.drawable.ic_plan_trip)
                    }
                    4 -> {
                        icon.setImageResource(R.drawable.ic_plan_moon)
                    }
                    else -> {
                        icon.setImageResource(R.drawable.ic_plan_well)
                    }
                }
            }

        }

        holder.itemView.findViewById<TextView>(R.id.cate_txt).text = cates[position].name

        val divider = holder.itemView.findViewById<View>(R.id.divider)
        if (position == cates.size - 1) {
            ViewUtils.gone(divider)
        } else {
            ViewUtils.visible(divider)
        }

        val content = holder.itemView.findViewById<View>(R.id.content_layout)
        // A row opens its list; the user's own lists (id 1 and above) can be edited there.
        content.setOnClickListener {
            // Reads the position at click time, so the tap acts on the row's current place in the
            // list.
            val cate = cates[holder.adapterPosition]
            PlanListActivity.launcher.start(context, cate.id, cate.name, cate.id >= 1L, cate.type)
        }

        val actionEdit = holder.itemView.findViewById<ImageButton>(R.id.action_edit)
        val actionWrap = holder.itemView.findViewById<ImageButton>(R.id.action_wrap)
        val buttonDelete = holder.itemView.findViewById<TextView>(R.id.action_delete)
        val swipe = holder.itemView as SwipeMenuLayout
        swipe.apply {
            setSwipeEnable(true)
            setLeftSwipeEnable(true)
            // When the swipe menu listener fires, the delete button's left margin goes back to
            // 120dp and the button is hidden, so it must be revealed again through wrap.
            setSwipeMenuListener {
                val lp = buttonDelete.layoutParams as FrameLayout.LayoutParams
                lp.leftMargin = ResourceUtils.dpToPx(120).toInt()
                ViewUtils.gone(buttonDelete)
            }
        }

        buttonDelete.setOnClickListener {
            swipe.closeMenu()
            onItemClickListener?.invoke(cates[holder.adapterPosition])
        }

        // Rows with an id below 1 get disabled edit and wrap buttons at half opacity. Both
        // branches set all four values because row views are reused.
        if (cateId < 1L) {
            actionEdit.isEnabled = false
            actionWrap.isEnabled = false
            actionEdit.alpha = 0.5f
            actionWrap.alpha = 0.5f
        } else {
            actionEdit.isEnabled = true
            actionWrap.isEnabled = true
            actionEdit.alpha = 1f
            actionWrap.alpha = 1f
        }

        actionWrap.setOnClickListener {

            val decorView = holder.itemView as ViewGroup
            val transition = Slide(Gravity.END)
            // The transition starts before the margin change, so the delete button slides in from
            // the end edge instead of jumping into place.
            TransitionManager.beginDelayedTransition(decorView, transition)

            val lp = buttonDelete.layoutParams as FrameLayout.LayoutParams
            lp.leftMargin = 0
            buttonDelete.layoutParams = lp
            ViewUtils.visible(buttonDelete)

        }

        actionEdit.setOnClickListener {
            swipe.closeMenu()
            // The context must be an Activity here, since the cast throws otherwise.
            PlanEditCategoryActivity.launcher.start(
                context as Activity,
                cates[holder.adapterPosition].id
            )
        }

    }

    /**
     * Removes the first element equal to cate, then redraws all rows.
     */
    fun removeCate(cate: PlanCategory) {
        cates.remove(cate)
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return cates.size
    }


    /**
     * Replaces the contents of the list object the constructor received rather than the reference,
     * so anyone holding that list sees the new data.
     */
    fun setCates(datas: List<PlanCategory>) {
        cates.clear()
        cates.addAll(datas)
        notifyDataSetChanged()
    }

}
