/*
 * Drives a home-screen widget that shows plans in four lists, one for each plan level from 3 down
 * to 0, filtered by a chosen category. loadData reads the widget's stored setting and resolves the
 * category name. updateWidget passes both to renderWidget, which rebuilds the whole RemoteViews
 * (theme, click targets, the four remote-adapter lists and the category title) and pushes it to
 * AppWidgetManager. When the list flag is set, it then tells one list or all four to reload,
 * chosen by a plan_level option. Static update, notify and refresh helpers let other code trigger
 * these redraws by broadcast or by direct notification.
 */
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
import androidx.annotation.Nullable;

import cn.cynevik.assistant.android.main.LaunchActivity;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.assistant.android.shortcuts.activity.QuickCreateDialogActivity;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.widget.activity.AppWidgetClickHandlerActivity;
import cn.cynevik.calendar.android.widget.activity.WMTodoGrade4ConfigurationActivity;
import cn.cynevik.calendar.android.widget.activity.picker.PlanCategoryPickerDialogActivity;
import cn.cynevik.calendar.android.widget.service.TodoGrade4RemoteViewsService;

import cn.cynevik.calendar.android.util.DialogHelper;
import cn.cynevik.calendar.android.util.TimeUtils;
import cn.cynevik.calendar.android.widget.setting.TodoGrade4WidgetSetting;
import cn.cynevik.calendar.android.widget.theme.ThemeManager;
import cn.cynevik.calendar.android.widget.theme.WidgetTheme;
import cn.cynevik.calendar.android.plan.entity.CategoryType;

import java.util.Objects;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The type argument pairs the widget's setting with the text for the category button; loadData
 * builds it and updateWidget consumes it.
 */
public class WMTodoGrade4AppWidgetProvider extends AppWidgetHelper<Pair<TodoGrade4WidgetSetting, String>> {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    @NonNull
    public Pair<TodoGrade4WidgetSetting, String> loadData(int appWidgetId) {
        // The setting is keyed by both the current user id and the widget id, so each user keeps
        // separate settings for the same widget.
        TodoGrade4WidgetSetting widgetSetting = ThemeManager.todoGrade4().getSetting(TimeUtils.getUserId(), appWidgetId);
        String title = DialogHelper.getCategoryName(TimeUtils.getUserId(), widgetSetting.getPlanCategoryId());
        // A category with no resolvable name falls back to a fixed title, which keeps the @NonNull
        // contract of the returned pair.
        title = title == null ? "收集箱" : title;
        return new Pair<>(widgetSetting, title);
    }

    @Override
    public void updateWidget(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, int appWidgetId, @NonNull Pair<TodoGrade4WidgetSetting, String> data, boolean updateList, boolean editMode, Bundle options) {
        // The view is pushed before any list is notified, so the notification reaches the adapters
        // that renderWidget has just bound.
        renderWidget(context, appWidgetId, data.first, data.second, editMode);
        if (updateList) {
            // Without a plan_level option this is -1, which refreshForLevel treats as a reload of
            // all four lists.
            int planLevel = getPlanLevel(options);
            refreshForLevel(context, appWidgetId, planLevel);
        }
    }

