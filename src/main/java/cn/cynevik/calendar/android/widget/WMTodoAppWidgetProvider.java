package cn.cynevik.calendar.android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import cn.cynevik.calendar.android.R;
import cn.cynevik.assistant.android.main.LaunchActivity;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.assistant.android.shortcuts.activity.QuickCreateDialogActivity;
import cn.cynevik.calendar.android.widget.activity.AppWidgetClickHandlerActivity;
import cn.cynevik.calendar.android.widget.activity.WMTodoConfigurationActivity;
import cn.cynevik.calendar.android.widget.activity.picker.PlanCategoryPickerDialogActivity;
import cn.cynevik.calendar.android.widget.service.TodoRemoteViewsService;

import cn.cynevik.calendar.android.util.DialogHelper;
import cn.cynevik.calendar.android.util.TimeUtils;

import cn.cynevik.calendar.android.widget.theme.ThemeManager;

import cn.cynevik.calendar.android.widget.setting.TodoWidgetSetting;

import cn.cynevik.calendar.android.widget.theme.WidgetTheme;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import cn.cynevik.calendar.android.plan.entity.CategoryType;

public class WMTodoAppWidgetProvider extends AppWidgetHelper<Pair<TodoWidgetSetting, String>> {

    /**
     * Defaults to refreshing the list rows as well as the frame.
     */
    public static void update() {
        update(true);
    }

    /**
     * updateList is handed to AppWidgetHelper.createUpdateIntent, so callers can redraw the frame
     * without reloading rows by passing false.
     */
    public static void update(boolean updateList) {
        final Context context = WMApplication.getInstance();
        Intent updateIntent = AppWidgetHelper.createUpdateIntent(context, WMTodoAppWidgetProvider.class, updateList);
        context.sendBroadcast(updateIntent);
    }

    @NonNull
    @Override
    public Pair<TodoWidgetSetting, String> loadData(int appWidgetId) {
        TodoWidgetSetting setting = ThemeManager.todo().getSetting(TimeUtils.getUserId(), appWidgetId);
        String categoryName = DialogHelper.getCategoryName(TimeUtils.getUserId(), setting.getPlanCategoryId());
        // A category id with no name from DialogHelper falls back to a fixed label, so the title
        // view never receives null.
        if (categoryName == null) {
            categoryName = "收集箱";
        }
        return new Pair<>(setting, categoryName);
    }

    /**
     * refreshList controls only the row reload; the frame is always rebuilt via updateWidgetViews.
     */
    @Override
    public void updateWidget(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager,
                             int appWidgetId, @NonNull Pair<TodoWidgetSetting, String> data,
                             boolean refreshList, boolean showActions, Bundle bundle) {
        WMTodoAppWidgetProvider.updateWidgetViews(context, appWidgetId, data.first, data.second, showActions);
        if (refreshList) {
            notifyDataChanged(context, appWidgetId);
        }
    }

