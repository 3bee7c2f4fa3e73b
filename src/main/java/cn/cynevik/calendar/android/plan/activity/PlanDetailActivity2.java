/*
 * Opens a plan's detail screen: start() packs a non-null plan id into a bundle and launches this
 * activity, createFragment builds the detail fragment from the intent's ids, and onCreate applies
 * window insets to the content view and, on Android 13 or later, asks for notification permission.
 */
package cn.cynevik.calendar.android.plan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;
import cn.cynevik.calendar.android.plan.fragment.PlanDetailFragment;

import cn.cynevik.calendar.android.util.NotificationPermissionHelper;
import cn.cynevik.calendar.android.common.ViewExtensionsKt;
import cn.cynevik.calendar.android.util.ActivityUtils;

public class PlanDetailActivity2 extends BaseFragmentContainerActivity<PlanDetailFragment> {

    public static void start(Context context, Long planId) {
        // A null id launches nothing, since unboxing it for putLong would throw.
        if (planId == null) return;
        Bundle args = new Bundle();
        args.putLong("id", planId);
        ActivityUtils.startActivity(context, PlanDetailActivity2.class, args);
    }

    @Override
    protected PlanDetailFragment createFragment(Intent intent) {
        // Missing extras fall back to 0; start() sets only "id", so a launch through it passes 0
        // as the server id.
        long todoId = intent.getLongExtra("id", 0L);
        long serverTodoId = intent.getLongExtra("server_id", 0L);
        return PlanDetailFragment.Companion.newInstance(todoId, serverTodoId);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewExtensionsKt.applyInsets(findViewById(android.R.id.content));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationPermissionHelper.requestPermission(this);
        }
    }
}
