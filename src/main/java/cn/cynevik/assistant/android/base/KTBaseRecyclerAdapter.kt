/*
 * Generic RecyclerView adapter that maps each view type to a layout resource and inflates that
 * layout whenever RecyclerView asks for a holder. Creation runs onCreateViewHolder, then the
 * layout lookup, then createViewHolder, which subclasses may override to return their own holder
 * type. Binding runs onBindViewHolder, then bindItem with the position's view type, so subclasses
 * can branch on it.
 */
package cn.cynevik.assistant.android.base

import android.content.Context
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * base recycler view adapter
 */
abstract class KTBaseRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private val inflater: LayoutInflater
    private val holderTypes: SparseIntArray

    companion object {}

    /**
     * The single-layout form registers the layout under view type 0, the value getItemViewType
     * returns unless a subclass overrides it.
     */
    constructor(context: Context, @LayoutRes layoutRes: Int) : this(context, SparseIntArray().apply {
        put(0, layoutRes)
    })

    constructor(context: Context, holderTypes: SparseIntArray) {
        this.inflater = LayoutInflater.from(context)
        this.holderTypes = holderTypes
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutResId = holderTypes.get(viewType)
        return createViewHolder(inflater.inflate(layoutResId, parent, false), viewType)
    }

    open fun createViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(view)
    }

    abstract fun bindItem(holder: RecyclerView.ViewHolder, viewType: Int, position: Int)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder, getItemViewType(position), position)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
