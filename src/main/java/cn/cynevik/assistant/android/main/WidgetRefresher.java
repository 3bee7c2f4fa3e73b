/*
 * Finds this app's widget providers among all installed ones. Each provider with widgets placed
 * gets an ACTION_APPWIDGET_UPDATE broadcast aimed only at it, carrying all its widget ids; a
 * provider with none placed gets nothing. WMApplication.getInstance() serves as the Context.
 */
package cn.cynevik.assistant.android.main;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Asks every home-screen widget of this app that is placed to update, by sending each widget
 * provider the system's update broadcast with its widget ids.
 */
public final class WidgetRefresher {

    public static final WidgetRefresher instance = new WidgetRefresher();

    private WidgetRefresher() {
    }

    public void refresh() {
        Context context = WMApplication.getInstance();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Without a widget manager there is nothing to ask, so the refresh ends quietly.
        if (manager == null) {
            return;
        }
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            ComponentName provider = info.provider;
            // getInstalledProviders lists every app's providers, so those of other packages are
            // skipped.
            if (!context.getPackageName().equals(provider.getPackageName())) {
                continue;
            }
            int[] ids = manager.getAppWidgetIds(provider);
            if (ids == null || ids.length == 0) {
                continue;
            }
            // setComponent makes the broadcast explicit, so only this provider receives it, with
            // just its own ids.
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setComponent(provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        }
    }
}
