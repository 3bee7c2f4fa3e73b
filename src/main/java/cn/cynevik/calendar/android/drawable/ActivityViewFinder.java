/*
 * Wraps an activity and a view id as a Kotlin zero-argument function, so the lookup runs only when
 * invoke is called.
 */
package cn.cynevik.calendar.android.drawable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import androidx.appcompat.app.AppCompatActivity;
import android.view.View;

/**
 * Finds a view by id in the given activity.
 */
public final class ActivityViewFinder extends Lambda implements Function0 {
    final  AppCompatActivity activity;
    final  int viewId;

    public <T extends View> T findView() {
        // The return type is inferred from the call site. findViewById returns null when no view
        // with this id is in the activity's content.
        return this.activity.findViewById(this.viewId);
    }

    public ActivityViewFinder(AppCompatActivity activity, int viewId) {
        // Arity 0 matches the Function0 interface that invoke implements.
        super(0);
        this.activity = activity;
        this.viewId = viewId;
    }

    @Override
    public Object invoke() {
        return this.findView();
    }
}
