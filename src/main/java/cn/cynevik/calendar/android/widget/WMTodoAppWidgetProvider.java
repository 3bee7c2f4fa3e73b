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

/**
 * The data is the widget's setting paired with the category title shown in the header.
 */
public class WMTodoAppWidgetProvider extends AppWidgetHelper<Pair<TodoWidgetSetting, String>> {

    public static void update() {
        update(true);
    }

    /**
     * The flag is passed to the refresh intent built by AppWidgetHelper. update() always passes
     * true.
     */
    public static void update(boolean update) {
        final Context context = WMApplication.getInstance();
        Intent updateIntent = AppWidgetHelper.createUpdateIntent(context, WMTodoAppWidgetProvider.class, update);
        context.sendBroadcast(updateIntent);
    }

    @NonNull
    @Override
    public Pair<TodoWidgetSetting, String> loadData(int appWidgetId) {
        TodoWidgetSetting setting = ThemeManager.todo().getSetting(TimeUtils.getUserId(), appWidgetId);
        // A null name means no category name was found. The header then shows the inbox label
        // instead.
        String categoryName = DialogHelper.getCategoryName(TimeUtils.getUserId(), setting.getPlanCategoryId());
        if (categoryName == null) {
            categoryName = "收集箱";
        }
        return new Pair<>(setting, categoryName);
    }