    @Override
    public void deleteWidgetData(int appWidgetId) {
        // The deletion runs on the io scheduler and its result is observed on the main thread, but
        // nothing is done with it.
        ThemeManager.todoGrade4().deleteSetting(TimeUtils.getUserId(), appWidgetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Colors and icons come from the theme chosen by the setting, while the background and
     * grade-icon alpha are read separately from the setting itself.
     */
    private static void applyThemeColors(RemoteViews rv, TodoGrade4WidgetSetting widgetSetting) {
        WidgetTheme themeColor = ThemeManager.todoGrade4().getTheme(widgetSetting);
        rv.setTextColor(R.id.bt_choose_cate, themeColor.getTextColor());
        rv.setTextViewCompoundDrawables(R.id.bt_choose_cate, 0, 0, themeColor.getCategoryArrowIcon(), 0);
        rv.setImageViewResource(R.id.wm_appwidget_ic_create, themeColor.getAddIcon());
        rv.setImageViewResource(R.id.bt_refresh, themeColor.getSyncIcon());
        rv.setTextColor(R.id.wm_appwidget_tv_grade4_header, themeColor.getHeaderTextColor());
        rv.setTextColor(R.id.wm_appwidget_tv_grade3_header, themeColor.getHeaderTextColor());
        rv.setTextColor(R.id.wm_appwidget_tv_grade2_header, themeColor.getHeaderTextColor());
        rv.setTextColor(R.id.wm_appwidget_tv_grade1_header, themeColor.getHeaderTextColor());
        // RemoteViews cannot call setImageAlpha directly, so it is invoked by name through setInt;
        // the four dividers share one alpha.
        rv.setInt(R.id.iv_divider_grade4, "setImageAlpha", themeColor.getDividerAlpha());
        rv.setInt(R.id.iv_divider_grade3, "setImageAlpha", themeColor.getDividerAlpha());
        rv.setInt(R.id.iv_divider_grade2, "setImageAlpha", themeColor.getDividerAlpha());
        rv.setInt(R.id.iv_divider_grade1, "setImageAlpha", themeColor.getDividerAlpha());
        rv.setImageViewResource(R.id.wm_appwidget_iv_bg, themeColor.getBackgroundIcon());
        rv.setInt(R.id.wm_appwidget_iv_bg, "setImageAlpha", ThemeManager.todoGrade4().getBackgroundAlpha(widgetSetting));
        rv.setImageViewResource(R.id.wm_appwidget_icon_grade_4, themeColor.getGradeIcon());
        rv.setImageViewResource(R.id.wm_appwidget_icon_grade_3, themeColor.getGradeIcon());
        rv.setImageViewResource(R.id.wm_appwidget_icon_grade_2, themeColor.getGradeIcon());
        rv.setImageViewResource(R.id.wm_appwidget_icon_grade_1, themeColor.getGradeIcon());
        int iconAlpha = ThemeManager.todoGrade4().getIconAlpha(widgetSetting);
        rv.setInt(R.id.wm_appwidget_icon_grade_4, "setImageAlpha", iconAlpha);
        rv.setInt(R.id.wm_appwidget_icon_grade_3, "setImageAlpha", iconAlpha);
        rv.setInt(R.id.wm_appwidget_icon_grade_2, "setImageAlpha", iconAlpha);
        rv.setInt(R.id.wm_appwidget_icon_grade_1, "setImageAlpha", iconAlpha);
        rv.setTextColor(R.id.tv_edit, themeColor.getTextColor());
        rv.setTextColor(R.id.tv_done, themeColor.getTextColor());
        rv.setInt(R.id.action_container, "setBackgroundResource", themeColor.getActionBarBackground());
        rv.setInt(R.id.list_container, "setBackgroundResource", themeColor.getListBackground());
    }

    /**
     * Builds the tap target for the add icon, which opens the quick-create dialog with a create
     * type and a category id.
     */
    private static PendingIntent createQuickCreateIntent(Context context, long categoryId, int appWidgetId) {
        Intent intent = new Intent(context, QuickCreateDialogActivity.class);
        intent.putExtra("create_type", 2);
        if (categoryId == CategoryType.ID_ALL_TODO.longValue()) {
            intent.putExtra("plan_category_id", CategoryType.ID_COLLECT_BOX);
        } else {
            intent.putExtra("plan_category_id", categoryId);
        }
        // Encoding the intent into its own data URI makes intents with different extras compare as
        // different, so the system does not merge this PendingIntent with another one.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The widget id is the request code, so each widget keeps its own PendingIntent.
        return PendingIntent.getActivity(context, appWidgetId, intent, flags);
    }

    /**
     * The list views are numbered one above the plan level they show: level 3 goes to grade_4 and
     * level 0 goes to grade_1.
     */
    private static void setupGradeLists(Context context, int appWidgetId, RemoteViews rv, TodoGrade4WidgetSetting widgetSetting) {
        setupRemoteAdapter(context, R.id.wm_appwidget_lv_grade_4, R.id.wm_appwidget_tv_grade4_empty, 3, appWidgetId, rv, widgetSetting);
        setupRemoteAdapter(context, R.id.wm_appwidget_lv_grade_3, R.id.wm_appwidget_tv_grade3_empty, 2, appWidgetId, rv, widgetSetting);
        setupRemoteAdapter(context, R.id.wm_appwidget_lv_grade_2, R.id.wm_appwidget_tv_grade2_empty, 1, appWidgetId, rv, widgetSetting);
        setupRemoteAdapter(context, R.id.wm_appwidget_lv_grade_1, R.id.wm_appwidget_tv_grade1_empty, 0, appWidgetId, rv, widgetSetting);
    }

    private static void setupRemoteAdapter(Context context, int listViewId, int emptyViewId, int planLevel, int appWidgetId, RemoteViews rv, TodoGrade4WidgetSetting widgetSetting) {
        Intent rvIntent = new Intent(context, TodoGrade4RemoteViewsService.class);
        rvIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        rvIntent.putExtra("plan_level", planLevel);
        // The data URI carries the widget id and the level. Without it the four service intents
        // would compare as equal, and the system could reuse one adapter for all four lists.
        rvIntent.setData(Uri.parse(rvIntent.toUri(Intent.URI_INTENT_SCHEME)));
        rv.setRemoteAdapter(listViewId, rvIntent);
        // The empty view is shown in place of the list while the adapter has no items.
        rv.setEmptyView(listViewId, emptyViewId);
        setupClickTemplate(context, listViewId, appWidgetId, rv, widgetSetting);
    }

    /**
     * Sets one template for every item in a list. Each item's fill-in intent adds its own extras
     * before AppWidgetClickHandlerActivity starts.
     */
    private static void setupClickTemplate(Context context, int listViewId, int appWidgetId, RemoteViews rv, TodoGrade4WidgetSetting widgetSetting) {
        Intent templateIntent = new Intent(context, AppWidgetClickHandlerActivity.class);
        // NEW_TASK is needed because the activity is started from outside any activity. CLEAR_TASK
        // clears any task that is already open for it.
        templateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        templateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        templateIntent.putExtra("play_sound", widgetSetting.getSoundEnabled());
        templateIntent.setData(Uri.parse(templateIntent.toUri(Intent.URI_INTENT_SCHEME)));
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From API 31 the template must be explicitly mutable, or the extras from item fill-in
        // intents could not be merged in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        // The request code is a constant 0, but the data URI holds the widget id, so templates of
        // different widgets stay distinct.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, templateIntent, flags);
        rv.setPendingIntentTemplate(listViewId, pendingIntent);
    }

    /**
     * A negative level, such as the -1 default, reloads every list; any other value goes to
     * notifyGrade.
     */
    private void refreshForLevel(Context context, int appWidgetId, int planLevel) {
        if (planLevel < 0) {
            notifyAllGrades(context, appWidgetId);
        } else {
            notifyGrade(context, appWidgetId, planLevel);
        }
    }

    /**
     * Notifies one list, by plan level, on every instance of this provider through
     * AppWidgetHelper. A level outside 0 to 3 matches no case, so nothing happens.
     */
    public static void refreshGradeWidget(Context context, int planLevel) {
        switch (planLevel) {
            case 3:
                AppWidgetHelper.notifyDataChanged(context, WMTodoGrade4AppWidgetProvider.class, R.id.wm_appwidget_lv_grade_4);
                break;
            case 2:
                AppWidgetHelper.notifyDataChanged(context, WMTodoGrade4AppWidgetProvider.class, R.id.wm_appwidget_lv_grade_3);
                break;
            case 1:
                AppWidgetHelper.notifyDataChanged(context, WMTodoGrade4AppWidgetProvider.class, R.id.wm_appwidget_lv_grade_2);
                break;
            case 0:
                AppWidgetHelper.notifyDataChanged(context, WMTodoGrade4AppWidgetProvider.class, R.id.wm_appwidget_lv_grade_1);
                break;
        }
    }

    /**
     * In edit mode the action bar is shown with its own click targets. Otherwise it is hidden, and
     * only the toggle button gets a click.
     */
    private static void bindActionButton(Context context, int appWidgetId, RemoteViews rv, boolean inEditMode) {
        if (inEditMode) {
            rv.setViewVisibility(R.id.action_container, View.VISIBLE);
            bindEditClicks(context, appWidgetId, rv);
        } else {
            rv.setViewVisibility(R.id.action_container, View.GONE);
            bindToggleClick(context, appWidgetId, rv);
        }
    }

    /**
     * Outside edit mode the bt_refresh button sends a broadcast that turns edit mode on for this
     * widget.
     */
    private static void bindToggleClick(Context context, int appWidgetId, RemoteViews rv) {
        Intent intent = AppWidgetHelper.createEditModeIntent(context, WMTodoGrade4AppWidgetProvider.class, appWidgetId, true);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, flags);
        rv.setOnClickPendingIntent(R.id.bt_refresh, pendingIntent);
    }

    /**
     * Binds three click targets for edit mode: the bar leaves edit mode, tv_done sends an update
     * for this widget, and tv_edit opens the configuration screen.
     */
    private static void bindEditClicks(Context context, int appWidgetId, RemoteViews rv) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        Intent doneIntent = AppWidgetHelper.createEditModeIntent(context, WMTodoGrade4AppWidgetProvider.class, appWidgetId, false);
        doneIntent.setData(Uri.parse(doneIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // All three PendingIntents share the widget id as request code; their different data URIs
        // keep them apart.
        rv.setOnClickPendingIntent(R.id.action_container, PendingIntent.getBroadcast(context, appWidgetId, doneIntent, flags));
        Intent refreshIntent = AppWidgetHelper.createWidgetUpdateIntent(context, WMTodoGrade4AppWidgetProvider.class, appWidgetId);
        refreshIntent.setData(Uri.parse(refreshIntent.toUri(Intent.URI_INTENT_SCHEME)));
        rv.setOnClickPendingIntent(R.id.tv_done, PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, flags));
        Intent configIntent = new Intent(context, WMTodoGrade4ConfigurationActivity.class);
        configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.setData(Uri.parse(configIntent.toUri(Intent.URI_INTENT_SCHEME)));
        rv.setOnClickPendingIntent(R.id.tv_edit, PendingIntent.getActivity(context, appWidgetId, configIntent, flags));
    }

    /**
     * Makes the category button open the picker dialog, which starts from the widget's current
     * category.
     */
    private static void bindCategoryPicker(Context context, int appWidgetId, RemoteViews rv, long currentCategoryId) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        Intent intent = PlanCategoryPickerDialogActivity.createIntent(context, currentCategoryId, appWidgetId, 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        rv.setOnClickPendingIntent(R.id.bt_choose_cate, PendingIntent.getActivity(context, appWidgetId, intent, flags));
    }

    /**
     * Binds the app-name view so a tap opens LaunchActivity with the WMAPPWIDGET action and a
     * from_todo source extra.
     */
    private static void bindOpenAppClick(Context context, int appWidgetId, RemoteViews rv) {
        Intent openAppIntent = new Intent(context, LaunchActivity.class);
        openAppIntent.setAction("cn.cynevik.action.WMAPPWIDGET");
        // CLEAR_TOP brings an open LaunchActivity to the front and clears whatever sits above it,
        // instead of stacking a new copy.
        openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openAppIntent.putExtra("wm_from", "from_todo");
        openAppIntent.setData(Uri.parse(openAppIntent.toUri(Intent.URI_INTENT_SCHEME)));
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        rv.setOnClickPendingIntent(R.id.wm_appwidget_app_name, PendingIntent.getActivity(context, appWidgetId, openAppIntent, flags));
    }

    /**
     * Builds a fresh RemoteViews from the grade4 layout and replaces the widget's whole view with
     * it, so every setting and click target must be applied on each call.
     */
    public static void renderWidget(@NonNull Context context, int appWidgetId, @NonNull TodoGrade4WidgetSetting widgetSetting, @NonNull String categoryName, boolean inEditMode) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(widgetSetting);
        Objects.requireNonNull(categoryName);
        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        RemoteViews appWidgetView = new RemoteViews(context.getPackageName(), R.layout.wm_app_widget_grade4);
        applyThemeColors(appWidgetView, widgetSetting);
        bindOpenAppClick(context, appWidgetId, appWidgetView);
        bindActionButton(context, appWidgetId, appWidgetView, inEditMode);
        bindCategoryPicker(context, appWidgetId, appWidgetView, widgetSetting.getPlanCategoryId());
        setupGradeLists(context, appWidgetId, appWidgetView, widgetSetting);
        // The category name is set after the click bindings; it is the same text loadData
        // resolved, or its fallback.
        appWidgetView.setTextViewText(R.id.bt_choose_cate, categoryName);
        appWidgetView.setOnClickPendingIntent(R.id.wm_appwidget_ic_create, createQuickCreateIntent(context, widgetSetting.getPlanCategoryId(), appWidgetId));
        wm.updateAppWidget(appWidgetId, appWidgetView);
    }

