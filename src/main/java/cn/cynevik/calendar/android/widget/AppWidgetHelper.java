package cn.cynevik.calendar.android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import io.reactivex.Single;
import org.greenrobot.eventbus.EventBus;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import cn.cynevik.calendar.android.widget.event.AppWidgetDeleteEvent;

/**
 * Base of the app's widget providers. The widget's data is loaded off the main thread with
 * {@link #loadData(int)} and drawn on the main thread with {@link #updateWidget}. Besides the
 * system update, the providers send themselves three broadcasts built here: an update of all
 * their widgets (optionally without reloading the lists), an update of one widget, and the switch
 * of one widget's edit mode (the action bar). The intent's extras reach updateWidget as its bundle.
 */
public abstract class AppWidgetHelper<T> extends AppWidgetProvider {

    public static final String ACTION_UPDATE_ALL = "cn.cynevik.action.APPWIDGET_UPDATE_ALL";
    public static final String ACTION_UPDATE_WIDGET = "cn.cynevik.action.APPWIDGET_UPDATE_WIDGET";
    public static final String ACTION_EDIT_MODE = "cn.cynevik.action.APPWIDGET_EDIT_MODE";
    public static final String EXTRA_UPDATE_LIST = "update_list";
    public static final String EXTRA_EDIT_MODE = "edit_mode";

    /** Loads the widget's data; runs off the main thread. */
    @NonNull
    public abstract T loadData(int appWidgetId);

    /** Pushes the views of one widget; updateList also reloads its list rows. */
    public abstract void updateWidget(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager,
                                      int appWidgetId, @NonNull T data, boolean updateList,
                                      boolean editMode, Bundle bundle);

    /** The widget was removed from the home screen: its stored data is dropped. */
    public abstract void deleteWidgetData(int appWidgetId);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_UPDATE_ALL.equals(action)) {
            int[] ids = AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(new ComponentName(context, getClass()));
            update(context, ids, intent.getBooleanExtra(EXTRA_UPDATE_LIST, true), false, intent.getExtras());
        } else if (ACTION_UPDATE_WIDGET.equals(action)) {
            int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            update(context, new int[]{id}, true, false, intent.getExtras());
        } else if (ACTION_EDIT_MODE.equals(action)) {
            int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            update(context, new int[]{id}, false, intent.getBooleanExtra(EXTRA_EDIT_MODE, false), intent.getExtras());
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        update(context, appWidgetIds, true, false, null);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            deleteWidgetData(id);
            EventBus.getDefault().post(new AppWidgetDeleteEvent(id));
        }
    }

    private void update(Context context, int[] ids, boolean updateList, boolean editMode, Bundle bundle) {
        final Context appContext = context.getApplicationContext();
        final AppWidgetManager manager = AppWidgetManager.getInstance(appContext);
        final PendingResult result = goAsync();
        final int[] left = {ids.length};
        if (ids.length == 0) {
            finish(result);
            return;
        }
        for (final int id : ids) {
            if (id == AppWidgetManager.INVALID_APPWIDGET_ID) {
                if (--left[0] == 0) finish(result);
                continue;
            }
            Single.fromCallable(() -> loadData(id))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> {
                        if (--left[0] == 0) finish(result);
                    })
                    .subscribe(data -> updateWidget(appContext, manager, id, data, updateList, editMode, bundle),
                            Throwable::printStackTrace);
        }
    }

    private static void finish(PendingResult result) {
        if (result != null) result.finish();
    }

    /** Sends the system update to every widget of the provider. */
    public static Intent createUpdateIntent(Context context, Class<? extends AppWidgetProvider> provider) {
        Intent intent = new Intent(context, provider);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, provider)));
        return intent;
    }

    /** Updates every widget of the provider; updateList false keeps their list rows. */
    public static Intent createUpdateIntent(Context context, Class<? extends AppWidgetProvider> provider,
                                            boolean updateList) {
        Intent intent = new Intent(context, provider);
        intent.setAction(ACTION_UPDATE_ALL);
        intent.putExtra(EXTRA_UPDATE_LIST, updateList);
        return intent;
    }

    /** Updates one widget, lists included, leaving edit mode. */
    public static Intent createWidgetUpdateIntent(Context context, Class<? extends AppWidgetProvider> provider,
                                                  int appWidgetId) {
        Intent intent = new Intent(context, provider);
        intent.setAction(ACTION_UPDATE_WIDGET);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return intent;
    }

    /** Switches one widget's edit mode (its action bar) on or off. */
    public static Intent createEditModeIntent(Context context, Class<? extends AppWidgetProvider> provider,
                                              int appWidgetId, boolean editMode) {
        Intent intent = new Intent(context, provider);
        intent.setAction(ACTION_EDIT_MODE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra(EXTRA_EDIT_MODE, editMode);
        return intent;
    }

    /** Reloads the given list views of every widget of the provider. */
    public static void notifyDataChanged(Context context, Class<? extends AppWidgetProvider> provider,
                                         int... listViewIds) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
        for (int listViewId : listViewIds) {
            manager.notifyAppWidgetViewDataChanged(ids, listViewId);
        }
    }

    /** A click on viewId opens the widget's configuration activity (from its provider info). */
    public static void bindConfigClick(Context context, RemoteViews views, int appWidgetId, int viewId) {
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
        if (info == null || info.configure == null) {
            return;
        }
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        intent.setComponent(info.configure);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        views.setOnClickPendingIntent(viewId, PendingIntent.getActivity(context, appWidgetId, intent, flags));
    }
}
