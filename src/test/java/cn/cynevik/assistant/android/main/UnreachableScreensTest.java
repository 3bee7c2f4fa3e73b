/*
 * After a full login, opens each listed activity by class name and checks that it did not finish
 * itself at once. It then opens the WeChat remind screen and reads what that screen stored. The
 * second test reads the bind status from the AccountStore singleton, so it checks state the screen
 * leaves behind rather than its views.
 */
package cn.cynevik.assistant.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.cynevik.calendar.android.account.AccountStore;
import cn.cynevik.calendar.android.api.gson.SocialBindStatusResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The screens nothing in this version starts (README) open on their own intent without a crash; the
 * WeChat remind screen (only message settings' hidden row starts it) keeps the bind status it fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class UnreachableScreensTest {
    @Rule
    public final AppStart app = new AppStart();

    @Test
    public void eachOpens() throws Exception {
        // Logging in first means each screen opens in a logged-in app.
        app.toMain();
        // Both SecurityDeleteAccountActivity classes are listed, each in its own package.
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
            "cn.cynevik.calendar.android.plan.activity.PlanFiledActivity",
            "cn.cynevik.assistant.android.more.ThemeActivity",
        };
        for (String screen : screens) {
            Activity opened = app.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), screen));
            // The screen's name is the assertion message, so a failure names the screen that
            // finished on opening.
            assertFalse(screen, opened.isFinishing());
        }
    }

    @Test
    public void weChatRemindKeepsTheFetchedBindStatus() throws Exception {
        app.toMain();
        Activity remind = app.open(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "cn.cynevik.assistant.android.wechat.WeChatRemindActivity"));
        // Waits until the fetched bind status has data, meaning the screen's request has returned.
        // Finishing the screen afterwards must not clear what was stored.
        AppStart.waitFor(() -> AccountStore.getInstance().getSocialBindStatus().getData() != null);
        remind.finish();
        // The server holds no social binding for the seed account.
        SocialBindStatusResult stored = AccountStore.getInstance().getSocialBindStatus();
        assertTrue(stored.isOk());
        // isOk shows the fetch succeeded, and a status_wechat of 0 is what the seed account's
        // empty binding yields.
        assertEquals(0, stored.getData().getStatus_wechat());
    }
}
