package cn.cynevik.assistant.android.main;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens nothing in this version starts (README) open on their own intent without a crash. */
@RunWith(RobolectricTestRunner.class)
public class UnreachableScreensTest {
    @Rule
    public final AppStart app = new AppStart();

    @Test
    public void eachOpens() throws Exception {
        app.toMain();
        String[] screens = {
            "cn.cynevik.calendar.android.account.activity.RegisterEmailActivity",
            "cn.cynevik.calendar.android.account.activity.RegisterPhoneActivity",
            "cn.cynevik.calendar.android.account.activity.FindPasswordActivity",
            "cn.cynevik.assistant.android.more.user.activity.LoginPwdSettingActivity",
            "cn.cynevik.assistant.android.more.user.activity.LoginPwdUpdateActivity",
            "cn.cynevik.assistant.android.more.user.activity.BindPhoneVerifyCodeActivity",
            "cn.cynevik.assistant.android.more.user.activity.BindEmailVerifyCodeActivity",
            "cn.cynevik.assistant.android.more.user.activity.SecurityDeleteAccountActivity",
            "cn.cynevik.calendar.android.more.settings.activity.SecurityDeleteAccountActivity",
            "cn.cynevik.assistant.android.more.user.activity.RemoteDataBackupActivity",
            "cn.cynevik.assistant.android.more.user.activity.ClipImageActivity",
            "cn.cynevik.assistant.android.guide.activity.GuideActivity",
            "cn.cynevik.assistant.android.more.HomeCardShortcutSettingActivity",
            "cn.cynevik.calendar.android.more.settings.activity.AppLanguageActivity",
            "cn.cynevik.calendar.android.more.settings.activity.MessageSettingActivity",
            "cn.cynevik.calendar.android.plan.activity.PlanListActivity",
            "cn.cynevik.calendar.android.plan.activity.PlanFiledActivity",
            "cn.cynevik.assistant.android.more.ThemeActivity",
        };
        for (String screen : screens) {
            Activity opened = app.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), screen));
            assertFalse(screen, opened.isFinishing());
        }
    }
}
