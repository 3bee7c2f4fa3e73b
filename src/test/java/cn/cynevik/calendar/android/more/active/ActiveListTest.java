/*
 * Opens the campaign list on top of the started app and checks its rows and the web page a row
 * opens. The first test waits until three rows are bound and each row's ImageView holds a
 * drawable. The second opens the second row's page and checks the token handed out by the page's
 * JavaScript bridge, both for that page and for a page of the app's own site.
 */
package cn.cynevik.calendar.android.more.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.cynevik.assistant.android.main.AppStart;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.more.active.activity.ActiveListActivity;
import cn.cynevik.calendar.android.more.active.fragment.ActiveWebFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The campaign list (no route reaches it in this version; opened as its caller starts it): each row shows its picture. */
@RunWith(RobolectricTestRunner.class)
public class ActiveListTest {
    @Rule
    public final AppStart app = new AppStart();

    @Test
    public void eachCampaignRowShowsItsImage() throws Exception {
        app.toMain();
        Activity list = app.open(new Intent(RuntimeEnvironment.getApplication(), ActiveListActivity.class));
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Rows and images load asynchronously, so waitFor polls until all three rows exist and
        // every image is set.
        AppStart.waitFor(() -> rows.getChildCount() == 3 && image(rows, 0) != null && image(rows, 1) != null && image(rows, 2) != null);
    }

    @Test
    public void onlyTheAppsOwnSiteReadsTheTokenThroughTheBridge() throws Exception {
        app.toMain();
        Activity list = app.open(new Intent(RuntimeEnvironment.getApplication(), ActiveListActivity.class));
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        AppStart.waitFor(() -> rows.getChildCount() == 3);
        rows.getChildAt(1).performClick(); // the campaign with a link of another site
        WebView web = app.next().findViewById(R.id.web_view);
        // Robolectric's shadow returns the object the page registered under the name appApi, here
        // the fragment itself.
        ActiveWebFragment bridge = (ActiveWebFragment) shadowOf(web).getJavascriptInterface("appApi");
        WebViewClient engine = shadowOf(web).getWebViewClient();
        // Calling onPageStarted directly stands in for page loads; for the row's own link the
        // token is empty.
        engine.onPageStarted(web, web.getUrl(), null);
        assertEquals("", bridge.getToken());
        // Once a page of the app's own site starts, getToken returns a Bearer token.
        engine.onPageStarted(web, "https://www.appsite.example/activity", null);
        assertTrue(bridge.getToken().startsWith("Bearer "));
    }

    private static Object image(RecyclerView rows, int i) {
        // The drawable stays null until the image has loaded.
        return ((ImageView) rows.getChildAt(i).findViewById(R.id.image)).getDrawable();
    }
}
