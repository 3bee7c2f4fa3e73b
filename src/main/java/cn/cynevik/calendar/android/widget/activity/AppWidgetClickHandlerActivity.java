/*
 * Handles taps on widget list items, whose template intent starts this activity. Until the welcome
 * flow is done it sends the user there. Otherwise it passes a done toggle to WidgetIntentHandler,
 * or forwards the tap to LaunchActivity. It finishes in every case.
 */
package cn.cynevik.calendar.android.widget.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.cynevik.assistant.android.main.LaunchActivity;
import cn.cynevik.calendar.android.more.settings.activity.WelcomeActivity;

import cn.cynevik.calendar.android.util.ActivityUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.cynevik.calendar.android.widget.WidgetIntentHandler;
import cn.cynevik.calendar.android.more.settings.AppSettings;

public final class AppWidgetClickHandlerActivity extends Activity {
    public Map<Integer, View> views = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Its task is removed before WelcomeActivity starts, so the widget tap leaves nothing
        // behind.
        if (!new AppSettings(this).isWelcomeDone()) {
            finishAndRemoveTask();
            ActivityUtils.start(this, WelcomeActivity.class);
            return;
        }
        // A done toggle is handled here; opening an item goes the way of the widgets' launches
        // (LaunchActivity's WMAPPWIDGET), whose main screen opens it.
        if ("from_todo_toggle_done".equals(getIntent().getStringExtra("wm_from"))) {
            WidgetIntentHandler.handle(this, getIntent());
        } else {
            Intent launch = new Intent("cn.cynevik.action.WMAPPWIDGET").setClass(this, LaunchActivity.class);
            // This copies every extra of the incoming intent, including those the tapped item
            // merged into the template.
            launch.putExtras(getIntent());
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launch);
        }
        finish();
    }
}