    @Override
    public void deleteWidgetData(int appWidgetId) {
        // Runs the delete on the io scheduler with no callbacks, so nothing waits for it and
        // failures go to RxJava's global error handler.
        ThemeManager.todo().deleteSetting(TimeUtils.getUserId(), appWidgetId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Builds a new RemoteViews on every call and replaces the widget's previous views in full, so
     * every click and adapter binding must be set again here each time.
     */
    public static void updateWidgetViews(Context context, int appWidgetId, TodoWidgetSetting setting,
                                          String categoryName, boolean showActions) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.wm_appwidget_todo);
        // Applied first so that later binding steps only attach behavior and do not overwrite
        // colors or icons.
        applyTheme(views, setting);
        // go to app
        bindLaunchClick(context, appWidgetId, views);
        // adapter
        bindRemoteAdapter(context, appWidgetId, views, setting);
        // Exactly one of two click sets is bound: the action buttons when showActions is true,
        // otherwise the sync button.
        bindActionBar(context, appWidgetId, views, showActions);
        // category
        bindCategoryClick(context, appWidgetId, views, setting.getPlanCategoryId());
        // title
        views.setTextViewText(R.id.tv_todo_category, categoryName);
        // quick add
        PendingIntent addPendingIntent = createQuickCreateIntent(context,
                setting.getPlanCategoryId(), appWidgetId);
        // The quick-add PendingIntent is built against the current category, so changing the
        // category requires a redraw to keep this button in step.
        views.setOnClickPendingIntent(R.id.iv_todo_add, addPendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Reloads rows only for this widget's lv_todo; the frame views stay as they are.
     */
    public static void notifyDataChanged(Context context, final int appWidgetId) {
        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.lv_todo);
    }

    /**
     * Colors and icons come from the WidgetTheme that ThemeManager picks for this setting, while
     * background alpha is computed separately from the same setting.
     */
    private static void applyTheme(RemoteViews views, TodoWidgetSetting setting) {
        WidgetTheme theme = ThemeManager.todo().getTheme(setting);
        views.setTextColor(R.id.tv_todo_category, theme.getTextColor());
        views.setTextViewCompoundDrawables(R.id.tv_todo_category, 0, 0,
                theme.getCategoryArrowIcon(), 0);
        views.setImageViewResource(R.id.iv_todo_add,
                theme.getAddIcon());
        views.setImageViewResource(R.id.iv_todo_sync,
                theme.getSyncIcon());
        views.setTextColor(R.id.tv_widget_empty, theme.getEmptyTextColor());
        views.setImageViewResource(R.id.appwidget_todo_bg, theme.getBackgroundIcon());
        views.setInt(R.id.appwidget_todo_bg, "setImageAlpha",
                ThemeManager.todo().getBackgroundAlpha(setting));

        views.setTextColor(R.id.tv_todo_setting, theme.getTextColor());
        views.setTextColor(R.id.tv_todo_done, theme.getTextColor());
        // The action bar and list backgrounds use resources from the theme through setInt, because
        // RemoteViews has no direct background-resource setter.
        views.setInt(R.id.layout_todo_actions, "setBackgroundResource",
                theme.getActionBarBackground());
        views.setInt(R.id.layout_todo_list, "setBackgroundResource",
                theme.getButtonBackground());
    }

    private static void bindLaunchClick(Context context, int appWidgetId, RemoteViews views) {
        Intent launchIntent = new Intent(context, LaunchActivity.class);
        launchIntent.setAction("cn.cynevik.action.WMAPPWIDGET");
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.putExtra("wm_from", "from_todo");
        // The full intent URI is set as data so it differs under Intent.filterEquals from the
        // other activity intents that share appWidgetId as their request code.
        launchIntent.setData(Uri.parse(launchIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // API 31 and later require an explicit mutability flag; this launch intent is marked
        // mutable there and left at the default elsewhere.
        int mutable = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mutable = PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent launchPendingIntent = PendingIntent.getActivity(context, appWidgetId,
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | mutable);
        views.setOnClickPendingIntent(R.id.todo_root, launchPendingIntent);
    }

    private static void bindRemoteAdapter(Context context, int appWidgetId, RemoteViews views, TodoWidgetSetting setting) {
        Intent adapterIntent = new Intent(context, TodoRemoteViewsService.class);
        adapterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.lv_todo, adapterIntent);
        views.setEmptyView(R.id.lv_todo, R.id.tv_widget_empty);
        bindClickTemplate(context, appWidgetId, views, setting);
    }

    /**
     * Row taps are merged into this one template, so the template must stay mutable on API 31 and
     * later or fill-in extras would be dropped.
     */
    private static void bindClickTemplate(Context context, int appWidgetId, RemoteViews views, TodoWidgetSetting setting) {
        Intent actionIntent = new Intent(context, AppWidgetClickHandlerActivity.class);
        actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        actionIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The sound preference is copied into the template at draw time, so changing it only takes
        // effect after the next redraw.
        actionIntent.putExtra("play_sound", setting.getSoundEnabled());
        actionIntent.setData(Uri.parse(actionIntent.toUri(Intent.URI_INTENT_SCHEME)));
        int mutable = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mutable = PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent actionPendingIntent = PendingIntent.getActivity(context, appWidgetId, actionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | mutable);
        views.setPendingIntentTemplate(R.id.lv_todo, actionPendingIntent);
    }

    /**
     * In edit mode the action bar is visible and the sync button is left unbound; outside it, the
     * bar is hidden and only the sync button gets a click.
     */
    private static void bindActionBar(Context context, int appWidgetId, RemoteViews views,
                                    boolean showActions) {

        if (showActions) {
            views.setViewVisibility(R.id.layout_todo_actions, View.VISIBLE);
            bindActionButtons(context, appWidgetId, views);
        } else {
            views.setViewVisibility(R.id.layout_todo_actions, View.GONE);
            bindSyncButton(context, appWidgetId, views);
        }
    }

    private static void bindSyncButton(Context context, int appWidgetId, RemoteViews views) {
        // The sync icon broadcasts the helper's edit-mode intent with true back to this provider,
        // which is the way into the action-bar state.
        Intent syncIntent = AppWidgetHelper.createEditModeIntent(context, WMTodoAppWidgetProvider.class, appWidgetId, true);
        syncIntent.setData(Uri.parse(syncIntent.toUri(Intent.URI_INTENT_SCHEME)));
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // A broadcast PendingIntent keyed on appWidgetId; its data URI keeps it apart from the two
        // other broadcasts bound in bindActionButtons with the same request code.
        PendingIntent syncPendingIntent = PendingIntent.getBroadcast(context, appWidgetId,
                syncIntent, flags);
        views.setOnClickPendingIntent(R.id.iv_todo_sync, syncPendingIntent);
    }

    private static void bindActionButtons(Context context, int appWidgetId, RemoteViews views) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Tapping anywhere on the action bar sends edit mode false, returning the widget to its
        // normal header.
        Intent exitEditModeIntent = AppWidgetHelper.createEditModeIntent(context, WMTodoAppWidgetProvider.class, appWidgetId, false);
        exitEditModeIntent.setData(Uri.parse(exitEditModeIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent exitEditModePendingIntent = PendingIntent.getBroadcast(context, appWidgetId,
                exitEditModeIntent, flags);
        views.setOnClickPendingIntent(R.id.layout_todo_actions, exitEditModePendingIntent);
        // The done button sends a per-widget update broadcast; its intent and data differ from the
        // exit intent, so both PendingIntents coexist under the same request code.
        Intent refreshIntent = AppWidgetHelper.createWidgetUpdateIntent(context, WMTodoAppWidgetProvider.class, appWidgetId);
        refreshIntent.setData(Uri.parse(refreshIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, appWidgetId,
                refreshIntent, flags);
        views.setOnClickPendingIntent(R.id.tv_todo_done, refreshPendingIntent);
        // Settings opens WMTodoConfigurationActivity for this widget id in a new, cleared task.
        Intent settingIntent = new Intent(context, WMTodoConfigurationActivity.class);
        settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settingIntent.setData(Uri.parse(settingIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent settingPendingIntent = PendingIntent.getActivity(context, appWidgetId,
                settingIntent, flags);
        views.setOnClickPendingIntent(R.id.tv_todo_setting, settingPendingIntent);
    }

    private static void bindCategoryClick(Context context, int appWidgetId, RemoteViews views, long categoryId) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The trailing 0 is passed through to PlanCategoryPickerDialogActivity.createIntent as
        // given.
        Intent actionIntent = PlanCategoryPickerDialogActivity.createIntent(context, categoryId,
                appWidgetId, 0);
        actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        actionIntent.setData(Uri.parse(actionIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, actionIntent,
                flags);

        // The category title doubles as the picker button, so the label and the picker are always
        // tied to the same id.
        views.setOnClickPendingIntent(R.id.tv_todo_category, pendingIntent);
    }

    private static PendingIntent createQuickCreateIntent(Context context, long categoryId, int appWidgetId) {
        Intent actionIntent = new Intent(context, QuickCreateDialogActivity.class);
        actionIntent.putExtra("create_type", 2);
        // The all-to-dos id is swapped for ID_COLLECT_BOX as the target category; any other id
        // passes through unchanged.
        if (categoryId == CategoryType.ID_ALL_TODO.longValue()) {
            actionIntent.putExtra("plan_category_id", CategoryType.ID_COLLECT_BOX);
        } else {
            actionIntent.putExtra("plan_category_id", categoryId);
        }
        actionIntent.setData(Uri.parse(actionIntent.toUri(Intent.URI_INTENT_SCHEME)));
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, appWidgetId, actionIntent,
                flags);
    }

    /**
     * Reloads lv_todo rows for every instance of this provider through AppWidgetHelper, without
     * rebuilding any frame.
     */
    public static void refreshList(Context context) {
        AppWidgetHelper.notifyDataChanged(context, WMTodoAppWidgetProvider.class, R.id.lv_todo);
    }

    /**
     * Refreshes one widget by id, building the broadcast through the application context so it can
     * be called from outside any activity.
     */
    public static void sendUpdate(int appWidgetId) {
        final Context context = WMApplication.getInstance().getApplicationContext();
        Intent updateIntent = AppWidgetHelper.createWidgetUpdateIntent(context, WMTodoAppWidgetProvider.class, appWidgetId);
        context.sendBroadcast(updateIntent);
    }
}
