/*
 * Lists every plan_filed_time label. Picking row i turns it into an archive period in years,
 * passes that to the callback set by the opening screen, and pops this fragment off the back
 * stack. The mapping is the reverse of FieldSettingFragment's year-to-label mapping.
 */
package cn.cynevik.calendar.android.plan.detail;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.drawable.ContextExtensionsKt;
import cn.cynevik.calendar.android.plan.adapter.EditPlanRepeatAdapter;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

public final class FieldTimeListFragment extends BaseSettingFragment {

    @Override
    public void setupView(Bundle savedInstanceState) {
        setTitleRes(R.string.plan_field_auto_time);
        RecyclerView list = (RecyclerView) this.findCachedView(R.id.rv_list);
        RecyclerView.Adapter adapter = new EditPlanRepeatAdapter(ArraysKt.toList(ContextExtensionsKt.array(R.array.plan_filed_time)), new Function1() {
            @Override
            public Object invoke(Object item) {
                this.onItemClick(((Number) item).intValue());
                return Unit.INSTANCE;//返回单例对象Unit.INSTANCE
            }

            public final void onItemClick(int it) {
                Function1<Float, Unit> callback = FieldTimeListFragment.this.getCallback();//拿到回调
                if (null != callback) {
                    // Reverse of the label mapping: 0 gives 0.5, 1 gives 1.0, 2 gives 1.5, 3 gives
                    // 2.0, 4 gives 2.5, 5 gives 3.0, and any other position gives 1.0.
                    float time = it != 0 && it != 2 ? (it == 3 ? 2.0F : (it == 4 ? 2.5F : (it == 5 ? 3.0F : 1.0F))) : (it == 0 ? 0.5F : 1.5F);
                    callback.invoke(time);
                }

                // The pop happens even when no callback is set, returning to the fragment below.
                FragmentManager fragmentManager = FieldTimeListFragment.this.getFragmentManager();//获得FragmentManager
                if (null != fragmentManager) {
                    fragmentManager.popBackStackImmediate();//回退
                }

            }
        });
        list.setAdapter(adapter);
    }

    private HashMap viewCache;

    /**
     * Held only in memory; a fragment recreated by the system has no callback until setCallback is
     * called again.
     */
    private Function1<? super Float, Unit> callback;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_list_layout;
    }

    @Override
    public View findCachedView(int id) {
        if (null == this.viewCache) {
            this.viewCache = new HashMap();
        }

        View res = (View) this.viewCache.get(id);
        if (null == res) {
            View root = this.getView();
            if (null == root) {
                return null;
            }

            res = root.findViewById(id);
            this.viewCache.put(id, res);
        }

        return res;
    }

    @Override
    public void clearViewCache() {
        if (null != this.viewCache) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * Cast back from the wildcard type; null when no callback was set.
     */
    public final Function1<Float, Unit> getCallback() {
        return (Function1<Float, Unit>) this.callback;
    }

    public final void setCallback(Function1<? super Float, Unit> callback) {
        this.callback = callback;
    }
}
