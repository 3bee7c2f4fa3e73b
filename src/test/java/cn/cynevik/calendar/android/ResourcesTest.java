package cn.cynevik.calendar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The aapt-made R and resource apk reach Robolectric: the app's own layouts inflate. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void loginLayoutInflatesWithItsControls() {
        Context context = RuntimeEnvironment.getApplication();
        context.setTheme(R.style.AppTheme);
        View root = LayoutInflater.from(context).inflate(R.layout.fragment_login, null);
        assertNotNull(root.findViewById(R.id.iv_left));
        assertNotNull(root.findViewById(R.id.btn_wx_login));
        assertNotNull(root.findViewById(R.id.btn_alipay_login));
        TextView account = root.findViewById(R.id.login_account);
        assertEquals(context.getString(R.string.login_with_account), account.getText().toString());
    }
}