    /**
     * Broadcasts an update with the list flag set. Its plan_level extra uses the same key that
     * getPlanLevel reads from options.
     */
    public static void update(int planLevel) {
        Context appContext = WMApplication.getInstance().getApplicationContext();
        Intent intent = AppWidgetHelper.createUpdateIntent(appContext, WMTodoGrade4AppWidgetProvider.class, true);
        intent.putExtra("plan_level", planLevel);
        appContext.sendBroadcast(intent);
    }

    /**
     * Same as update(true): redraws the widgets and reloads all their lists.
     */
    public static void update() {
        update(true);
    }

    /**
     * With updateList false, only the view is redrawn, and the lists are not told to reload.
     */
    public static void update(boolean updateList) {
        Context appContext = WMApplication.getInstance().getApplicationContext();
        appContext.sendBroadcast(AppWidgetHelper.createUpdateIntent(appContext, WMTodoGrade4AppWidgetProvider.class, updateList));
    }

    /**
     * Returns -1 when options are null or have no plan_level entry.
     */
    private int getPlanLevel(@Nullable Bundle options) {
        if (options != null) {
            return options.getInt("plan_level", -1);
        }
        return -1;
    }

    /**
     * Reloads all four lists of one widget through AppWidgetManager.
     */
    public static void notifyAllGrades(Context context, int appWidgetId) {
        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        wm.notifyAppWidgetViewDataChanged(appWidgetId, R.id.wm_appwidget_lv_grade_4);
        wm.notifyAppWidgetViewDataChanged(appWidgetId, R.id.wm_appwidget_lv_grade_3);
        wm.notifyAppWidgetViewDataChanged(appWidgetId, R.id.wm_appwidget_lv_grade_2);
        wm.notifyAppWidgetViewDataChanged(appWidgetId, R.id.wm_appwidget_lv_grade_1);
    }

