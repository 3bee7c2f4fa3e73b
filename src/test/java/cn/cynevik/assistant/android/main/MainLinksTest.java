/*
 * Checks the entry points into MainActivity from outside: VIEW links resolved as the system would
 * resolve them, LaunchActivity shortcuts carrying a tab index, and the share promotion shown after
 * login. Each test first reaches either the main screen or the logged-out account login through
 * the AppStart rule. It then opens an intent and inspects the activity or intent that follows.
 */
package cn.cynevik.assistant.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import cn.cynevik.assistant.android.main.dialog.SharePromotionDialog;
import cn.cynevik.assistant.android.main.tab.HomeTabId;
import cn.cynevik.assistant.android.widget.TabView;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.account.activity.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What reaches the main screen from outside it: deep links, shortcuts, a login. */
@RunWith(RobolectricTestRunner.class)
public class MainLinksTest {
    @Rule
    public final AppStart app = new AppStart();

    /**
     * Held once per test instance; used for the package manager and for reading which activities
     * were started.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void aDeepLinkIsRoutedToTheMainScreen() throws Exception {
        app.toMain();
        app.open(link("cynevik://notes/share/42"));
        MainActivity main = app.next();
        // The main screen receives the link's data unchanged, plus a wm_action extra marking it as
        // a scheme launch.
        assertEquals(Uri.parse("cynevik://notes/share/42"), main.getIntent().getData());
        assertEquals("cn.cynevik.action.WMSCHEME", main.getIntent().getStringExtra("wm_action"));
    }

    @Test
    public void aLinkWhileLoggedOutOpensLoginAndSharedNotesAreRefused() {
        app.toAccountLogin();
        app.open(link("cynevik://notes/share/42"));
        // When logged out, the link leads to the login screen with its data dropped. The toast
        // says shared notes cannot be joined without logging in.
        Intent next = shadowOf(context).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(null, next.getData());
        assertEquals("单机状态无法加入共享笔记，请登录后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShortcutIndexOpensItsTab() throws Exception {
        app.toMain();
        MainActivity main = app.open(shortcut(HomeTabId.REMINDER.getId()));
        TabView tabs = main.findViewById(R.id.tabBar);
        assertTrue(tabs.isSelectedTabId(HomeTabId.REMINDER.getId()));

        // An index that matches no tab, 99 here, falls back to the calendar tab.
        MainActivity unknown = app.open(shortcut(99));
        assertTrue(((TabView) unknown.findViewById(R.id.tabBar)).isSelectedTabId(HomeTabId.CALENDAR.getId()));
    }

    @Test
    public void aLoginOffersTheSharePromotionOnce() throws Exception {
        app.toMain();
        // Exactly one promotion appears after login. Reopening the main screen through a shortcut
        // adds none, so the count stays 1.
        assertEquals(1, sharePromotions());
        app.open(shortcut(0));
        assertEquals(1, sharePromotions());
    }

    private static long sharePromotions() {
        // Counts every SharePromotionDialog shown so far in the test, not only the latest dialog.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SharePromotionDialog).count();
    }

    /** A VIEW intent resolved by the manifest's filters, as the system resolves a tapped link. */
    private Intent link(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity picks the activity whose manifest filter matches the VIEW/BROWSABLE
        // intent. The class is then set explicitly so app.open can start it.
        ActivityInfo target = context.getPackageManager().resolveActivity(intent, 0).activityInfo;
        return intent.setClassName(target.packageName, target.name);
    }

    /** LaunchActivity's shortcut launch as far as the main screen it starts. */
    private Intent shortcut(int index) {
        app.open(new Intent("cn.cynevik.action.WMSHORTCUT").setClass(context, LaunchActivity.class).putExtra("index", index));
        // Returns the intent LaunchActivity started; callers open it themselves to get the main
        // screen.
        return shadowOf(context).getNextStartedActivity();
    }
}