    /**
     * refreshList reloads the list rows after the views are pushed. showActions chooses between
     * the action bar and the single sync button.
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
        ThemeManager.todo().deleteSetting(TimeUtils.getUserId(), appWidgetId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Rebuilds every view and click target each time, because updateAppWidget replaces the
     * previous RemoteViews rather than merging into it.
     */
    public static void updateWidgetViews(Context context, int appWidgetId, TodoWidgetSetting setting,
                                          String categoryName, boolean completeOrRefresh) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(),
                2131493721);
        applyTheme(views, setting);
        // go to app
        bindLaunchClick(context, appWidgetId, views);
        // adapter
        bindRemoteAdapter(context, appWidgetId, views, setting);
        // True shows the action bar with its buttons. False hides the bar and binds only the sync
        // icon.
        bindCompleteAction(context, appWidgetId, views, completeOrRefresh);
        // category
        bindCategoryClick(context, appWidgetId, views, setting.getPlanCategoryId());
        // title
        views.setTextViewText(2131298605, categoryName);
        // quick add
        PendingIntent addPendingIntent = createQuickCreateIntent(context,
                setting.getPlanCategoryId(), appWidgetId);
        views.setOnClickPendingIntent(2131297155, addPendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Only the list rows reload. The header and buttons are untouched.
     */
    public static void notifyDataChanged(Context context, final int appWidgetId) {
        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, 2131297546);
    }

    private static void applyTheme(RemoteViews views, TodoWidgetSetting setting) {
        WidgetTheme theme = ThemeManager.todo().getTheme(setting);
        views.setTextColor(2131298605, theme.getTextColor());
        views.setTextViewCompoundDrawables(2131298605, 0, 0,
                theme.getCategoryArrowIcon(), 0);
        views.setImageViewResource(2131297155,
                theme.getAddIcon());
        views.setImageViewResource(2131297292,
                theme.getSyncIcon());
        views.setTextColor(2131298432, theme.getEmptyTextColor());
        views.setImageViewResource(2131296403, theme.getBackgroundIcon());
        // The alpha goes on the same view that just received the background image.
        views.setInt(2131296403, "setImageAlpha",
                ThemeManager.todo().getBackgroundAlpha(setting));

        views.setTextColor(2131298530, theme.getTextColor());
        views.setTextColor(2131298529, theme.getTextColor());
        views.setInt(2131297707, "setBackgroundResource",
                theme.getActionBarBackground());
        views.setInt(2131297499, "setBackgroundResource",
                theme.getButtonBackground());
    }

    private static void bindLaunchClick(Context context, int appWidgetId, RemoteViews views) {
        Intent configIntent = new Intent(context, LaunchActivity.class);
        configIntent.setAction("cn.cynevik.action.WMAPPWIDGET");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        configIntent.putExtra("wm_from", "from_todo");
        configIntent.setData(Uri.parse(configIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // From API 31 a PendingIntent must declare its mutability. This launch intent is declared
        // mutable.
        int mutable = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mutable = PendingIntent.FLAG_MUTABLE;
        }
        // This data URI carries no widget id, so the request code appWidgetId is what keeps each
        // widget's launch PendingIntent separate.
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, appWidgetId,
                configIntent, PendingIntent.FLAG_UPDATE_CURRENT | mutable);
        views.setOnClickPendingIntent(2131298224, configPendingIntent);
    }

    private static void bindRemoteAdapter(Context context, int appWidgetId, RemoteViews views, TodoWidgetSetting setting) {
        Intent adapterIntent = new Intent(context, TodoRemoteViewsService.class);
        adapterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(2131297546, adapterIntent);
        views.setEmptyView(2131297546, 2131298432);
        bindClickTemplate(context, appWidgetId, views, setting);
    }

    /**
     * The widget's play_sound setting travels in the template, so every row click delivers it to
     * the click handler.
     */
    private static void bindClickTemplate(Context context, int appWidgetId, RemoteViews views, TodoWidgetSetting setting) {
        Intent actionIntent = new Intent(context, AppWidgetClickHandlerActivity.class);
        actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        actionIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        actionIntent.putExtra("play_sound", setting.getSoundEnabled());
        actionIntent.setData(Uri.parse(actionIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // From API 31 the template must be mutable so each row's fill-in intent can be merged into
        // it.
        int mutable = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mutable = PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent actionPendingIntent = PendingIntent.getActivity(context, appWidgetId, actionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | mutable);
        views.setPendingIntentTemplate(2131297546, actionPendingIntent);
    }

    private static void bindCompleteAction(Context context, int appWidgetId, RemoteViews views,
                                    boolean completeOrRefresh) {

        if (completeOrRefresh) {
            views.setViewVisibility(2131297707, View.VISIBLE);
            bindActionButtons(context, appWidgetId, views);
        } else {
            views.setViewVisibility(2131297707, View.GONE);
            bindCompleteButton(context, appWidgetId, views);
        }
    }

    private static void bindCompleteButton(Context context, int appWidgetId, RemoteViews views) {
        // toUri writes the extras into the data URI. The true toggle here and the false one in
        // bindActionButtons therefore stay distinct PendingIntents despite sharing a target and
        // request code.
        Intent syncIntent = AppWidgetHelper.createEditModeIntent(context, WMTodoAppWidgetProvider.class, appWidgetId, true);
        syncIntent.setData(Uri.parse(syncIntent.toUri(Intent.URI_INTENT_SCHEME)));
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent syncPendingIntent = PendingIntent.getBroadcast(context, appWidgetId,
                syncIntent, flags);
        views.setOnClickPendingIntent(2131297292, syncPendingIntent);
    }

    /**
     * All three PendingIntents use request code appWidgetId. They are kept apart only by their
     * differing target or data URI, and FLAG_UPDATE_CURRENT would otherwise overwrite one with
     * another.
     */
    private static void bindActionButtons(Context context, int appWidgetId, RemoteViews views) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        Intent tomorrowIntent = AppWidgetHelper.createEditModeIntent(context, WMTodoAppWidgetProvider.class, appWidgetId, false);
        tomorrowIntent.setData(Uri.parse(tomorrowIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent tomorrowPendingIntent = PendingIntent.getBroadcast(context, appWidgetId,
                tomorrowIntent, flags);
        views.setOnClickPendingIntent(2131297707, tomorrowPendingIntent);
        Intent changeTodoIntent = AppWidgetHelper.createWidgetUpdateIntent(context, WMTodoAppWidgetProvider.class, appWidgetId);
        changeTodoIntent.setData(Uri.parse(changeTodoIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent changeTodoPendingIntent = PendingIntent.getBroadcast(context, appWidgetId,
                changeTodoIntent, flags);
        views.setOnClickPendingIntent(2131298529, changeTodoPendingIntent);
        // Opens this widget's configuration screen in a fresh task.
        Intent settingIntent = new Intent(context, WMTodoConfigurationActivity.class);
        settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settingIntent.setData(Uri.parse(settingIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent settingIntent2 = PendingIntent.getActivity(context, appWidgetId,
                settingIntent, flags);
        views.setOnClickPendingIntent(2131298530, settingIntent2);
    }

    private static void bindCategoryClick(Context context, int appWidgetId, RemoteViews views, long categoryId) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Tapping the header title opens the category picker for this widget.
        Intent actionIntent = PlanCategoryPickerDialogActivity.createIntent(context, categoryId,
                appWidgetId, 0);
        actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        actionIntent.setData(Uri.parse(actionIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, actionIntent,
                flags);

        views.setOnClickPendingIntent(2131298605, pendingIntent);
    }

    private static PendingIntent createQuickCreateIntent(Context context, long categoryId, int appWidgetId) {
        Intent actionIntent = new Intent(context, QuickCreateDialogActivity.class);
        actionIntent.putExtra("create_type", 2);
        // A virtual category id is never handed to quick create. New items then go to the default
        // category.
        if (categoryId == CategoryType.ID_ALL_TODO.longValue()) {
            actionIntent.putExtra("plan_category_id", CategoryType.ID_COLLECT_BOX);
        } else {
            actionIntent.putExtra("plan_category_id", categoryId);
        }
        // Each widget gets its own PendingIntent through the request code. The data URI also
        // carries the chosen category id.
        actionIntent.setData(Uri.parse(actionIntent.toUri(Intent.URI_INTENT_SCHEME)));
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, appWidgetId, actionIntent,
                flags);
    }

    /**
     * Reloads only the list rows for this provider's widgets. Headers and buttons keep their
     * current state.
     */
    public static void refreshList(Context context) {
        AppWidgetHelper.notifyDataChanged(context, WMTodoAppWidgetProvider.class, 2131297546);
    }

    /**
     * Unlike update(), this targets a single widget id.
     */
    public static void sendUpdate(int appWidgetId) {
        final Context context = WMApplication.getInstance().getApplicationContext();
        Intent updateIntent = AppWidgetHelper.createWidgetUpdateIntent(context, WMTodoAppWidgetProvider.class, appWidgetId);
        context.sendBroadcast(updateIntent);
    }
}
