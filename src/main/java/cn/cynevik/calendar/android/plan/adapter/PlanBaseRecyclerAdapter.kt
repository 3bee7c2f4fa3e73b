/*
 * Base RecyclerView adapter that inflates one layout per view type, looked up in the holderType
 * map. Binding is handed to subclasses through bindItem, which also receives the row's view type.
 * Subclasses supply getItemCount and bindItem, and may override createViewHolder to wrap the
 * inflated view in their own holder.
 */
package cn.cynevik.calendar.android.plan.adapter

import android.content.Context
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

abstract class PlanBaseRecyclerAdapter(context: Context, private val holderType: SparseIntArray) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater

    /**
     * Maps view type 0, which RecyclerView.Adapter returns by default, to the single layout.
     */
    constructor(context: Context, @LayoutRes layout: Int) : this(
        context,
        SparseIntArray().apply { put(0, layout) }
    )

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(holderType[viewType], parent, false)
        return createViewHolder(view, viewType)
    }

    open fun createViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(view)
    }

    abstract fun bindItem(holder: RecyclerView.ViewHolder, itemType: Int, position: Int)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder, getItemViewType(position), position)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    )
}
