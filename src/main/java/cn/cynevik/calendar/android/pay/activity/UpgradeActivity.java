/*
 * Chooses which upgrade page fragment to show, depending on whether the current time falls inside
 * a fixed window, and applies the current theme once the base creation has run.
 */
package cn.cynevik.calendar.android.pay.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.cynevik.assistant.android.main.Logger;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.pay.fragment.NewYearUpgradeFragment;
import cn.cynevik.calendar.android.pay.fragment.UpgradeFragment;

import java.util.Calendar;

public class UpgradeActivity extends SingleFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        // The base hook is answered entirely by createFragment5, which holds the choice logic.
        return createFragment5(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cn.cynevik.calendar.android.more.settings.theme.ThemeManager.get().attach(this).apply();
    }


    protected UpgradeFragment createFragment5(Intent intent) {
        // All three values are whole seconds since the epoch. They are read from one Calendar in
        // the device's default time zone, so the window bounds are local times.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MILLISECOND, 0);
        long m1 = c.getTimeInMillis() / 1000;

        // set with six fields leaves MILLISECOND at the 0 set earlier, and the division by 1000
        // drops any remainder either way.
        c.set(2018, Calendar.DECEMBER, 30, 0, 0, 0);
        long m2 = c.getTimeInMillis() / 1000;

        c.set(2019, Calendar.MARCH, 15, 23, 59, 59);
        long m3 = c.getTimeInMillis() / 1000;

        Logger.info(String.format("UpgradeActivity_time: %s, [%s, %s]", m1, m2, m3));

        // inside the fixed date range the alternate upgrade page is shown
        if (m2 < m1 && m1 < m3) {
            return new NewYearUpgradeFragment();
        } else {
            return new UpgradeFragment();
        }
    }
}
