/*
 * Renders the calendar-and-next-schedule home-screen widget. loadData reads the per-user,
 * per-widget CalendarSchWidgetSetting, which is the data type updateWidget takes. updateWidget
 * picks a light or dark layout, applies the background alpha, writes today's month, day and week
 * title, then shows the next schedule from ThemeManager.calendarSchedule() or an empty-state view
 * instead. It also wires the launch and config clicks before pushing the views to
 * AppWidgetManager. The static update() broadcasts a refresh to every instance of this provider.
 */
package cn.cynevik.calendar.android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import cn.cynevik.calendar.android.R;
import cn.cynevik.assistant.android.main.LaunchActivity;
import cn.cynevik.assistant.android.main.WMApplication;

import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.DateUtils;

import java.util.Calendar;

import cn.cynevik.calendar.android.util.TimeUtils;

import cn.cynevik.calendar.android.widget.theme.ThemeManager;

import cn.cynevik.calendar.android.widget.setting.CalendarSchWidgetSetting;

import cn.cynevik.calendar.android.schedule.model.Schedule;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class WMCalendarSchAppWidgetProvider extends AppWidgetHelper<CalendarSchWidgetSetting> {

    @NonNull
    @Override
    public CalendarSchWidgetSetting loadData(int appWidgetId) {
        return ThemeManager.calendarSchedule().getSetting(TimeUtils.getUserId(), appWidgetId);
    }

    @Override
    public void updateWidget(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager,
                             int appWidgetId, @NonNull CalendarSchWidgetSetting data,
                             boolean updateList, boolean editMode, Bundle bundle) {
        // The layout is created first because applyImageAlpha and all later setters write into
        // this RemoteViews.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(data));
        applyImageAlpha(views, data);

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so adding 1 gives the displayed month, e.g. 11 becomes 12
        // for December.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String dateWeekTitle = DateUtils.formatDateWithWeek(calendar.getTimeInMillis(), false);

        views.setTextViewText(R.id.tv_week_date, dateWeekTitle);
        views.setTextViewText(R.id.tv_month, month + "月");
        views.setTextViewText(R.id.tv_widget_day, day + "");

        // getNextSchedule may return null; the two branches below keep layout_schedule and
        // tv_widget_empty mutually exclusive, so exactly one of them is visible.
        Schedule schedule = ThemeManager.calendarSchedule().getNextSchedule();
        if (schedule != null) {
            views.setViewVisibility(R.id.layout_schedule, View.VISIBLE);
            views.setViewVisibility(R.id.tv_widget_empty, View.GONE);

            // RemoteViews cannot take a custom drawable, so the schedule's color is painted into a
            // small 2dp by 36dp bitmap and sent as an image, giving a thin colored bar beside the
            // title.
            Bitmap bitmap = Bitmap.createBitmap(ActivityUtils.dp2px(2.0F), ActivityUtils.dp2px(36.0F),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(schedule.getColor());
            views.setImageViewBitmap(R.id.iv_schedule_color, bitmap);
            views.setTextViewText(R.id.tv_schedule_title, schedule.getContent());
            // Only the start time is shown, formatted by DateUtils.formatTime with the three
            // boolean options used here.
            views.setTextViewText(R.id.tv_schedule_time, DateUtils.formatTime(schedule.getStartMillis(), false, true, true));

        } else {
            views.setViewVisibility(R.id.layout_schedule, View.GONE);
            views.setViewVisibility(R.id.tv_widget_empty, View.VISIBLE);
        }

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE was added in API 23, so it is only OR-ed in from Marshmallow up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        Intent launchIntent = new Intent("cn.cynevik.action.WMAPPWIDGET");
        launchIntent.setClass(context, LaunchActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.putExtra("wm_from", "from_calendar_sch");
        // The data URI is the intent serialized with its extras; since PendingIntent matching
        // ignores extras but compares data, this keeps the launch intent distinct from intents
        // built elsewhere with the same action and class.
        launchIntent.setData(Uri.parse(launchIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // Using appWidgetId as the request code gives each widget instance its own PendingIntent
        // instead of one shared slot.
        PendingIntent launchPendingIntent = PendingIntent.getActivity(context, appWidgetId,
                launchIntent, flags);
        views.setOnClickPendingIntent(R.id.calendar_root, launchPendingIntent);

        // Bound after the launch click, so layout_calendar_sch_setting gets its own handler while
        // calendar_root covers the rest of the widget.
        AppWidgetHelper.bindConfigClick(context, views, appWidgetId, R.id.layout_calendar_sch_setting);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void deleteWidgetData(int appWidgetId) {
        // Only marks the stored setting deleted. No views are redrawn here.
        ThemeManager.calendarSchedule().deleteSetting(TimeUtils.getUserId(), appWidgetId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Only the background alpha is applied; this widget has no zodiac image to fade.
     */
    private void applyImageAlpha(RemoteViews views, CalendarSchWidgetSetting setting) {
        views.setInt(R.id.iv_widget_bg, "setImageAlpha",
                ThemeManager.calendarSchedule().getBackgroundAlpha(setting));
    }

    /**
     * The style order here (dark checked before light) does not change the result: forced styles
     * win, and any other value follows the system dark mode.
     */
    private int getLayoutId(CalendarSchWidgetSetting setting) {
        if (setting.getStyle() == ThemeManager.STYLE_DARK) {
            return R.layout.wm_appwidget_calendar_sch_dark;
        } else if (setting.getStyle() == ThemeManager.STYLE_LIGHT) {
            return R.layout.wm_appwidget_calendar_sch_light;
        } else {
            if (ActivityUtils.isDarkMode(WMApplication.getInstance())) {
                return R.layout.wm_appwidget_calendar_sch_dark;
            } else {
                return R.layout.wm_appwidget_calendar_sch_light;
            }
        }
    }

    /**
     * Sends the helper-built update broadcast through the application context, so any screen or
     * service can ask all schedule widgets to redraw.
     */
    public static void update() {
        Context context = WMApplication.getInstance().getApplicationContext();
        Intent updateIntent = AppWidgetHelper.createUpdateIntent(context, WMCalendarSchAppWidgetProvider.class);
        context.sendBroadcast(updateIntent);
    }
}