    /**
     * Same level-to-list mapping as refreshGradeWidget, but for one widget id. Levels outside 0 to
     * 3 do nothing.
     */
    public static void notifyGrade(Context context, int appWidgetId, int planLevel) {
        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        if (planLevel == 3) {
            wm.notifyAppWidgetViewDataChanged(appWidgetId, R.id.wm_appwidget_lv_grade_4);
        } else if (planLevel == 2) {
            wm.notifyAppWidgetViewDataChanged(appWidgetId, R.id.wm_appwidget_lv_grade_3);
        } else if (planLevel == 1) {
            wm.notifyAppWidgetViewDataChanged(appWidgetId, R.id.wm_appwidget_lv_grade_2);
        } else if (planLevel == 0) {
            wm.notifyAppWidgetViewDataChanged(appWidgetId, R.id.wm_appwidget_lv_grade_1);
        }
    }

    /**
     * Reloads all four lists on every instance of this provider at once.
     */
    public static void sendUpdateForAllGrades(Context context) {
        AppWidgetHelper.notifyDataChanged(context, WMTodoGrade4AppWidgetProvider.class,
                R.id.wm_appwidget_lv_grade_4,
                R.id.wm_appwidget_lv_grade_3,
                R.id.wm_appwidget_lv_grade_2,
                R.id.wm_appwidget_lv_grade_1);
    }

    /**
     * Uses the application instance as the context, so it can be called without an activity or a
     * service.
     */
    public static void sendRefreshBroadcast(int appWidgetId) {
        Context appContext = WMApplication.getInstance();
        appContext.sendBroadcast(AppWidgetHelper.createWidgetUpdateIntent(appContext, WMTodoGrade4AppWidgetProvider.class, appWidgetId));
    }
}
