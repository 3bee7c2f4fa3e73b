/*
 * Hosts registration as two fragments in one container, a phone-number screen and an email screen,
 * each added once and then found again by its tag. Switching shows or adds the wanted screen and
 * hides the other instead of removing it, so the hidden one stays in the fragment manager.
 */
package cn.cynevik.calendar.android.account.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import cn.cynevik.calendar.android.account.fragment.RegisterEmailInputFragment
import cn.cynevik.calendar.android.account.fragment.RegisterPhoneInputFragment
import cn.cynevik.calendar.android.base.BaseActivity
import com.google.android.material.R
import cn.cynevik.calendar.android.util.ActivityUtils

class RegisterActivity : BaseActivity() {

    /**
     * Each step commits its own transaction, and the phone screen is hidden only if it was ever
     * added.
     */
    fun showEmailInput() {
        var frag: Fragment? = supportFragmentManager.findFragmentByTag("register_email")
        if (frag == null) {
            frag = RegisterEmailInputFragment()
            supportFragmentManager.beginTransaction().add(R.id.container, frag, "register_email").commit()
        } else {
            supportFragmentManager.beginTransaction().show(frag).commit()
        }
        supportFragmentManager.findFragmentByTag("register_phone")?.let {
            supportFragmentManager.beginTransaction().hide(it).commit()
        }
    }

    /**
     * Mirrors showEmailInput with the two tags swapped.
     */
    fun showPhoneInput() {
        var frag: Fragment? = supportFragmentManager.findFragmentByTag("register_phone")
        if (frag == null) {
            frag = RegisterPhoneInputFragment()
            supportFragmentManager.beginTransaction().add(R.id.container, frag, "register_phone").commit()
        } else {
            supportFragmentManager.beginTransaction().show(frag).commit()
        }
        supportFragmentManager.findFragmentByTag("register_email")?.let {
            supportFragmentManager.beginTransaction().hide(it).commit()
        }
    }

    /**
     * The view with id R.id.container in this layout is where every fragment of this activity is
     * added.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_common_fragment_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.adapt(this)
        // On a fresh start the phone screen is the first one added, under the same "register_phone" tag that
        // showPhoneInput and showEmailInput look up. A missing "phone_number" extra becomes an
        // empty string.
        val fragment = RegisterPhoneInputFragment()
        val bundle = Bundle()
        bundle.putString("phone_number", intent.extras?.getString("phone_number") ?: "")
        fragment.arguments = bundle
        // After recreation the fragment manager restores its fragments itself, so adding here
        // would put a second one under the same tag; in that case the fragment built above goes
        // unused.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, fragment, "register_phone").commit()
        }
    }

    companion object

}
