/*
 * Hosts the subscription pager fragment. On each creation it asks CalendarJobService for a sync,
 * but at most once per ten-minute window shared by every instance.
 */
package cn.cynevik.calendar.android.subscription.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.calendar.service.CalendarJobService;
import cn.cynevik.calendar.android.subscription.fragment.SubscriptionPagerFragment;

/**
 * 订阅首页
 */

public class SubscriptionPagerActivity extends SingleFragmentActivity {
    /**
     * This field is static, so the throttle spans all instances in the process. It starts at
     * class-load time, so a sync only happens once more than ten minutes (1000 * 60 * 10 = 600,000
     * ms) have passed since the class was first loaded or since the last sync.
     */
    private static long lastLaunchTime = System.currentTimeMillis();

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return buildFragment(intent);
    }

    protected SubscriptionPagerFragment buildFragment(Intent intent) {
        return new SubscriptionPagerFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long now = System.currentTimeMillis(); // 时间戳控制拉取更新时间间隔
        if (now - lastLaunchTime > 1000 * 60 * 10) {
            lastLaunchTime = now;
            CalendarJobService.enqueueSync(this, 3, Account.getCurrentSid());
        }
    }
}
