/*
 * A plain AppWidgetProvider for the reminder list widget, not built on AppWidgetHelper. onUpdate
 * rebuilds each widget from scratch: it attaches ReminderRemoteViewsService as the list adapter
 * with a click template, loads reminders to choose the background, sets a launch click on the
 * root, pushes the views and tells the list to reload. Refreshes arrive through the standard
 * update path, option changes, or the custom UPDATE_REMINDER broadcast that the static update()
 * sends and onReceive turns into onUpdate for all of this provider's widget ids.
 */
package cn.cynevik.calendar.android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import cn.cynevik.calendar.android.R;
import cn.cynevik.assistant.android.main.LaunchActivity;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.widget.activity.AppWidgetClickHandlerActivity;
import cn.cynevik.calendar.android.widget.service.ReminderRemoteViewsService;

import cn.cynevik.calendar.android.reminder.presenter.ReminderLoader;
import cn.cynevik.calendar.android.reminder.repository.AppRepository;

import cn.cynevik.calendar.android.reminder.model.Reminder;

import java.util.List;

import cn.cynevik.calendar.android.util.TimeUtils;

public class WMReminder2AppWidgetProvider extends AppWidgetProvider {

    /**
     * Connects the list view to the remote adapter service for one widget; the service gets the
     * widget id as an extra.
     */
    private void bindRemoteAdapter(Context context, int appWidgetId, RemoteViews views) {
        final Intent adapterIntent = new Intent(context, ReminderRemoteViewsService.class);
        adapterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Setting the serialized intent as data makes each widget's adapter intent unequal under
        // Intent.filterEquals; without it, all widgets could share one adapter binding because
        // extras are ignored in that comparison.
        adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.lv_widget_list, adapterIntent);
        // tv_widget_empty is shown by the host whenever the adapter reports zero rows.
        views.setEmptyView(R.id.lv_widget_list, R.id.tv_widget_empty);
        bindClickTemplate(context, appWidgetId, views);
    }

    /**
     * List rows cannot carry their own PendingIntents, so one template is set on the list, and
     * each row's fill-in intent is merged into it by the host when tapped.
     */
    private void bindClickTemplate(Context context, int appWidgetId, RemoteViews views) {
        Intent actionIntent = new Intent(context, AppWidgetClickHandlerActivity.class);
        actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        actionIntent.putExtra("wm_from", "from_reminder2");
        actionIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Request code 0 is shared by all widgets, so the data URI, which embeds the widget id
        // extra, is what keeps each widget's template PendingIntent separate.
        actionIntent.setData(Uri.parse(actionIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // From API 31 a PendingIntent must declare its mutability, and a template has to be
        // mutable so row fill-in intents can be merged; earlier versions pass 0 and stay mutable
        // by default.
        int mutable = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mutable = PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent actionPendingIntent = PendingIntent.getActivity(context, 0, actionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | mutable);
        views.setPendingIntentTemplate(R.id.lv_widget_list, actionPendingIntent);
    }

    /**
     * Does nothing on an empty list; otherwise only the first reminder decides the background.
     */
    private static void updateBackground(RemoteViews views,
                                          List<Reminder> reminderList) throws Exception {
        if (!reminderList.isEmpty()) {
            Reminder entity = reminderList.get(0);
            // A daysLeft of exactly 1 selects the tomorrow background; 0, 2 or any other value
            // gets the regular one.
            if (entity.getDaysLeft() == 1) {
                views.setInt(R.id.calendar_root, "setBackgroundResource",
                        R.drawable.widget_reminder2_bg_tomorrow);
            } else {
                views.setInt(R.id.calendar_root, "setBackgroundResource",
                        R.drawable.widget_reminder2_bg);
            }
        }
    }

    /**
     * Targets this provider class explicitly so the custom action reaches onReceive here; the
     * action string must match the one checked in onReceive.
     */
    public static void update() {
        Context context = WMApplication.getInstance().getApplicationContext();
        final Intent updateIntent = new Intent(context, WMReminder2AppWidgetProvider.class);
        updateIntent.setAction("wm.appwidget.action.UPDATE_REMINDER");
        context.sendBroadcast(updateIntent);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Any size or option change triggers a full rebuild of that single widget.
        onUpdate(context, appWidgetManager, new int[]{appWidgetId});
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive still dispatches the standard widget actions, so the custom action check
        // below only adds the reminder refresh path.
        super.onReceive(context, intent);
        if ("wm.appwidget.action.UPDATE_REMINDER".equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Collects every placed instance of this provider, so one UPDATE_REMINDER broadcast
            // redraws them all; an empty array makes onUpdate a no-op.
            int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context,
                    WMReminder2AppWidgetProvider.class));
            onUpdate(context, manager, appWidgetIds);
        }
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // A fresh RemoteViews is built for each id, so bindings from one widget never leak into
        // another.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.wm_appwidget_reminder2);

            bindRemoteAdapter(context, appWidgetId, views);
            final ReminderLoader reminderLoader = new ReminderLoader(AppRepository.getInstance());
            reminderLoader.loadReminders()
                    .subscribe(reminderList -> updateBackground(views, reminderList));
            Intent appIntent = new Intent("cn.cynevik.action.WMAPPWIDGET");
            appIntent.setClass(context, LaunchActivity.class);
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            appIntent.putExtra("wm_from", "from_reminder2");
            int appPendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                appPendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // Fixed request code 40 and no data URI: every reminder widget shares this launch
            // PendingIntent, which is harmless because its extras are the same for all of them.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 40, appIntent,
                    appPendingIntentFlags);
            views.setOnClickPendingIntent(R.id.calendar_root,
                    pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
            // Pushing new views does not by itself reload list rows; this call makes the host
            // query ReminderRemoteViewsService again for lv_widget_list.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lv_widget_list);
        }
    }
}
