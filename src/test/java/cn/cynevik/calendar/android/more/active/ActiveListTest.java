package cn.cynevik.calendar.android.more.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.cynevik.assistant.android.main.AppStart;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.more.active.activity.ActiveListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
        for (int i = 0; i < 200 && (rows.getChildCount() < 3
                || ((ImageView) rows.getChildAt(2).findViewById(R.id.image)).getDrawable() == null); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, rows.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertNotNull(((ImageView) rows.getChildAt(i).findViewById(R.id.image)).getDrawable());
        }
    }
}
