/*
 * Wraps a fragment and a view id as a Kotlin zero-argument function, so the view is looked up in
 * the fragment's root view only when invoke is called.
 */
package cn.cynevik.calendar.android.drawable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import androidx.fragment.app.Fragment;
import android.view.View;

/**
 * Finds a view by id in the given fragment's view.
 */
public final class FragmentViewFinder extends Lambda implements Function0 {
    final    Fragment fragment;
    final    int         viewId;
    public View findView() {
        // getView is null before onCreateView and after onDestroyView, so invoke only while the
        // fragment's view exists.
        View view = this.fragment.getView();

        return view.findViewById(this.viewId);
    }

    public FragmentViewFinder(Fragment fragment, int viewId) {
        super(0);
        this.fragment = fragment;
        this.viewId = viewId;
    }

    @Override
    public Object invoke() {
        return this.findView();
    }
}
