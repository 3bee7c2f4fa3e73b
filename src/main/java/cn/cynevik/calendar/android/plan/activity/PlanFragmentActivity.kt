/*
 * Base activity that applies the theme and then shows one fragment, which a subclass passes in
 * through the constructor, inside a fixed layout.
 */
package cn.cynevik.calendar.android.plan.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import cn.cynevik.calendar.android.base.BaseActivity
import com.google.android.material.R
import cn.cynevik.calendar.android.more.settings.theme.ThemeManager

abstract class PlanFragmentActivity(private val fragment: Fragment) : BaseActivity() {
    override fun getLayoutId(): Int {
        return cn.cynevik.calendar.android.R.layout.activity_plan_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeManager.get().attach(this).apply()
        // Added only on first creation; after recreation the fragment manager restores the earlier
        // fragment, so adding it again would place a second copy.
        if (savedInstanceState == null) {
            // The container id resolves through the imported Material R, while the layout comes
            // from the app's own R.
            supportFragmentManager.beginTransaction()
                .add(R.id.container, fragment)
                .commit()
        }
    }
}
