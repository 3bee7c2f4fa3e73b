/*
 * Binds ActiveListFragment's recyclerView on top of the bindings made by BaseFragment_ViewBinding.
 * On unbind it clears that field first and then lets the parent clear its own. A second unbind
 * throws because target is already null.
 */
package cn.cynevik.calendar.android.more.active.fragment;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class ActiveListFragment_ViewBinding extends BaseFragment_ViewBinding {

    private ActiveListFragment target;

    public ActiveListFragment_ViewBinding(ActiveListFragment target, View source) {
        super(target, source);
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ActiveListFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.recyclerView = null;
        super.unbind();
    }
}
