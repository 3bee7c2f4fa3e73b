/*
 * A configuration screen that the widget host opens when a calendar widget is placed. onCreate
 * shows the configure layout, wires the OK button, and reads the target widget id from the
 * launching intent; confirmConfiguration later uses that id to draw the widget and report success.
 */
package cn.cynevik.calendar.android.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import cn.cynevik.calendar.android.R;

public class WMAppWidgetConfigureActivity extends AppCompatActivity {

    int appWidgetId;

    /**
     * Draws the plain calendar layout into the widget, then returns RESULT_OK with the same id in
     * EXTRA_APPWIDGET_ID, which the host needs before it keeps the widget.
     */
    private void confirmConfiguration() {
        final Context context = this;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wm_appwidget_calendar);
        appWidgetManager.updateAppWidget(appWidgetId, views);
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wm_appwidget_configure);

        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmConfiguration();
            }
        });
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // When the launching intent has no extras, appWidgetId keeps its field default of 0.
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
    }
}
