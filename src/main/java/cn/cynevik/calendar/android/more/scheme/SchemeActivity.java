/*
 * Routes a launch to the VIP screen and then closes itself. If the main screen is not open, it
 * starts a new launcher-style task with the main screen and the VIP screen stacked on top of it.
 * Otherwise it opens the VIP screen only when that screen is not already open.
 */
package cn.cynevik.calendar.android.more.scheme;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import cn.cynevik.calendar.android.ActivityStack;
import cn.cynevik.assistant.android.main.MainActivity;
import cn.cynevik.calendar.android.more.active.activity.GetVIPActivity;
import cn.cynevik.calendar.android.util.ActivityUtils;

public class SchemeActivity extends AppCompatActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    routeOnLaunch();
  }

  private void routeOnLaunch() {
    if (!ActivityStack.isActivityOpen(MainActivity.class)) {
      Intent mainIntent = new Intent(this, MainActivity.class);
      Intent openIntent = new Intent(this, GetVIPActivity.class);
      mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      mainIntent.setAction(Intent.ACTION_MAIN);
      mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
      startActivities(new Intent[] {
          mainIntent, openIntent
      });
    } else {
      if (!ActivityStack.isActivityOpen(GetVIPActivity.class)) {
        ActivityUtils.startActivity(this, GetVIPActivity.class);
      }
    }
    // Every branch reaches this call, so this activity never stays in the back stack.
    finish();
  }
}
